/*
 * Quotes a table name as an identifier by doubling its inner double quotes, so my"t becomes
 * "my""t".
 */
package com.zoho.postgres.scanner.table;

import com.zoho.db.scanner.table.DBTableNameResolver;

public class TableNameResolver implements DBTableNameResolver
{
        @Override
        public String getTableName(String tableName) 
        {
                tableName = tableName.replaceAll("\"", "\"\"");
                return ("\"" + tableName + "\"");
        }
}
