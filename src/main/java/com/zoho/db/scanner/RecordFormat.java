package com.zoho.db.scanner;

/**
 * The RecordFormat enum defines the standard column names and
 * their expected indices in a query result set.
 * <p></p>
 * Each enum value represents:
 * <ul>
 *   <li><b>OBJECT_NAME</b> – the name of the database object (e.g., table, column, or index).</li>
 *   <li><b>EXCEPTION</b> – exception message or error description.</li>
 *   <li><b>DETAIL</b> – DBMS/non-DBMS specific detailed message or error.</li>
 *   <li><b>HINT</b> – optional hint associated with a DBMS/non-DBMS message.</li>
 *   <li><b>SQL_STATE</b> – SQLSTATE code if available.</li>
 *   <li><b>CORRUPTED_ID</b> – optional identifier of a corrupted record.</li>
 * </ul>
 * <p>
 * The index value of each enum constant corresponds to its
 * column position in the query result set.
 * This allows direct retrieval of record values by index
 * using {@code Record#getString(int)}.
 * </p>
 * <p></p>
 *
 * Usage example:
 * <pre>
 * String object = record.getString(RecordFormat.OBJECT_NAME.getColumnIndex()); // index 1
 * String exception = record.getString(RecordFormat.EXCEPTION.getColumnIndex()); // index 2
 * </pre>
 *
 * @see DataHandler
 */
public enum RecordFormat {
    /**
     * The name of the database object being described
     * (e.g., table, column, constraint).
     */
    OBJECT_NAME,
    /**
     * Exception message or error description.
     */
    EXCEPTION,
    /**
     * Optional detail message for DBMS-specific errors.
     * This provides additional technical details about the database error,
     * independent of the application.
     */
    DETAIL,
    /**
     * Optional hint message provided by the scanner to assist in diagnosing
     * or resolving the DBMS-specific message.
     */
    HINT,
    /**
     * SQLSTATE code associated with the exception, if available.
     * Returned by the getSQLState method of {@link java.sql.SQLException}
     */
    SQL_STATE,
    /**
     * Optional identifier of the corrupted record causing the exception.
     */
    CORRUPTED_ID;

    // ------ Getters ------

    /**
     * Returns the column index corresponding to this enum constant.
     *
     * @return the 1-based column index in the query result set
     */
    public int getColumnIndex() {
        return this.ordinal() + 1;
    }
}
