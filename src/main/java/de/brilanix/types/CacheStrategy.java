package de.brilanix.types;

/**
 * Cache strategy for entities
 */
public enum CacheStrategy {
    /**
     * No caching
     */
    NONE,

    /**
     * Read-through cache: Load from cache if available, otherwise from database
     */
    READ_THROUGH,

    /**
     * Aggressive caching: Cache all entities on load
     */
    AGGRESSIVE
}
