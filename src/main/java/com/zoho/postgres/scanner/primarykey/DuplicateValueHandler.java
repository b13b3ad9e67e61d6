/*
 * Removes rows that duplicate a primary key, using the ctids that the scanner returns in each
 * record's first column, by issuing one DELETE per ctid on a shared statement. If every delete
 * removes exactly one row, only the primary key index is reindexed, concurrently when the scanner
 * is not transactional and the server version allows it. Otherwise, and only when forceHandle is
 * enabled, it drops the constraint, reindexes the table, deletes the leftover ctids in one
 * statement and recreates the constraint, wrapping these in BEGIN/COMMIT when autocommit is on.
 * Parent tables are skipped before anything is deleted.
 */
package com.zoho.postgres.scanner.primarykey;

import com.zoho.database.model.PrimaryKey;
import com.zoho.db.scanner.primarykey.PrimaryKeyHandler;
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

public class DuplicateValueHandler implements PrimaryKeyHandler
{
	private static final Logger LOGGER = Logger.getLogger(DuplicateValueHandler.class.getName());
	/**
	 * Decided once, on the first handle call; it stays false in transactional mode or when the
	 * major version cannot be read.
	 */
	private boolean useConcurrently = false; // Avoids locking the table while performing the reindex operation.
	/**
	 * Instance state, so a reused handler keeps the concurrency decision made from the first
	 * connection it saw.
	 */
	private boolean isInitialized = false;


	@Override
	public boolean isApplicable(PrimaryKey object)
	{
		return true;
	}

