/*
 * Runs one fixed sequence on two entities, which must be done in order because each step uses the
 * state the one before left: save, read back, a rejected duplicate, change and update, queries
 * through derived repository methods, then delete. The plain entity goes through its own save,
 * update and delete, and the enhanced one through the repository, so both paths are covered.
 * Backend choice and cipher come from the caller's registration.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brilanix.core.EntityManager;
import de.brilanix.enhance.ModelEnhancer;
import de.brilanix.repository.RepositoryFactory;
import de.brilanix.validation.ValidationException;

import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/** Jobs 3 to 10 on whichever backend the registered entity type resolved to. */
final class JobFlow {

    /** The indexes both test entities declare, in every form. */
    static final Set<String> INDEXES = Set.of("idx_user_name", "idx_accounts_born",
            "idx_accounts_active_visits", "idx_accounts_email");

    private JobFlow() {
    }

    /** Saves, finds, updates, queries and deletes two entities, the second an enhanced one. */
    @SuppressWarnings("unchecked")
    static <E extends JobEntity> void run(Class<E> type, Supplier<E> create, BiFunction<E, String, E> fill) {
        // The raw AccountRepository class is why the unchecked warning is suppressed.
        AccountRepository<E, Object> repo = RepositoryFactory.create(AccountRepository.class, type);
        E plain = fill.apply(create.get(), "alice");
        // The same fill is used on an instance from ModelEnhancer, so every later check also
        // covers an enhanced entity.
        E enhanced = fill.apply(ModelEnhancer.enhance(create.get()), "bob");
        assertTrue(plain.save());
        assertTrue(repo.save(enhanced));
        assertNotNull(plain.key());
        assertNotNull(enhanced.key());
        // Both keys must be assigned and distinct before the read-back loop uses them.
        assertNotEquals(plain.key(), enhanced.key());
        for (E e : List.of(plain, enhanced)) {
            assertEquals(e.values(), EntityManager.findById(type, e.key()).orElseThrow().values());
        }

        assertThrows(ValidationException.class, fill.apply(create.get(), "alice")::save);
        // After this, only the enhanced entity is "robert" and active, and plain is "alice" and
        // inactive, which sets up both results of findByNameAndActive.
        plain.change("alice", false);
        enhanced.change("robert", true);
        assertTrue(plain.update());
        assertTrue(repo.update(enhanced));
        for (E e : List.of(plain, enhanced)) {
            assertEquals(e.values(), repo.findById(e.key()).orElseThrow().values());
        }

        assertEquals(2, repo.findAll().size());
        assertEquals(List.of(enhanced.key()), repo.findByNameAndActive("robert", true).stream().map(E::key).toList());
        assertTrue(repo.findByNameAndActive("alice", true).isEmpty());
        assertTrue(repo.existsByEmail("alice@example.org"));
        assertFalse(repo.existsByEmail("nobody@example.org"));
        // No entity has a nickname field, so the derived query must be refused.
        assertThrows(IllegalArgumentException.class, () -> repo.existsByNickname("x"));
        // countAll names no field and must be unsupported.
        assertThrows(UnsupportedOperationException.class, repo::countAll);
        // The repository proxy must answer equals, hashCode and toString itself instead of
        // treating them as queries.
        assertTrue(Set.of(repo).contains(repo));
        assertTrue(repo.toString().contains(type.getName()));

        assertTrue(plain.delete());
        // A second delete finds no row and returns false.
        assertFalse(plain.delete());
        assertTrue(repo.delete(enhanced));
        assertTrue(EntityManager.findById(type, plain.key()).isEmpty());
        assertTrue(EntityManager.findById(type, enhanced.key()).isEmpty());
    }
}
