/*
 * Integration tests that read rows from a throwaway PostgreSQL database through Records.sql and
 * check what comes back. createDatabase builds two tables and keeps the database name and a data
 * source in static fields; every test reads through them, and dropDatabase removes the same
 * database afterwards. The tests cover row-by-row streaming, collection into in-memory records
 * with column metadata, building a data frame with a unique index, value suppliers registered for
 * column types, and a JSON write-and-read round trip.
 */
package com.zoho.mickey.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.zoho.TestDatabases;

class RecordsSqlTest {

	/**
	 * Kept from TestDatabases.create so that dropDatabase drops exactly the database this class
	 * created.
	 */
	private static String DB;

	private static PGSimpleDataSource dataSource;

	@BeforeAll
	static void createDatabase() throws SQLException {
		// Row 3 of item has NULL name and active, and row 2 of doc is NULL in every column except
		// id, so null handling is checked in each test; the timestamptz literal carries a fraction
		// of a second and a +02 offset.
		DB = TestDatabases.create("mickey", "CREATE TABLE item (id int PRIMARY KEY, name text, active boolean)",
				"INSERT INTO item VALUES (1, 'one', true), (2, 'two', false), (3, NULL, NULL)",
				"CREATE TABLE doc (id int, at timestamptz, j json, jb jsonb)",
				"INSERT INTO doc VALUES (1, '2024-05-06 07:08:09.5+02', '{\"a\": [1, \"x\"]}', '{\"b\": null}'), (2, NULL, NULL, NULL)");
		dataSource = TestDatabases.dataSource(DB);
	}

	@AfterAll
	static void dropDatabase() throws SQLException {
		TestDatabases.drop(DB);
	}

	@Test
	void streamsSqlResultsOverJdbc() throws SQLException {
		// The connection is closed when this block ends; the data-frame query below takes
		// connections from the data source instead.
		try (Connection connection = dataSource.getConnection()) {
			// LITE (default): one record reading the current row
			List<String> lite = Records.sql("SELECT id, name, active FROM item WHERE id >= ? ORDER BY id", 2)
					.connection(connection).forcePlainExecution(true).stream()
					.map(r -> r.getInt(1) + ":" + r.getString("NAME") + ":" + r.getAsBoolean(3)).collect(Collectors.toList());
			// The condition id >= 2 keeps rows 2 and 3; row 3's NULL name and active print as
			// "null". The upper-case "NAME" has to find the lower-case name column for the test to
			// pass.
			assertEquals(List.of("2:two:false", "3:null:null"), lite);

			// All rows go into one list, so each IN_MEMORY record must keep its own values; the
			// test then checks the first row and column 1's metadata, where PostgreSQL reports int
			// as int4.
			List<Record> inMemory = Records.sql("SELECT id, name FROM item ORDER BY id").connection(connection)
					.type(Record.Type.IN_MEMORY).forcePlainExecution(true).collect(RecordCollectors.toReadOnlyList());
			assertEquals(3, inMemory.size());
			assertEquals("one", inMemory.get(0).getString("name"));
			assertEquals(Meta.of("int4", Types.INTEGER), inMemory.get(0).getMeta(1));
		}

		// The unique index on id backs the lookup below. findFirst(id = 2) finds row 2, and
		// getString(2) reads its second column, name, which is "two".
		DataFrame frame = Records.sql("SELECT id, name FROM item").dataSource(dataSource).asDataFrameBuilder()
				.addIndex(IndexOptions.builder().columnName("id").unique().build()).build();
		assertEquals(3, frame.size());
		assertEquals("two", frame.findFirst(Filters.equal("id", 2)).orElseThrow().getString(2));
	}

	@Test
	void registeredValueSupplierConvertsMatchingColumns() {
		// Maps NULL to "-", so row 3's missing name reads as "-".
		ValueSupplier<String, String> upper = ValueSupplier.from(value -> value == null ? "-" : value.toUpperCase());
		// Not null-safe, which is acceptable here because id is the primary key and never NULL.
		ValueSupplier<Integer, Integer> tenfold = ValueSupplier.from(value -> value * 10);
		for (Record.Type type : Record.Type.values()) {
			// two suppliers of the same priority both apply, and the builder runs again with a new connection
			Records.Builder builder = Records.sql("SELECT id, name FROM item ORDER BY id").dataSource(dataSource).type(type)
					.registerForSQL(Predicate.isEqual(Meta.of("text", Types.VARCHAR)), 1, upper)
					.registerForSQL(Predicate.isEqual(Meta.of("int4", Types.INTEGER)), 1, tenfold);
			// The second run checks that the same builder gives the same result again.
			for (int run = 0; run < 2; run++) {
				List<String> names = builder.forAllMap(s -> s.map(r -> r.getInt("id") + r.getString("name")).collect(Collectors.toList()));
				// Trace for row 1: id 1 × 10 = 10 and "one" becomes "ONE", giving "10ONE". Row 3
				// gives "30" plus "-". type::name names the failing record type in the message.
				assertEquals(List.of("10ONE", "20TWO", "30-"), names, type::name);
			}
		}
	}

	@Test
	void jsonRoundTripKeepsNullsTimestamptzAndJson() {
		// json/jsonb come as PGobject over plain JDBC; as text (like citext) they can be compared with what is read back
		List<Record> records = Records.sql("SELECT * FROM doc ORDER BY id").dataSource(dataSource).type(Record.Type.IN_MEMORY)
				.registerForSQL(meta -> meta.type() == Types.OTHER, 1, ValueSupplier.from(v -> v == null ? null : v.toString()))
				.collect(RecordCollectors.toReadOnlyList());
		// The collector writes the records to the StringWriter as JSON, and the toString of the
		// collected result is the text read back below.
		String json = records.stream().collect(RecordCollectors.jsonStream(new StringWriter())).toString();
		assertEquals(records, Records.jsonReader(new StringReader(json)).type(Record.Type.IN_MEMORY)
				.collect(RecordCollectors.toReadOnlyList()));
		// Index 1 is the second doc row, whose at is NULL; the key must still be present, so a
		// null value is written rather than left out.
		assertTrue(records.stream().collect(RecordCollectors.toJSONArray()).getJSONObject(1).has("at"));
	}
}
