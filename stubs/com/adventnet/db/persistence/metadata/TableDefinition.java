// Stand-in for the persistence framework's TableDefinition (com.adventnet, not available): a table's columns and keys
// as a host registers them with MetaDataUtil.addTableDefinition.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TableDefinition {
    private final String tableName;
    private final List<ColumnDefinition> columnList = new ArrayList<>();
    private PrimaryKeyDefinition primaryKey;
    private List<UniqueKeyDefinition> uniqueKeys;
    private List<IndexDefinition> indexes;

    public TableDefinition(String tableName) {
        this.tableName = tableName;
    }

    public void addColumnDefinition(ColumnDefinition cd) {
        cd.setTableName(tableName);
        columnList.add(cd);
    }

    public List<String> getColumnNames() {
        return columnList.stream().map(ColumnDefinition::getColumnName).collect(Collectors.toList());
    }

    public ColumnDefinition getColumnDefinitionByName(String columnName) {
        return columnList.stream().filter(cd -> cd.getColumnName().equalsIgnoreCase(columnName)).findFirst().orElse(null);
    }

    public UniqueKeyDefinition getUniqueKeyDefinitionByName(String name) {
        return uniqueKeys == null ? null : uniqueKeys.stream().filter(k -> k.getName().equals(name)).findFirst().orElse(null);
    }

    public IndexDefinition getIndexDefinitionByName(String name) {
        return indexes == null ? null : indexes.stream().filter(k -> k.getName().equals(name)).findFirst().orElse(null);
    }
}
