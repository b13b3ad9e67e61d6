/*
 * Deletes the rows listed in `data` from the foreign key's child table, one `DELETE` per record,
 * each matched by its PostgreSQL `ctid`. A single `Statement` is shared by every delete. Each
 * delete's failure is logged, and the loop moves on to the remaining records.
 */
package com.zoho.postgres.scanner.foreignkey;

import com.zoho.database.model.ForeignKey;
import com.zoho.db.scanner.foreignkey.ForeignKeyHandler;
import com.zoho.mickey.ds.Record;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrphanRowHandler implements ForeignKeyHandler {

    private static final Logger LOGGER = Logger.getLogger(OrphanRowHandler.class.getName());

    @Override
    public boolean isApplicable(ForeignKey object) {
        // The handler accepts every foreign key, so any filtering comes from the check on `data`
        // in `handle`.
        return true;
    }

    @Override
    public void handle(ForeignKey foreignKey, List<Record> data, Connection connection) {
        if (!(datavalidToHandle(data))) {
            return;
        }

        // One statement is reused for all deletes, and try-with-resources closes it after the last
        // record.
        try (Statement statement = connection.createStatement()) {
            data.forEach(record -> {
                // Column 1 of each record is taken as the row's `ctid` and wrapped in single
                // quotes so it becomes a SQL string literal.
                String ctid = "'" + record.getString(1) + "'";
                StringJoiner deleteQuery = new StringJoiner(" ");
                deleteQuery.add("DELETE").add("FROM").add(resolveTableName(foreignKey.tableName())).add("WHERE").add("ctid").add("=").add(ctid).add(";");
                LOGGER.log(Level.FINE, "QUERY :: {0}", deleteQuery);
                try {
                    // A `ctid` identifies at most one row, so exactly one deleted row is reported
                    // as success and zero as failure.
                    int rowsDeleted = statement.executeUpdate(deleteQuery.toString());
                    LOGGER.log(Level.INFO, "Deletion of ctid {0} :: {1}", new Object[]{ctid, rowsDeleted == 1 ? "Successful" : "Failed"});
                } catch (Exception e1) {
                    // The exception is caught per record, so one failed delete does not stop the
                    // rows after it.
                    LOGGER.log(Level.SEVERE, "Exception while deleting orphan row with ctid :: {0} from table :: {1} :: with error message :: {2}", new Object[]{ctid, foreignKey.tableName(), e1.getMessage()});
                }
            });
        } catch (SQLException e) {
            // This is reached only when creating or closing the statement fails, so no deletes
            // were attempted or the loop had already finished.
            LOGGER.log(Level.SEVERE, "Error while creating statement object", e);
        }
    }

}
