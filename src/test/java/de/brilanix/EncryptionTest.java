/*
 * Checks that ENCRYPTED fields pass through the CryptoService that is current at write time: a row
 * saved before setCryptoService keeps its plain text, a row written after it holds Reverse's
 * output, and findById gives the plain text back.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brilanix.core.ConnectionRegistry;
import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EncryptionTest {

    @Test
    void storeHoldsTheCallersCipherTextAndReadsGiveThePlainText() throws Exception {
        Files.deleteIfExists(Path.of("target/encryption.db"));
        QueryLib.registerSqlite("jdbc:sqlite:target/encryption.db");
        QueryLib.registerEntities(Account.class);

        Account unprotected = Account.fill(new Account(), "alice");
        unprotected.save();
        // Set after alice is saved, so alice's secret is written with the service in place before
        // it.
        QueryLib.setCryptoService(new Reverse());
        Account protectedOne = Account.fill(new Account(), "bob");
        protectedOne.save();
        // The update writes the secret again with the new cipher, so the raw row holds "pw-robert"
        // reversed, "trebor-wp".
        protectedOne.secret = "pw-robert";
        protectedOne.update();

        List<String> stored = new ArrayList<>();
        // Reads the column with plain JDBC, so no decryption happens and the stored text shows.
        try (Connection c = ConnectionRegistry.require(DatabaseType.SQLITE).dataSource().getConnection();
             ResultSet rs = c.createStatement().executeQuery("SELECT secret FROM accounts ORDER BY accountId")) {
            while (rs.next()) {
                stored.add(rs.getString(1));
            }
        }
        assertEquals(List.of("pw-alice", "trebor-wp"), stored);
        // Reverse decrypts by reversing again, which gives back "pw-robert".
        assertEquals("pw-robert", EntityManager.findById(Account.class, protectedOne.id).orElseThrow().secret);
    }
}
