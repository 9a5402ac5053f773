package de.brilanix.types;

/**
 * Cascade type for deletions
 */
public enum CascadeType {
    /**
     * No cascade action (creates foreign key constraint)
     */
    NO_ACTION,

    /**
     * RESTRICT: Prevent deletion if referenced
     */
    RESTRICT,

    /**
     * CASCADE: Delete referenced entities
     */
    CASCADE,

    /**
     * SET NULL: Set foreign key to NULL
     */
    SET_NULL
}
