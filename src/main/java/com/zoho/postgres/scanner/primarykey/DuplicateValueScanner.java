/*
 * Finds rows that repeat a primary key by joining the table to itself on every key column and
 * keeping a row's ctid when an equal-keyed row has a larger ctid. With three rows sharing a key at
 * ctids (0,1), (0,2) and (0,3), it returns (0,1) and (0,2), leaving (0,3) as the survivor. The
 * records, one ctid each in the first column, are what the duplicate handler deletes.
 */
package com.zoho.postgres.scanner.primarykey;

import com.zoho.database.model.PrimaryKey;
import com.zoho.db.scanner.primarykey.PrimaryKeyScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;
import com.zoho.mickey.ds.Records;

import java.sql.Connection;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DuplicateValueScanner implements PrimaryKeyScanner
{
	private static final Logger LOGGER = Logger.getLogger(DuplicateValueScanner.class.getName());

	@Override
	public List<Record> scan(PrimaryKey primaryKey, Connection connection)
	{
		LOGGER.log(Level.FINE, "In DuplicateValueScanner :: {0}", primaryKey.name());
		
		// Each key column gives a.col = b.col, with column names resolved, joined by " and ".
		StringJoiner pkColumn = new StringJoiner(" and ");
		for (String column : primaryKey.pkColumnNames())
		{
			pkColumn.add("a."+resolveColumnName(column) + " = b."+resolveColumnName(column));
		}
		// A key with no columns yields null rather than an empty list.
		if (pkColumn.length() == 0)
		{
			return null;
		}
		String tableName = resolveTableName(primaryKey.tableName());
		// SELECT DISTINCT a.ctid FROM "table_name" a INNER JOIN "table_name" b on a."first_column" = b."first_column" 
		// and a."sec" = b."sec" and a.ctid < b.ctid order by a.ctid
		StringJoiner stringJoiner = new StringJoiner(" ");
		// DISTINCT is needed because a row repeated three times pairs with both larger ctids and
		// would otherwise appear twice.
		stringJoiner.add("SELECT DISTINCT")
		.add("a.ctid")
		.add("FROM")
		.add(tableName)
		.add("a")
		.add("INNER JOIN")
		.add(tableName)
		.add("b")
		.add("on")
		.add(pkColumn.toString())
		.add("and")
		.add("a.ctid < b.ctid")
		.add("order by a.ctid");
		
		String sql = stringJoiner.toString();
		LOGGER.log(Level.FINE, "Executing the following query to get duplicate values in primary key with columns :: {0} :: QUERY :: {1}", new String[] {pkColumn.toString(), sql});
		
		// forcePlainExecution is set on the query, and try-with-resources closes the record stream
		// after collection.
		try(Stream<Record> recordStream = Records.sql(sql).connection(connection).forcePlainExecution(true).stream())
		{
			List<Record> recordList = recordStream.collect(RecordCollectors.toReadOnlyList());
			if (recordList.isEmpty() == false) 
			{
				LOGGER.log(Level.INFO, "Duplicate values found in Primary Key :: {0} :: Affected row count :: {1} :: Affected row ctids :: [{2}]", new Object[] {primaryKey.name(), recordList.size(), recordList.stream().map(record -> record.getString(1)).collect(Collectors.joining(","))});
			}
			return recordList;
		}
		catch (Exception exception)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while scanning duplicate rows over Primary Key :: {0} :: of table :: {1} :: with exception :: {2}", new Object[] {primaryKey.name(), tableName, exception});
			// On any failure the caller gets the list built by getExceptionAsRecordList instead of
			// ctids.
			return getExceptionAsRecordList(primaryKey.name(), exception, LOGGER, true);
		}
	}
}
