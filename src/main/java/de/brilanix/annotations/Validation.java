/*
 * Runtime-visible, repeatable field annotation that attaches one rule, an optional rule argument
 * and a failure message to an entity field; when it is repeated on one field, the compiler wraps
 * the copies in Validations, so reflection needs getAnnotationsByType to see all of them.
 */
package de.brilanix.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validation Annotations für Entity Fields
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Repeatable(Validations.class)
public @interface Validation {
    Rule rule();
    String value() default "";
    String message() default "Validation failed";

    enum Rule {
        NOT_NULL,
        NOT_BLANK,
        MIN_LENGTH,
        MAX_LENGTH,
        EMAIL,
        UNIQUE
    }
}
