/*
 * Keeps three static per-class maps for metadata, persistence adapter and cache, and routes
 * lookups and writes through them. The first adapter request for a class registers it: it picks an
 * adapter, attaches a cache and lets the adapter ensure schema and indexes. findById reads the
 * cache before the adapter, while update and delete evict the id after a successful write.
 * Connections must be registered in ConnectionRegistry before a class is first used.
 */
package de.brilanix.core;

import de.brilanix.adapter.JdbcAdapter;
import de.brilanix.adapter.MongoAdapter;
import de.brilanix.adapter.PersistenceAdapter;
import de.brilanix.annotations.DatabaseTable;
import de.brilanix.cache.EntityCache;
import de.brilanix.dialect.MySqlDialect;
import de.brilanix.dialect.PostgresDialect;
import de.brilanix.dialect.SqliteDialect;
import de.brilanix.meta.EntityMeta;
import de.brilanix.types.CacheStrategy;
import de.brilanix.types.DatabaseType;
import de.brilanix.validation.ValidatorRegistry;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Central orchestrator for entity metadata, adapters and caches.
 */
public final class EntityManager {
    private static final Map<Class<?>, EntityMeta> METADATA = new ConcurrentHashMap<>();
    private static final Map<Class<?>, PersistenceAdapter> ADAPTERS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, EntityCache<Object, Object>> CACHES = new ConcurrentHashMap<>();

    private EntityManager() { }

    /**
     * Returns the stored metadata, or builds it from the class and stores it for later calls.
     */
    public static EntityMeta meta(Class<?> entityType) {
        EntityMeta meta = METADATA.get(entityType);
        if (meta != null) {
            return meta;
        }
        EntityMeta built = EntityMeta.fromClass(entityType);
        METADATA.put(entityType, built);
        return built;
    }

    /**
     * Calling this again replaces the adapter and gives the type a new, empty cache; the schema
     * and index steps run only after both are stored.
     */
    public static void registerEntity(Class<?> entityType) {
        EntityMeta entityMeta = meta(entityType);
        PersistenceAdapter adapter = resolveAdapter(entityMeta);
        ADAPTERS.put(entityType, adapter);
        CACHES.put(entityType, chooseCache(entityMeta));
        adapter.ensureSchema(entityMeta);
        adapter.ensureIndexes(entityMeta);
    }

    /**
     * An unregistered type is registered on first use, so the first call can create the schema and
     * indexes.
     */
    public static PersistenceAdapter adapter(Class<?> type) {
        PersistenceAdapter adapter = ADAPTERS.get(type);
        if (adapter == null) {
            registerEntity(type);
            adapter = ADAPTERS.get(type);
        }
        return adapter;
    }

    private static PersistenceAdapter resolveAdapter(EntityMeta meta) {
        Set<DatabaseType> available = new HashSet<>();
        for (DatabaseType t : DatabaseType.values()) {
            if (ConnectionRegistry.has(t)) {
                available.add(t);
            }
        }

        // Supported types are tried in order and the first available one wins: with supported
        // [POSTGRESQL, MONGODB] and only MONGODB registered, POSTGRESQL is skipped and a
        // MongoAdapter is returned. A type with no branch below is passed over.
        for (DatabaseType t : meta.supportedTypes()) {
            if (!available.contains(t)) {
                continue;
            }
            if (t == DatabaseType.MONGODB) {
                DatabaseConfig cfg = ConnectionRegistry.require(DatabaseType.MONGODB);
                return new MongoAdapter(cfg.mongoClient(), cfg.defaultDatabase());
            }

            DatabaseConfig cfg = ConnectionRegistry.require(t);
            if (t == DatabaseType.MYSQL) {
                return new JdbcAdapter(cfg.dataSource(), new MySqlDialect());
            }
            if (t == DatabaseType.POSTGRESQL) {
                return new JdbcAdapter(cfg.dataSource(), new PostgresDialect());
            }
            if (t == DatabaseType.SQLITE) {
                return new JdbcAdapter(cfg.dataSource(), new SqliteDialect());
            }
        }

        throw new IllegalStateException("No available adapter for " + meta.type().getName());
    }

    private static EntityCache<Object, Object> chooseCache(EntityMeta meta) {
        // Every strategy other than NONE gets a local map-backed cache.
        if (meta.cacheStrategy() == CacheStrategy.NONE) {
            return EntityCache.none();
        }
        return EntityCache.local();
    }

    // CRUD Operationen
    public static <T> Optional<T> findById(Class<T> type, Object id) {
        EntityMeta meta = meta(type);
        // For a type that is not yet registered this is null, so the first lookup skips the cache
        // and its result is not stored; adapter() below registers the type.
        EntityCache<Object, Object> cache = CACHES.get(type);

        // A null id skips the cache, because the local cache's map rejects null keys.
        if (cache != null && id != null) {
            Optional<Object> hit = cache.get(id);
            if (hit.isPresent()) {
                // Cast ist ok, weil type == meta.type() erwartet
                return (Optional<T>) hit;
            }
        }

        PersistenceAdapter adapter = adapter(type);
        // A miss falls through to the adapter, and only found rows are cached under the requested
        // id.
        Optional<T> found = adapter.findById(meta, id, type);

        if (found.isPresent() && cache != null && id != null) {
            cache.put(id, found.get());
        }
        return found;
    }

    /**
     * The nearest class in the instance's superclass chain that carries DatabaseTable, so an
     * enhanced subclass persists through its entity's metadata, adapter and cache.
     */
    private static Class<?> entityClass(Object entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(DatabaseTable.class)) {
                return c;
            }
        }
        // If no class in the chain is annotated, the runtime class itself is used.
        return entity.getClass();
    }

    public static boolean save(Object entity) {
        EntityMeta meta = meta(entityClass(entity));
        // Validation runs before the insert, and save does not add the entity to the cache.
        ValidatorRegistry.getValidator().validate(entity, meta);
        return adapter(meta.type()).insert(meta, entity);
    }

    public static boolean update(Object entity) {
        EntityMeta meta = meta(entityClass(entity));
        ValidatorRegistry.getValidator().validate(entity, meta);
        // The cached instance is evicted after a successful update, so findById reads the row.
        return adapter(meta.type()).update(meta, entity) && evict(meta, entity);
    }

    public static boolean delete(Object entity) {
        EntityMeta meta = meta(entityClass(entity));
        // Eviction runs only when the adapter reports success, so a failed delete leaves the
        // cached instance in place.
        boolean ok = adapter(meta.type()).delete(meta, entity);
        return ok && evict(meta, entity);
    }

    /**
     * Removes the entity's primary-key value from its type's cache and always returns true, so the
     * caller's && result equals the adapter's result.
     */
    private static boolean evict(EntityMeta meta, Object entity) {
        // A null id leaves the cache untouched.
        Object id = meta.primaryKeyField().getter().apply(entity);
        EntityCache<Object, Object> cache = CACHES.get(meta.type());
        if (cache != null && id != null) {
            cache.remove(id);
        }
        return true;
    }
}
