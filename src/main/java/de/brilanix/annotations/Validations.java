/*
 * Container annotation that the compiler uses when Validation is repeated on one field; it holds
 * those instances in value.
 */
package de.brilanix.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Validations {
    Validation[] value();
}
