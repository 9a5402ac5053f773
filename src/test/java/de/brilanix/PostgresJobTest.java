/*
 * Runs JdbcJobTest's flow on PostgreSQL, registered through registerPostgres with the URL and
 * credentials below.
 */
package de.brilanix;

import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

class PostgresJobTest extends JdbcJobTest {

    @Override
    DatabaseType type() {
        return DatabaseType.POSTGRESQL;
    }

    @Override
    void connect() {
        QueryLib.registerPostgres("jdbc:postgresql://localhost:5432/test", "postgres", "");
    }
}
