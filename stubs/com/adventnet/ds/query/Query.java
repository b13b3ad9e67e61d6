// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.Query:
// the tables and select columns of a query; only what mickey calls.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Query implements Cloneable {

    private List<Table> tableList;
    private List<Column> selectColumns = new ArrayList<>();

    public Query(Table... tables) {
        this.tableList = new ArrayList<>(Arrays.asList(tables));
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public List<Table> getTableList() {
        return Collections.unmodifiableList(tableList);
    }

    public List<Column> getSelectColumns() {
        return Collections.unmodifiableList(selectColumns);
    }

    public Column getSelectColumn(int index) {
        return selectColumns.get(index);
    }

    @Override
    public Object clone() {
        try {
            Query query = (Query) super.clone();
            query.tableList = new ArrayList<>(tableList);
            query.selectColumns = new ArrayList<>(selectColumns);
            return query;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
