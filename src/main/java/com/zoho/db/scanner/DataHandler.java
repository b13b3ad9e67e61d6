package com.zoho.db.scanner;

import com.zoho.mickey.ds.Record;

import java.sql.Connection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DataHandler interface defines methods for handling data in database scanners.
 * It provides methods for resolving column and table names, checking for data validity,
 * and processing records.
 *
 * @param <T> Type of the scanned entity object handled by this handler.
 * @see Scanner
 */
public interface DataHandler<T> {
    Logger LOGGER = Logger.getLogger(DataHandler.class.getName());

    /**
     * The isApplicable method is used to determine whether the given Entity Object is applicable for the current handler.
     *
     * @param data entity object to be checked.
     * @return true if the Entity Object is applicable, false otherwise.
     */
    boolean isApplicable(T data);

    /**
     * The handle function is responsible for handling the data item passed in as a parameter.
     * It takes the scanned entity object, the list of records found by the scanner for it,
     * and the connection to use.
     *
     * @param data       entity object to be handled.
     * @param result     the list of records to be processed.
     * @param connection the connection to be used for handling.
     */
    void handle(T data, List<Record> result, Connection connection);

    /**
     * Resolves the actual column name using the configured resolver.
     * <p>
     * This method ensures compatibility when column names vary due to case
     * or other naming conventions.
     *
     * @param dbColumnName the default column name
     * @return the resolved column name
     */
    default String resolveColumnName(String dbColumnName) {
        return DBScanner.resolveColumnName(dbColumnName);
    }

    /**
     * Resolves the given table name through the configured table name resolver.
     *
     * @param dbTableName the default table name used internally
     * @return the resolved name
     */
    default String resolveTableName(String dbTableName) {
        return DBScanner.resolveTableName(dbTableName);
    }

    /**
     * Provides access to the configuration used by the scanner.
     * <p>
     * This configuration contains settings for how the database schema
     * should be scanned for issues.
     *
     * @return the scanner configuration instance
     */
    default DBCheckConfig getConfig() {
        return DBScanner.getConfig();
    }

    /**
     * Validates whether the provided data is suitable for further processing.
     * <p>
     * This method is intended to be called during the "handle" phase in a
     * DataHandler implementation. It checks if the data list is non-empty and
     * that it is not a single record carrying an exception column
     * (which would indicate that scanning failed).
     *
     * @param data the list of records to validate
     * @return true if the data is valid and suitable for handling; false otherwise
     */
    default boolean datavalidToHandle(List<Record> data) {
        if (data == null || data.isEmpty()) {
            return false;
        } else if (data.size() == 1 && data.get(0).hasColumnName(RecordFormat.EXCEPTION.toString().toLowerCase())) {
            LOGGER.log(Level.SEVERE, "Ignoring data handling as scanning itself failed with exception :: {0}",
                    data.get(0).getString(1));
            return false;
        }
        return true;
    }
}
