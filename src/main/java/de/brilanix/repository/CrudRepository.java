package de.brilanix.repository;

import de.brilanix.core.DatabaseEntity;

import java.util.List;
import java.util.Optional;

/**
 * Base interface for CRUD operations on database entities.
 * 
 * <p>This interface defines the standard create, read, update, and delete operations
 * plus common query methods. Custom repository interfaces can extend this
 * to inherit standard CRUD functionality.</p>
 * 
 * <p><strong>Standard Operations:</strong></p>
 * <ul>
 * <li>{@link #save(DatabaseEntity)} - Save entity</li>
 * <li>{@link #update(DatabaseEntity)} - Update existing entity</li>
 * <li>{@link #delete(DatabaseEntity)} - Delete entity</li>
 * <li>{@link #findById(Object)} - Find by primary key</li>
 * <li>{@link #findAll()} - Get all entities</li>
 * </ul>
 * 
 * <p><strong>Implementation:</strong></p>
 * <p>
 * Repositories are created at runtime using {@link java.lang.reflect.Proxy}.
 * You don't need to write implementation classes - just define the interface
 * and use {@link RepositoryFactory#create(Class, Class)}.
 * </p>
 * 
 * @param <T> Entity type extending {@link DatabaseEntity}
 * @param <ID> Primary key type (e.g., Integer, Long, String)
 * 
 * @see RepositoryFactory
 * @see de.brilanix.core.DatabaseEntity
 */
public interface CrudRepository<T extends DatabaseEntity, ID> {

    /**
     * Saves an entity to the database.
     * 
     * <p>This method delegates to {@link DatabaseEntity#save()}.</p>
     * 
     * @param entity Entity to save
     * @return true if successful, false otherwise
     */
    boolean save(T entity);
    
    /**
     * Updates an existing entity in the database.
     * 
     * <p>This method delegates to {@link DatabaseEntity#update()}.</p>
     * 
     * @param entity Entity to update
     * @return true if successful, false otherwise
     */
    boolean update(T entity);
    
    /**
     * Deletes an entity from the database.
     * 
     * <p>This method delegates to {@link DatabaseEntity#delete()}.</p>
     * 
     * @param entity Entity to delete
     * @return true if successful, false otherwise
     */
    boolean delete(T entity);
    
    /**
     * Finds an entity by its primary key.
     * 
     * @param id Primary key value
     * @return Optional containing the entity if found, empty otherwise
     */
    Optional<T> findById(ID id);
    
    /**
     * Retrieves all entities from the database.
     * 
     * @return List of all entities
     */
    List<T> findAll();
}
