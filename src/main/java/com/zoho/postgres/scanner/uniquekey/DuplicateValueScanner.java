/*
 * Finds rows that break a unique key in a PostgreSQL table by joining the table to itself on the
 * key columns and returning the ctid of each row that has a later duplicate. It builds the SQL
 * text, runs it on the caller's connection through Records, logs any hits, and on failure returns
 * the result of getExceptionAsRecordList instead of throwing.
 */
package com.zoho.postgres.scanner.uniquekey;

import com.zoho.database.model.Column;
import com.zoho.database.model.UniqueKey;
import com.zoho.db.scanner.DBScanner;
import com.zoho.db.scanner.uniquekey.UniqueKeyScanner;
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

public class DuplicateValueScanner implements UniqueKeyScanner {
	
	private static final Logger LOGGER = Logger.getLogger(DuplicateValueScanner.class.getName());

	@Override
	public List<Record> scan(UniqueKey ukObj, Connection connection) {
		LOGGER.log(Level.FINE, "In Unique key DuplicateValueScanner :: {0}", ukObj.name());
		StringJoiner ukColumn = new StringJoiner(" AND ");
		for (String column : ukObj.ukColumnNames()) {
			// Every key column must match, so rows count as duplicates only when all key values
			// are equal.
			ukColumn.add("a." + resolveColumnName(column) + " = b." + resolveColumnName(column));
		}
		String criteria = "";
		StringJoiner ukNullColumn = new StringJoiner(" AND ");
		for (String column : ukObj.ukColumnNames()) {
			// Only nullable key columns get a filter; for key (x nullable, y not null) the clause
			// becomes "WHERE a.x IS NOT NULL".
			if (((Column) DBScanner.getTable(ukObj.tableName()).column(column).get()).isNullable()) {
				ukNullColumn.add("a." + resolveColumnName(column) + " IS NOT NULL");
			}
		}
		// An empty joiner gives "", so no WHERE clause is added when no key column is nullable.
		if (ukNullColumn.toString() != null && !ukNullColumn.toString().isEmpty()) {
			criteria = " WHERE " + ukNullColumn;
		}
		
		String tableName = resolveTableName(ukObj.tableName());
		StringJoiner stringJoiner = new StringJoiner(" ");
		// With a.ctid < b.ctid, three equal rows at ctids 1, 2 and 3 return 1 and 2 and keep 3;
		// DISTINCT stops row 1 from appearing once for each of its two matches.
		stringJoiner.add("SELECT DISTINCT").add("a.ctid").add("FROM").add(tableName).add("a").add("INNER JOIN").add(tableName).add("b").add("ON").add(ukColumn.toString())
		.add("AND a.ctid < b.ctid").add(criteria).add("ORDER BY a.ctid");
		
		String sql = stringJoiner.toString();
		LOGGER.log(Level.FINE, "SQL :: {0}", sql);
		// Try-with-resources closes the stream after it is collected.
		try (Stream<Record> recordStream = Records.sql(sql).connection(connection).forcePlainExecution(true).stream()) {
			List<Record> recordList = recordStream.collect(RecordCollectors.toReadOnlyList());
			if (!recordList.isEmpty()) {
				// Column 1 is the single selected ctid.
				LOGGER.log(Level.INFO, "Duplicate values found in Unique Key :: {0} :: Affected row count :: {1} :: Affected row ctids :: [{2}]", new Object[]{ ukObj.name(), recordList.size(), recordList.stream().map(record -> record.getString(1)).collect(Collectors.joining(",")) });
			}
			return recordList;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred while scanning duplicate rows over Unique key :: {0} :: of table :: {1} :: with exception :: {2}", new Object[] { ukObj.name(), tableName, exception });
			return getExceptionAsRecordList(ukObj.name(), exception, LOGGER, true);
		}
	}

}
