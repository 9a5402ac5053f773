package de.brilanix.repository;

import de.brilanix.core.DatabaseEntity;
import de.brilanix.core.EntityManager;
import de.brilanix.meta.EntityMeta;
import de.brilanix.meta.FieldMeta;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Dynamic proxy invocation handler for repository interfaces.
 * 
 * <p>This handler intercepts all method calls on repository proxies and routes
 * them to the appropriate implementation based on method names.
 * 
 * <p><strong>Method Categories:</strong></p>
 * <ol>
 * <li><strong>Inherited CRUD methods</strong>: Delegate to the entity or EntityManager</li>
 * <li><strong>Derived queries</strong>: Parse method names and query the adapter by fields</li>
 * </ol>
 * 
 * <p><strong>Supported Method Patterns:</strong></p>
 * <ul>
 * <li><strong>Inherited</strong>: save(), update(), delete(), findById(), findAll()</li>
 * <li><strong>findBy</strong>: findByUsername, findByEmailAndLevel, etc.</li>
 * <li><strong>existsBy</strong>: existsByUsername, existsByEmail, etc.</li>
 * </ul>
 * 
 * <p><strong>Query Resolution:</strong></p>
 * <ol>
 * <li>Strip "findBy" or "existsBy" prefix</li>
 * <li>Split on "And" to separate conditions</li>
 * <li>Map each PropertyName to the column of the matching field</li>
 * <li>Pass the columns and arguments to the adapter</li>
 * </ol>
 * 
 * <p><strong>Limitations:</strong></p>
 * <ul>
 * <li>Only supports "And" conjunction (no OR)</li>
 * <li>Other methods throw {@link UnsupportedOperationException}</li>
 * </ul>
 * 
 * @param <T> Entity type
 * 
 * @see RepositoryFactory
 * @see CrudRepository
 */
final class RepositoryInvocationHandler<T> implements InvocationHandler {

    /** Entity class type */
    private final Class<T> entityType;
    
    /** Entity metadata, resolved once at handler creation */
    private final EntityMeta meta;

    /**
     * Creates a new invocation handler for the specified entity type.
     * 
     * @param type Entity class
     */
    RepositoryInvocationHandler(Class<T> type) {
        // Metadata is fetched once and reused for every call on this proxy.
        this.entityType = type;
        this.meta = EntityManager.meta(type);
    }

    /**
     * Intercepts and handles repository method invocations.
     * 
     * <p><strong>Method Resolution Order:</strong></p>
     * <ol>
     * <li>Answer Object's equals, hashCode and toString for the proxy</li>
     * <li>Check for inherited CRUD methods (save, update, delete, findById, findAll)</li>
     * <li>Check for derived query methods (findBy*, existsBy*)</li>
     * <li>Throw UnsupportedOperationException for unknown methods</li>
     * </ol>
     * 
     * @param proxy The proxy instance (ignored)
     * @param method The method being invoked
     * @param args Method arguments
     * @return Method result based on method type
     * @throws Throwable If method execution fails
     * @throws UnsupportedOperationException If method pattern is not supported
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Dispatch goes by name only, so any method named like these, whatever its parameters, is
        // routed here.
        String methodName = method.getName();

        // Object's equals, hashCode and toString answer for the proxy itself.
        if (method.getDeclaringClass() == Object.class) {
            return switch (methodName) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> "Repository of " + entityType.getName();
            };
        }

        // Handle inherited CRUD methods
        if (methodName.equals("save")) {
            // args holds the entity as its first element; a call with no arguments would fail
            // here.
            return ((DatabaseEntity) args[0]).save();
        }
        if (methodName.equals("update")) {
            return ((DatabaseEntity) args[0]).update();
        }
        if (methodName.equals("delete")) {
            return ((DatabaseEntity) args[0]).delete();
        }
        if (methodName.equals("findById")) {
            return EntityManager.findById(entityType, args[0]);
        }
        if (methodName.equals("findAll")) {
            return EntityManager.adapter(entityType).findAll(meta, entityType);
        }

        // Handle derived query methods
        if (methodName.startsWith("findBy")) {
            // Six characters strip "findBy", e.g. "findByUsername" gives "Username".
            return derivedQuery(methodName.substring(6), args);
        }
        if (methodName.startsWith("existsBy")) {
            // Eight characters strip "existsBy".
            return existsQuery(methodName.substring(8), args);
        }

        // Unsupported method pattern
        throw new UnsupportedOperationException("Method not supported: " + methodName);
    }

    /**
     * Retrieves all entities from the database.
     * 
     * @return List of all entities
     */
    private List<T> findAll() {
        return EntityManager.adapter(entityType).findAll(meta, entityType);
    }

    /**
     * Executes a derived query based on method name.
     * 
     * <p>Splits the descriptor on "And", maps each part to a column and
     * queries the adapter with those columns and the given arguments.</p>
     * 
     * @param descriptor Method name suffix after "findBy" or "existsBy"
     * @param args Query parameter values
     * @return Adapter result
     */
    private Object derivedQuery(String descriptor, Object[] args) {
        // Split is a plain substring match, so a property whose name contains "And", such as
        // "brandName", is split in two.
        String[] parts = descriptor.split("And");
        String[] columns = Arrays.stream(parts)
                .map(this::toColumn)
                .toArray(String[]::new);
        // Columns and arguments are paired by position, so the parameter order must follow the
        // name order.
        return EntityManager.adapter(entityType).queryByFields(meta, entityType, columns, args);
    }

    /**
     * Executes an exists check based on method name.
     * 
     * <p>Runs the derived query and checks whether its result list is non-empty.</p>
     * 
     * @param descriptor Method name suffix after "existsBy"
     * @param args Query parameter values
     * @return true if at least one entity matches, false otherwise
     */
    private Object existsQuery(String descriptor, Object[] args) {
        // Assumes queryByFields returns a List; any other result type throws ClassCastException.
        List<T> result = (List<T>) derivedQuery(descriptor, args);
        return !result.isEmpty();
    }

    /**
     * Converts a PropertyName to its column name.
     * 
     * <p>Lowercases the first character and looks up the field metadata with
     * that name.</p>
     * 
     * @param propertyName PropertyName from method (first char uppercase)
     * @return Database column name
     * @throws IllegalArgumentException if no matching field is found
     */
    private String toColumn(String propertyName) {
        // Only the first letter is lowered, e.g. "EmailAddress" gives "emailAddress"; an empty
        // part from a name like "findBy" throws here.
        String prop = propertyName.substring(0, 1).toLowerCase(Locale.ROOT) +
                propertyName.substring(1);
        // Matching is on the Java field name, but the mapped column is what the query receives.
        return meta.fields().stream()
                .filter(f -> f.name().equals(prop))
                .findFirst()
                .map(FieldMeta::column)
                .orElseThrow(() -> new IllegalArgumentException("Unknown field: " + prop));
    }
}
