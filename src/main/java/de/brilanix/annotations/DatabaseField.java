/*
 * Runtime-visible field annotation that maps an entity field to a database column and carries its
 * nullability, uniqueness, index, length, storage type and default value, all readable through
 * reflection.
 */
package de.brilanix.annotations;

import de.brilanix.types.FieldType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ein Feld, das in der Datenbank gespeichert wird
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
    String column(); // Spaltenname DB
    boolean nullable() default true;
    boolean unique() default false;
    boolean indexed() default false;
    int maxLength() default -1;
    FieldType type() default FieldType.STRING;
    String defaultValue() default "";
}
