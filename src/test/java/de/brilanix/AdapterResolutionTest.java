/*
 * Checks how registerEntities chooses a backend: with MongoDB and SQLite registered, the adapter
 * comes from the first type in supportedTypes that has a connection, and a type that only MySQL
 * supports, one without @DatabaseTable and one without @PrimaryKey are each refused with the
 * exception the assertions name.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.brilanix.adapter.JdbcAdapter;
import de.brilanix.adapter.MongoAdapter;
import de.brilanix.annotations.DatabaseField;
import de.brilanix.annotations.DatabaseTable;
import de.brilanix.annotations.PrimaryKey;
import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AdapterResolutionTest {

    /**
     * POSTGRESQL is listed first, but this test registers no Postgres connection, so it expects
     * the lookup to go on to MONGODB and give a MongoAdapter.
     */
    @DatabaseTable(name = "mongo_first", supportedTypes = {DatabaseType.POSTGRESQL, DatabaseType.MONGODB, DatabaseType.SQLITE})
    static class MongoFirst {
        @PrimaryKey
        @DatabaseField(column = "id")
        String id;
    }

    /**
     * SQLite comes first and is registered, so the JDBC adapter is chosen even though MongoDB is
     * also available.
     */
    @DatabaseTable(name = "jdbc_first", supportedTypes = {DatabaseType.SQLITE, DatabaseType.MONGODB})
    static class SqliteFirst {
        @PrimaryKey
        @DatabaseField(column = "id")
        String id;
    }

    /**
     * MySQL is never registered here, so the test expects IllegalStateException naming the class.
     */
    @DatabaseTable(name = "mysql_only", supportedTypes = DatabaseType.MYSQL)
    static class MySqlOnly {
        @PrimaryKey
        @DatabaseField(column = "id")
        String id;
    }

    static class NoTable {
        @PrimaryKey
        @DatabaseField(column = "id")
        String id;
    }

    @DatabaseTable(name = "no_key", supportedTypes = DatabaseType.SQLITE)
    static class NoKey {
        @DatabaseField(column = "id")
        String id;
    }

    @Test
    void firstListedTypeWithAConnectionWinsAndOthersAreRefused() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        try {
            // The in-memory server binds before the URL is built, and the port it returns goes
            // into the connection string.
            QueryLib.registerMongo("mongodb://127.0.0.1:" + server.bind().getPort(), "test");
            // Removing the old file lets the SQLite tables be created from scratch.
            Files.deleteIfExists(Path.of("target/resolution.db"));
            QueryLib.registerSqlite("jdbc:sqlite:target/resolution.db");
            QueryLib.registerEntities(MongoFirst.class, SqliteFirst.class);
            assertInstanceOf(MongoAdapter.class, EntityManager.adapter(MongoFirst.class));
            assertInstanceOf(JdbcAdapter.class, EntityManager.adapter(SqliteFirst.class));

            assertEquals("No available adapter for " + MySqlOnly.class.getName(),
                    assertThrows(IllegalStateException.class, () -> QueryLib.registerEntities(MySqlOnly.class)).getMessage());
            assertThrows(IllegalArgumentException.class, () -> QueryLib.registerEntities(NoTable.class));
            assertThrows(IllegalArgumentException.class, () -> QueryLib.registerEntities(NoKey.class));
        } finally {
            // Runs in finally, so the server stops even when an assertion fails.
            server.shutdownNow();
        }
    }
}
