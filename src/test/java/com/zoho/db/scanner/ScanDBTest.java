package com.zoho.db.scanner;

import static com.zoho.TestDatabases.HOST;
import static com.zoho.TestDatabases.PASSWORD;
import static com.zoho.TestDatabases.PORT;
import static com.zoho.TestDatabases.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.TestDatabases;
import com.zoho.mickey.ds.Record;
import com.zoho.postgres.scanner.ds.DataSourceHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Runs the scanner against databases created here, seeded with inconsistencies as a superuser.
 * ScanDB ends with System.exit, so it runs in a child JVM (working folder target/scandb/bin, log in target/scandb/logs).
 */
class ScanDBTest {

    /**
     * This path is relative to the project folder. The child JVM runs here and writes its logs to
     * the sibling folder logs.
     */
    private static final Path WORK = Paths.get("target", "scandb", "bin");

    /**
     * Returns the first column of the first row, so the query must return at least one row.
     */
    private static long count(String database, String sql) throws SQLException {
        try (Connection connection = TestDatabases.dataSource(database).getConnection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            resultSet.next();
            return resultSet.getLong(1);
        }
    }

    /** Runs ScanDB.main in a child JVM; returns its exit code followed by its output. */
    private static String run(String... args) throws Exception {
        Files.createDirectories(WORK);
        // The child uses the same java binary and class path as this JVM, so it sees the test
        // classes and the JDBC driver.
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ScanDB.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(WORK.toFile()).redirectErrorStream(true).start();
        // The output is read to the end before waiting; otherwise a child that filled the pipe
        // would block and never exit. Merging stderr lets one read collect everything.
        String output = new String(process.getInputStream().readAllBytes());
        // The test fails if the child is still running after two minutes.
        assertTrue(process.waitFor(2, TimeUnit.MINUTES));
        // The exit code comes first, for example "0\n...", so callers can test it with startsWith.
        return process.exitValue() + "\n" + output;
    }

    private static String scanDB(String database, String... more) throws Exception {
        List<String> args = new ArrayList<>(List.of("-h", HOST, "-p", PORT, "-d", database, "-U", USER, "-P", PASSWORD));
        args.addAll(Arrays.asList(more));
        return run(args.toArray(new String[0]));
    }

    private static void assertRepaired(String output, String type, String meta, String scanner, String handler) {
        // This matches one summary row: type, meta name, scanner class, then the counts 1 and 0,
        // then the handler. Class names are quoted because their dots would otherwise match any
        // character.
        Pattern row = Pattern.compile(type + " +" + Pattern.quote(meta) + " +" + Pattern.quote(scanner) + " +1 +0 +" + Pattern.quote(handler));
        assertTrue(row.matcher(output).find(), type + " " + meta + " " + scanner + " in\n" + output);
    }

