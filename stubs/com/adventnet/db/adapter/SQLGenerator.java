// Stand-in for the AdventNet persistence framework's SQL generator: SELECT of the query's columns from its tables.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;

import java.util.stream.Collectors;

public class SQLGenerator {

    public String getSQLForSelect(Query query) throws QueryConstructionException {
        if (query.getSelectColumns().isEmpty() || query.getTableList().isEmpty()) {
            throw new QueryConstructionException("A query needs select columns and tables");
        }
        return "SELECT " + query.getSelectColumns().stream().map(SQLGenerator::selectColumn).collect(Collectors.joining(", "))
                + " FROM " + query.getTableList().stream().map(t -> t.getTableName() + " " + t.getTableAlias())
                        .collect(Collectors.joining(", "));
    }

    private static String selectColumn(Column column) {
        String name = column.getTableAlias() == null ? column.getColumnName() : column.getTableAlias() + "." + column.getColumnName();
        return column.getColumnAlias() == null ? name : name + " AS \"" + column.getColumnAlias() + "\"";
    }
}
