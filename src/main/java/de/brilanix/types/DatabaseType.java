/*
 * Names four database kinds as plain constants, with no behavior.
 */
package de.brilanix.types;

public enum DatabaseType {
    MYSQL,
    POSTGRESQL,
    SQLITE,
    MONGODB
}
