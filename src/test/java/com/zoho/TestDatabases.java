/*
 * Creates throwaway PostgreSQL databases for tests and runs SQL in them, with the connection
 * settings read once from the environment. create connects to the server's postgres database to
 * issue CREATE DATABASE, then opens a data source on the new database to run the setup statements.
 * drop goes back through postgres to remove it, so callers keep the returned name and pass it to
 * drop when they are done.
 */
package com.zoho;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.postgresql.ds.PGSimpleDataSource;

/** Databases of the tests' own on the PostgreSQL server that PGHOST, PGPORT, PGUSER (and PGPASSWORD) name. */
public final class TestDatabases {

	/**
	 * Each setting falls back to a local default when its variable is unset; for example, with no
	 * PGPORT the port is 5432.
	 */
	public static final String HOST = System.getenv().getOrDefault("PGHOST", "127.0.0.1");
	public static final String PORT = System.getenv().getOrDefault("PGPORT", "5432");
	public static final String USER = System.getenv().getOrDefault("PGUSER", "postgres");
	public static final String PASSWORD = System.getenv().getOrDefault("PGPASSWORD", "postgres");

	private TestDatabases() {
	}

	public static PGSimpleDataSource dataSource(String database) {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setServerNames(new String[] { HOST });
		ds.setPortNumbers(new int[] { Integer.parseInt(PORT) });
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		ds.setDatabaseName(database);
		return ds;
	}

	/** Creates a database named from the prefix and runs the statements in it; returns its name. */
	public static String create(String prefix, String... sqls) throws SQLException {
		// A random UUID with its dashes removed keeps the name unique across runs and usable
		// unquoted; prefix dbmodel gives dbmodel_ followed by 32 hex digits.
		String database = prefix + "_" + UUID.randomUUID().toString().replace("-", "");
		execute("postgres", "CREATE DATABASE " + database);
		execute(database, sqls);
		return database;
	}

	public static void execute(String database, String... sqls) throws SQLException {
		// All statements share one connection and statement, both closed even on failure; a
		// failing statement throws, and the ones after it are not run.
		try (Connection connection = dataSource(database).getConnection(); Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	public static void drop(String database) throws SQLException {
		// WITH (FORCE) ends sessions still connected to the database, and IF EXISTS makes dropping
		// an absent database succeed.
		execute("postgres", "DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
	}
}
