/*
 * Repository that JobFlow uses to test methods derived from their names, including one naming a
 * field no entity has and one with no condition.
 */
package de.brilanix;

import de.brilanix.core.DatabaseEntity;
import de.brilanix.repository.CrudRepository;

import java.util.List;

public interface AccountRepository<T extends DatabaseEntity, ID> extends CrudRepository<T, ID> {
    List<T> findByNameAndActive(String name, Boolean active);

    boolean existsByEmail(String email);

    boolean existsByNickname(String nickname);

    long countAll();
}
