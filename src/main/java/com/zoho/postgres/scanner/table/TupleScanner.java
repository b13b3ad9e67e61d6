/*
 * Detects tuple-level corruption in a PostgreSQL table and, when it finds some, hands off to
 * TupleSequentialScanner to list the affected rows. prepare runs the TupleScanner.sql classpath
 * script on the connection and drops the sequential scanner's function. scan calls tuple_scanner
 * on one table; only if that reports corruption does it prepare the sequential scanner and
 * delegate to it. abort drops both server-side functions.
 */
package com.zoho.postgres.scanner.table;

import com.zoho.database.model.Table;
import com.zoho.db.scanner.table.TableScanner;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.Records;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class TupleScanner implements TableScanner {
	
	private static final Logger LOGGER = Logger.getLogger(TupleScanner.class.getName());

	@Override
	public void prepare(Connection connection) {
		try {
			String sql = "";
			String sqlFileName = "TupleScanner.sql";
			// A missing resource gives a null stream, so the InputStreamReader constructor throws
			// a NullPointerException, which the catch below wraps in a RuntimeException.
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream(sqlFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets a leading newline, and the whole script goes to the server in
				// one execute call.
				sql += "\n" + line;
			}
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
			TupleSequentialScanner tupleSequentialScanner = new TupleSequentialScanner();
			// Drop the function of the fallback sequential scanner; scan() creates it when needed
			tupleSequentialScanner.abort(connection);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while loading sql file ", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Record> scan(Table table, Connection connection) {
		String tupleScannerSQL = "select * from tuple_scanner(?)";
		String corruption = null;
		try (Stream<Record> recordStream = Records.sql(tupleScannerSQL, resolveTableName(table.name())).connection(connection).forcePlainExecution(true).stream()) {
			// Only the value at index 1 of the first returned row is read; if there are no rows,
			// corruption stays null.
			Record record = recordStream.findFirst().orElse(null);
			if (record != null) {
				corruption = record.getString(1);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred while scanning rows over table :: {0} with exception :: {1}", new Object[] { table.name(), exception });
			// A query failure becomes a one-row result with a single EXCEPTION column that holds
			// the message, rather than being thrown.
			Meta meta = Meta.of("CHAR", 1);
			List<Meta> metas = Collections.singletonList(meta);
			List<String> columnNames = Collections.singletonList("EXCEPTION");
			return Collections.singletonList(Record.from(metas, columnNames, Collections.singletonList(exception.getMessage())));
		}
		// If there is no corruption there are no rows to report for this table
		if (Objects.isNull(corruption)) {
			return null;
		}
		LOGGER.log(Level.SEVERE, "Table :: {0} :: has :: {1} :: corruption", new Object[] { table.name(), corruption});
		LOGGER.log(Level.INFO, "Going to get corrupted rows in table :: {0}", table.name());
		TupleSequentialScanner tupleSequentialScanner = new TupleSequentialScanner();
		// The sequential scanner's function has to be created here because the outer prepare
		// dropped it.
		tupleSequentialScanner.prepare(connection);
		if (!tupleSequentialScanner.isApplicable(table)) {
			// Tables without primary key columns are not passed to the sequential scanner; the
			// corruption text comes back in the same one-column EXCEPTION shape used for query
			// failures.
			return Collections.singletonList(Record.from(Collections.singletonList(Meta.of("CHAR", 1)), Collections.singletonList("EXCEPTION"), Collections.singletonList(corruption)));
		}
		return tupleSequentialScanner.scan(table, connection);
	}

	@Override
	public void abort(Connection connection) {
		try {
			try (Statement statement = connection.createStatement()) {
				String sqlFunction = "tuple_scanner(regclass)";
				statement.execute("DROP FUNCTION IF EXISTS " + sqlFunction);
			}
			TupleSequentialScanner tupleSequentialScanner = new TupleSequentialScanner();
			tupleSequentialScanner.abort(connection);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
