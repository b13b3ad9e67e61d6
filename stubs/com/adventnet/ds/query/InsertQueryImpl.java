// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.InsertQueryImpl:
// up to a given number of rows of values for a table's columns, written by DataAccess.add.
package com.adventnet.ds.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InsertQueryImpl {

    private final String tableName;
    private final String[] columns;
    private final Object[] rowValues;
    private int numberOfRowsAdded;

    public InsertQueryImpl(String tableName, String[] columns, int maxNoOfRows) {
        this.tableName = tableName;
        this.columns = columns;
        this.rowValues = new Object[columns.length * maxNoOfRows];
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getColumns() {
        return columns;
    }

    public Object[] getRowValues() {
        return rowValues;
    }

    public int getNumberOfRowsAdded() {
        return numberOfRowsAdded;
    }

    public void addValues(Object[] values) {
        if (values.length != columns.length) {
            throw new IllegalArgumentException("Expected " + columns.length + " values, got " + values.length);
        }
        System.arraycopy(values, 0, rowValues, numberOfRowsAdded++ * columns.length, values.length);
    }

    public void clearValues() {
        Arrays.fill(rowValues, null);
        numberOfRowsAdded = 0;
    }

    static String insertSQL(String tableName, List<String> columnNames) {
        return "INSERT INTO " + tableName + " (" + String.join(", ", columnNames) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columnNames.size(), "?")) + ")";
    }

    public String getSQL() {
        return insertSQL(tableName, Arrays.asList(columns));
    }
}
