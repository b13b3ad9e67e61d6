/*
 * For one table, call() takes a connection, switches it to read-only if it is not already, and
 * walks DatabaseMetaData in a fixed order. Columns come first into a name-keyed map of builders,
 * then the primary key, indexes and foreign keys, each marking those column builders. Collation,
 * column building, check constraints and partitions follow through DBHandler. The primary key and
 * columns are built only after every step that changes them. Any exception is logged, flags the
 * table builder with a processing error and yields false.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.Column;
import com.zoho.database.model.ForeignKey;
import com.zoho.database.model.Index;
import com.zoho.database.model.PartitionKey;
import com.zoho.database.model.PrimaryKey;
import com.zoho.database.model.Table;
import com.zoho.database.model.UniqueKey;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the columns, keys, indexes, check constraints and partitions of one table into its {@link Table.Builder}.
 */
class ScannerCrew implements Callable<Boolean> {

    private static final Logger LOGGER = Logger.getLogger(ScannerCrew.class.getName());

    private final Table.Builder table;

    private final TableScannerProperties properties;

    ScannerCrew(Table.Builder table, TableScannerProperties properties) {
        this.table = table;
        this.properties = properties;
    }

    @Override
    public Boolean call() {
        String tableName = table.name();
        DBHandler dbHandler = properties.dbHandler();
        // The connection is closed on every path, after the finally block below has restored its
        // read-only state.
        try (Connection connection = properties.dataSource().getConnection()) {
            // The flag is true when the connection was not yet read-only. Only then is it switched
            // on here and back off in finally, which leaves an already read-only connection as it
            // was found.
            boolean isReadOnly = !dbHandler.isReadOnly(connection);
            if (isReadOnly) {
                dbHandler.setReadOnly(connection, true);
            }
            try {
                DatabaseMetaData metaData = connection.getMetaData();
                // Columns must come first, because the key and index steps look up and mark these
                // builders by column name.
                Map<String, Column.Builder> columns = prepareColumns(metaData, tableName);
                PrimaryKey.Builder primaryKey = preparePrimaryKey(metaData, tableName, columns);
                // Runs before primaryKey.build() because it sets the key's cardinality from the
                // rows of the primary-key index.
                prepareIndexes(metaData, tableName, primaryKey, columns);
                if (primaryKey != null) {
                    table.primaryKey(primaryKey.build());
                }
                prepareForeignKeys(metaData, tableName, columns);
                // The list holds the same builder objects as the map, so the columns built below
                // are the ones handed to the handler here.
                dbHandler.prepareCollation(connection, properties.schema(), tableName, new ArrayList<>(columns.values()));
                for (Column.Builder column : columns.values()) {
                    table.columns(column.build());
                }
                if (properties.isCheckConstraintsEnabled()) {
                    dbHandler.prepareCheckConstraints(connection, properties.schema(), table);
                }
                PartitionKey partitionKey = dbHandler.preparePartitionKey(connection, table, properties.schema(), properties.partitionSchemeMap());
                // Partitions are read only when the handler reports a partition key.
                if (partitionKey != null) {
                    table.partitionKey(partitionKey);
                    table.partitionsBuilderMap(dbHandler.preparePartitions(connection, table, tableName, properties.schema()));
                }
            } finally {
                if (isReadOnly) {
                    dbHandler.setReadOnly(connection, false);
                }
            }
            return true;
        } catch (Exception e) {
            // Keys and indexes already added to the table builder before the failure stay there;
            // the error flag marks the table.
            LOGGER.log(Level.SEVERE, "Scanning table " + tableName + " failed.", e);
            table.setProcessingError(true);
            return false;
        }
    }

    private Map<String, Column.Builder> prepareColumns(DatabaseMetaData metaData, String tableName) throws SQLException {
        String escape = metaData.getSearchStringEscape();
        // getColumns takes a LIKE pattern, so the escape string is doubled first and then _ and %
        // are escaped. With escape \ the table a_b becomes a\_b and no longer matches axb.
        // Escaping _ first would have its new escape doubled afterwards.
        String pattern = tableName.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
        Map<String, Column.Builder> columns = new LinkedHashMap<>();
        try (ResultSet rs = metaData.getColumns(properties.catalog(), properties.schema(), pattern, null)) {
            while (rs.next()) {
                Column.Builder column = Column.builder().name(rs.getString(Column.MetaDataLabel.COLUMN_NAME.name())).properties(labels(rs, Column.MetaDataLabel.values()));
                columns.put(rs.getString(Column.MetaDataLabel.COLUMN_NAME.name()), column);
            }
        }
        return columns;
    }

    private PrimaryKey.Builder preparePrimaryKey(DatabaseMetaData metaData, String tableName, Map<String, Column.Builder> columns) throws SQLException {
        PrimaryKey.Builder primaryKey = null;
        // The TreeMap orders key columns by KEY_SEQ whatever the row order: rows (2, b) and (1, a)
        // give [a, b].
        Map<Integer, String> pkColumnNames = new TreeMap<>();
        try (ResultSet rs = metaData.getPrimaryKeys(properties.catalog(), properties.schema(), tableName)) {
            while (rs.next()) {
                // Only the first row supplies the key's name and metadata; later rows only add
                // columns.
                if (primaryKey == null) {
                    primaryKey = PrimaryKey.builder().name(rs.getString(PrimaryKey.MetaDataLabel.PK_NAME.name())).tableName(tableName)
                            .properties(labels(rs, PrimaryKey.MetaDataLabel.values()));
                }
                pkColumnNames.put(rs.getInt(PrimaryKey.MetaDataLabel.KEY_SEQ.name()), rs.getString(PrimaryKey.MetaDataLabel.COLUMN_NAME.name()));
            }
        }
        for (String columnName : pkColumnNames.values()) {
            columns.get(columnName).primaryKeyName(primaryKey.name());
        }
        // Null when getPrimaryKeys returned no rows.
        return primaryKey == null ? null : primaryKey.pkColumnNames(new ArrayList<>(pkColumnNames.values()));
    }

