/*
 * Runs JdbcJobTest's flow on MySQL, registered through registerMySql with the URL and credentials
 * below.
 */
package de.brilanix;

import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

class MySqlJobTest extends JdbcJobTest {

    @Override
    DatabaseType type() {
        return DatabaseType.MYSQL;
    }

    @Override
    void connect() {
        QueryLib.registerMySql("jdbc:mysql://localhost:3306/test", "root", "");
    }
}
