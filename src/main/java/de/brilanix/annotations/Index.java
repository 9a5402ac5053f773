package de.brilanix.annotations;

import de.brilanix.types.IndexType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Index on the class (over fields) or on a single field (its own column; fields is ignored there)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Repeatable(Indexes.class)
public @interface Index {
    // Name the index is created under; the job tests look indexes up by exactly these names.
    String name();
    String[] fields() default {};
    boolean unique() default false;
    IndexType type() default IndexType.BTREE;
}