    private void prepareIndexes(DatabaseMetaData metaData, String tableName, PrimaryKey.Builder primaryKey, Map<String, Column.Builder> columns) throws SQLException {
        Map<String, List<Map<Index.MetaDataLabel, String>>> indexRows = new LinkedHashMap<>();
        Map<String, Boolean> isUnique = new HashMap<>();
        // unique=false asks for all indexes, not just unique ones, and approximate=false asks for
        // exact values.
        try (ResultSet rs = metaData.getIndexInfo(properties.catalog(), properties.schema(), tableName, false, false)) {
            while (rs.next()) {
                String indexName = rs.getString(Index.MetaDataLabel.INDEX_NAME.name());
                // Rows of the primary-key index only set its cardinality, and they never become an
                // index or unique key.
                if (primaryKey != null && indexName != null && indexName.equals(primaryKey.name())) {
                    if (properties.isCardinalityEnabled()) {
                        primaryKey.cardinality(rs.getLong("CARDINALITY"));
                    }
                    continue;
                }
                if (indexName == null) {
                    continue;
                }
                // Rows are grouped per index name in first-seen order, with one label map per row.
                indexRows.computeIfAbsent(indexName, name -> new ArrayList<>()).add(labels(rs, Index.MetaDataLabel.values()));
                // Uniqueness is taken from the index's last row.
                isUnique.put(indexName, !rs.getBoolean(Index.MetaDataLabel.NON_UNIQUE.name()));
            }
        }
        for (Map.Entry<String, List<Map<Index.MetaDataLabel, String>>> entry : indexRows.entrySet()) {
            String indexName = entry.getKey();
            List<String> columnNames = new ArrayList<>();
            for (Map<Index.MetaDataLabel, String> row : entry.getValue()) {
                columnNames.add(row.get(Index.MetaDataLabel.COLUMN_NAME));
            }
            // The first row's metadata stands for the whole index.
            Map<Index.MetaDataLabel, String> labels = entry.getValue().get(0);
            String filter = labels.get(Index.MetaDataLabel.FILTER_CONDITION);
            // A unique key needs a unique index whose every COLUMN_NAME is a known column and
            // which has no filter condition. A unique index with a filter or an unknown column is
            // recorded as a plain index.
            boolean isUniqueKey = isUnique.get(indexName) && columns.keySet().containsAll(columnNames) && (filter == null || filter.isEmpty());
            for (String columnName : columnNames) {
                // Names missing from the column map are skipped here but still kept in the index's
                // column list.
                if (columns.containsKey(columnName)) {
                    if (isUniqueKey) {
                        columns.get(columnName).addUniqueKey(indexName);
                    } else {
                        columns.get(columnName).addIndex(indexName);
                    }
                }
            }
            if (isUniqueKey) {
                table.uniqueKeys(UniqueKey.builder().name(indexName).tableName(tableName).ukColumnNames(columnNames).properties(labels).build());
            } else {
                table.indexes(Index.builder().name(indexName).tableName(tableName).indexColumnNames(columnNames).properties(labels).build());
            }
        }
    }

    private void prepareForeignKeys(DatabaseMetaData metaData, String tableName, Map<String, Column.Builder> columns) throws SQLException {
        // One builder per FK_NAME, in first-seen order; the rows of a multi-column key are merged
        // into it.
        Map<String, ForeignKey.Builder> foreignKeys = new LinkedHashMap<>();
        try (ResultSet rs = metaData.getImportedKeys(properties.catalog(), properties.schema(), tableName)) {
            while (rs.next()) {
                String fkName = rs.getString(ForeignKey.MetaDataLabel.FK_NAME.name());
                ForeignKey.Builder foreignKey = foreignKeys.get(fkName);
                if (foreignKey == null) {
                    foreignKey = ForeignKey.builder().name(fkName).tableName(tableName)
                            .parentTableName(rs.getString(ForeignKey.MetaDataLabel.PKTABLE_NAME.name()))
                            .deleteRule(rs.getInt(ForeignKey.MetaDataLabel.DELETE_RULE.name()))
                            .properties(labels(rs, ForeignKey.MetaDataLabel.values()));
                    foreignKeys.put(fkName, foreignKey);
                }
                String columnName = rs.getString(ForeignKey.MetaDataLabel.FKCOLUMN_NAME.name());
                // Column pairs are appended in row order, and each keeps its KEY_SEQ.
                foreignKey.fkColumns(ForeignKey.ForeignKeyColumn.builder().columnName(columnName)
                        .parentColumnName(rs.getString(ForeignKey.MetaDataLabel.PKCOLUMN_NAME.name()))
                        .keySeq(rs.getInt(ForeignKey.MetaDataLabel.KEY_SEQ.name())).build());
                columns.get(columnName).addForeignKey(fkName);
            }
        }
        // Keys are built only after all rows are read, so each key has all its columns.
        for (ForeignKey.Builder foreignKey : foreignKeys.values()) {
            table.foreignKeys(foreignKey.build());
        }
    }

    /**
     * Reads the non-null values of the given labels from the current row.
     */
    private static <L extends Enum<L>> Map<L, String> labels(ResultSet rs, L[] labels) throws SQLException {
        Map<L, String> values = new HashMap<>();
        for (L label : labels) {
            String value = rs.getString(label.name());
            if (value != null) {
                values.put(label, value);
            }
        }
        return values;
    }
}
