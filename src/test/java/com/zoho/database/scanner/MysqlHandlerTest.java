/*
 * Checks the same DataBase model against a MySQL server, and runs only when MYSQL_HOST is set. It
 * creates a uniquely named database over a connection with no default database, then builds a
 * schema close to the PostgreSQL one, but range-partitioned and with column-level checks. The
 * database is dropped in finally, so a failed assertion still removes it. Expected values follow
 * MySQL's own rendering, such as backquoted names in check definitions.
 */
package com.zoho.database.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mysql.cj.jdbc.MysqlDataSource;
import com.zoho.database.model.DataBase;
import com.zoho.database.model.ForeignKey;
import com.zoho.database.model.RangeModel;
import com.zoho.database.model.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

@EnabledIfEnvironmentVariable(named = "MYSQL_HOST", matches = ".+")
class MysqlHandlerTest {

	private static MysqlDataSource dataSource(String database) {
		MysqlDataSource ds = new MysqlDataSource();
		// An empty database name gives a URL ending in the slash, a connection with no default
		// database, which is how the test creates and drops databases.
		ds.setUrl("jdbc:mysql://" + System.getenv("MYSQL_HOST") + ":" + System.getenv().getOrDefault("MYSQL_PORT", "3306") + "/" + database);
		ds.setUser(System.getenv().getOrDefault("MYSQL_USER", "root"));
		ds.setPassword(System.getenv().getOrDefault("MYSQL_PASSWORD", ""));
		return ds;
	}

	private static void execute(MysqlDataSource ds, String... sqls) throws SQLException {
		try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	@Test
	void loadsTheModelThroughMysqlHandler() throws SQLException {
		// The random UUID without dashes keeps the database name unique per run and valid
		// unquoted.
		String db = "dbmodel_" + UUID.randomUUID().toString().replace("-", "");
		execute(dataSource(""), "CREATE DATABASE " + db);
		try {
			MysqlDataSource dataSource = dataSource(db);
			execute(dataSource,
					"CREATE TABLE parent (a INT, b INT, code VARCHAR(20), PRIMARY KEY (a, b),"
							+ " CONSTRAINT parent_code_uk UNIQUE (code), CONSTRAINT positive_a CHECK (a > 0))",
					"CREATE TABLE child (id INT PRIMARY KEY, pa INT, pb INT, name VARCHAR(20), qty INT CHECK (qty >= 0), INDEX child_name_idx (name),"
							+ " CONSTRAINT child_parent_fk FOREIGN KEY (pa, pb) REFERENCES parent (a, b) ON DELETE CASCADE)",
					"CREATE TABLE parted (id INT, region INT, qty INT CHECK (qty < 500)) PARTITION BY RANGE (region)"
							+ " (PARTITION p0 VALUES LESS THAN (10), PARTITION p1 VALUES LESS THAN (20))",
					"CREATE FUNCTION add_one(x INT) RETURNS INT DETERMINISTIC RETURN x + 1",
					"CREATE VIEW child_names AS SELECT name FROM child",
					"INSERT INTO parent VALUES (1, 1, 'c1'), (2, 2, 'c2'), (3, 3, 'c3')",
					"ANALYZE TABLE parent");

			DataBase model = DataBase.builder().dataSource(dataSource).enableCheckConstraints().enableFunctions()
					.enableViews(false).enableMaterializedViews(false).enableCardinality().build();

			assertEquals(Set.of("parent", "child", "parted"), model.tableNames());
			Table parent = model.table("parent").get();
			assertEquals(List.of("a", "b"), parent.primaryKey().get().pkColumnNames());
			// The three inserted rows and ANALYZE TABLE give the statistics behind the expected
			// cardinality of 3.
			assertEquals(3, parent.primaryKey().get().cardinality());
			assertEquals(List.of("code"), parent.uniqueKey("parent_code_uk").get().ukColumnNames());
			// MySQL stores check expressions with backquoted column names, so a > 0 comes back as
			// `a` > 0.
			assertEquals("`a` > 0", parent.checkConstraint("positive_a").get().definition());

			Table child = model.table("child").get();
			ForeignKey fk = child.foreignKey("child_parent_fk").get();
			assertEquals("parent", fk.parentTableName());
			assertEquals(DatabaseMetaData.importedKeyCascade, fk.deleteRule());
			assertEquals(List.of("pa:a", "pb:b"), fk.fkColumns().stream().map(c -> c.columnName() + ":" + c.parentColumnName()).toList());
			assertEquals(List.of("name"), child.index("child_name_idx").get().indexColumnNames());
			// The unnamed column check on qty is looked up under the name qty.
			assertEquals("`qty` >= 0", child.checkConstraint("qty").get().definition());

			Table parted = model.table("parted").get();
			assertEquals(List.of("region"), parted.partitionKey().get().partitionColumns());
			assertEquals(Set.of("p0", "p1"), parted.partitionNames());
			assertEquals("`qty` < 500", parted.checkConstraint("qty").get().definition());
			// A range partition's upper bound is its LESS THAN value, given as a map from
			// partition column to the value as text: p0 maps region to "10".
			assertEquals(Map.of("region", "10"), ((RangeModel) parted.partition("p0").get().partitionModel()).to());

			assertEquals("x", model.function("add_one").get(0).parameter(0).get().name());
			assertTrue(model.view("child_names").get().definition().contains("child"));
		} finally {
			// Runs whether or not the assertions passed, over the no-database connection, since a
			// database cannot be dropped through a connection to itself.
			execute(dataSource(""), "DROP DATABASE " + db);
		}
	}
}
