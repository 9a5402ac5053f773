/*
 * Checks that the default validator reports every failed rule in one message and stores nothing,
 * that UNIQUE lets a row keep its own value on update, and that a validator given to setValidator
 * replaces the default. The second test puts DefaultValidator back in finally, so later saves are
 * checked by the default rules again.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.validation.DefaultValidator;
import de.brilanix.validation.ValidationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValidationTest {

    @BeforeAll
    static void connect() throws Exception {
        Files.deleteIfExists(Path.of("target/validation.db"));
        QueryLib.registerSqlite("jdbc:sqlite:target/validation.db");
        QueryLib.registerEntities(Account.class);
    }

    /**
     * Lists the ids of all stored rows through the adapter's findAll, so the count comes from the
     * store.
     */
    private static List<Integer> storedIds() {
        return EntityManager.adapter(Account.class).findAll(EntityManager.meta(Account.class), Account.class)
                .stream().map(a -> a.id).toList();
    }

    @Test
    void everyFailedRuleIsReportedAndNothingIsStored() {
        // " " fails NOT_BLANK and MIN_LENGTH (1 < 3), the email fails EMAIL, and the null secret
        // fails NOT_NULL while MAX_LENGTH is not reported for it.
        Account invalid = Account.fill(new Account(), " ");
        invalid.email = "not-an-email";
        invalid.secret = null;
        ValidationException e = assertThrows(ValidationException.class, invalid::save);
        // Failures follow field order, then rule order, joined by "; ".
        assertEquals("Validation failed: name blank; name short; email invalid; secret missing", e.getMessage());

        Account alice = Account.fill(new Account(), "alice");
        assertTrue(alice.save());
        Account copy = Account.fill(new Account(), "alicia");
        copy.email = alice.email;
        // 21 characters, one over the maximum of 20.
        copy.secret = "x".repeat(21);
        e = assertThrows(ValidationException.class, copy::save);
        assertEquals("Validation failed: email taken; secret long", e.getMessage());
        // Only alice was stored; neither failed save wrote a row.
        assertEquals(List.of(alice.id), storedIds());

        // UNIQUE lets a row keep its own value on update, but not take another row's.
        alice.name = "alicia";
        assertTrue(alice.update());
        Account bob = Account.fill(new Account(), "bob");
        assertTrue(bob.save());
        bob.email = alice.email;
        e = assertThrows(ValidationException.class, bob::update);
        assertEquals("Validation failed: email taken", e.getMessage());
        // The stored row still has bob's own email, so the failed update wrote nothing.
        assertEquals("bob@example.org", EntityManager.findById(Account.class, bob.id).orElseThrow().email);
    }

    @Test
    void aGivenValidatorReplacesTheDefault() {
        // This validator refuses every entity, naming the table from the metadata it receives.
        QueryLib.setValidator((entity, meta) -> {
            throw new ValidationException("refused by " + meta.tableName());
        });
        try {
            Account valid = Account.fill(new Account(), "carol");
            assertEquals("refused by accounts", assertThrows(ValidationException.class, valid::save).getMessage());
            // If the save never inserted, valid.id stays null and no stored id equals it.
            assertTrue(storedIds().stream().noneMatch(id -> id.equals(valid.id)));
        } finally {
            QueryLib.setValidator(new DefaultValidator());
        }
    }
}
