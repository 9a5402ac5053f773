package de.brilanix.types;

/**
 * Index type for database indexing
 */
public enum IndexType {
    /**
     * Standard B-tree index (default)
     */
    BTREE,

    /**
     * Hash index for exact lookups
     */
    HASH,

    /**
     * Generalized Inverted Index (for full-text search)
     */
    GIN,

    /**
     * Generalized Search Tree (for geometric data)
     */
    GIST
}
