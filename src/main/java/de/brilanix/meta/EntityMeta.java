package de.brilanix.meta;

import de.brilanix.annotations.DatabaseField;
import de.brilanix.annotations.DatabaseTable;
import de.brilanix.annotations.Index;
import de.brilanix.annotations.Indexes;
import de.brilanix.annotations.PrimaryKey;
import de.brilanix.types.CacheStrategy;
import de.brilanix.types.DatabaseType;
import de.brilanix.types.IndexType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Metadata snapshot for a single entity type.
 * 
 * <p>This class contains all information needed to perform CRUD operations:
 * <ul>
 * <li>Table and column mappings</li>
 * <li>Primary key information</li>
 * <li>Field metadata for reflection</li>
 * <li>Index definitions</li>
 * <li>Supported database types</li>
 * <li>Cache configuration</li>
 * </ul>
 * 
 * <p>Key characteristics:
 * <ul>
 * <li><strong>Final fields</strong>: All fields are assigned once in the constructor</li>
 * <li><strong>Eager initialization</strong>: All metadata is computed up-front in {@link #fromClass(Class)}</li>
 * <li><strong>Resolved accessors</strong>: Getters/setters are looked up once and stored as functions</li>
 * </ul>
 * 
 * @see FieldMeta
 * @see IndexMeta
 * @see de.brilanix.core.EntityManager
 */
public final class EntityMeta {

    /** The entity class type. */
    private final Class<?> type;
    
    /** The database table name. */
    private final String tableName;
    
    /** The primary key column name. */
    private final String primaryKeyColumn;
    
    /** Metadata for the primary key field. */
    private final FieldMeta primaryKeyField;
    
    /** Metadata for all fields annotated with @DatabaseField. */
    private final List<FieldMeta> fields;
    
    /** Fields that can be inserted (excludes auto-increment PK). */
    private final List<FieldMeta> insertable;
    
    /** Fields that can be updated (excludes primary key). */
    private final List<FieldMeta> updatable;
    
    /** Index metadata. */
    private final List<IndexMeta> indexes;
    
    /** Database types this entity supports. */
    private final DatabaseType[] supported;
    
    /** Cache strategy for this entity. */
    private final CacheStrategy cacheStrategy;

    /**
     * Private constructor - use {@link #fromClass(Class)} to create instances.
     * 
     * @param type the entity class
     * @param tableName the table name
     * @param primaryKeyColumn the primary key column name
     * @param primaryKeyField the primary key field metadata
     * @param fields all field metadata
     * @param insertable fields that can be inserted
     * @param updatable fields that can be updated
     * @param indexes index metadata
     * @param supported supported database types
     * @param cacheStrategy cache strategy
     */
    private EntityMeta(Class<?> type, String tableName, String primaryKeyColumn,
                       FieldMeta primaryKeyField, List<FieldMeta> fields,
                       List<FieldMeta> insertable, List<FieldMeta> updatable,
                       List<IndexMeta> indexes, DatabaseType[] supported,
                       CacheStrategy cacheStrategy) {
        // Lists and the array are stored as passed, not copied, so callers that keep a reference
        // to them see the same objects this metadata exposes.
        this.type = type;
        this.tableName = tableName;
        this.primaryKeyColumn = primaryKeyColumn;
        this.primaryKeyField = primaryKeyField;
        this.fields = fields;
        this.insertable = insertable;
        this.updatable = updatable;
        this.indexes = indexes;
        this.supported = supported;
        this.cacheStrategy = cacheStrategy;
    }

    /** @return the entity class type */
    public Class<?> type() { return type; }
    
    /** @return the database table name */
    public String tableName() { return tableName; }
    
    /** @return the primary key column name */
    public String primaryKeyColumn() { return primaryKeyColumn; }
    
    /** @return metadata for the primary key field */
    public FieldMeta primaryKeyField() { return primaryKeyField; }
    
    /** @return metadata for all mapped fields */
    public List<FieldMeta> fields() { return fields; }
    
    /** @return fields that can be inserted */
    public List<FieldMeta> insertableFields() { return insertable; }
    
    /** @return fields that can be updated */
    public List<FieldMeta> updatableFields() { return updatable; }
    
    /** @return index metadata */
    public List<IndexMeta> indexes() { return indexes; }
    
    /** @return supported database types */
    public DatabaseType[] supportedTypes() { return supported; }
    
    /** @return cache strategy */
    public CacheStrategy cacheStrategy() { return cacheStrategy; }

    /**
     * Checks if this entity has SQLite support.
     * 
     * @return true if SQLITE is in the supported types array
     */
    public boolean isSqlite() {
        // Linear scan is fine because the supported array comes from the annotation and holds only
        // a few entries; an empty array yields false.
        for (DatabaseType t : supported) {
            if (t == DatabaseType.SQLITE) return true;
        }
        return false;
    }

    /**
     * Factory method to create EntityMeta from an entity class.
     * 
     * <p>This method performs complete scanning and analysis of the entity:
     * <ol>
     * <li>Validates {@code @DatabaseTable} presence</li>
     * <li>Scans all fields for {@code @DatabaseField} annotations</li>
     * <li>Identifies the primary key field</li>
     * <li>Creates FieldMeta for each mapped field</li>
     * <li>Collects index definitions</li>
     * </ol>
     * 
     * @param type the entity class to scan
     * @return metadata snapshot
     * @throws IllegalArgumentException if {@code @DatabaseTable} is missing
     * @throws IllegalArgumentException if no primary key field is found
     */
    public static EntityMeta fromClass(Class<?> type) {
        // Only the annotation on this exact class is read, so a subclass needs its own
        // DatabaseTable unless the annotation type is marked inherited.
        DatabaseTable table = type.getAnnotation(DatabaseTable.class);
        if (table == null)
            throw new IllegalArgumentException(
                    "Missing @DatabaseTable on " + type.getName()
            );

        List<FieldMeta> allFields = new ArrayList<>();
        FieldMeta pkField = null;

        // Scan all declared fields for @DatabaseField annotations
        for (Field field : type.getDeclaredFields()) {
            // getDeclaredFields skips inherited fields, so mapped fields declared in a superclass
            // are not scanned or persisted.
            DatabaseField dbf = field.getAnnotation(DatabaseField.class);
            if (dbf == null) continue;

            boolean isPk = field.isAnnotationPresent(PrimaryKey.class);
            FieldMeta meta = FieldMeta.fromField(type, field, dbf, isPk);
            allFields.add(meta);
            // If several fields carry PrimaryKey, the last one in reflection order wins, and
            // reflection order is not specified by the platform.
            if (isPk) pkField = meta;
        }

        // Checked after the loop because the key may be any mapped field; a PrimaryKey without
        // DatabaseField is never seen here and still fails.
        if (pkField == null)
            throw new IllegalArgumentException(
                    "Primary key required on " + type.getName()
            );

        // Partition fields into insertable and updatable sets
        List<FieldMeta> insertable = allFields.stream()
                .filter(FieldMeta::insertable)
                .collect(Collectors.toList());

        // The key column is left out here, so UPDATE statements never rewrite it and it can serve
        // as the WHERE target.
        List<FieldMeta> updatable = allFields.stream()
                .filter(FieldMeta::updatable)
                .collect(Collectors.toList());

        // Collect index definitions
        List<IndexMeta> idxs = new ArrayList<>();
        
        // Class-level indexes
        Indexes container = type.getAnnotation(Indexes.class);
        // Both the container and a lone Index are read because repeated annotations are wrapped in
        // the container while a single one stands alone.
        if (container != null) {
            for (Index ix : container.value()) {
                idxs.add(IndexMeta.from(ix));
            }
        }
        Index single = type.getAnnotation(Index.class);
        if (single != null) {
            idxs.add(IndexMeta.from(single));
        }

        // Field-level indexes
        for (Field field : type.getDeclaredFields()) {
            Index fieldIndex = field.getAnnotation(Index.class);
            if (fieldIndex != null) {
                // The fallback to the Java name only applies to fields lacking DatabaseField; a
                // mapped field always uses its declared column even when that column differs from
                // the field name.
                String column = Optional.ofNullable(
                        field.getAnnotation(DatabaseField.class))
                        .map(DatabaseField::column)
                        .orElse(field.getName());
                idxs.add(IndexMeta.from(fieldIndex, column));
            }
        }

        // Automatically index fields marked with @DatabaseField(indexed = true)
        for (FieldMeta f : allFields) {
            // These automatic indexes are added beside any explicit Index on the same column, so
            // one column can end up with two index definitions.
            if (f.indexed()) {
                // Name is built from the column, e.g. column "email" gives "idx_email"; uniqueness
                // follows the field's unique flag.
                idxs.add(new IndexMeta(
                        "idx_" + f.column(),
                        new String[]{f.column()},
                        f.unique(),
                        IndexType.BTREE.name()
                ));
            }
        }

        return new EntityMeta(
                type,
                table.name(),
                pkField.column(),
                pkField,
                allFields,
                insertable,
                updatable,
                idxs,
                table.supportedTypes(),
                table.cacheStrategy()
        );
    }
}
