// Stand-in for the persistence framework's ColumnDefinition (com.adventnet, not available): one column of a table
// definition a host registers with MetaDataUtil.
package com.adventnet.db.persistence.metadata;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ColumnDefinition {
    private String tableName;
    private String columnName;
    private String dataType;
    private int SQLType;
    private boolean unique;
    private boolean encryptedColumn;
    private String piiKey;
    private UniqueValueGeneration uniqueValueGeneration;

    public ColumnDefinition(String columnName, String dataType, int sqlType) {
        this.columnName = columnName;
        this.dataType = dataType;
        this.SQLType = sqlType;
    }
}
