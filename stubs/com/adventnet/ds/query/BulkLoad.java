// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.BulkLoad:
// collects a row's values by column and writes the row into the table on flush.
package com.adventnet.ds.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class BulkLoad {

    private final Connection connection;
    private final String tableName;
    private final List<String> columnNames;
    private final Object[] row;

    public BulkLoad(Connection connection, String tableName, List<String> columnNames) {
        this.connection = connection;
        this.tableName = tableName;
        this.columnNames = columnNames;
        this.row = new Object[columnNames.size()];
    }

    public void setObject(int columnIndex, Object value) {
        row[columnIndex - 1] = value;
    }

    public void setObject(String columnName, Object value) {
        for (int i = 0; i < row.length; i++) {
            if (columnNames.get(i).equalsIgnoreCase(columnName)) {
                row[i] = value;
                return;
            }
        }
        throw new IllegalArgumentException("Column [" + columnName + "] is not loaded into " + tableName);
    }

    public void flush() throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(InsertQueryImpl.insertSQL(tableName, columnNames))) {
            for (int i = 0; i < row.length; i++) {
                ps.setObject(i + 1, row[i]);
            }
            ps.executeUpdate();
        }
        Arrays.fill(row, null);
    }
}
