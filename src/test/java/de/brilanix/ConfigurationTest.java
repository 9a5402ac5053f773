/*
 * Checks that wrong setup fails at once: a JDBC config of MongoDB type, a Mongo config with null
 * and blank arguments, a null registration, requiring an unregistered MySQL connection, a JDBC URL
 * for an unsupported database, and a null crypto service or validator.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.brilanix.core.ConnectionRegistry;
import de.brilanix.core.DatabaseConfig;
import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

    @Test
    void misconfigurationsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> DatabaseConfig.forJdbc(DatabaseType.MONGODB, null));
        assertThrows(IllegalArgumentException.class, () -> DatabaseConfig.forMongo(null, " "));
        assertThrows(IllegalArgumentException.class, () -> ConnectionRegistry.register(null));
        assertThrows(IllegalStateException.class, () -> ConnectionRegistry.require(DatabaseType.MYSQL));
        assertThrows(IllegalArgumentException.class, () -> QueryLib.hikari("jdbc:oracle:thin:@db:1521:x", "u", "p"));
        assertThrows(IllegalArgumentException.class, () -> QueryLib.setCryptoService(null));
        assertThrows(IllegalArgumentException.class, () -> QueryLib.setValidator(null));
    }
}
