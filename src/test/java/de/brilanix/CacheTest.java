/*
 * Checks the read cache on a SQLite file that @BeforeAll registers once for both tests. Rows are
 * changed with plain JDBC behind the library's back: for Account, findById keeps returning the
 * same cached instance until update or delete, while Note, whose strategy is NONE, shows the
 * changed row on the next read.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brilanix.annotations.DatabaseField;
import de.brilanix.annotations.DatabaseTable;
import de.brilanix.annotations.PrimaryKey;
import de.brilanix.core.ConnectionRegistry;
import de.brilanix.core.DatabaseEntity;
import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.types.CacheStrategy;
import de.brilanix.types.DatabaseType;
import de.brilanix.types.FieldType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CacheTest {

    /**
     * CacheStrategy.NONE is what makes this type read the store on every findById.
     */
    @DatabaseTable(name = "notes", supportedTypes = DatabaseType.SQLITE, cacheStrategy = CacheStrategy.NONE)
    public static class Note implements DatabaseEntity {
        @PrimaryKey(autoIncrement = true)
        @DatabaseField(column = "id", type = FieldType.INT)
        public Integer id;

        @DatabaseField(column = "user_name")
        public String name;
    }

    @BeforeAll
    static void connect() throws Exception {
        Files.deleteIfExists(Path.of("target/cache.db"));
        QueryLib.registerSqlite("jdbc:sqlite:target/cache.db");
        QueryLib.registerEntities(Account.class, Note.class);
    }

    /**
     * Uses a raw connection from the registered data source, so the library never learns of the
     * change; every row named name gets the name "behind".
     */
    private static void renameBehindTheCache(String table, String name) throws Exception {
        try (Connection c = ConnectionRegistry.require(DatabaseType.SQLITE).dataSource().getConnection();
             PreparedStatement ps = c.prepareStatement("UPDATE " + table + " SET user_name = ? WHERE user_name = ?")) {
            ps.setString(1, "behind");
            ps.setString(2, name);
            ps.executeUpdate();
        }
    }

    @Test
    void readsAreCachedUntilUpdateOrDelete() throws Exception {
        Account account = Account.fill(new Account(), "alice");
        account.save();
        // The first read fills the cache for this key.
        Account first = EntityManager.findById(Account.class, account.id).orElseThrow();
        renameBehindTheCache("accounts", account.name);
        // assertSame shows that the cached object came back and the "behind" row was not read.
        assertSame(first, EntityManager.findById(Account.class, account.id).orElseThrow());

        account.name = "alicia";
        // The next read must show "alicia", so update has to replace or drop the cached entry.
        assertTrue(account.update());
        assertEquals("alicia", EntityManager.findById(Account.class, account.id).orElseThrow().name);

        assertTrue(account.delete());
        // An empty result shows that delete also removes the entry from the cache.
        assertTrue(EntityManager.findById(Account.class, account.id).isEmpty());
    }

    @Test
    void strategyNoneAlwaysReadsTheStore() throws Exception {
        Note note = new Note();
        note.name = "first";
        note.save();
        Note first = EntityManager.findById(Note.class, note.id).orElseThrow();
        renameBehindTheCache("notes", note.name);
        Note second = EntityManager.findById(Note.class, note.id).orElseThrow();
        // Two different instances, and the second holds the raw rename.
        assertNotSame(first, second);
        assertEquals("behind", second.name);
    }
}
