/*
 * Single-method contract for validating an entity given its metadata.
 */
package de.brilanix.validation;

import de.brilanix.meta.EntityMeta;

public interface ValidatorService {
    void validate(Object entity, EntityMeta meta);
}