	@Override
	public void handle(PrimaryKey primaryKey, List<Record> data, Connection connection)
	{
		if (datavalidToHandle(data) == false)
		{
			return;
		}

		if (isInitialized == false)
		{
			/**
			 * Concurrently cannot be used in the case of running scanner in
			 * transactional mode.
			 */
			if (getConfig().isTransactional() == false)    
			{
				ScannerUtil.getDatabaseMajorVersion(connection).ifPresent(majorVersion -> {
					useConcurrently = ScannerUtil.isConcurrentlyAvailable(majorVersion);
				});
			}
			isInitialized = true;
		}

		String table = resolveTableName(primaryKey.tableName());
		// Returns before any delete, so a parent table's duplicates are only logged.
		if (ScannerUtil.isParentTable(table, connection))
		{
			LOGGER.log(Level.INFO, "Skipping deletion of duplicate rows in parent table :: {0} :: Only individual tables are supported for now", table );
			return;
		}

		// Holds quoted ctids whose delete threw or did not affect exactly one row, e.g. a row
		// already gone returns 0 and lands here.
		List<String> failedCtids = new ArrayList<>();
		try (Statement statement = connection.createStatement())
		{
			data.forEach(record -> {
				// Quoting turns a ctid such as (0,5) into '(0,5)' so it fits directly into this
				// query and later into the IN list.
				String ctid = "'" + record.getString(1) + "'";
				StringJoiner deleteQuery = new StringJoiner(" ");
				deleteQuery.add("DELETE").add("FROM").add(table)
				.add("WHERE").add("ctid").add("=").add(ctid).add(";");
				LOGGER.log(Level.FINE, "QUERY :: {0}", deleteQuery);
				try {
					int rowsDeleted = statement.executeUpdate(deleteQuery.toString());
					if (rowsDeleted != 1)
					{
						failedCtids.add(ctid); 
					}
					LOGGER.log(Level.INFO, "Deletion of ctid {0} :: {1}", new Object[] {ctid, rowsDeleted == 1 ? "Successful" : "Failed"});
				} 
				catch (SQLException e2)
				{
					failedCtids.add(ctid);
					LOGGER.log(Level.SEVERE, "Exception while deleting duplicate row with ctid :: {0} from table :: {1} :: with error message :: {2}", new Object[] {ctid, primaryKey.tableName(), e2.getMessage()});
				}
			});
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error while creating statement object", e);
		}
		
		if (failedCtids.isEmpty() == true)
		{
			// Reindex the primary key index to reflect the deletion of duplicate rows
			reindex(primaryKey, connection);
			return;
		}

		LOGGER.log(Level.INFO, "Some duplicate values with following CTIDs are not deleted :: {0}::. Going to delete them in a different way!!", failedCtids);

		// Without forceHandle, the undeleted ctids are only logged and the index is not reindexed.
		if (getConfig().forceHandle() == false)
		{
			LOGGER.log(Level.INFO, "Force delete is not enabled. So, skipping the force deletion of duplicate values");
			return;
		}

		LOGGER.log(Level.INFO, "Table does not have any child tables");

		/**
		 * Drop the primary key constraint, reindex the table, delete the
		 * remaining duplicate rows and recreate the primary key constraint.
		 */
		try (Statement statement = connection.createStatement())
		{
			// The constraint is dropped first because PostgreSQL rebuilding a unique index over
			// duplicate keys fails, so the table reindex runs only after the primary key index is
			// gone.
			String reindexTable = "REINDEX TABLE " + table;
			// The collected ctids are already quoted
			String deleteDuplicates = "DELETE FROM " + table + " WHERE ctid IN ("
				+ failedCtids.stream().reduce((a, b) -> a + ", " + b).orElse("") + ")";

			StringJoiner sqlToDropIndexes = new StringJoiner("; ");
			StringJoiner sqlToCreateIndexes = new StringJoiner("; ");

			sqlToDropIndexes.add("ALTER TABLE " + table + " DROP CONSTRAINT IF EXISTS " + resolveTableName(primaryKey.name()));			
			// Recreating the key fails if duplicates remain, which sends control to the catch and
			// its rollback.
			sqlToCreateIndexes.add("ALTER TABLE " + table + " ADD CONSTRAINT " + resolveTableName(primaryKey.name()) + " PRIMARY KEY ("
				+ primaryKey.pkColumnNames().stream().map(this::resolveColumnName).reduce((a, b) -> a + ", " + b).orElse("") + ")");	

			LOGGER.log(Level.FINE, "Going to execute the following queries :: {0} :: {1} :: {2} :: {3}", new Object[] {sqlToDropIndexes.toString(), reindexTable, deleteDuplicates, sqlToCreateIndexes.toString()});

			// BEGIN is sent only under autocommit so the four statements succeed or fail together;
			// otherwise the caller's open transaction decides.
			if (connection.getAutoCommit())
			{
				LOGGER.log(Level.FINEST, "Starting a new transaction");
				statement.execute("BEGIN");
			}

			try
			{	
				statement.execute(sqlToDropIndexes.toString());		
				statement.execute(reindexTable);
				statement.execute(deleteDuplicates);		
				statement.execute(sqlToCreateIndexes.toString());		
			}
			catch(SQLException e)
			{
				LOGGER.log(Level.SEVERE, "Error while deleting duplicate values", e);
				if (connection.getAutoCommit())
				{
					LOGGER.log(Level.FINEST, "Rolling back the transaction");
					statement.execute("ROLLBACK");
				}
				// Returning here still runs the finally block below.
				return;
			}

			if (connection.getAutoCommit())
			{
				LOGGER.log(Level.FINEST, "Committing the transaction");
				statement.execute("COMMIT");
			}
		}
		catch(SQLException e)
		{
			LOGGER.log(Level.SEVERE, "Error while deleting duplicate values", e);
		}
		finally
		{
			// A new statement is needed because the one from the try-with-resources is already
			// closed.
			try (Statement statement = connection.createStatement())
			{
				String dropTempTable = "DROP TABLE if exists pg_temp.temp_table";	
				statement.execute(dropTempTable);		
			}
			catch(SQLException e)
			{
				LOGGER.log(Level.SEVERE, "Error while deleting temporary table", e);
			}
		}
	}

	/**
	 * Builds REINDEX INDEX [CONCURRENTLY] with the resolved key name; failures are logged and
	 * never thrown to handle.
	 */
	private void reindex(PrimaryKey primaryKey, Connection connection)
	{
		StringJoiner sqlJoiner = new StringJoiner(" ");
		sqlJoiner.add("REINDEX");
		sqlJoiner.add("INDEX");
		if (useConcurrently)
		{
			sqlJoiner.add("CONCURRENTLY");
		}
		sqlJoiner.add(resolveTableName(primaryKey.name()));
		try(Statement statement = connection.createStatement())
		{
			LOGGER.log(Level.INFO, "Attempting to REINDEX {0}", primaryKey.name());
			boolean reindexStatus = statement.execute(sqlJoiner.toString());
			// execute returns false when there is no result set, which a successful REINDEX gives.
			if (reindexStatus == false) //That means no result. If failed, it will be thrown as an exception
			{
				LOGGER.log(Level.INFO, "REINDEX operation on {0} is successful.", primaryKey.name());
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while reindexing primary key "+primaryKey.name(), e);
		}
	}
}