    @Test
    void findsAndRepairsSeededInconsistencies() throws Exception {
        // Seeding writes to pg_attribute and pg_index and sets session_replication_role, so USER
        // must be a superuser. Each block breaks one rule behind the server's back. NOT NULL or
        // uniqueness is switched off for one insert and then restored. Foreign-key triggers are
        // skipped so child row (2, 99) has no parent. indisready = false keeps "Planet"'s keys
        // from indexing the new rows. rank_cmp is reversed after ranked_r was built.
        String database = TestDatabases.create("scan",
                "CREATE EXTENSION amcheck",
                "CREATE EXTENSION citext",
                // NULL in a NOT NULL column of a mixed-case table
                "CREATE TABLE \"MixedCase\" (id int PRIMARY KEY, name text NOT NULL)",
                "INSERT INTO \"MixedCase\" VALUES (1, 'a')",
                "UPDATE pg_attribute SET attnotnull = false WHERE attrelid = '\"MixedCase\"'::regclass AND attname = 'name'",
                "INSERT INTO \"MixedCase\" VALUES (2, NULL)",
                "UPDATE pg_attribute SET attnotnull = true WHERE attrelid = '\"MixedCase\"'::regclass AND attname = 'name'",
                // orphan foreign-key row
                "CREATE TABLE parent (id int PRIMARY KEY)",
                "CREATE TABLE child (id int PRIMARY KEY, pid int REFERENCES parent)",
                "INSERT INTO parent VALUES (1)",
                "SET session_replication_role = replica",
                "INSERT INTO child VALUES (1, 1), (2, 99)",
                "RESET session_replication_role",
                // duplicate primary-key and unique-key values
                "CREATE TABLE dup_pk (id int PRIMARY KEY)",
                "CREATE TABLE dup_uk (id int PRIMARY KEY, code text UNIQUE)",
                "INSERT INTO dup_pk VALUES (1), (2)",
                "INSERT INTO dup_uk VALUES (1, 'a'), (2, 'b')",
                "UPDATE pg_index SET indisunique = false WHERE indexrelid IN ('dup_pk_pkey'::regclass, 'dup_uk_code_key'::regclass)",
                "INSERT INTO dup_pk VALUES (1)",
                "INSERT INTO dup_uk VALUES (3, 'a')",
                "UPDATE pg_index SET indisunique = true WHERE indexrelid IN ('dup_pk_pkey'::regclass, 'dup_uk_code_key'::regclass)",
                // duplicate key values in a mixed-case table; the kept copies are missing from the keys until the REINDEX
                "CREATE TABLE \"Planet\" (pid int PRIMARY KEY, nm text UNIQUE)",
                "INSERT INTO \"Planet\" VALUES (1, 'mercury'), (2, 'venus')",
                "UPDATE pg_index SET indisready = false WHERE indrelid = '\"Planet\"'::regclass",
                "INSERT INTO \"Planet\" VALUES (1, 'mercury-2'), (3, 'venus')",
                "UPDATE pg_index SET indisready = true WHERE indrelid = '\"Planet\"'::regclass",
                // Ctrl-Z in a citext column
                "CREATE TABLE notes (id int PRIMARY KEY, note citext)",
                "INSERT INTO notes VALUES (1, 'plain'), (2, U&'ab\\001Acd')",
                // Ctrl-Z in a mixed-case column of a table with a mixed-case key
                "CREATE TABLE \"Memos\" (\"Id\" int PRIMARY KEY, \"Memo\" citext)",
                "INSERT INTO \"Memos\" VALUES (1, U&'ab\\001Acd')",
                // B-tree index whose comparison function is redefined after the build: its items are out of order
                "CREATE FUNCTION rank_cmp(int, int) RETURNS int IMMUTABLE LANGUAGE sql AS 'SELECT btint4cmp($1, $2)'",
                "CREATE OPERATOR CLASS rank_ops FOR TYPE int USING btree AS OPERATOR 1 <, OPERATOR 2 <=, OPERATOR 3 =,"
                        + " OPERATOR 4 >=, OPERATOR 5 >, FUNCTION 1 rank_cmp(int, int)",
                "CREATE TABLE ranked (id int PRIMARY KEY, r int)",
                "INSERT INTO ranked SELECT g, g FROM generate_series(1, 50) g",
                "CREATE INDEX ranked_r ON ranked (r rank_ops)",
                "CREATE OR REPLACE FUNCTION rank_cmp(int, int) RETURNS int IMMUTABLE LANGUAGE sql AS 'SELECT btint4cmp($2, $1)'");
        try {
            String output = scanDB(database);
            // Exit code 0 even though issues were found, because the run repairs them.
            assertTrue(output.startsWith("0\n"), output);
            assertTrue(output.contains("Table :: MixedCase"), output);
            assertRepaired(output, "Column", "name", "com.zoho.postgres.scanner.column.NotNullScanner", "com.zoho.postgres.scanner.column.NotNullHandler");
            assertRepaired(output, "Foreign Key", "child_pid_fkey", "com.zoho.postgres.scanner.foreignkey.OrphanRowScanner", "com.zoho.postgres.scanner.foreignkey.OrphanRowHandler");
            assertRepaired(output, "Primary Key", "dup_pk_pkey", "com.zoho.postgres.scanner.primarykey.DuplicateValueScanner", "com.zoho.postgres.scanner.primarykey.DuplicateValueHandler");
            assertRepaired(output, "Unique Key", "dup_uk_code_key", "com.zoho.postgres.scanner.uniquekey.DuplicateValueScanner", "com.zoho.postgres.scanner.uniquekey.DuplicateValueHandler");
            assertRepaired(output, "Column", "note", "com.zoho.postgres.scanner.column.CtrlZScanner", "com.zoho.postgres.scanner.column.CtrlZHandler");
            assertRepaired(output, "Column", "Memo", "com.zoho.postgres.scanner.column.CtrlZScanner", "com.zoho.postgres.scanner.column.CtrlZHandler");
            assertRepaired(output, "Table", "ranked", "com.zoho.postgres.scanner.table.BTreeIndexScanner", "com.zoho.postgres.scanner.table.BTreeIndexHandler");
            // After the repair, the NULL row, the orphan child and one copy of each duplicate are
            // gone, and the Ctrl-Z in 'ab\001Acd' is stripped to leave 'abcd'.
            assertEquals(0, count(database, "SELECT count(*) FROM \"MixedCase\" WHERE name IS NULL"));
            assertEquals(1, count(database, "SELECT count(*) FROM child"));
            assertEquals(2, count(database, "SELECT count(*) FROM dup_pk"));
            assertEquals(2, count(database, "SELECT count(*) FROM dup_uk"));
            assertEquals(1, count(database, "SELECT count(*) FROM notes WHERE note = 'abcd'"));
            // bt_index_check raises an error, which fails execute, if ranked_r is still out of
            // order after the repair.
            TestDatabases.execute(database, "SELECT bt_index_check('ranked_r')");
            // The second argument also checks that every heap row has an index entry, which the
            // indisready seeding broke.
            TestDatabases.execute(database, "SELECT bt_index_check('\"Planet_pkey\"', true)", "SELECT bt_index_check('\"Planet_nm_key\"', true)");
            // The non-table meta scanner is for Windows only: here it logs so, is skipped, and the run goes on
            try (Stream<Path> logs = Files.list(WORK.resolveSibling("logs"))) {
                // The greatest file name ending in _0.txt is taken as this run's log.
                Path log = logs.filter(p -> p.toString().endsWith("_0.txt")).max(Comparator.naturalOrder()).get();
                assertTrue(Files.readString(log).contains("supported only on Windows"), log.toString());
            }
            // All repaired: a second scan, without -P as the server trusts the user, finds the database clean
            output = run("-h", HOST, "-p", PORT, "-d", database, "-U", USER);
            assertTrue(output.startsWith("0\n") && output.contains("No issues identified during the database scan."), output);
        } finally {
            TestDatabases.drop(database);
        }
    }

