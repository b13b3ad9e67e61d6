// Stand-in for the AdventNet persistence framework's com.adventnet.db.persistence.metadata.DataTypeManager:
// a registry of data type definitions, empty until a host adds some.
package com.adventnet.db.persistence.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataTypeManager {

    private static final Map<String, DataTypeDefinition> DEFINITIONS = new ConcurrentHashMap<>();

    private DataTypeManager() {
    }

    public static void addDataTypeDefinition(DataTypeDefinition definition) {
        DEFINITIONS.put(definition.getDataType(), definition);
    }

    public static DataTypeDefinition getDataTypeDefinition(String dataType) {
        return dataType == null ? null : DEFINITIONS.get(dataType);
    }
}
