/*
 * Single-method mapping from an alias to a table name, usable as a lambda.
 */
package com.zoho.db.scanner.table;

@FunctionalInterface
public interface DBTableNameResolver {
    String getTableName(String alias);
}
