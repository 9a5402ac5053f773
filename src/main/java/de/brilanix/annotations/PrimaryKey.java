/*
 * Runtime-visible field annotation marking the primary key and how its value is produced: an
 * auto-increment flag, a generation strategy and an optional generator name.
 */
package de.brilanix.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Primärschlüssel-Konfiguration
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    boolean autoIncrement() default false;
    GenerationType strategy() default GenerationType.IDENTITY;
    String generator() default "";

    enum GenerationType {
        IDENTITY,
        SEQUENCE,
        UUID
    }
}
