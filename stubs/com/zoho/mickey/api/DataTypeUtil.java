// Stand-in for the framework's com.zoho.mickey.api.DataTypeUtil: answers from the data types registered in
// DataTypeManager (none unless a host adds them), so isDataTypeSupported is false by default.
package com.zoho.mickey.api;

import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;

import java.sql.JDBCType;
import java.sql.Types;

public final class DataTypeUtil {

    private DataTypeUtil() {
    }

    public static boolean isDataTypeSupported(String dataType) {
        return DataTypeManager.getDataTypeDefinition(dataType) != null;
    }

    /** Extended data type: a registered type based on another type */
    public static boolean isEDT(String dataType) {
        DataTypeDefinition definition = DataTypeManager.getDataTypeDefinition(dataType);
        return definition != null && definition.getBaseType() != null;
    }

    /** User-defined data type: a registered type with no base type */
    public static boolean isUDT(String dataType) {
        DataTypeDefinition definition = DataTypeManager.getDataTypeDefinition(dataType);
        return definition != null && definition.getBaseType() == null;
    }

    public static int getJavaSQLType(String dataType) {
        try {
            return JDBCType.valueOf(dataType).getVendorTypeNumber();
        } catch (IllegalArgumentException | NullPointerException e) {
            return Types.OTHER;
        }
    }
}
