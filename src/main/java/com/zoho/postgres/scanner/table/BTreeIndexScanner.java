/*
 * Checks the primary key, unique keys and indexes of each table for B-tree corruption through the
 * amcheck extension. prepare must run first. It confirms amcheck is installed and the current user
 * may execute bt_index_check, then runs the classpath script btree_check.sql. A failure at any
 * step leaves isApplicable false, which makes scan return nothing and abort do nothing. scan
 * queries check_bt_index_corruption once per key or index name and keeps its first row, and abort
 * drops that function.
 */
package com.zoho.postgres.scanner.table;

import com.zoho.database.model.PrimaryKey;
import com.zoho.database.model.Table;
import com.zoho.db.scanner.RecordFormat;
import com.zoho.db.scanner.table.TableScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.Records;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class BTreeIndexScanner implements TableScanner
{
	private static final Logger LOGGER = Logger.getLogger(BTreeIndexScanner.class.getName());
	/**
	 * This is the only gate shared by scan, isApplicable and abort. It is false until prepare
	 * completes every step.
	 */
	private boolean isApplicable = false;

	@Override
	public void prepare(Connection connection)
	{
		LOGGER.log(Level.FINEST, "Preparing {0}", BTreeIndexScanner.class.getName());

		isApplicable = isAmcheckAvailable(connection);
		if (isApplicable == false)
		{
			LOGGER.log(Level.SEVERE, "amcheck extension is not available. BTreeIndexScanner will be skipped");
			return;
		}
		// The privilege check only runs after amcheck was found. It asks about
		// bt_index_check(regclass) for the user name reported by the JDBC metadata.
		isApplicable = hasExecutePrivilege(connection);

		if (isApplicable == false)
		{
			LOGGER.log(Level.SEVERE, "Current user does not have execute privilege on amcheck method");
			return;
		}

		try(InputStream fileStream = this.getClass().getClassLoader().getResourceAsStream("btree_check.sql"))
		{
			if (Objects.nonNull(fileStream))
			{
				try(BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream)))
				{
					StringBuilder sqlBuilder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null)
					{
						// Line breaks are kept so that a "--" comment in the script ends at its
						// own line. The whole script is then sent in one execute call.
						sqlBuilder.append(line).append("\n");
					}
					try(Statement statement = connection.createStatement())
					{
						statement.execute(sqlBuilder.toString());
					}
				}
			}
			else
			{
				LOGGER.log(Level.SEVERE, "Could not obtain resource btree_check.sql");
				isApplicable = false;
			}
		}
		catch(Exception exception)
		{
			// Any failure while reading or running the script disables the scanner instead of
			// propagating.
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			isApplicable = false;
		}
	}

	@Override
	public boolean isApplicable(Table obj)
	{
		return isApplicable;
	}

	@Override
	public List<Record> scan(Table table, Connection connection)
	{
		if (isApplicable == false)
		{
			return Collections.emptyList();
		}
		LOGGER.log(Level.FINEST, "{0} scanning indexes in table :: {1}", new Object[] {BTreeIndexScanner.class.getName(), table.name()});
		Optional<PrimaryKey> primaryKey = table.primaryKey();
		List<Record> recordList = new ArrayList<>();
		// Names are checked in order: the primary key, then unique keys, then indexes. Each name
		// adds at most one record, and nulls are filtered out.
		if (primaryKey.isPresent())
		{
			Record record = scanItems(primaryKey.get().name(), connection);
			if (record != null)
			{
				recordList.add(record);
			}
		}
		table.uniqueKeys().stream().map((uniqueKey) -> {
			return scanItems(uniqueKey.name(), connection);
		}).filter(Objects::nonNull).forEach(recordList::add);
		table.indexes().stream().map(index -> {
			return scanItems(index.name(), connection);
		}).filter(Objects::nonNull).forEach(recordList::add);
		// A table with no findings yields null rather than an empty list. An empty list comes back
		// only when the scanner is disabled.
		if (recordList.isEmpty())
		{
			return null;
		}
		else
		{
			return recordList;
		}
	}

	/**
	 * Returns the first row produced by check_bt_index_corruption for the given relation, or null
	 * when it returns no rows. When the query fails, it returns an exception record instead.
	 */
	private Record scanItems(String relName, Connection connection)
	{
		LOGGER.log(Level.FINEST, "{0} is scanning the index {1}", new Object[] {BTreeIndexScanner.class.getName(), relName});
		String idxCheckSQL = "SELECT * from check_bt_index_corruption(?)";
		if (relName == null)
		{
			return null;
		}
		// The name passes through resolveRelationName before being bound as the single parameter.
		// Only the first row of the in-memory result is read.
		try(Stream<Record> records = Records.sql(idxCheckSQL, new Object[] {resolveRelationName(relName)}).type(Record.Type.IN_MEMORY).connection(connection).forcePlainExecution(true).stream())
		{
			Optional<Record> corruptionRecord = records.findFirst();
			if (!corruptionRecord.isPresent())
			{
				return null;
			}
			Record record = corruptionRecord.get();
			LOGGER.log(Level.INFO, "{0} is corrupted. Message: {1}  DETAIL: {2}  HINT: {3} SQL_STATE: {4}", new Object[] {record.getString(RecordFormat.OBJECT_NAME.getColumnIndex()), record.getString(RecordFormat.EXCEPTION.getColumnIndex()), record.getString(RecordFormat.DETAIL.getColumnIndex()), record.getString(RecordFormat.HINT.getColumnIndex()), record.getString(RecordFormat.SQL_STATE.getColumnIndex())});
			return record;
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while scanning indexes of table :: {0} with exception :: {1}", new Object[] {relName, exception});
			// An empty Optional from getExceptionAsRecord becomes null, which scan then filters
			// out.
			return getExceptionAsRecord(relName, exception, LOGGER, false).orElse(null);
		}
	}

	@Override
	public void abort(Connection connection)
	{
		if (isApplicable == false)
		{
			// Nothing is dropped unless prepare left the scanner applicable.
			return;
		}
		else
		{
			try(Statement statement = connection.createStatement();)
			{
				statement.execute("DROP FUNCTION IF EXISTS check_bt_index_corruption(regclass)");
			}
			catch (SQLException exeception)
			{
				LOGGER.log(Level.INFO, "Exception occurred while dropping function check_bt_index_corruption(regclass)");
				// Unlike the other methods, abort rethrows the failure, wrapped as an unchecked
				// exception.
				throw new RuntimeException(exeception);
			}
		}
	}

	private boolean isAmcheckAvailable(Connection connection)
	{
		try(Stream<Record> recordStream = Records.sql("SELECT 1 FROM pg_extension where extname='amcheck'").connection(connection).forcePlainExecution(true).stream())
		{
			Record record = recordStream.findFirst().orElse(null);
			// The extension counts as present only when a row comes back whose first column is 1.
			if (record == null || record.getInt(1) != 1)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Returns the boolean from has_function_privilege. Returns false when no row is returned or
	 * any exception occurs.
	 */
	private boolean hasExecutePrivilege(Connection connection)
	{
		try
		{
			String userName = connection.getMetaData().getUserName();
			String sql = "SELECT has_function_privilege(?,'bt_index_check(regclass)','EXECUTE')";
			try(Stream<Record> recordStream = Records.sql(sql, new Object[] {userName}).connection(connection).forcePlainExecution(true).stream();)
			{
				Optional<Record> result = recordStream.findFirst();
				if (result.isPresent())
				{
					Record record = result.get();
					return record.getAsBoolean(1);
				}
			}
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return false;
	}
}
