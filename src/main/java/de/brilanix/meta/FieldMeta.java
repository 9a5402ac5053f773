package de.brilanix.meta;

import de.brilanix.annotations.DatabaseField;
import de.brilanix.annotations.PrimaryKey;
import de.brilanix.types.FieldType;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Metadata snapshot for a single database field.
 * 
 * <p>This class contains all information needed to map an entity field to a
 * database column, including:
 * <ul>
 * <li>Column name and properties (nullable, unique, indexed)</li>
 * <li>Data type information</li>
 * <li>Primary key and auto-increment status</li>
 * <li>Resolved getter/setter functions</li>
 * </ul>
 * 
 * <p>This metadata is constructed once per field when the metadata of its
 * entity is built.</p>
 * 
 * <p>Access strategies:
 * <ul>
 * <li><strong>Methods first</strong>: Tries getter/setter methods (getX/isX, setX)</li>
 * <li><strong>Field fallback</strong>: Falls back to direct field access if no methods found</li>
 * <li><strong>Stored functions</strong>: Getter/setter lambdas are created once for reuse</li>
 * </ul>
 * 
 * <p>Field lifecycle:
 * <ul>
 * <li><strong>Insertable</strong>: All fields except auto-increment primary keys</li>
 * <li><strong>Updatable</strong>: All fields except primary keys</li>
 * </ul>
 * 
 * <p><strong>Note:</strong> This class is primarily used internally by {@link EntityMeta}.
 * Direct instantiation is not supported - use {@link #fromField} via EntityMeta scanning.</p>
 * 
 * @see EntityMeta
 * @see de.brilanix.annotations.DatabaseField
 */
public final class FieldMeta {

    /** The Java field name. */
    private final String name;
    
    /** The database column name (may differ from field name). */
    private final String column;
    
    /** Whether this field can contain NULL values. */
    private final boolean nullable;
    
    /** Whether values must be unique across all rows. */
    private final boolean unique;
    
    /** Whether this field should be indexed. */
    private final boolean indexed;
    
    /** Maximum length for VARCHAR fields. */
    private final int maxLength;
    
    /** The database data type. */
    private final FieldType fieldType;
    
    /** Whether this is the primary key field. */
    private final boolean isPrimaryKey;
    
    /** Whether this primary key uses auto-increment. */
    private final boolean autoIncrement;

    /** The reflected field's type, primitives boxed. */
    private final Class<?> javaType;
    
    /** Getter function for accessing the field value. */
    private final Function<Object, Object> getter;
    
    /** Setter function for modifying the field value. */
    private final BiConsumer<Object, Object> setter;

    /**
     * Private constructor - use {@link #fromField} to create instances.
     * 
     * @param name the Java field name
     * @param column the database column name
     * @param nullable whether NULL values are allowed
     * @param unique whether values must be unique
     * @param indexed whether to create an index
     * @param maxLength maximum length for VARCHAR
     * @param fieldType the database data type
     * @param isPrimaryKey whether this is the primary key
     * @param autoIncrement whether primary key auto-increments
     * @param javaType the field's boxed Java type
     * @param getter the getter function
     * @param setter the setter function
     */
    private FieldMeta(String name, String column, boolean nullable,
                      boolean unique, boolean indexed, int maxLength,
                      FieldType fieldType, boolean isPrimaryKey,
                      boolean autoIncrement, Class<?> javaType,
                      Function<Object, Object> getter,
                      BiConsumer<Object, Object> setter) {
        this.name = name;
        this.column = column;
        this.nullable = nullable;
        this.unique = unique;
        this.indexed = indexed;
        this.maxLength = maxLength;
        this.fieldType = fieldType;
        this.isPrimaryKey = isPrimaryKey;
        this.autoIncrement = autoIncrement;
        this.javaType = javaType;
        this.getter = getter;
        this.setter = setter;
    }

    /** @return the Java field name */
    public String name() { return name; }
    
    /** @return the database column name */
    public String column() { return column; }
    
    /** @return whether NULL values are allowed */
    public boolean nullable() { return nullable; }
    
    /** @return whether values must be unique */
    public boolean unique() { return unique; }
    
    /** @return whether to create an index */
    public boolean indexed() { return indexed; }
    
    /** @return maximum length for VARCHAR */
    public int maxLength() { return maxLength; }
    
    /** @return the database data type */
    public FieldType fieldType() { return fieldType; }
    
    /** @return whether this is the primary key */
    public boolean isPrimaryKey() { return isPrimaryKey; }
    
    /** @return whether primary key auto-increments */
    public boolean autoIncrement() { return autoIncrement; }

    /** @return the field's boxed Java type, the type values are read back as */
    public Class<?> javaType() { return javaType; }
    
    /** @return whether this field is encrypted */
    public boolean isEncrypted() { return fieldType == FieldType.ENCRYPTED; }
    
    /** @return the getter function */
    public Function<Object, Object> getter() { return getter; }
    
    /** @return the setter function */
    public BiConsumer<Object, Object> setter() { return setter; }

    /**
     * Whether this field can be included in INSERT statements.
     * 
     * <p>Fields are insertable unless they are auto-incrementing primary keys.
     * For all other fields (including non-auto-incrementing primary keys),
     * this returns true.</p>
     * 
     * @return true if this field can be inserted
     */
    public boolean insertable() {
        // An auto-increment key is left out of INSERT so the database assigns it; a manually
        // assigned key must be inserted.
        if (isPrimaryKey && autoIncrement) return false;
        return true;
    }

    /**
     * Whether this field can be included in UPDATE statements.
     * 
     * <p>Primary key fields are never updatable. All other fields return true.</p>
     * 
     * @return true if this field can be updated
     */
    public boolean updatable() {
        // Every key, auto-increment or not, is kept out of UPDATE sets.
        if (isPrimaryKey) return false;
        return true;
    }

    /**
     * Factory method to create FieldMeta from a reflected field.
     * 
     * <p>This method resolves getters and setters using the following strategy:
     * <ol>
     * <li>Try getter/setter methods (e.g., {@code getName()}, {@code setName()})</li>
     * <li>Fall back to direct field access using {@code setAccessible(true)}</li>
     * </ol>
     * 
     * <p>Method resolution supports standard JavaBean conventions:
     * <ul>
     * <li>Getters: {@code getX()} or {@code isX()}</li>
     * <li>Setters: {@code setX(value)}</li>
     * </ul>
     * 
     * @param owner the entity class containing the field
     * @param field the reflected field
     * @param df the {@code @DatabaseField} annotation
     * @param isPk whether this is the primary key field
     * @return the field metadata
     * @throws IllegalStateException if neither methods nor fields can be accessed
     */
    public static FieldMeta fromField(Class<?> owner, Field field,
                                      DatabaseField df, boolean isPk) {
        // The PrimaryKey annotation is read again only for autoIncrement; whether the field is the
        // key comes from isPk.
        PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
        String property = field.getName();
        String column = df.column();
        boolean autoInc = pk != null && pk.autoIncrement();

        // Accessors are resolved once here, so a getter or setter added to the class later at
        // runtime is not seen.
        Function<Object, Object> getter = findGetter(owner, property);
        BiConsumer<Object, Object> setter = findSetter(owner, property, field.getType());

        return new FieldMeta(
                property,
                column,
                df.nullable(),
                df.unique(),
                df.indexed(),
                df.maxLength(),
                df.type(),
                isPk,
                autoInc,
                MethodType.methodType(field.getType()).wrap().returnType(),
                getter,
                setter
        );
    }

    /**
     * Resolves a getter function for the specified field.
     * 
     * <p>Tries in order:
     * <ol>
     * <li>{@code getPropertyName()} (standard getter)</li>
     * <li>{@code isPropertyName()} (boolean-style getter)</li>
     * <li>Direct field access (fallback)</li>
     * </ol>
     * 
     * @param owner the entity class
     * @param property the field name
     * @return getter function
     * @throws IllegalStateException if no getter or accessible field found
     */
    private static Function<Object, Object> findGetter(Class<?> owner, String property) {
        // Capitalises only the first letter, e.g. "userName" gives "UserName", looked up as
        // getUserName then isUserName; an empty name would throw here.
        String base = property.substring(0, 1).toUpperCase(Locale.ROOT) +
                property.substring(1);
        String[] prefixes = {"get", "is"};

        // Try getter methods
        for (String prefix : prefixes) {
            try {
                // getMethod finds public methods only, including inherited ones; a non-public
                // getter is skipped and the field fallback is used.
                Method m = owner.getMethod(prefix + base);
                return o -> {
                    try {
                        return m.invoke(o);
                    } catch (Exception e) {
                        // Reflection failures, including exceptions thrown by the getter itself,
                        // are wrapped unchecked so the lambda fits Function.
                        throw new RuntimeException(e);
                    }
                };
            } catch (NoSuchMethodException ignored) {
            }
        }

        // Fall back to field access
        try {
            // getDeclaredField looks only at the owner class itself, matching how EntityMeta scans
            // fields.
            Field f = owner.getDeclaredField(property);
            // Needed for private fields; under the module system this can throw if the package is
            // not opened to this library.
            f.setAccessible(true);
            return o -> {
                try {
                    return f.get(o);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
        } catch (NoSuchFieldException ignored) {
        }

        throw new IllegalStateException(
                "Getter not found for " + owner.getName() + "." + property
        );
    }

    /**
     * Resolves a setter function for the specified field.
     * 
     * <p>Tries in order:
     * <ol>
     * <li>{@code setPropertyName(type)} (standard setter)</li>
     * <li>Direct field access (fallback)</li>
     * </ol>
     * 
     * @param owner the entity class
     * @param property the field name
     * @param type the field type
     * @return setter function
     * @throws IllegalStateException if no setter or accessible field found
     */
    private static BiConsumer<Object, Object> findSetter(Class<?> owner,
                                                         String property,
                                                         Class<?> type) {
        String base = property.substring(0, 1).toUpperCase(Locale.ROOT) +
                property.substring(1);

        // Try setter method
        try {
            // The parameter type must match the field type exactly, so a setter taking a wider or
            // boxed type is not found and the field is written directly.
            Method m = owner.getMethod("set" + base, type);
            return (o, v) -> {
                try {
                    m.invoke(o, v);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
        } catch (NoSuchMethodException ignored) {
        }

        // Fall back to field access
        try {
            // Direct writes bypass any logic in a setter and can set final fields only where
            // reflection allows it.
            Field f = owner.getDeclaredField(property);
            f.setAccessible(true);
            return (o, v) -> {
                try {
                    f.set(o, v);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            };
        } catch (NoSuchFieldException ignored) {
        }

        throw new IllegalStateException(
                "Setter not found for " + owner.getName() + "." + property
        );
    }
}
