/*
 * SQLite statement builder that delegates all work to SqlDialectUtil: table and index DDL use the
 * "sqlite" key and pass null for the extra table option. Delete and select-by-id reuse the shared
 * builders.
 */
package de.brilanix.dialect;

import de.brilanix.meta.EntityMeta;

public final class SqliteDialect implements SqlDialect {

    @Override
    public String createTable(EntityMeta meta) {
        return SqlDialectUtil.createTableSql("sqlite", meta, null);
    }

    @Override
    public String createIndex(String table, String indexName, String[] columns, boolean unique, String type) {
        return SqlDialectUtil.createIndexSql("sqlite", table, indexName, columns, unique, type);
    }

    @Override
    public String delete(EntityMeta meta) {
        return SqlDialectUtil.delete(meta);
    }

    @Override
    public String selectById(EntityMeta meta) {
        return SqlDialectUtil.selectById(meta);
    }
}
