/*
 * Checks that DataBase, built on a PostgreSQL data source, reads back the tables, keys,
 * constraints, indexes, partitions, functions and views of a schema made for the test. One
 * database is created before all tests and dropped after them, and both tests only read it. The
 * schema covers a quoted mixed-case name, a composite primary key, a unique and a check
 * constraint, a composite cascading foreign key, plain, expression and partial indexes, and a
 * list-partitioned table.
 */
package com.zoho.database.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.zoho.TestDatabases;

class PostgresDataBaseTest {

	private static String DB;

	private static PGSimpleDataSource dataSource;

	@BeforeAll
	static void createDatabase() throws SQLException {
		// The five parent rows and the ANALYZE give the server the statistics from which the
		// primary key's cardinality of 5 is expected below.
		DB = TestDatabases.create("dbmodel",
				"CREATE TABLE plain (id int, note text)",
				"CREATE TABLE \"MixedCase\" (\"Id\" int PRIMARY KEY)",
				"CREATE TABLE parent (a int, b int, code text, CONSTRAINT parent_pk PRIMARY KEY (a, b),"
						+ " CONSTRAINT parent_code_uk UNIQUE (code), CONSTRAINT positive_a CHECK (a > 0))",
				"CREATE TABLE child (id int PRIMARY KEY, pa int, pb int, name text, CONSTRAINT child_parent_fk"
						+ " FOREIGN KEY (pa, pb) REFERENCES parent (a, b) ON DELETE CASCADE)",
				"CREATE INDEX child_name_idx ON child (name)",
				"CREATE UNIQUE INDEX child_lower_idx ON child (lower(name))",
				"CREATE UNIQUE INDEX child_partial_idx ON child (name) WHERE id > 0",
				"CREATE TABLE parted (id int, region text) PARTITION BY LIST (region)",
				"CREATE TABLE parted_eu PARTITION OF parted FOR VALUES IN ('eu')",
				"CREATE TABLE parted_us PARTITION OF parted FOR VALUES IN ('us')",
				"CREATE FUNCTION add_one(x integer) RETURNS integer AS 'select x + 1' LANGUAGE sql",
				"CREATE VIEW child_names AS SELECT name FROM child",
				"CREATE MATERIALIZED VIEW parent_codes AS SELECT code FROM parent",
				"INSERT INTO parent SELECT g, g, 'c' || g FROM generate_series(1, 5) g",
				"ANALYZE parent");
		dataSource = TestDatabases.dataSource(DB);
	}

	@AfterAll
	static void dropDatabase() throws SQLException {
		TestDatabases.drop(DB);
	}

	@Test
	void loadsTheModel() throws SQLException {
		DataBase db = DataBase.builder().dataSource(dataSource).enableCheckConstraints().enableFunctions()
				.enableViews(false).enableMaterializedViews(false).enableCardinality().build();

		// The names leave out the partitions parted_eu and parted_us, the view and the
		// materialized view, and MixedCase keeps the case it was quoted with.
		assertEquals(Set.of("plain", "MixedCase", "parent", "child", "parted"), Set.copyOf(db.tableNames()));
		Table plain = db.table("plain").get();
		assertEquals(List.of("id", "note"), plain.columns().stream().map(Column::name).toList());
		assertFalse(plain.primaryKey().isPresent());
		assertEquals(List.of("Id"), db.table("MixedCase").get().primaryKey().get().pkColumnNames());

		Table parent = db.table("parent").get();
		PrimaryKey pk = parent.primaryKey().get();
		assertEquals("parent_pk", pk.name());
		assertEquals(List.of("a", "b"), pk.pkColumnNames());
		assertEquals(5, pk.cardinality());
		// A column of a composite key reports the key's name, here for its second column b.
		assertEquals("parent_pk", parent.column("b").get().primaryKeyName());
		assertEquals(List.of("code"), parent.uniqueKey("parent_code_uk").get().ukColumnNames());
		assertEquals("parent", parent.uniqueKey("parent_code_uk").get().tableName());
		// The primary key and the unique constraint are expected only as keys, not in the index
		// list.
		assertTrue(parent.indexes().isEmpty());
		// The definition comes back as the server renders it, wrapped in parentheses.
		assertEquals("(a > 0)", parent.checkConstraint("positive_a").get().definition());

		Table child = db.table("child").get();
		ForeignKey fk = child.foreignKey("child_parent_fk").get();
		assertEquals("child", fk.tableName());
		assertEquals("parent", fk.parentTableName());
		assertEquals(DatabaseMetaData.importedKeyCascade, fk.deleteRule());
		// Each foreign key column pairs with its parent column and its 1-based position in the
		// key: pa to a at 1, pb to b at 2.
		assertEquals(List.of("pa:a:1", "pb:b:2"), fk.fkColumns().stream()
				.map(c -> c.columnName() + ":" + c.parentColumnName() + ":" + c.keySeq()).toList());
		assertEquals(List.of("name"), child.index("child_name_idx").get().indexColumnNames());
		// An expression index is listed by its expression text rather than by a column name.
		assertEquals(List.of("lower(name)"), child.index("child_lower_idx").get().indexColumnNames());
		assertTrue(child.containsIndex("child_partial_idx"));
		// The unique indexes child_lower_idx and child_partial_idx are expected not to count as
		// unique keys, since neither is declared as a constraint.
		assertTrue(child.uniqueKeys().isEmpty());

		Table parted = db.table("parted").get();
		assertEquals(List.of("region"), parted.partitionKey().get().partitionColumns());
		// Partitions are listed under their parent table, and each partition reports that parent
		// as its table name.
		assertEquals(Set.of("parted_eu", "parted_us"), parted.partitionNames());
		assertEquals("parted", parted.partition("parted_eu").get().tableName());

		Function addOne = db.function("add_one").get(0);
		assertEquals("x integer", addOne.parameter(0).map(p -> p.name() + " " + p.dataType()).get());
		assertTrue(db.view("child_names").get().definition().contains("FROM child"));
		assertTrue(db.containsMaterializedView("parent_codes"));
	}

	@Test
	void tableNamesMissingInTheDatabaseAreLeftOut() throws SQLException {
		// The requested names are matched against the database without regard to case, so PARTED
		// finds parted, and a name with no table is dropped rather than raising an error.
		DataBase db = DataBase.builder().dataSource(dataSource).tableNames(List.of("PARTED", "no_such_table")).build();

		assertEquals(Set.of("parted"), db.tableNames());
		assertEquals(Set.of("parted_eu", "parted_us"), db.table("parted").get().partitionNames());
	}
}
