/*
 * Quotes a column name as an SQL identifier by doubling each embedded double quote and wrapping
 * the result in double quotes; e.g. a"b becomes "a""b".
 */
package com.zoho.postgres.scanner.column;

import com.zoho.db.scanner.column.DBColumnNameResolver;

public class ColumnNameResolver implements DBColumnNameResolver
{
        @Override
        public String getColumnName(String columnName)
        {
                columnName = columnName.replaceAll("\"", "\"\"");
                return ("\"" + columnName + "\"");
        }
}
