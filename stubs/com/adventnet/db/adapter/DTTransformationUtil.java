// Stand-in for the AdventNet persistence framework's com.adventnet.db.adapter.DTTransformationUtil:
// no data-type transformers are registered here, so a value read from the database is returned as read.
package com.adventnet.db.adapter;

public final class DTTransformationUtil {

    private DTTransformationUtil() {
    }

    public static Object unTransform(String tableName, String columnName, Object value, String dataType, String dbType) {
        return value;
    }
}
