/*
 * PostgreSQL statement builder that delegates all work to SqlDialectUtil: table and index DDL use
 * the "postgres" key and pass null as the extra table option. Delete and select-by-id come from
 * the builders shared with the other dialects.
 */
package de.brilanix.dialect;

import de.brilanix.meta.EntityMeta;

public final class PostgresDialect implements SqlDialect {

    @Override
    public String createTable(EntityMeta meta) {
        return SqlDialectUtil.createTableSql("postgres", meta, null);
    }

    @Override
    public String createIndex(String table, String indexName, String[] columns, boolean unique, String type) {
        return SqlDialectUtil.createIndexSql("postgres", table, indexName, columns, unique, type);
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
