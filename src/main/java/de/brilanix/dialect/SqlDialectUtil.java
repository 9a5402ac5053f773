package de.brilanix.dialect;

import de.brilanix.meta.EntityMeta;
import de.brilanix.meta.FieldMeta;
import de.brilanix.types.FieldType;

import java.util.StringJoiner;

public final class SqlDialectUtil {

    private SqlDialectUtil() {
        // utility
    }

    public static String createTableSql(EntityMeta meta, String tableSuffix) {
        StringJoiner columns = new StringJoiner(", ");
        for (FieldMeta field : meta.fields()) {
            String definition = field.column() + " " + sqlType(field);
            if (!field.nullable()) {
                definition += " NOT NULL";
            }
            if (field.unique()) {
                definition += " UNIQUE";
            }
            // SQLite declares the key inline only for auto-increment keys; a non-auto-increment
            // key gets no primary key on SQLite at all.
            if (field.isPrimaryKey() && field.autoIncrement() && meta.isSqlite()) {
                definition += " PRIMARY KEY AUTOINCREMENT";
            }
            columns.add(definition);
        }

        // Other databases get a table-level key clause, e.g. ", PRIMARY KEY (id)"; an entity
        // without a key column gets none.
        String pkClause = meta.isSqlite()
                ? ""
                : meta.primaryKeyColumn() != null
                ? ", PRIMARY KEY (" + meta.primaryKeyColumn() + ")"
                : "";

        String suffix = tableSuffix != null ? " " + tableSuffix : "";
        return "CREATE TABLE IF NOT EXISTS " + meta.tableName() + " (" + columns + pkClause + ")" + suffix + ";";
    }

    public static String createIndexSql(String dialect, String table, String name, String[] fields, boolean unique, String type) {
        String uq = unique ? "UNIQUE " : "";
        // A null or blank type yields no USING clause.
        String using = (type == null || type.isBlank()) ? "" : " USING " + type;

        // SQLite drops USING even when a type is given.
        if ("sqlite".equalsIgnoreCase(dialect)) {
            using = "";
        }

        return "CREATE " + uq + "INDEX IF NOT EXISTS " + name + " ON " + table + using + " (" + String.join(", ", fields) + ");";
    }

    public static String delete(EntityMeta meta) {
        // One positional parameter, bound to the primary key value.
        return "DELETE FROM " + meta.tableName() + " WHERE " + meta.primaryKeyColumn() + " = ?;";
    }

    public static String selectById(EntityMeta meta) {
        return "SELECT * FROM " + meta.tableName() + " WHERE " + meta.primaryKeyColumn() + " = ?;";
    }

    /**
     * Types without a branch here fall back to TEXT.
     */
    private static String sqlType(FieldMeta field) {
        FieldType t = field.fieldType();

        if (t == FieldType.STRING) {
            return varchar(field.maxLength());
        }
        if (t == FieldType.EMAIL) {
            // Same result as STRING, since varchar already defaults to 255.
            return varchar(field.maxLength() > 0 ? field.maxLength() : 255);
        }
        if (t == FieldType.INT) {
            return "INT";
        }
        if (t == FieldType.LONG) {
            return "BIGINT";
        }
        if (t == FieldType.BOOLEAN) {
            return "BOOLEAN";
        }
        if (t == FieldType.DECIMAL) {
            return "DECIMAL(18,6)";
        }
        if (t == FieldType.TIMESTAMP) {
            return "TIMESTAMP";
        }
        if (t == FieldType.DATE) {
            return "DATE";
        }
        if (t == FieldType.JSON) {
            return "JSON";
        }
        if (t == FieldType.ENCRYPTED) {
            // Encrypted values default to 512, e.g. maxLength 0 gives VARCHAR(512).
            return varchar(field.maxLength() > 0 ? field.maxLength() : 512);
        }
        return "TEXT";
    }

    /**
     * Zero or negative lengths give VARCHAR(255).
     */
    private static String varchar(int len) {
        if (len > 0) {
            return "VARCHAR(" + len + ")";
        }
        return "VARCHAR(255)";
    }
}
