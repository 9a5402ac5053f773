/*
 * Process-wide static registry that holds at most one DatabaseConfig per database type; configs
 * must be registered before EntityManager resolves an adapter, because it asks has() for every
 * type and require() for the one it chooses.
 */
package de.brilanix.core;

import de.brilanix.types.DatabaseType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds global connection configuration for all supported database types.
 */
public final class ConnectionRegistry {
    private static final Map<DatabaseType, DatabaseConfig> REGISTRY = new ConcurrentHashMap<>();

    private ConnectionRegistry() { }

    public static void register(DatabaseConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("DatabaseConfig must not be null");
        }
        // A later config for the same type replaces the earlier one.
        REGISTRY.put(config.type(), config);
    }

    public static DatabaseConfig require(DatabaseType type) {
        DatabaseConfig config = REGISTRY.get(type);
        if (config == null) {
            throw new IllegalStateException("No configuration registered for " + type);
        }
        return config;
    }

    public static boolean has(DatabaseType type) {
        return REGISTRY.containsKey(type);
    }
}
