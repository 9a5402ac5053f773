/*
 * Static pass-through from instance-level calls to EntityManager; DatabaseEntity's default save,
 * update and delete call these, and each returns EntityManager's result unchanged.
 */
package de.brilanix.core;

/**
 * Thin adapter exposing instance-level persistence operations.
 */
public final class EntityOperations {

    private EntityOperations() { }

    public static boolean save(Object instance) {
        return EntityManager.save(instance);
    }

    public static boolean update(Object instance) {
        return EntityManager.update(instance);
    }

    public static boolean delete(Object instance) {
        return EntityManager.delete(instance);
    }
}
