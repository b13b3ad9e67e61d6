/*
 * Removes the U+001A (Ctrl-Z) character from citext columns by issuing a single UPDATE that
 * rewrites the column with REPLACE for every row whose ctid appears in the supplied records. The
 * caller passes the column, the rows found for it and an open connection. Nothing is returned, and
 * a failed update is only logged.
 */
package com.zoho.postgres.scanner.column;

import com.zoho.database.model.Column;
import com.zoho.db.scanner.column.ColumnHandler;
import com.zoho.mickey.ds.Record;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CtrlZHandler implements ColumnHandler {

    private static final Logger LOGGER = Logger.getLogger(CtrlZHandler.class.getName());

    @Override
    public boolean isApplicable(Column column) {
        // The match is on the exact type string, so only columns whose type is exactly citext are
        // handled.
        return column.type().equals("citext");
    }

    @Override
    public void handle(Column column, List<Record> data, Connection connection) {
        // When the inherited validity check rejects the records, no query is built and the
        // connection is not used.
        if (!datavalidToHandle(data)) {
            return;
        }

        StringBuilder updateQuery = new StringBuilder();
        // The column appears twice, as the target of SET and as the input of REPLACE, so each
        // listed row gets its own value back with every U+001A replaced by the empty string.
        updateQuery.append("UPDATE")
                .append(" ")
                .append(resolveTableName(column.tableName()))
                .append(" ")
                .append("SET")
                .append(" ")
                .append(resolveColumnName(column.name()))
                .append(" ")
                .append("=")
                .append(" ")
                .append("REPLACE")
                .append("(")
                .append(resolveColumnName(column.name()))
                .append(",")
                .append("U&'\\001A'")
                .append(",")
                .append("''")
                .append(")")
                .append(" ")
                .append("WHERE")
                .append(" ")
                .append("ctid")
                .append(" ")
                .append("IN")
                .append(" ")
                .append("(");

        //Add ctids
        updateQuery.append(
                data.stream().map(record -> "'" + record.getString(1) + "'")
                        .collect(Collectors.joining(", "))
        );

        // Before this, each record's first column was quoted as a ctid literal and the literals
        // were joined with commas, so two records give IN ('(0,1)', '(0,2)'). This parenthesis
        // closes that list.
        updateQuery.append(")");

        LOGGER.log(Level.FINE, "Update Query to be executed : {0} ", updateQuery.toString());
        try (Statement statement = connection.createStatement()) {
            int updCount = statement.executeUpdate(updateQuery.toString());
            // updCount is the number of rows the single UPDATE changed. It can be lower than the
            // record count when a ctid no longer matches a row.
            LOGGER.log(Level.INFO, "Removed ^Z character in {0} rows", updCount);
        } catch (SQLException e) {
            // The exception is logged with its message only and is not rethrown, so handle returns
            // normally either way.
            LOGGER.log(Level.SEVERE, "Exception while executing Update Query : {0}", e.getMessage());
        }
    }
}
