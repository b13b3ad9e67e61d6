// Stand-in for the AdventNet persistence framework's definition of an extended data type (name and base type).
package com.adventnet.db.persistence.metadata;

public class DataTypeDefinition {

    private final String dataType;
    private final String baseType;

    public DataTypeDefinition(String dataType, String baseType) {
        this.dataType = dataType;
        this.baseType = baseType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getBaseType() {
        return baseType;
    }
}
