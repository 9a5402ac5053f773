/*
 * Contract for producing per-database SQL text: table and index DDL, delete, and select by id.
 */
package de.brilanix.dialect;

import de.brilanix.meta.EntityMeta;

public interface SqlDialect {
    String createTable(EntityMeta meta);
    String createIndex(String table, String indexName, String[] columns, boolean unique, String type);
    String delete(EntityMeta meta);
    String selectById(EntityMeta meta);
}
