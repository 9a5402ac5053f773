/*
 * Checks an entity against the Validation annotations found on each field listed in its metadata,
 * reading every value through the field's getter. Every failed rule adds its message, and one
 * ValidationException joins them all with "; ". UNIQUE is the only rule that reaches the database,
 * through the entity's persistence adapter, and any rule without a branch passes.
 */
package de.brilanix.validation;

import de.brilanix.adapter.PersistenceAdapter;
import de.brilanix.annotations.Validation;
import de.brilanix.core.EntityManager;
import de.brilanix.meta.EntityMeta;
import de.brilanix.meta.FieldMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class DefaultValidator implements ValidatorService {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$");

    @Override
    public void validate(Object entity, EntityMeta meta) {
        List<String> errors = new ArrayList<>();

        for (FieldMeta field : meta.fields()) {
            // Annotations are looked up by the field's Java name on the entity class, so a name
            // with no matching declared field yields no rules.
            List<Validation> validations = ValidationUtil.getValidations(meta.type(), field.name());

            for (Validation v : validations) {
                boolean ok = applyRule(v, field, entity, meta);
                // All rules run before failing, so the exception reports every broken rule at once
                // instead of only the first.
                if (!ok) errors.add(v.message());
            }
        }

        if (!errors.isEmpty()) {
            throw new ValidationException("Validation failed: " + String.join("; ", errors));
        }
    }

    private boolean applyRule(Validation validation, FieldMeta field, Object entity, EntityMeta meta) {
        // The getter is called once per rule, so a field with three rules is read three times.
        Object value = field.getter().apply(entity);

        if (validation.rule() == Validation.Rule.NOT_NULL) {
            return value != null;
        }
        if (validation.rule() == Validation.Rule.NOT_BLANK) {
            return value != null && value.toString().trim().length() > 0;
        }
        if (validation.rule() == Validation.Rule.MIN_LENGTH) {
            // A null value fails MIN_LENGTH, while an unparsable limit falls back to 0, letting
            // any non-null value pass.
            return value != null && value.toString().length() >= parseInt(validation.value(), 0);
        }
        if (validation.rule() == Validation.Rule.MAX_LENGTH) {
            // Null passes MAX_LENGTH, and an unparsable limit becomes Integer.MAX_VALUE, so the
            // check cannot fail.
            return value == null || value.toString().length() <= parseInt(validation.value(), Integer.MAX_VALUE);
        }
        if (validation.rule() == Validation.Rule.EMAIL) {
            return value != null && EMAIL_PATTERN.matcher(value.toString()).matches();
        }
        if (validation.rule() == Validation.Rule.UNIQUE) {
            return isUnique(meta, field, value, entity);
        }

        return true;
    }

    private boolean isUnique(EntityMeta meta, FieldMeta field, Object value, Object entity) {
        // null is allowed unless NOT_NULL is also declared
        if (value == null) return true;

        PersistenceAdapter adapter = EntityManager.adapter(meta.type());
        // Matches on the column name with the raw value, and an empty result means there is no
        // conflict.
        List<?> list = adapter.queryByFields(meta, meta.type(), new String[] {field.column()}, new Object[] {value});
        if (list.isEmpty()) return true;

        Object currentId = meta.primaryKeyField().getter().apply(entity);
        if (currentId == null) {
            // insert case: any existing record with same unique value is a conflict
            return false;
        }

        // update case: allow only if every found record has the same entity id
        return list.stream().allMatch(found -> {
            Object otherId = meta.primaryKeyField().getter().apply(found);
            return currentId.equals(otherId);
        });
    }

    /**
     * Any parse failure, including null input, returns the fallback instead of throwing.
     */
    private int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }
}
