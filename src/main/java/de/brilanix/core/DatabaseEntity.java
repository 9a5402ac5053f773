package de.brilanix.core;

/**
 * Interface that delegates lifecycle operations to the {@link EntityManager}.
 */
public interface DatabaseEntity {

    /**
     * Each default goes through EntityOperations to the static EntityManager; save and update
     * validate first, delete does not.
     */
    default boolean save() {
        return EntityOperations.save(this);
    }

    default boolean update() {
        return EntityOperations.update(this);
    }

    default boolean delete() {
        return EntityOperations.delete(this);
    }
}
