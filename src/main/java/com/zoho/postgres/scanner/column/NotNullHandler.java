/*
 * Deletes rows that hold NULL in a non-nullable column, with one DELETE per record, each matched
 * by the ctid read from the record's first column. All the deletes share one Statement. A failure
 * on one row is logged, and the loop continues with the next row.
 */
package com.zoho.postgres.scanner.column;

import com.zoho.database.model.Column;
import com.zoho.db.scanner.column.ColumnHandler;
import com.zoho.mickey.ds.Record;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;

public class NotNullHandler implements ColumnHandler {

    @Override
    public boolean isApplicable(Column column) {
        // This uses the same test as NotNullScanner.isApplicable, so it covers exactly the columns
        // declared NOT NULL.
        return !column.isNullable();
    }

    @Override
    public void handle(Column column, List<Record> data, Connection connection) {

        if (!datavalidToHandle(data)) {
            return;
        }

        try (Statement statement = connection.createStatement()) {
            data.forEach(record -> {
                // The ctid is quoted so that it reads as a literal, for example '(3,7)'.
                String ctid = "'" + record.getString(1) + "'";
                StringJoiner deleteQuery = new StringJoiner(" ");
                deleteQuery.add("DELETE")
                        .add("FROM")
                        .add(resolveTableName(column.tableName()))
                        .add("WHERE")
                        .add("ctid")
                        .add("=")
                        .add(ctid)
                        .add(";");

                LOGGER.log(Level.FINE, "QUERY :: {0}", deleteQuery);

                try {
                    // A ctid names one row, so a count of 1 is logged as success. Any other count,
                    // including 0 when the row is already gone, is logged as failure.
                    int rowsDeleted = statement.executeUpdate(deleteQuery.toString());
                    LOGGER.log(Level.INFO, "Deletion of ctid {0} :: {1}", new Object[]{ctid, rowsDeleted == 1 ? "Successful" : "Failed"});
                } catch (Exception deleteException) {
                    LOGGER.log(Level.SEVERE, "Exception while deleting record with ctid :: {0} from table :: {1} with error message {2}", new Object[]{ctid, column.tableName(), deleteException.getMessage()});
                }
            });

        } catch (Exception e) {
            // This catches failures in creating or closing the statement. Per-row errors are
            // caught inside the loop and never reach here.
            LOGGER.log(Level.SEVERE, "Error while creating statement object", e);
        }

    }
}
