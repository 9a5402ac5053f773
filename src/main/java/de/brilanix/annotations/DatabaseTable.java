/*
 * Runtime-visible class annotation that gives a persisted entity its table name, target database
 * types, index list, migration flag and cache strategy; EntityManager persists an instance through
 * the nearest superclass carrying it.
 */
package de.brilanix.annotations;

import de.brilanix.types.CacheStrategy;
import de.brilanix.types.DatabaseType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Basis-Annotation für jede Entity
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
    String name();
    DatabaseType[] supportedTypes(); // SQL + MongoDB
    String[] indexes() default {};

    // Migrations-Infos
    boolean autoMigrate() default true;

    CacheStrategy cacheStrategy() default CacheStrategy.READ_THROUGH;
}
