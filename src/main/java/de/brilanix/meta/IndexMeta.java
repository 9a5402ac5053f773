package de.brilanix.meta;

import de.brilanix.annotations.Index;

/**
 * Immutable metadata for database index definition.
 * 
 * <p>This record represents an index on one or more columns, optionally
 * enforcing uniqueness.</p>
 * 
 * <p>This class is created from {@link Index} annotations via the {@link #from} factory methods,
 * or by {@link EntityMeta} for fields marked as indexed.</p>
 * 
 * @param name The index name (explicit or auto-generated)
 * @param fields Array of column names included in this index
 * @param unique Whether the index enforces uniqueness
 * @param type The index type name
 * 
 * @see de.brilanix.annotations.Index
 * @see EntityMeta
 */
public record IndexMeta(
        String name,
        String[] fields,
        boolean unique,
        String type
) {
    /**
     * Creates IndexMeta from an @Index annotation on a class.
     * 
     * @param idx the Index annotation
     * @return immutable IndexMeta instance
     */
    public static IndexMeta from(Index idx) {
        // The enum constant's name is stored, so IndexMeta holds the index type as plain text.
        return new IndexMeta(
                idx.name(),
                idx.fields(),
                idx.unique(),
                idx.type().name()
        );
    }

    /**
     * Creates IndexMeta for a single field with an @Index annotation.
     * 
     * @param idx the Index annotation
     * @param singleField the column name for this field
     * @return immutable IndexMeta instance
     */
    public static IndexMeta from(Index idx, String singleField) {
        // Any fields listed in the annotation are ignored; the index covers only the annotated
        // field's column.
        return new IndexMeta(
                idx.name(),
                new String[]{singleField},
                idx.unique(),
                idx.type().name()
        );
    }
}
