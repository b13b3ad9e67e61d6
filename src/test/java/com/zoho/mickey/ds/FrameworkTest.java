/*
 * Checks that records move correctly between the persistence framework and a live database, and
 * that helpers driven by table metadata behave as that metadata says. The helpers covered are
 * typing, masking, unique values, indexes and filters. setUp creates and seeds the database,
 * registers a table definition for MickeyItem in MetaDataUtil and installs a global RelationalAPI.
 * Every test relies on that static state, so setUp must run first; tearDown clears the instance
 * and drops the database. items() reads the four seeded rows sorted by id and is the baseline most
 * tests compare against.
 */
package com.zoho.mickey.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.BulkLoad;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.TestDatabases;
import com.zoho.mickey.exception.UncheckedMetaDataException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs that go through the persistence framework, over its stand-ins and a PostgreSQL database. */
class FrameworkTest {

	/**
	 * Holds what TestDatabases.create returns, which is later passed to dataSource and drop.
	 */
	private static String DB;
	private static final String T = "MickeyItem";
	/**
	 * This order matches both the CREATE TABLE and the table definition, so positional values
	 * (getValues, getLong(1)) line up with ITEM_ID, NAME, EMAIL, QTY.
	 */
	private static final List<String> COLUMNS = List.of("ITEM_ID", "NAME", "EMAIL", "QTY");

	@BeforeAll
	static void setUp() throws SQLException {
		// Quantities are 5, 12, 7 and 20 for ids 1 to 4, and every expected id list below is
		// derived from them. The capital in 'Date' is what the case-insensitive cases exercise.
		DB = TestDatabases.create("mickeyfw",
				"CREATE TABLE MickeyItem (item_id bigint PRIMARY KEY, name varchar(20) UNIQUE, email varchar(30), qty int)",
				"CREATE TABLE MickeyItemOut (LIKE MickeyItem)",
				"INSERT INTO MickeyItem VALUES (1, 'apple', 'a@x.org', 5), (2, 'banana', 'b@y.com', 12),"
						+ " (3, 'cherry', 'c@x.org', 7), (4, 'Date', 'd@z.net', 20)");
		// Mirrors the SQL table in metadata: ITEM_ID gets a unique value generator, NAME is
		// unique, EMAIL carries a PII key, the primary key is ITEM_ID, (EMAIL, QTY) is a unique
		// key and QTY is indexed. The index, filter and masking tests build on exactly these.
		TableDefinition td = new TableDefinition(T);
		ColumnDefinition id = new ColumnDefinition("ITEM_ID", "BIGINT", Types.BIGINT);
		id.setUniqueValueGeneration(new UniqueValueGeneration(T + ".ITEM_ID"));
		ColumnDefinition name = new ColumnDefinition("NAME", "CHAR", Types.VARCHAR);
		name.setUnique(true);
		ColumnDefinition email = new ColumnDefinition("EMAIL", "CHAR", Types.VARCHAR);
		email.setPiiKey("pii.email");
		List.of(id, name, email, new ColumnDefinition("QTY", "INTEGER", Types.INTEGER)).forEach(td::addColumnDefinition);
		td.setPrimaryKey(new PrimaryKeyDefinition(T + "_PK", List.of("ITEM_ID")));
		td.setUniqueKeys(List.of(new UniqueKeyDefinition(T + "_UK", List.of("EMAIL", "QTY"))));
		td.setIndexes(List.of(new IndexDefinition(T + "_IDX", List.of("QTY"))));
		MetaDataUtil.addTableDefinition(td);
		// Maps the PII key set on EMAIL to an attribute; in the masking test only EMAIL's value is
		// masked.
		MetaDataUtil.setAttribute("pii.email", "email");
		// The instance is process-wide. The tests fetch it back with getInstance, and tearDown
		// resets it to null.
		RelationalAPI.setInstance(new RelationalAPI(TestDatabases.dataSource(DB), new DBAdapter("postgres")));
	}

	@AfterAll
	static void tearDown() throws SQLException {
		RelationalAPI.setInstance(null);
		TestDatabases.drop(DB);
	}

	/**
	 * Selects all four columns; a null criteria leaves the query unfiltered, which is how items()
	 * reads every row.
	 */
	private static SelectQuery query(Criteria criteria) {
		SelectQuery query = new SelectQuery(new Table(T));
		COLUMNS.forEach(column -> query.addSelectColumn(new Column(T, column)));
		query.setCriteria(criteria);
		return query;
	}

