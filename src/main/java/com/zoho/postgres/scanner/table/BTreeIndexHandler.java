/*
 * Rebuilds B-tree indexes that the scanner reported as corrupted by issuing one REINDEX INDEX
 * statement for each matching record. On the first handle call it decides whether CONCURRENTLY can
 * be added and stores that choice in instance fields for later calls. The choice depends on the
 * scanner not running in transactional mode and on the server's major version. Each index's
 * failure is logged and does not stop the remaining records.
 */
package com.zoho.postgres.scanner.table;

import com.zoho.database.model.Table;
import com.zoho.db.scanner.RecordFormat;
import com.zoho.db.scanner.table.TableHandler;
import com.zoho.mickey.ds.Record;
import com.zoho.postgres.scanner.ScannerUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BTreeIndexHandler implements TableHandler
{
	private static final Logger LOGGER = Logger.getLogger(BTreeIndexHandler.class.getName());
	private boolean useConcurrently = false; // Avoids locking the table while performing the reindex operation.
	private boolean isInitialized = false;

	@Override
	public boolean isApplicable(Table object)
	{
		return true;
	}

	@Override
	public void handle(Table object, List<Record> data, Connection connection)
	{
		// The setup runs once per handler instance. isInitialized is set even when no version was
		// found, so useConcurrently then stays false for every later call.
		if (isInitialized == false)
		{
			/**
			 * Concurrently cannot be used in the case of running scanner in
			 * transactional mode.
			 */
			if (getConfig().isTransactional() == false)    
			{
				// When the major version lookup returns empty, useConcurrently keeps its false
				// default.
				ScannerUtil.getDatabaseMajorVersion(connection).ifPresent(majorVersion -> {
					useConcurrently = ScannerUtil.isConcurrentlyAvailable(majorVersion);
				});
			}
			isInitialized = true;
		}
		data.forEach(record -> {
			String idxName = record.getString(RecordFormat.OBJECT_NAME.getColumnIndex());
			String message = record.getString(RecordFormat.EXCEPTION.getColumnIndex());
			String hint = record.getString(RecordFormat.HINT.getColumnIndex());
			// A record qualifies when its hint mentions REINDEX or its message contains one of the
			// listed phrases. "invalid" is a plain substring match, so any message containing that
			// word qualifies.
			if (hint.contains("REINDEX") || message.contains("contains unexpected zero page") || message.contains("cross page item order invariant violated") || message.contains("invalid"))
			{
				// REINDEX INDEX [ CONCURRENTLY ] idx_name
				StringJoiner sqlJoiner = new StringJoiner(" ");
				sqlJoiner.add("REINDEX");
				sqlJoiner.add("INDEX");
				if (useConcurrently)
				{
					sqlJoiner.add("CONCURRENTLY");
				}
				sqlJoiner.add(idxName);
				try(Statement statement = connection.createStatement())
				{
					LOGGER.log(Level.INFO, "Attempting to REINDEX {0}", idxName);
					// REINDEX returns an update count rather than a result set, so execute returns
					// false and success is logged. Errors arrive as exceptions instead.
					boolean reindexStatus = statement.execute(sqlJoiner.toString());
					if (reindexStatus == false) //That means no result. If failed, it will be thrown as an exception
					{
						LOGGER.log(Level.INFO, "REINDEX operation on {0} is successful.", idxName);
					}
				}
				catch(Exception e)
				{
					// The exception is logged and swallowed, so forEach moves on to the next
					// record.
					LOGGER.log(Level.SEVERE, "REINDEX operation on {0} failed with exception :: {1}", new Object[] {idxName, e});
				}
			}
		});	 
	}
}
