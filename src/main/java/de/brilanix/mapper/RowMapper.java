/*
 * Builds one entity from the current row of a JDBC ResultSet, reading every field, including the
 * primary key, by its column name. Encrypted fields are decrypted through the shared CryptoService
 * before their setter runs. The caller must position the cursor, since mapRow never advances it.
 */
package de.brilanix.mapper;

import de.brilanix.crypto.CryptoRegistry;
import de.brilanix.meta.EntityMeta;
import de.brilanix.meta.FieldMeta;
import de.brilanix.types.FieldType;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class RowMapper {

    public <T> T mapRow(ResultSet rs, EntityMeta meta, Class<T> type) {
        T instance = instantiate(type);

        for (FieldMeta field : meta.fields()) {
            // Decryption follows the typed read: the raw value is turned into text first, and a
            // SQL NULL reaches the service as null.
            Object raw = readValue(rs, field);
            if (field.isEncrypted()) {
                String cipher = raw == null ? null : String.valueOf(raw);
                raw = CryptoRegistry.getCryptoService().decrypt(cipher);
            }
            field.setter().accept(instance, raw);
        }

        return instance;
    }

    /**
     * Same no-arg construction as DocumentMapper, private constructors included.
     */
    private <T> T instantiate(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to instantiate " + type.getName(), e);
        }
    }

    private Object readValue(ResultSet rs, FieldMeta field) {
        try {
            // Timestamps become LocalDateTime and JSON is read as text; SQL NULL is kept as null,
            // and other columns are converted by the driver to the field's own type.
            if (field.fieldType() == FieldType.TIMESTAMP) {
                Timestamp ts = rs.getTimestamp(field.column());
                if (ts == null) {
                    return null;
                }
                return ts.toLocalDateTime();
            }
            if (field.fieldType() == FieldType.JSON) {
                return rs.getString(field.column());
            }
            // The column is read twice: this first read makes SQL NULL come back as null for every
            // other field type.
            if (rs.getObject(field.column()) == null) {
                return null;
            }
            return rs.getObject(field.column(), field.javaType());
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read column " + field.column(), e);
        }
    }
}
