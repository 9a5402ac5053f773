/*
 * Runtime-visible field annotation describing a relation: the referenced entity class and column,
 * the action taken on delete, and whether loading is lazy.
 */
package de.brilanix.annotations;

import de.brilanix.types.CascadeType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Foreign Key für Relationen
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ForeignKey {
    Class<?> referenceTable();
    String referenceColumn();
    CascadeType onDelete() default CascadeType.NO_ACTION;
    boolean lazy() default true;
}
