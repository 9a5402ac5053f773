package de.brilanix.adapter;

import de.brilanix.meta.EntityMeta;

import java.util.List;
import java.util.Optional;

/**
 * Abstrahiert das konkrete Persistenz-Backend (JDBC, MongoDB, etc.)
 * Alle Adapter implementieren dieses Interface.
 */
public interface PersistenceAdapter {

    /**
     * Insert entity into persistence store.
     * For JDBC: executes INSERT statement
     * For MongoDB: insertOne()
     *
     * @param meta Entity metadata
     * @param entity The entity to insert
     * @return true if insert was successful
     */
    boolean insert(EntityMeta meta, Object entity);

    /**
     * Update entity in persistence store.
     * For JDBC: executes UPDATE statement
     * For MongoDB: replaceOne()
     *
     * @param meta Entity metadata
     * @param entity The entity to update
     * @return true if update was successful
     */
    boolean update(EntityMeta meta, Object entity);

    /**
     * Delete entity from persistence store.
     *
     * @param meta Entity metadata
     * @param entity The entity to delete
     * @return true if delete was successful
     */
    boolean delete(EntityMeta meta, Object entity);

    /**
     * Find entity by ID.
     *
     * @param meta Entity metadata
     * @param id Primary key value
     * @param type Entity class type
     * @param <T> Entity type
     * @return Optional containing entity if found, empty otherwise
     */
    <T> Optional<T> findById(EntityMeta meta, Object id, Class<T> type);

    /**
     * Query entities by field values.
     *
     * @param meta Entity metadata
     * @param type Entity class type
     * @param columnNames Array of column names to filter by
     * @param values Array of values for filtering
     * @param <T> Entity type
     * @return List of matching entities
     */
    <T> List<T> queryByFields(EntityMeta meta, Class<T> type, String[] columnNames, Object[] values);

    /**
     * Find all entities.
     *
     * @param meta Entity metadata
     * @param type Entity class type
     * @param <T> Entity type
     * @return List of all entities
     */
    <T> List<T> findAll(EntityMeta meta, Class<T> type);

    /**
     * Ensure the schema (table/collection) described by {@link EntityMeta} exists.
     */
    void ensureSchema(EntityMeta meta);

    /**
     * Ensure indexes declared on the entity exist in the persistence store.
     */
    void ensureIndexes(EntityMeta meta);
}
