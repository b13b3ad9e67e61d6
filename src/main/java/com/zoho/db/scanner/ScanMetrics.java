/*
 * Collects the Metric results of scanning one table, grouped by what was scanned: the table
 * itself, its primary key, and each column, foreign key and unique key. The last three are kept in
 * hash maps keyed by that object. The protected add methods skip null metrics and create a key's
 * list when its first metric arrives. toString renders everything as one fixed-width text report,
 * and the collection getters hand out the same live collections that the add methods fill.
 */
package com.zoho.db.scanner;

import com.zoho.database.model.Column;
import com.zoho.database.model.ForeignKey;
import com.zoho.database.model.Table;
import com.zoho.database.model.UniqueKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScanMetrics {
    Table table;
    List<Metric> tableMetrics;
    List<Metric> primaryKeyMetrics;
    /**
     * The add methods only create a key's list while adding a metric to it, and keys are matched
     * by their equals and hashCode.
     */
    Map<Column, List<Metric>> columnMetrics;
    Map<ForeignKey, List<Metric>> foreignKeyMetrics;
    Map<UniqueKey, List<Metric>> uniqueKeyMetrics;

    public ScanMetrics(Table table) {
        this.table = table;
        tableMetrics = new ArrayList<>();
        columnMetrics = new HashMap<>();
        primaryKeyMetrics = new ArrayList<>();
        foreignKeyMetrics = new HashMap<>();
        uniqueKeyMetrics = new HashMap<>();
    }

    protected void addTableMetrics(Metric tableMetric) {
        if (Objects.nonNull(tableMetric)) {
            tableMetrics.add(tableMetric);
        }
    }

    protected void addColumnMetrics(Column column, Metric columnMetric) {
        if (Objects.nonNull(columnMetric)) {
            columnMetrics.computeIfAbsent(column, col -> new ArrayList<>()).add(columnMetric);
        }
    }

    protected void addPrimaryKeyMetrics(Metric primaryKeyMetric) {
        if (Objects.nonNull(primaryKeyMetric)) {
            primaryKeyMetrics.add(primaryKeyMetric);
        }
    }

    protected void addForeignKeyMetrics(ForeignKey foreignKey, Metric foreignKeyMetric) {
        if (Objects.nonNull(foreignKeyMetric)) {
            foreignKeyMetrics.computeIfAbsent(foreignKey, key -> new ArrayList<>()).add(foreignKeyMetric);
        }
    }

    protected void addUniqueKeyMetrics(UniqueKey uniqueKey, Metric uniqueKeyMetric) {
        if (Objects.nonNull(uniqueKeyMetric)) {
            uniqueKeyMetrics.computeIfAbsent(uniqueKey, key -> new ArrayList<>()).add(uniqueKeyMetric);
        }
    }

    @Override
    public String toString() {
        // Adds list sizes to map sizes, and a map's size counts keys rather than metrics: two
        // table metrics plus one column holding three metrics gives 3.
        int scannedObjects = tableMetrics.size() + columnMetrics.size() + primaryKeyMetrics.size() + foreignKeyMetrics.size() + uniqueKeyMetrics.size();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Table :: ").append(table.name()).append(", ").append("Scan Runs :: ").append(scannedObjects);
        // With nothing recorded, the report is just this single line, with no header or rows.
        if (scannedObjects == 0) {
            return stringBuilder.toString();
        }
        // The header uses widths 15, 30, 80, 15, 15 and 50; each row fills only the first two
        // columns through typeFormat and appends the metric's own text after them.
        String format = "%-15s %-30s %-80s %-15s %-15s %-50s";
        String typeFormat = "%-15s %-30s ";

        stringBuilder.append("\n").append(String.format(format, "Scan Type", "Meta", "Scanner", "Before", "After", "Handler"));
        stringBuilder.append("\n").append(String.format(format, "---------", "----", "-------", "------", "-----", "-------")).append("\n");
        if (!tableMetrics.isEmpty()) {
            tableMetrics.forEach(metric -> {
                stringBuilder.append(String.format(typeFormat, "Table", table.name())).append(metric).append("\n");
            });
        }
        if (!columnMetrics.isEmpty()) {
            // Each row pairs a type label and object name with one metric; rows from the maps come
            // out in HashMap iteration order, which is not insertion order.
            columnMetrics.forEach((column, metrics) -> {
                metrics.forEach(metric -> {
                    stringBuilder.append(String.format(typeFormat, "Column", column.name())).append(metric).append("\n");
                });
            });
        }
        if (!primaryKeyMetrics.isEmpty()) {
            primaryKeyMetrics.forEach(metric -> {
                // The name label is read from the table's primary key on every row rather than
                // stored with the metric.
                stringBuilder.append(String.format(typeFormat, "Primary Key", table.primaryKey().get().name())).append(metric).append("\n");
            });
        }
        if (!foreignKeyMetrics.isEmpty()) {
            foreignKeyMetrics.forEach((foreignKey, metrics) -> {
                metrics.forEach(metric -> {
                    stringBuilder.append(String.format(typeFormat, "Foreign Key", foreignKey.name())).append(metric).append("\n");
                });
            });
        }
        if (!uniqueKeyMetrics.isEmpty()) {
            uniqueKeyMetrics.forEach((uniqueKey, metrics) -> {
                metrics.forEach(metric -> {
                    stringBuilder.append(String.format(typeFormat, "Unique Key", uniqueKey.name())).append(metric).append("\n");
                });
            });
        }
        // These closing dashes match the separator line under the header.
        stringBuilder.append(String.format(format, "---------", "----", "-------", "------", "-----", "-------"));
        return stringBuilder.toString();
    }

    public Table getTable() {
        return table;
    }

    /**
     * Returns the field itself, so a caller's changes show up in later toString output.
     */
    public List<Metric> getTableMetrics() {
        return tableMetrics;
    }

    public List<Metric> getPrimaryKeyMetrics() {
        return primaryKeyMetrics;
    }

    public Map<Column, List<Metric>> getColumnMetrics() {
        return columnMetrics;
    }

    public Map<ForeignKey, List<Metric>> getForeignKeyMetrics() {
        return foreignKeyMetrics;
    }

    public Map<UniqueKey, List<Metric>> getUniqueKeyMetrics() {
        return uniqueKeyMetrics;
    }
}