    @Test
    void reportsUnreadableRowsAndRowCountsWithSettingsFromFile() throws Exception {
        // Deleting the label 'lost' from pg_enum leaves row 2 of feel and the only row of journal
        // unreadable.
        String database = TestDatabases.create("scan",
                "CREATE TYPE mood AS ENUM ('calm', 'lost')",
                "CREATE TABLE feel (id int PRIMARY KEY, m mood)",
                "INSERT INTO feel VALUES (1, 'calm'), (2, 'lost'), (3, 'calm')",
                "CREATE TABLE healthy (id int PRIMARY KEY)",
                "INSERT INTO healthy VALUES (1), (2)",
                "CREATE TABLE skipped (id int PRIMARY KEY)",
                "CREATE TABLE journal (m mood)",
                "INSERT INTO journal VALUES ('lost')",
                "DELETE FROM pg_enum WHERE enumlabel = 'lost'");
        // The table skipped is in skipTables, so it yields no metrics, and only the two named
        // scanners run.
        File conf = Files.writeString(Files.createTempFile("scanner", ".conf"), "transactional = true\nskipTables = [skipped]\n"
                + "postgres.scanners = [\"com.zoho.postgres.scanner.table.TupleScanner\", \"com.zoho.postgres.scanner.table.RowCountScanner\"]").toFile();
        try {
            // the configuration ScanDB builds
            Properties dbParams = new Properties();
            dbParams.put("url", "jdbc:postgresql://" + HOST + ":" + PORT + "/" + database);
            dbParams.put("user", USER);
            dbParams.put("password", PASSWORD);
            dbParams.put("drivername", "org.postgresql.Driver");
            dbParams.put("exceptionsorterclassname", "com.zoho.postgres.scanner.exception.PostgresExceptionSorter");
            dbParams.put("maxsize", 15);
            // The configuration is built in this JVM rather than through ScanDB, so the returned
            // metrics can be inspected directly.
            DBCheckConfig config = DBCheckConfig.builder(DataSourceHandler.createDataSource(dbParams)).fromFile(conf)
                    .registerDefaultScanners().registerDefaultHandlers().addOption("password", PASSWORD).build();
            // toMap throws on a repeated key, so each table must come back in exactly one
            // ScanMetrics.
            Map<String, List<Metric>> metrics = new DBScanner(config).scan().stream()
                    .collect(Collectors.toMap(m -> m.getTable().name(), ScanMetrics::getTableMetrics));
            assertEquals(Set.of("feel", "healthy", "journal"), metrics.keySet());
            // without a primary key the table is reported whole, with the error tuple_scanner returned
            assertTrue(metrics.get("journal").get(0).getRecords().get(0).getString(1).contains("invalid internal value for enum"));
            List<Metric> feel = metrics.get("feel");
            Metric tuple = feel.stream().filter(m -> m.getScanner().getClass().getSimpleName().equals("TupleScanner")).findFirst().get();
            // Only row 2 holds 'lost'; rows 1 and 3 read fine, so one row is counted.
            assertEquals(1, tuple.getBefore());
            Record row = tuple.getRecords().get(0);
            // The corrupted row's id comes back as text.
            assertEquals("2", row.getString(RecordFormat.CORRUPTED_ID.getColumnIndex()));
            assertTrue(row.getString(RecordFormat.EXCEPTION.getColumnIndex()).contains("invalid internal value for enum"));
            // the healthy table reads clean: only its row count is reported
            List<Metric> healthy = metrics.get("healthy");
            // TupleScanner reports nothing for a readable table, which leaves only the row-count
            // metric.
            assertEquals(1, healthy.size());
            // Column 2 of a row-count record holds the count: two rows were inserted.
            assertEquals(2L, healthy.get(0).getRecords().get(0).getLong(2));
            assertTrue(feel.stream().anyMatch(m -> m.getScanner().getClass().getSimpleName().equals("RowCountScanner")
                    && m.getRecords().get(0).getLong(2) == 3L));
        } finally {
            Files.delete(conf.toPath());
            TestDatabases.drop(database);
        }
    }

    @Test
    void commandLineErrors() throws Exception {
        // A missing required option prints the usage and still exits with 0.
        String output = run("-h", HOST);
        assertTrue(output.startsWith("0\n") && output.contains("Missing required option") && output.contains("Usage: DBScanner"), output);
        // The failures below all exit with 1.
        output = scanDB("postgres", "--dbtype", "mysql");
        assertTrue(output.startsWith("1\n") && output.contains("Currently only PostgreSQL is supported."), output);
        output = scanDB("no_such_database_" + UUID.randomUUID().toString().replace("-", ""));
        assertTrue(output.startsWith("1\n") && output.contains("Exception occurred while connecting to database :: "), output);
        output = scanDB("postgres", "-f", "no_such.conf");
        assertTrue(output.startsWith("1\n") && output.contains("Provided configuration file not found"), output);
    }
}
