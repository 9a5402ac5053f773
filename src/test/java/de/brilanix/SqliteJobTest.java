/*
 * Runs JdbcJobTest's flow on a SQLite file that is kept between runs; the parent drops the table
 * instead.
 */
package de.brilanix;

import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

class SqliteJobTest extends JdbcJobTest {

    @Override
    DatabaseType type() {
        return DatabaseType.SQLITE;
    }

    @Override
    void connect() {
        QueryLib.registerSqlite("jdbc:sqlite:target/jobs.db");
    }
}
