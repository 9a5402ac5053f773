/*
 * Names ten field value kinds as plain constants, with no behavior.
 */
package de.brilanix.types;

public enum FieldType {
    STRING,
    INT,
    LONG,
    BOOLEAN,
    DECIMAL,
    TIMESTAMP,
    DATE,
    JSON,
    EMAIL,
    ENCRYPTED
}
