/*
 * Single-method mapping from one column name string to another, usable as a lambda.
 */
package com.zoho.db.scanner.column;

@FunctionalInterface
public interface DBColumnNameResolver {
    String getColumnName(String columnName);

}
