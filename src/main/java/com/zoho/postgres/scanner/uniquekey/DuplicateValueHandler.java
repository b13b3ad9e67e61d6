/*
 * Removes duplicate rows that violate a unique key in a PostgreSQL table, then rebuilds that key's
 * index. handle deletes each reported row by its ctid through one shared statement and reindexes
 * only if every delete removed exactly one row. Whether REINDEX uses CONCURRENTLY is decided once
 * per instance, on the first call with valid data, and kept in fields for later calls. Parent
 * tables are skipped and nothing is deleted from them.
 */
package com.zoho.postgres.scanner.uniquekey;

import com.zoho.database.model.UniqueKey;
import com.zoho.db.scanner.uniquekey.UniqueKeyHandler;
import com.zoho.mickey.ds.Record;
import com.zoho.postgres.scanner.ScannerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DuplicateValueHandler implements UniqueKeyHandler {

    private static final Logger LOGGER = Logger.getLogger(DuplicateValueHandler.class.getName());

    /**
     * Set only when the configuration is non-transactional and the server's major version allows
     * it, because REINDEX CONCURRENTLY cannot run inside a transaction block.
     */
    private boolean useConcurrently = false;
    private boolean isInitialized = false;

    @Override
    public boolean isApplicable(UniqueKey object) {
    	// Every unique key is accepted here; handle does the filtering through its data check and
    	// its parent-table check.
    	return true;
    }

    @Override
    public void handle(UniqueKey ukObj, List<Record> data, Connection connection) {
        if (!datavalidToHandle(data)) {
            return;
        }
        if (!isInitialized) {
            if (!getConfig().isTransactional()) {
                // If the major version cannot be read, useConcurrently stays false.
                ScannerUtil.getDatabaseMajorVersion(connection).ifPresent(majorVersion -> useConcurrently = ScannerUtil.isConcurrentlyAvailable(majorVersion));
            }
            isInitialized = true;
        }
		String table = resolveTableName(ukObj.tableName());
        if (ScannerUtil.isParentTable(table, connection)) {
            LOGGER.log(Level.INFO, "Skipping deletion of duplicate rows in parent table :: {0} :: Only individual tables are supported for now", table);
            return;
        }
        List<String> failedCtids = new ArrayList<>();
        try (Statement statement = connection.createStatement()) {
            data.forEach(record -> {
            	// The value at index 1 of each record is taken as the ctid and wrapped in single
            	// quotes, e.g. (0,5) gives DELETE FROM <table> WHERE ctid = '(0,5)' ;
            	String ctid = "'" + record.getString(1) + "'";
            	StringJoiner deleteQuery = new StringJoiner(" ");
            	deleteQuery.add("DELETE").add("FROM").add(resolveTableName(ukObj.tableName())).add("WHERE").add("ctid").add("=").add(ctid).add(";");
            	LOGGER.log(Level.FINE, "QUERY :: {0}", deleteQuery);
            	try {
            		int rowsDeleted = statement.executeUpdate(deleteQuery.toString());
            		// Any count other than one marks the ctid as failed, for example zero when the
            		// row is already gone.
            		if (rowsDeleted != 1) {
            			failedCtids.add(ctid);
            		}
            		LOGGER.log(Level.INFO, "Deletion of ctid {0} :: {1}", new Object[] {  ctid, rowsDeleted == 1 ? "Successful" : "Failed" });
            	} catch (SQLException sqlException) {
            		// A delete that throws is recorded as failed, and the loop moves on to the
            		// next record.
            		failedCtids.add(ctid);
            		LOGGER.log(Level.SEVERE, "Exception while deleting duplicate row with ctid :: {0} from table :: {1} :: with error message :: {2}", new Object[] { ctid, ukObj.tableName(), sqlException.getMessage() });
            	}
            });
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while creating statement object", e);
        }
        // A single failed ctid out of three is enough to skip the reindex.
        if (!failedCtids.isEmpty()) {
        	LOGGER.log(Level.INFO, "Failed to delete duplicate rows with the following ctid [{0}]", String.join(", ", failedCtids));
        } else {
        	reindex(ukObj, connection);
        }
    }
    
    private void reindex(UniqueKey ukObj, Connection connection) {
        StringJoiner sqlJoiner = new StringJoiner(" ");
        sqlJoiner.add("REINDEX");
        sqlJoiner.add("INDEX");
        if (useConcurrently) {
            sqlJoiner.add("CONCURRENTLY");
        }
        sqlJoiner.add(resolveTableName(ukObj.name()));
        
        try (Statement statement = connection.createStatement()) {
            LOGGER.log(Level.INFO,"Attempting to REINDEX {0}", ukObj.name());
            boolean reindexStatus = statement.execute(sqlJoiner.toString());
            // execute returns false when there is no result set, as with REINDEX, so false is
            // logged as success; errors are logged, never thrown.
            if (!reindexStatus) {
                LOGGER.log(Level.INFO,"REINDEX operation on {0} is successful.", ukObj.name());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while reindexing primary key " + ukObj.name(), e);
        }
    }
    
}