	/**
	 * Sorts by the first column's long value, so the list is in id order 1 to 4 and positional
	 * lookups such as rows.get(1) mean banana.
	 */
	private static List<Record> items() {
		return Records.query(query(null)).type(Record.Type.IN_MEMORY).stream()
				.sorted(RecordComparator.comparing(r -> r.getLong(1))).collect(Collectors.toList());
	}

	/**
	 * Sorting makes the comparison independent of the order in which the database or a stream
	 * yields rows.
	 */
	private static List<Long> ids(Stream<Record> records) {
		return records.map(r -> r.getLong("ITEM_ID")).sorted().collect(Collectors.toList());
	}

	@Test
	void recordsFromQueryDataSetAndResultSetAdapter() throws Exception {
		// QTY > 6 keeps 12, 7 and 20, so ids 2, 3 and 4. The same result is checked through
		// Records.query and through a DataSet wrapped around a raw result set.
		SelectQuery query = query(new Criteria(new Column(T, "QTY"), 6, QueryConstants.GREATER_THAN));
		assertEquals(List.of(2L, 3L, 4L), ids(Records.query(query).stream()));

		RelationalAPI api = RelationalAPI.getInstance();
		// setDataType runs on the query before its SQL is generated and wrapped in a DataSet; the
		// test then expects QTY's meta to be INTEGER with Types.INTEGER.
		api.setDataType(query);
		try (Connection c = api.getConnection(); Statement s = api.getDBAdapter().createStatement(c)) {
			ResultSetAdapter rs = api.getDBAdapter().executeQuery(s, api.getDBAdapter().getSQLGenerator().getSQLForSelect(query));
			List<Record> records = Records.stream(new DataSet(query, rs), Record.Type.IN_MEMORY, true).collect(Collectors.toList());
			assertEquals(List.of(2L, 3L, 4L), ids(records.stream()));
			assertEquals(Meta.of("INTEGER", Types.INTEGER), records.get(0).getMeta("QTY"));
		}
		try (Connection c = api.getConnection(); Statement s = api.getDBAdapter().createStatement(c)) {
			// Postgres returns unquoted identifiers in lower case, hence the lower-case names in
			// getLong and getString. qty < 10 keeps apple (5) and cherry (7).
			ResultSetAdapter rs = api.getDBAdapter().executeQuery(s, "SELECT item_id, name FROM MickeyItem WHERE qty < 10");
			assertEquals(List.of("1:apple", "3:cherry"), Records.stream(rs, Record.Type.LITE, true)
					.map(r -> r.getLong("item_id") + ":" + r.getString("name")).sorted().collect(Collectors.toList()));
		}
	}

