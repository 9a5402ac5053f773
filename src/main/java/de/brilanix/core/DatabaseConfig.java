/*
 * Immutable holder for the connection primitive of one database type, built only through two
 * factories. forJdbc keeps a Hikari data source with null Mongo fields, and forMongo keeps a Mongo
 * client and database name with a null data source. EntityManager reads dataSource for the SQL
 * types and mongoClient with defaultDatabase for MONGODB.
 */
package de.brilanix.core;

import com.mongodb.client.MongoClient;
import com.zaxxer.hikari.HikariDataSource;

import de.brilanix.types.DatabaseType;

/**
 * Supplies the concrete connection primitives for a given database type.
 */
public final class DatabaseConfig {
    private final DatabaseType type;
    private final HikariDataSource dataSource;
    private final MongoClient mongoClient;
    private final String defaultDatabase;

    /**
     * Private, so every instance comes from a factory that pairs the type with the matching
     * fields.
     */
    private DatabaseConfig(DatabaseType type,
                           HikariDataSource dataSource,
                           MongoClient mongoClient,
                           String defaultDatabase) {
        this.type = type;
        this.dataSource = dataSource;
        this.mongoClient = mongoClient;
        this.defaultDatabase = defaultDatabase;
    }

    public static DatabaseConfig forJdbc(DatabaseType type, HikariDataSource ds) {
        // Rejecting MONGODB here means a Mongo config always carries a client and database name
        // instead of a data source.
        if (type == DatabaseType.MONGODB) {
            throw new IllegalArgumentException("Use forMongo for MongoDB configurations");
        }
        return new DatabaseConfig(type, ds, null, null);
    }

    public static DatabaseConfig forMongo(MongoClient client, String databaseName) {
        if (databaseName == null || databaseName.isBlank()) {
            throw new IllegalArgumentException("Mongo database name must not be blank");
        }
        return new DatabaseConfig(DatabaseType.MONGODB, null, client, databaseName);
    }

    public DatabaseType type() {
        return type;
    }

    public HikariDataSource dataSource() {
        return dataSource;
    }

    public MongoClient mongoClient() {
        return mongoClient;
    }

    public String defaultDatabase() {
        return defaultDatabase;
    }
}
