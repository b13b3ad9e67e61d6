// Stand-in for the persistence framework's MetaDataUtil (com.adventnet, not available): the registry of the table
// definitions a host adds, the conversion and validation of values by the framework's data types, the masking
// handler of personal data and the host's attributes.
package com.adventnet.db.persistence.metadata.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.extended.PiiValueHandler;

import lombok.Setter;

public final class MetaDataUtil {
    private static final Map<String, TableDefinition> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, String> ATTRIBUTES = new ConcurrentHashMap<>();
    @Setter
    private static PiiValueHandler piiValueHandler = (value, piiKey) -> value == null ? null : "*".repeat(String.valueOf(value).length());

    private MetaDataUtil() {
    }

    public static void addTableDefinition(TableDefinition td) {
        TABLES.put(td.getTableName().toLowerCase(), td);
    }

    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        if (tableName == null) {
            throw new MetaDataException("Table name is null");
        }
        return TABLES.get(tableName.toLowerCase());
    }

    public static void setAttribute(String key, String value) {
        ATTRIBUTES.put(key, value);
    }

    public static String getAttribute(String key) {
        return key == null ? null : ATTRIBUTES.get(key);
    }

    public static PiiValueHandler getPiiValueHandler() {
        return piiValueHandler;
    }

    public static Object convert(String value, String dataType) throws MetaDataException {
        if (value == null || dataType == null) {
            return value;
        }
        try {
            return switch (dataType) {
                case "INTEGER", "TINYINT" -> Integer.valueOf(value.trim());
                case "BIGINT" -> Long.valueOf(value.trim());
                case "BOOLEAN" -> Boolean.valueOf(value.trim());
                case "FLOAT" -> Float.valueOf(value.trim());
                case "DOUBLE" -> Double.valueOf(value.trim());
                case "DECIMAL" -> new BigDecimal(value.trim());
                case "DATE" -> Date.valueOf(value.trim());
                case "TIME" -> Time.valueOf(value.trim());
                case "DATETIME", "TIMESTAMP" -> Timestamp.valueOf(value.trim());
                default -> value;
            };
        } catch (IllegalArgumentException e) {
            throw new MetaDataException("Value [" + value + "] is not of data type " + dataType, e);
        }
    }

    public static void validate(Object value, String dataType) throws MetaDataException {
        if (value == null || dataType == null) {
            return;
        }
        Class<?> type = switch (dataType) {
            case "INTEGER", "TINYINT" -> Integer.class;
            case "BIGINT" -> Long.class;
            case "BOOLEAN" -> Boolean.class;
            case "FLOAT", "DOUBLE", "DECIMAL" -> Number.class;
            case "DATE", "TIME", "DATETIME", "TIMESTAMP" -> java.util.Date.class;
            case "CHAR", "NCHAR", "SCHAR" -> String.class;
            default -> Object.class;
        };
        if (!type.isInstance(value)) {
            throw new MetaDataException("Value [" + value + "] of " + value.getClass().getName() + " is not valid for data type " + dataType);
        }
    }
}
