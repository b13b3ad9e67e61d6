// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.Table: a table of a query, with its alias.
package com.adventnet.ds.query;

public class Table {

    private final String tableName;
    private final String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }
}
