/*
 * Gathers the Validation annotations declared directly on one named field of an entity class,
 * combining a single annotation with any held in a Validations container. The lookup covers only
 * fields declared on that class, so inherited or missing fields give an empty list instead of an
 * error.
 */
package de.brilanix.validation;

import de.brilanix.annotations.Validation;
import de.brilanix.annotations.Validations;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class ValidationUtil {

    private ValidationUtil() {}

    static List<Validation> getValidations(Class<?> entityType, String fieldName) {
        List<Validation> list = new ArrayList<>();
        try {
            Field field = entityType.getDeclaredField(fieldName);

            Validation single = field.getAnnotation(Validation.class);
            if (single != null) list.add(single);

            Validations container = field.getAnnotation(Validations.class);
            if (container != null) {
                for (Validation v : container.value()) list.add(v);
            }
        } catch (NoSuchFieldException ignored) {
        }

        return list;
    }
}
