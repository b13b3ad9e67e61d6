/*
 * Defines a check that runs against an object of type T over a JDBC Connection and returns its
 * findings as Records. Only scan must be implemented. The prepare and abort hooks do nothing by
 * default, and isApplicable accepts every object. The name, relation and config helpers delegate
 * to static DBScanner methods. The exception helpers turn a failure into a single five-column
 * record, or into nothing when a corruption-class state is ignored.
 */
package com.zoho.db.scanner;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.exception.UncheckedSQLException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

/**
 *
 * represents business logic
 */
@FunctionalInterface
public interface Scanner<T> {

    default void prepare(Connection connection) {
    }

    default boolean isApplicable(T object) {
        return true;
    }

    /**
     * This is the only abstract method, so a scanner can be written as a lambda.
     */
    List<Record> scan(T object, Connection connection) throws SQLException;

    default void abort(Connection connection) {
    }

    /**
     * helper methods
     */
    default String resolveColumnName(String columnName) {
        return DBScanner.resolveColumnName(columnName);
    }

    default String resolveTableName(String columnName) {
        return DBScanner.resolveTableName(columnName);
    }


    /**
     * Delegates to the table name resolver, so a relation name resolves exactly like a table name.
     */
    default String resolveRelationName(String columnName) {
        return DBScanner.resolveTableName(columnName);
    }

    default DBCheckConfig getConfig() {
        return DBScanner.getConfig();
    }

    default List<Record> getExceptionAsRecordList(String name, Exception exception, Logger logger, boolean ignoreCorruptionState) {
        Optional<Record> record = getExceptionAsRecord(name, exception, logger, ignoreCorruptionState);
        // Yields an empty list when the exception was suppressed and a one-element list otherwise.
        return record.map(Collections::singletonList).orElse(Collections.emptyList());
    }

    default Optional<Record> getExceptionAsRecord(String objectName, Exception exception, Logger logger, boolean ignoreCorruptionState) {
        String sqlState = null;
        String detail = null;
        String hint = null;
        if (exception instanceof UncheckedSQLException) {
            // Requires the unchecked wrapper's cause to be a PSQLException, because the SQL state,
            // detail and hint are read from it.
            PSQLException sqlException = (PSQLException) exception.getCause();
            sqlState = sqlException.getSQLState();
            // internal errors (XX...) and undefined file (58P01) point to corruption
            if (ignoreCorruptionState && (sqlState.startsWith("XX") || sqlState.equals("58P01"))) {
                logger.log(Level.WARNING, "Ignoring the exception as it is not related to this scanner with state :: {0} and exception details :: {1}", new Object[]{sqlState, sqlException});
                return Optional.empty();
            }
            // The server message can be absent, in which case detail and hint stay null and become
            // empty strings below.
            if (sqlException.getServerErrorMessage() != null) {
                detail = sqlException.getServerErrorMessage().getDetail();
                hint = sqlException.getServerErrorMessage().getHint();
            }
        }
        // All five columns share one CHAR meta of size 1 through nCopies.
        Meta meta = Meta.of("CHAR", 1);
        List<Meta> metas = Collections.nCopies(5, meta);
        List<String> columnNames = Arrays.asList("object_name", "exception", "detail", "hint", "sql_state");
        // Nulls become empty strings, so an exception that is not an UncheckedSQLException yields
        // empty detail, hint and sql_state.
        List<String> values = Arrays.asList(objectName, exception.getMessage(), detail != null ? detail : "", hint != null ? hint : "", sqlState != null ? sqlState : "");
        return Optional.of(Record.from(metas, columnNames, values));
    }

}
