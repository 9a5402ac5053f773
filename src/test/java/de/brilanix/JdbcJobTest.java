package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brilanix.core.ConnectionRegistry;
import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.enhance.ModelEnhancer;
import de.brilanix.repository.RepositoryFactory;
import de.brilanix.types.DatabaseType;
import de.brilanix.validation.ValidationException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 10 on one relational backend, which the subclass connects. */
abstract class JdbcJobTest {

    abstract DatabaseType type();

    abstract void connect();

    @Test
    @SuppressWarnings("unchecked")
    void everyJobRunsOnThisBackend() throws Exception {
        connect();
        DataSource ds = ConnectionRegistry.require(type()).dataSource();
        try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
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
        assertTrue(indexes.containsAll(Set.of("idx_user_name", "idx_accounts_born",
                "idx_accounts_active_visits", "idx_accounts_email")), indexes.toString());

        AccountRepository<Account, Integer> repo = RepositoryFactory.create(AccountRepository.class, Account.class);
        Account plain = Account.fill(new Account(), "alice");
        Account enhanced = Account.fill(ModelEnhancer.enhance(new Account()), "bob");
        assertTrue(plain.save());
        assertTrue(repo.save(enhanced));
        assertNotNull(plain.id);
        assertNotNull(enhanced.id);
        assertNotEquals(plain.id, enhanced.id);
        for (Account a : List.of(plain, enhanced)) {
            assertEquals(a.values(), EntityManager.findById(Account.class, a.id).orElseThrow().values());
        }

        assertThrows(ValidationException.class, Account.fill(new Account(), "alice")::save);
        plain.balance = new BigDecimal("-0.25");
        plain.active = false;
        plain.born = LocalDate.of(2000, 2, 29);
        enhanced.name = "robert";
        assertTrue(plain.update());
        assertTrue(repo.update(enhanced));
        for (Account a : List.of(plain, enhanced)) {
            assertEquals(a.values(), repo.findById(a.id).orElseThrow().values());
        }

        assertEquals(2, repo.findAll().size());
        assertEquals(List.of(enhanced.id), repo.findByNameAndActive("robert", true).stream().map(a -> a.id).toList());
        assertTrue(repo.findByNameAndActive("alice", true).isEmpty());
        assertTrue(repo.existsByEmail("alice@example.org"));
        assertFalse(repo.existsByEmail("nobody@example.org"));
        assertThrows(IllegalArgumentException.class, () -> repo.existsByNickname("x"));
        assertThrows(UnsupportedOperationException.class, repo::countAll);

        assertTrue(plain.delete());
        assertFalse(plain.delete());
        assertTrue(repo.delete(enhanced));
        assertTrue(EntityManager.findById(Account.class, plain.id).isEmpty());
        assertTrue(EntityManager.findById(Account.class, enhanced.id).isEmpty());
    }
}
