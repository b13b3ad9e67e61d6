/*
 * Lists the supported database kinds and maps a product-name string to one of them.
 */
package com.zoho.database.model;

public enum DBType {

    POSTGRES,
    MYSQL,
    MSSQL,
    KINGBASE;

    /**
     * The match is exact and case-sensitive; null or any other string, such as "postgresql",
     * returns null.
     */
    public static DBType getDBType(String type) {
        if (type != null) {
            switch (type) {
                case "PostgreSQL":
                    return DBType.POSTGRES;
                case "MySQL":
                    return DBType.MYSQL;
                case "Microsoft SQL Server":
                    return DBType.MSSQL;
                case "KingbaseES":
                    return DBType.KINGBASE;
            }
        }
        return null;
    }
}
