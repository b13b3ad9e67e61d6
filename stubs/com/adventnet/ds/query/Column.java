// Stand-in for the persistence framework's query Column (com.adventnet, not available): a table's column, named or
// by 1-based position, with its alias and its data type (set, or taken from the registered table definition).
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Column {
    private final String tableAlias;
    private String columnName;
    private int columnIndex;
    private String columnAlias;
    private String dataType;
    private int type = java.sql.Types.OTHER;

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public Column(String tableAlias, int columnIndex) {
        this.tableAlias = tableAlias;
        this.columnIndex = columnIndex;
    }

    public ColumnDefinition getDefinition() {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableAlias);
            if (td == null) {
                return null;
            }
            return columnName != null ? td.getColumnDefinitionByName(columnName)
                    : columnIndex > 0 ? td.getColumnList().get(columnIndex - 1) : null;
        } catch (MetaDataException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return tableAlias + "." + (columnName != null ? columnName : columnIndex);
    }
}
