/*
 * Static setup entry point that builds Hikari connection pools from JDBC URLs and registers them,
 * or a MongoClient, with ConnectionRegistry. It also passes entity classes, the crypto service and
 * the validator on to their shared registries. The register methods choose the DatabaseType
 * themselves, while hikari only picks the driver class from the URL, so the two are set
 * independently.
 */
package de.brilanix.database;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import de.brilanix.core.ConnectionRegistry;
import de.brilanix.core.DatabaseConfig;
import de.brilanix.core.EntityManager;
import de.brilanix.crypto.CryptoRegistry;
import de.brilanix.crypto.CryptoService;
import de.brilanix.types.DatabaseType;
import de.brilanix.validation.ValidatorRegistry;
import de.brilanix.validation.ValidatorService;

public class QueryLib {

    private QueryLib() {
        // utility container
    }

    public static HikariDataSource hikari(String jdbcUrl, String user, String password) {
        HikariConfig cfg = new HikariConfig();
        cfg.setJdbcUrl(jdbcUrl);

        String dbType = jdbcUrl.split(":")[1];
        switch (dbType) {
            case "mysql" -> {
                cfg.setDriverClassName("com.mysql.cj.jdbc.Driver");
            }
            case "postgres", "postgresql" -> {
                cfg.setDriverClassName("org.postgresql.Driver");
                // Strings go untyped, so the server casts them to the column's type (such as json).
                cfg.addDataSourceProperty("stringtype", "unspecified");
                // The key column asked for on insert stays unquoted, so it folds like the table's own names.
                cfg.addDataSourceProperty("quoteReturningIdentifiers", "false");
            }
            case "sqlite" -> {
                cfg.setDriverClassName("org.sqlite.JDBC");
            }
            // A jdbc:mongo URL is accepted here, but registerMongo does not build a pool and uses
            // MongoClients instead.
            case "mongo" -> {
                cfg.setDriverClassName("com.mongodb.MongoClientDriver");
            }
            // Any other type fails before a pool is built.
            default -> throw new IllegalArgumentException("Unknown database type: " + dbType);
        }

        // Null credentials leave the pool's defaults untouched; registerSqlite relies on this by
        // passing null for both.
        if (user != null) {
            cfg.setUsername(user);
        }
        if (password != null) {
            cfg.setPassword(password);
        }

        // Each pool built here holds at most ten connections.
        cfg.setMaximumPoolSize(10);
        // Building the data source from a config starts the pool at once, so a bad URL or bad
        // credentials fail during registration.
        return new HikariDataSource(cfg);
    }

    public static void registerMySql(String url, String user, String password) {
        HikariDataSource ds = hikari(url, user, password);
        // The registry's type comes from this method, not from the driver picked out of the URL.
        ConnectionRegistry.register(DatabaseConfig.forJdbc(DatabaseType.MYSQL, ds));
    }

    public static void registerPostgres(String url, String user, String password) {
        HikariDataSource ds = hikari(url, user, password);
        ConnectionRegistry.register(DatabaseConfig.forJdbc(DatabaseType.POSTGRESQL, ds));
    }

    public static void registerSqlite(String fileUrl) {
        HikariDataSource ds = hikari(fileUrl, null, null);
        ConnectionRegistry.register(DatabaseConfig.forJdbc(DatabaseType.SQLITE, ds));
    }

    public static void registerMongo(String connectionString, String database) {
        // The client is created here and registered together with the database name.
        MongoClient client = MongoClients.create(connectionString);
        ConnectionRegistry.register(DatabaseConfig.forMongo(client, database));
    }

    /**
     * Registers the classes in the given order; an empty call registers nothing.
     */
    public static void registerEntities(Class<?>... entities) {
        for (Class<?> entity : entities) {
            EntityManager.registerEntity(entity);
        }
    }

    /**
     * Forwards to CryptoRegistry, which rejects null with IllegalArgumentException.
     */
    public static void setCryptoService(CryptoService cryptoService) {
        CryptoRegistry.setCryptoService(cryptoService);
    }

    public static void setValidator(ValidatorService validatorService) {
        ValidatorRegistry.setValidator(validatorService);
    }
}
