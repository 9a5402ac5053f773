package de.brilanix.repository;

import java.lang.reflect.Proxy;

/**
 * Factory for creating runtime repository implementations.
 * 
 * <p>This factory uses Java's {@link Proxy} mechanism to generate repository
 * implementations at runtime based on interface definitions. No code generation
 * or build-time processing is required.
 * 
 * <p><strong>How it works:</strong></p>
 * <ol>
 * <li>Define a repository interface, e.g. extending {@link CrudRepository}</li>
 * <li>Add derived query methods following naming conventions</li>
 * <li>Call {@link #create(Class, Class)} to get a working implementation</li>
 * <li>Use the repository like any other object</li>
 * </ol>
 * 
 * <p><strong>Supported Method Patterns:</strong></p>
 * <ul>
 * <li><strong>Inherited CRUD:</strong> save(), update(), delete(), findById(), findAll()</li>
 * <li><strong>Derived queries:</strong> findByXAndY(), existsByX()</li>
 * </ul>
 * Any other method throws {@link UnsupportedOperationException}.
 * 
 * <p><strong>Method Naming Conventions:</strong></p>
 * <table border="1">
 * <caption>Supported query method prefixes</caption>
 * <tr><th>Prefix</th><th>Result</th><th>Example</th></tr>
 * <tr><td>findBy</td><td>Matching entities</td><td>findByUsername(String)</td></tr>
 * <tr><td>existsBy</td><td>Whether any entity matches</td><td>existsByEmail(String)</td></tr>
 * <tr><td>findAll</td><td>All entities</td><td>findAll()</td></tr>
 * </table>
 * 
 * <p><strong>Multiple Conditions:</strong></p>
 * <ul>
 * <li>Separate with "And": findBy<strong>Username</strong>And<strong>Level</strong></li>
 * <li>Each part must name a mapped field of the entity</li>
 * <li>Parameters must match condition order</li>
 * </ul>
 * 
 * <p>
 * Generated proxies use a {@link RepositoryInvocationHandler} that holds the
 * entity metadata.
 * </p>
 * 
 * @see CrudRepository
 * @see RepositoryInvocationHandler
 */
public final class RepositoryFactory {
    
    /**
     * Private constructor to prevent instantiation.
     */
    private RepositoryFactory() {}

    /**
     * Creates a repository implementation for an interface.
     * 
     * <p>The returned instance is a dynamic proxy that implements the specified
     * repository interface. All method calls are intercepted and handled by a
     * {@link RepositoryInvocationHandler}.</p>
     * 
     * <p><strong>Method Handling:</strong></p>
     * <ul>
     * <li><strong>Inherited methods</strong>: save(), update(), delete(), findById(), findAll()</li>
     * <li><strong>Derived queries</strong>: Methods starting with findBy or existsBy</li>
     * </ul>
     * 
     * @param repositoryInterface The repository interface class
     * @param entityType The entity type class
     * @param <TRepo> Repository interface type
     * @param <TEntity> Entity type
     * @return Working repository implementation
     */
    @SuppressWarnings("unchecked")
    public static <TRepo, TEntity> TRepo create(Class<TRepo> repositoryInterface,
                                                Class<TEntity> entityType) {
        // Building the handler resolves entity metadata right away, so a bad entity class fails at
        // repository creation, not on first call.
        RepositoryInvocationHandler<TEntity> handler =
                new RepositoryInvocationHandler<>(entityType);
        // The interface's class loader is used so the proxy can see the interface and its types;
        // only that one interface is implemented.
        return (TRepo) Proxy.newProxyInstance(
                repositoryInterface.getClassLoader(),
                new Class[]{repositoryInterface},
                handler
        );
    }
}
