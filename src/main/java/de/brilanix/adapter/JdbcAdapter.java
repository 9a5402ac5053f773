/*
 * Persists entities to a relational database through a pooled data source; each public operation
 * borrows its own connection and gives it back through try-with-resources. Inserts and updates
 * first build a plan: entity values are read through metadata getters, marked fields are
 * encrypted, java.time dates are converted, and the SQL text is paired with a parameter list that
 * bindParameters binds in order. Reads hand each row to one shared RowMapper, while delete,
 * select-by-id and DDL text come from the dialect. Each SQLException is rethrown as an unchecked
 * RuntimeException that names the table.
 */
package de.brilanix.adapter;

import com.zaxxer.hikari.HikariDataSource;

import de.brilanix.crypto.CryptoRegistry;
import de.brilanix.dialect.SqlDialect;
import de.brilanix.mapper.RowMapper;
import de.brilanix.meta.EntityMeta;
import de.brilanix.meta.FieldMeta;
import de.brilanix.meta.IndexMeta;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class JdbcAdapter implements PersistenceAdapter {

    private final HikariDataSource dataSource;
    private final SqlDialect dialect;
    /**
     * Created once per adapter and used by every read method to turn a result-set row into an
     * entity.
     */
    private final RowMapper rowMapper;

    public JdbcAdapter(HikariDataSource dataSource, SqlDialect dialect) {
        this.dataSource = dataSource;
        this.dialect = dialect;
        this.rowMapper = new RowMapper();
    }

    @Override
    public boolean insert(EntityMeta meta, Object entity) {
        InsertPlan plan = buildInsertPlan(meta, entity);
        // Naming the primary-key column asks the driver to return that column as a generated key,
        // which assignGeneratedId reads before the statement closes.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(plan.sql, new String[] {meta.primaryKeyColumn()})) {
            bindParameters(ps, plan.parameters);
            int updated = ps.executeUpdate();
            assignGeneratedId(meta, ps, entity);
            // A zero-row insert returns false; database errors throw instead of returning false.
            return updated > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Insert failed for " + meta.tableName(), e);
        }
    }

    @Override
    public boolean update(EntityMeta meta, Object entity) {
        // The plan's last parameter is the primary key, matching the WHERE placeholder.
        UpdatePlan plan = buildUpdatePlan(meta, entity);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(plan.sql)) {
            bindParameters(ps, plan.parameters);
            int updated = ps.executeUpdate();
            return updated > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Update failed for " + meta.tableName(), e);
        }
    }

    @Override
    public boolean delete(EntityMeta meta, Object entity) {
        String sql = dialect.delete(meta);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            // Only the first placeholder is bound, with the primary-key value read from the entity
            // through its getter.
            Object idValue = meta.primaryKeyField().getter().apply(entity);
            ps.setObject(1, idValue);
            int updated = ps.executeUpdate();
            return updated > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Delete failed for " + meta.tableName(), e);
        }
    }

    @Override
    public <T> Optional<T> findById(EntityMeta meta, Object id, Class<T> type) {
        String sql = dialect.selectById(meta);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is mapped; any further rows are ignored.
                if (rs.next()) {
                    return Optional.of(rowMapper.mapRow(rs, meta, type));
                }
                return Optional.empty();
            }
        } catch (SQLException e) {
            throw new RuntimeException("findById failed for " + meta.tableName(), e);
        }
    }

    @Override
    public <T> List<T> queryByFields(EntityMeta meta, Class<T> type, String[] columns, Object[] values) {
        String sql = buildSelectByColumns(meta, columns);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            // Values bind by position, so values[i] pairs with columns[i]; for example columns
            // {"name","age"} and values {"Ann", 30} bind "Ann" to the first placeholder and 30 to
            // the second.
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                List<T> result = new ArrayList<>();
                while (rs.next()) {
                    result.add(rowMapper.mapRow(rs, meta, type));
                }
                return result;
            }
        } catch (SQLException e) {
            throw new RuntimeException("queryByFields failed for " + meta.tableName(), e);
        }
    }

    @Override
    public <T> List<T> findAll(EntityMeta meta, Class<T> type) {
        // No filter and no ORDER BY, so the list follows whatever order the database returns.
        String sql = "SELECT * FROM " + meta.tableName();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            List<T> result = new ArrayList<>();
            while (rs.next()) {
                result.add(rowMapper.mapRow(rs, meta, type));
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException("findAll failed for " + meta.tableName(), e);
        }
    }

    @Override
    public void ensureSchema(EntityMeta meta) {
        String ddl = dialect.createTable(meta);
        try (Connection connection = dataSource.getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(ddl);
        } catch (SQLException e) {
            throw new RuntimeException("Schema creation failed for " + meta.tableName(), e);
        }
    }

    @Override
    public void ensureIndexes(EntityMeta meta) {
        try (Connection connection = dataSource.getConnection();
             Statement statement = connection.createStatement()) {
            // All indexes share one statement, so the first failure stops the loop and later
            // indexes are not attempted, while earlier ones remain.
            for (IndexMeta index : meta.indexes()) {
                String sql = dialect.createIndex(meta.tableName(), index.name(), index.fields(), index.unique(), index.type());
                statement.execute(sql);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Index creation failed for " + meta.tableName(), e);
        }
    }

    private void bindParameters(PreparedStatement ps, List<Object> parameters) throws SQLException {
        // JDBC placeholders are 1-based, so the first list element binds to placeholder 1.
        int idx = 1;
        for (Object parameter : parameters) {
            ps.setObject(idx++, parameter);
        }
    }

    private void assignGeneratedId(EntityMeta meta, PreparedStatement ps, Object entity) throws SQLException {
        // Keys that are not auto-increment are left as the caller set them on the entity.
        if (!meta.primaryKeyField().autoIncrement()) {
            return;
        }
        try (ResultSet keys = ps.getGeneratedKeys()) {
            // With no returned key row the entity's id is unchanged; getObject converts the key to
            // the field's declared Java type.
            if (keys.next()) {
                Object id = keys.getObject(1, meta.primaryKeyField().javaType());
                meta.primaryKeyField().setter().accept(entity, id);
            }
        }
    }

    private String buildSelectByColumns(EntityMeta meta, String[] columns) {
        // Null or empty columns give an unfiltered query, the same as findAll.
        if (columns == null || columns.length == 0) {
            return "SELECT * FROM " + meta.tableName();
        }
        StringBuilder sb = new StringBuilder("SELECT * FROM ")
                .append(meta.tableName())
                .append(" WHERE ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            // Column names go into the SQL text, while only the values are parameters;
            // {"name","age"} yields "SELECT * FROM t WHERE name = ? AND age = ?".
            sb.append(columns[i]).append(" = ?");
        }
        return sb.toString();
    }

    private InsertPlan buildInsertPlan(EntityMeta meta, Object entity) {
        List<FieldMeta> candidates = meta.insertableFields();

        List<String> columnNames = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        for (FieldMeta field : candidates) {
            Object value = field.getter().apply(entity);
            // Encryption runs before the null check, so whether an encrypted field is kept depends
            // on what encrypt returns for a null input.
            if (field.isEncrypted()) {
                String plain = value == null ? null : String.valueOf(value);
                value = CryptoRegistry.getCryptoService().encrypt(plain);
            }

            // Leaving a column out lets the database apply that column's default.
            if (value == null) {
                // columns with null values are left out of the INSERT
                continue;
            }

            // Columns and values grow together, so the i-th column lines up with the i-th
            // placeholder.
            columnNames.add(field.column());
            values.add(coerceJdbcValue(value));
        }

        // Example: name "Ann" and age null give "INSERT INTO t (name) VALUES (?)" with parameters
        // ["Ann"].
        String columns = String.join(", ", columnNames);
        String placeholders = String.join(", ", Collections.nCopies(values.size(), "?"));
        String sql = "INSERT INTO " + meta.tableName()
                + " (" + columns + ") VALUES (" + placeholders + ")";

        return new InsertPlan(sql, values);
    }

    private UpdatePlan buildUpdatePlan(EntityMeta meta, Object entity) {
        List<FieldMeta> candidates = meta.updatableFields();

        List<String> setClauses = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        for (FieldMeta field : candidates) {
            // Unlike insert, null values are kept, so every updatable column is written, including
            // NULLs.
            Object value = field.getter().apply(entity);
            if (field.isEncrypted()) {
                String plain = value == null ? null : String.valueOf(value);
                value = CryptoRegistry.getCryptoService().encrypt(plain);
            }
            setClauses.add(field.column() + " = ?");
            values.add(coerceJdbcValue(value));
        }

        // The id is appended after all SET values to match the final WHERE placeholder; fields
        // name and age give "UPDATE t SET name = ?, age = ? WHERE id = ?" with parameters [name,
        // age, id].
        Object idValue = meta.primaryKeyField().getter().apply(entity);
        values.add(idValue);

        String sql = "UPDATE " + meta.tableName()
                + " SET " + String.join(", ", setClauses)
                + " WHERE " + meta.primaryKeyColumn() + " = ?";

        return new UpdatePlan(sql, values);
    }

    private Object coerceJdbcValue(Object value) {
        // LocalDateTime becomes Timestamp and LocalDate becomes Date; any other value, including
        // null, passes through unchanged.
        if (value instanceof LocalDateTime ldt) {
            return Timestamp.valueOf(ldt);
        }
        if (value instanceof LocalDate ld) {
            return Date.valueOf(ld);
        }
        return value;
    }

    /**
     * Holds the SQL text and its parameters in placeholder order.
     */
    private record InsertPlan(String sql, List<Object> parameters) { }

    private record UpdatePlan(String sql, List<Object> parameters) { }
}
