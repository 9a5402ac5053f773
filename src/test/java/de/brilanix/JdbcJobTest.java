/*
 * Subclasses give the backend type and register its connection. The test drops any old accounts
 * table, sets the reversing cipher, registers Account so that its table and indexes are built,
 * reads the index names through JDBC metadata and checks for the four that JobFlow lists, then
 * runs JobFlow.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brilanix.core.ConnectionRegistry;
import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 10 on one relational backend, which the subclass connects. */
abstract class JdbcJobTest {

    abstract DatabaseType type();

    abstract void connect();

    @Test
    void everyJobRunsOnThisBackend() throws Exception {
        connect();
        DataSource ds = ConnectionRegistry.require(type()).dataSource();
        try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
            // Dropping the table removes rows from earlier runs, which would break the UNIQUE
            // email check and JobFlow's count of two rows.
            st.execute("DROP TABLE IF EXISTS accounts");
        }
        QueryLib.setCryptoService(new Reverse());
        QueryLib.registerEntities(Account.class);

        Set<String> indexes = new HashSet<>();
        try (Connection c = ds.getConnection();
             ResultSet rs = c.getMetaData().getIndexInfo(null, null, "accounts", false, false)) {
            while (rs.next()) {
                indexes.add(rs.getString("INDEX_NAME"));
            }
        }
        assertTrue(indexes.containsAll(JobFlow.INDEXES), indexes.toString());

        JobFlow.run(Account.class, Account::new, Account::fill);
    }
}
