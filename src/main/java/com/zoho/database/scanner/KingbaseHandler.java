/*
 * Adapts the PostgreSQL scanner to Kingbase. It reports partitioning as supported without asking
 * the server, and it fills in column collations by matching each row from
 * information_schema.columns to a builder in the caller's list, updating that builder in place.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class KingbaseHandler extends PostgresqlHandler {

    /*
        Kingbase supports partitioning.
        return true
    */
    @Override
    protected boolean isPartitioningSupported(Connection connection) throws SQLException {
        return true;
    }
    /*
        Sets the collation of each column that has one, read from information_schema.columns.
    */
    @Override
    public void prepareCollation(Connection connection, String schema, String tableName, List<Column.Builder> columnBuilderList) throws SQLException {
        String sql = "SELECT column_name,collation_name FROM information_schema.columns WHERE collation_name is not null and table_catalog=? and table_schema=? and table_name=?";
        List<Column.Builder> columnList = new ArrayList<>();
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            // The connection's current catalog limits the lookup to the database the connection is
            // using.
            prepareStatement.setString(1,connection.getCatalog());
            prepareStatement.setString(2, schema);
            prepareStatement.setString(3, tableName);
            try(ResultSet rs = prepareStatement.executeQuery()){
                while(rs.next()) {
                    String columnName = rs.getString("column_name");
                    // Names are compared case-insensitively, and findAny means that if two
                    // builders differ only in case, either one may receive the collation.
                    Column.Builder builder = columnBuilderList.stream()
                            .filter(col -> col.name().equalsIgnoreCase(columnName))
                            .findAny().orElse(null);
                    // Columns the caller did not pass in are skipped, so builders are only
                    // changed, never added.
                    if (builder != null) {
                        builder.collation(rs.getString("collation_name"));
                    }
                }
            }
        }
    }
}
