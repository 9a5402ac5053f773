package de.brilanix.mapper;

import de.brilanix.crypto.CryptoRegistry;
import de.brilanix.meta.EntityMeta;
import de.brilanix.meta.FieldMeta;
import de.brilanix.types.FieldType;

import java.lang.reflect.Constructor;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import org.bson.Document;
import org.bson.types.Decimal128;

public final class DocumentMapper {

    public Document toDocument(EntityMeta meta, Object entity) {
        Document document = new Document();

        for (FieldMeta field : meta.fields()) {
            Object value = field.getter().apply(entity);

            // A null key is left out so that the driver generates an _id on insert; the key is
            // never encrypted.
            if (field.isPrimaryKey()) {
                if (value != null) {
                    document.put("_id", value);
                }
                continue;
            }

            if (field.isEncrypted()) {
                // Any value is encrypted as its String.valueOf text, so the number 42 becomes the
                // ciphertext of "42"; null reaches the service as null.
                String plain = value == null ? null : String.valueOf(value);
                value = CryptoRegistry.getCryptoService().encrypt(plain);
            }

            // Runs after encryption, so an encrypted timestamp is no longer a LocalDateTime and is
            // stored as ciphertext; a plain local 10:00 is stored as the Date for 10:00Z.
            if (field.fieldType() == FieldType.TIMESTAMP && value instanceof LocalDateTime ldt) {
                Date date = Date.from(ldt.toInstant(ZoneOffset.UTC));
                document.put(field.column(), date);
                continue;
            }

            document.put(field.column(), value);
        }

        return document;
    }

    public <T> T fromDocument(Document doc, EntityMeta meta, Class<T> type) {
        T instance = instantiate(type);

        // If there is no _id, the key field keeps its constructor default.
        Object id = doc.get("_id");
        if (id != null) {
            meta.primaryKeyField().setter().accept(instance, id);
        }

        for (FieldMeta field : meta.fields()) {
            if (field.isPrimaryKey()) {
                continue;
            }

            Object value = doc.get(field.column());

            if (field.fieldType() == FieldType.TIMESTAMP && value instanceof Date date) {
                LocalDateTime ldt = LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
                field.setter().accept(instance, ldt);
                continue;
            }
            // The driver stores LocalDate as UTC midnight and BigDecimal as Decimal128.
            if (field.fieldType() == FieldType.DATE && value instanceof Date date) {
                value = LocalDate.ofInstant(date.toInstant(), ZoneOffset.UTC);
            }
            // Applies to every field, whatever its declared type.
            if (value instanceof Decimal128 decimal) {
                value = decimal.bigDecimalValue();
            }

            // Ciphertext is read back as text and decrypted, and the service's result goes to the
            // setter as is.
            if (field.isEncrypted()) {
                String cipher = value == null ? null : String.valueOf(value);
                value = CryptoRegistry.getCryptoService().decrypt(cipher);
            }

            // A column missing from the document yields null, which the setter receives unchanged.
            field.setter().accept(instance, value);
        }

        return instance;
    }

    private <T> T instantiate(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            // Allows a private no-arg constructor; a type without one fails with RuntimeException.
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to instantiate " + type.getName(), e);
        }
    }
}
