// Stand-in for the persistence framework's DataObject (com.adventnet, not available): the rows of one or more
// tables, kept in the order they were added.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {
    private final Map<String, List<Row>> rows = new LinkedHashMap<>();

    public void addRow(Row row) {
        rows.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
    }

    public Row getRow(String tableName, Row condition) {
        return rows.getOrDefault(tableName, List.of()).stream().filter(r -> r.matches(condition)).findFirst().orElse(null);
    }

    public Iterator<Row> getRows(String tableName) {
        return rows.getOrDefault(tableName, List.of()).iterator();
    }

    public List<String> getTableNames() {
        return new ArrayList<>(rows.keySet());
    }

    public int size(String tableName) {
        return rows.getOrDefault(tableName, List.of()).size();
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
