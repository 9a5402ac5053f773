/*
 * MySQL statement builder that delegates all work to SqlDialectUtil: table and index DDL use the
 * "mysql" key, with "ENGINE=InnoDB" passed as the extra table option. Delete and select-by-id come
 * from the shared dialect-independent builders.
 */
package de.brilanix.dialect;

import de.brilanix.meta.EntityMeta;

public final class MySqlDialect implements SqlDialect {

    @Override
    public String createTable(EntityMeta meta) {
        return SqlDialectUtil.createTableSql("mysql", meta, "ENGINE=InnoDB");
    }

    @Override
    public String createIndex(String table, String indexName, String[] columns, boolean unique, String type) {
        return SqlDialectUtil.createIndexSql("mysql", table, indexName, columns, unique, type);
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
