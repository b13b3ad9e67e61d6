/*
 * Lists the corrupted rows of a PostgreSQL table through a server-side function keyed on the
 * table's primary key columns. prepare creates the function by running the GetCorruptedTuples.sql
 * classpath script. scan passes the table and a VARCHAR array of its resolved primary key column
 * names to get_corrupted_data and returns every row it yields. abort drops the function again, and
 * only tables accepted by isApplicable can be scanned.
 */
package com.zoho.postgres.scanner.table;

import com.zoho.database.model.PrimaryKey;
import com.zoho.database.model.Table;
import com.zoho.db.scanner.table.TableScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;
import com.zoho.mickey.ds.Records;
import com.zoho.mickey.exception.UncheckedSQLException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Array;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class TupleSequentialScanner implements TableScanner {
	
	private static final Logger LOGGER = Logger.getLogger(TupleSequentialScanner.class.getName());

	@Override
	public void prepare(Connection connection) {
		try {
			String sql = "";
			String sqlFileName = "GetCorruptedTuples.sql";
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream(sqlFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				sql += "\n" + line;
			}
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while loading sql file ", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean isApplicable(Table object) {
		// A primary key that has zero column names is rejected as well, so scan never builds an
		// empty key array.
		return object.primaryKey().isPresent() && !((PrimaryKey) object.primaryKey().get()).pkColumnNames().isEmpty();
	}

	@Override
    public List<Record> scan(Table table, Connection connection) {
		Array array;
	    String sql;
	    try {
	    	// primaryKey().get() is called without a check, so callers must gate on isApplicable
	    	// first; each column name is resolved before it goes into the array.
	    	array = connection.createArrayOf(JDBCType.VARCHAR.getName(), ((PrimaryKey) table.primaryKey().get()).pkColumnNames().stream().map(this::resolveColumnName).toArray());
	        sql = "select * from get_corrupted_data(?, ?)";
	    } catch (SQLException e) {
		    LOGGER.log(Level.SEVERE, "Exception occurred while creating array for primary key columns :: {0} :: with exception :: {1}", new Object[] { ((PrimaryKey) table.primaryKey().get()).pkColumnNames(), e });
	        // A failure to create the array is thrown, while a failure of the query itself is
	        // turned into records below.
	        throw new UncheckedSQLException(e);
	    }
	    try (Stream<Record> recordStream = Records.sql(sql, resolveTableName(table.name()), array).connection(connection).forcePlainExecution(true).stream()) {
	    	return recordStream.collect(RecordCollectors.toReadOnlyList());
		} catch (Exception exception) {
		    LOGGER.log(Level.SEVERE, "Exception occurred while scanning rows over table :: {0} with exception :: {1}", new Object[] { table.name(), exception });
		    return getExceptionAsRecordList(table.name(), exception, LOGGER, false);
		}
    }

	@Override
	public void abort(Connection connection) {
		try (Statement statement = connection.createStatement()) {
			String sqlFunction = "get_corrupted_data(regclass, text[])";
			// PostgreSQL identifies functions by their argument types, so this drops only the
			// overload taking (regclass, text[]); IF EXISTS makes the call a no-op when that
			// function is absent.
			statement.execute("DROP FUNCTION IF EXISTS " + sqlFunction);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
}