	@Test
	void recordsWrittenThroughBulkLoadAndInsertQuery() throws SQLException {
		List<Record> items = items();
		List<List<Object>> expected = items.stream().map(Record::getValues).collect(Collectors.toList());
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
			BulkLoad bulkLoad = new BulkLoad(c, "MickeyItemOut", COLUMNS);
			// The first writer also asserts that the collector returns the same BulkLoad it was
			// given.
			List<Consumer<Stream<Record>>> writers = List.of(
					records -> assertEquals(bulkLoad, records.collect(RecordCollectors.writeTo(bulkLoad))),
					records -> records.collect(RecordCollectors.insertUsing(new InsertQueryImpl("MickeyItemOut", COLUMNS.toArray(new String[0]), 3))),
					records -> records.forEach(Consumers.writeUsingColumnIndex(bulkLoad)),
					records -> records.forEach(Consumers.writeUsingColumnName(bulkLoad)));
			for (Consumer<Stream<Record>> writer : writers) {
				// Emptying the target before each writer means each writer's output is compared on
				// its own; otherwise rows would pile up across writers.
				s.execute("DELETE FROM MickeyItemOut");
				writer.accept(items.stream());
				// ORDER BY item_id matches the id order of items(), so the lists can be compared
				// element by element.
				assertEquals(expected, Records.sql("SELECT item_id, name, email, qty FROM MickeyItemOut ORDER BY item_id")
						.type(Record.Type.IN_MEMORY).stream().map(Record::getValues).collect(Collectors.toList()));
			}
		}
	}

	@Test
	void recordsToRowsAndDataObjectAndBack() {
		List<Record> items = items();
		List<Row> rows = items.stream().map(Transformers.recordToRow(T)).collect(Collectors.toList());
		// The second record is banana, because items() is in id order.
		assertEquals(List.of(2L, "banana", "b@y.com", 12), rows.get(1).getValues());
		assertEquals(items, rows.stream().map(Transformers.rowToRecord()).collect(Collectors.toList()));

		DataObject dataObject = new DataObject();
		RecordPartitioner byTable = Transformers.tableRecordPartitioner(query(null));
		// Every item is fed twice, yet the assertion below expects exactly the four items in
		// order, so the second copy of a row does not add a row.
		Stream.concat(items.stream(), items.stream()).collect(RecordCollectors.collectToDOUsingColumnName(byTable, dataObject));
		List<Row> collected = new ArrayList<>();
		dataObject.getRows(T).forEachRemaining(collected::add);
		assertEquals(items, collected.stream().map(Transformers.rowToRecord()).collect(Collectors.toList()));
	}

	@Test
	void recordsDataFramesAndIndexesFromTableDefinition() {
		// fromTable takes each column's meta from the registered definition; the second form takes
		// meta only for the named columns, so getMeta(1) is QTY's.
		Record elder = Record.fromTable(T, List.of(5L, "elder", "e@x.org", 9));
		assertEquals(List.of(Meta.of("BIGINT", Types.BIGINT), Meta.of("CHAR", Types.VARCHAR), Meta.of("CHAR", Types.VARCHAR),
				Meta.of("INTEGER", Types.INTEGER)), elder.getMeta());
		assertEquals(Meta.of("INTEGER", Types.INTEGER), Record.fromTable(T, List.of("QTY"), List.of(9)).getMeta(1));

		// Indexes come from the definition: the primary key, the non-PK unique keys (NAME and
		// EMAIL+QTY) and the normal index on QTY. The four items plus elder give five records.
		DataFrame frame = DataFrame.newBuilderFromMickeyTable(T).addIndex(IndexOptions.pkIndexForMickeyTable(T))
				.addIndexes(IndexOptions.nonPKUniqueIndexesForMickeyTable(T)).addIndexes(IndexOptions.normalIndexesForMickeyTable(T))
				.addAll(items()).add(elder).build();
		assertEquals(5, frame.size());
		assertEquals("cherry", frame.findFirst(Filters.equalByColumnsInPK(T, List.of(3L))).orElseThrow().getString("NAME"));
		// Each filter hits exactly one record: PK 3 is cherry, NAME 'Date' is id 4, EMAIL+QTY is
		// elder, QTY 12 is banana. Each must also be answerable by an index.
		for (Filter filter : List.of(Filters.equalByColumnsInPK(T, List.of(3L)), Filters.equal("NAME", "Date"),
				Filters.equalByColumns(List.of("EMAIL", "QTY"), List.of("e@x.org", 9)), Filters.equal("QTY", 12))) {
			assertTrue(frame.canUseIndex(filter), filter.toString());
			assertEquals(1, frame.findAll(filter).count());
		}

		IndexedStore store = RecordStores.indexedStoreBuilder().addIndex(Indexes.createIndexOnPKColumns(T)).asIndexStore();
		assertTrue(store.checkAndAdd(elder));
		// The second record shares only ITEM_ID 5 with elder, and the PK index alone is enough to
		// reject it.
		assertFalse(store.checkAndAdd(Record.fromTable(T, List.of(5L, "other", "o@x.org", 1))));
	}

	@Test
	void tableDrivenTransformsMaskingAndUniqueValues() {
		// The positional columns a to d take the table's column names and types, so "7" becomes 7L
		// and "3" becomes 3.
		Record typed = Transformers.transformColumnNameMetaAndValueUsingColumnIndex(T)
				.apply(Record.from(List.of("a", "b", "c", "d"), "7", "fig", "f@x.org", "3"));
		assertEquals(Record.fromTable(T, List.of(7L, "fig", "f@x.org", 3)), typed);
		assertEquals(COLUMNS, Record.from(List.of("item_id", "Name", "email", "QTY"), 1, 2, 3, 4)
				.rename(Transformers.columnNameCaseRectifier(T)).getColumnNames());

		// The masked record returns every value as a string. The 7-character EMAIL value becomes 7
		// asterisks, and the null NAME on the next line stays null.
		assertEquals(List.of("7", "fig", "*******", "3"), typed.transform(Transformers.maskValuesByPII(T)).getValues());
		assertEquals(null, typed.with(7L, null, "f@x.org", 3).transform(Transformers.maskValuesByPII(T)).getObject("NAME"));
		// Matching is by name, so the column order does not matter: QTY "3" becomes 3 and ITEM_ID
		// "7" becomes 7L.
		assertEquals(List.of(3, 7L), Transformers.transformMetaAndValueUsingColumnName(T)
				.apply(Record.from(List.of("QTY", "ITEM_ID"), "3", "7")).getValues());

		// UID is inserted as column 1 with BIGINT meta, and each apply draws the next generated
		// value, so the second result is the first plus 1.
		Transformer uvg = Transformers.addUVGColumnAtStart("UID", T, "ITEM_ID");
		Record first = uvg.apply(typed), second = uvg.apply(typed);
		assertEquals(List.of("UID", "ITEM_ID", "NAME", "EMAIL", "QTY"), first.getColumnNames());
		assertEquals(Meta.of("BIGINT", Types.BIGINT), first.getMeta(1));
		assertEquals(first.getLong(1) + 1, second.getLong(1));
	}

	@Test
	void filtersFromCriteriaMatchTheCriteriaSql() {
		Column name = new Column(T, "NAME"), email = new Column(T, "EMAIL"), qty = new Column(T, "QTY");
		// Against the seed: qty ≥ 7 AND name like *an* gives banana. Case-insensitive d* or qty in
		// (5,12) gives 1, 2, 4. Not between 6 and 15 leaves 5 and 20. Negating the x.org ending
		// gives 2 and 4. The third-to-last, second-to-last and last cases give 1, then 1 and 2,
		// then 3 and 4.
		Map<Criteria, List<Long>> cases = Map.of(
				new Criteria(qty, 7, QueryConstants.GREATER_EQUAL).and(new Criteria(name, "*an*", QueryConstants.LIKE)), List.of(2L),
				new Criteria(name, "d*", QueryConstants.LIKE, false).or(new Criteria(qty, new Object[] { 5, 12 }, QueryConstants.IN)), List.of(1L, 2L, 4L),
				new Criteria(qty, new Object[] { 6, 15 }, QueryConstants.NOT_BETWEEN), List.of(1L, 4L),
				new Criteria(email, "x.org", QueryConstants.ENDS_WITH).negate(), List.of(2L, 4L),
				new Criteria(name, "APPLE", QueryConstants.EQUAL, false), List.of(1L),
				new Criteria(email, "@y", QueryConstants.CONTAINS).or(new Criteria(qty, 6, QueryConstants.LESS_THAN)), List.of(1L, 2L),
				new Criteria(name, "ch", QueryConstants.STARTS_WITH).or(new Criteria(qty, new Object[] { 5, 7, 12 }, QueryConstants.NOT_IN)), List.of(3L, 4L));
		List<Record> items = items();
		// Each criteria must give the same ids three ways: as SQL, as an in-memory filter, and as
		// a filter resolved against the query.
		cases.forEach((criteria, expected) -> {
			SelectQuery query = query(criteria);
			assertEquals(expected, ids(Records.query(query).stream()), criteria.toString());
			assertEquals(expected, ids(items.stream().filter(Filters.fromCriteria(criteria))), criteria.toString());
			assertEquals(expected, ids(items.stream().filter(Filters.fromCriteria(criteria, query))), criteria.toString());
		});
	}

	@Test
	void tableDefinitionErrors() {
		// An unknown table fails with NullPointerException and this message. A two-value key for
		// the one-column PK is an IllegalArgumentException, and a string for the BIGINT key is an
		// UncheckedMetaDataException.
		assertEquals("Specified table [NoSuchTable] should be present in MetaData",
				assertThrows(NullPointerException.class, () -> Record.fromTable("NoSuchTable", List.of(1))).getMessage());
		assertThrows(IllegalArgumentException.class, () -> Filters.equalByColumnsInPK(T, List.of(1L, 2L)));
		assertThrows(UncheckedMetaDataException.class, () -> Filters.equalByColumnsInPK(T, List.of("1")));
	}
}
