/*
 * Per-entity cache contract keyed by id, with two implementations returned by the static
 * factories: NoopCache always misses and discards writes, while LocalCache keeps entries in a
 * concurrent map that each local() call creates fresh.
 */
package de.brilanix.cache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache abstraction for entity instances.
 */
public interface EntityCache<ID, T> {

    Optional<T> get(ID id);

    void put(ID id, T value);

    void remove(ID id);

    static <ID, T> EntityCache<ID, T> none() {
        return new NoopCache<>();
    }

    static <ID, T> EntityCache<ID, T> local() {
        return new LocalCache<>();
    }

    final class NoopCache<ID, T> implements EntityCache<ID, T> {
        @Override public Optional<T> get(ID id) { return Optional.empty(); }
        @Override public void put(ID id, T value) { }
        @Override public void remove(ID id) { }
    }

    final class LocalCache<ID, T> implements EntityCache<ID, T> {
        /**
         * ConcurrentHashMap rejects null keys and values, so callers must not pass a null id or
         * value.
         */
        private final Map<ID, T> storage = new ConcurrentHashMap<>();

        @Override
        public Optional<T> get(ID id) {
            // An id that is absent from the map gives an empty Optional.
            return Optional.ofNullable(storage.get(id));
        }

        @Override
        public void put(ID id, T value) {
            storage.put(id, value);
        }

        @Override
        public void remove(ID id) {
            storage.remove(id);
        }
    }
}
