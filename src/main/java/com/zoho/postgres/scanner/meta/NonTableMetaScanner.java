/*
 * Dumps the PostgreSQL schema objects other than tables by running `pg_dump` as a child process.
 * `prepare` must run first. It reads the password and binary directory from the scanner options,
 * parses host, port, database and user from the connection, and clears `isApplicable` when any
 * check fails. `scan` then builds the `pg_dump` command and passes the password through the
 * environment. Stdout and stderr are handed to two `ProcessWriter` threads, which share an error
 * flag and an error buffer. A nonzero exit code or a set flag is turned into a single `EXCEPTION`
 * record.
 */
package com.zoho.postgres.scanner.meta;

import com.zoho.database.model.nontableobjects.NonTableObjects;
import com.zoho.db.process.internal.ProcessWriter;
import com.zoho.db.scanner.nontable.NonTableScanner;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NonTableMetaScanner implements NonTableScanner {

    private static final Logger LOGGER = Logger.getLogger(NonTableMetaScanner.class.getName());

    /**
     * These connection fields are filled in by `prepare` and `extractConnectionInfo` and read by
     * `getCommand`, so they are unset until `prepare` has run.
     */
    private String dumpBinaryPath;
    private String port;
    private String host;
    private String user;
    private String database;
    /**
     * Starts as true and is cleared by each failed check in `prepare`. `isApplicable(...)` returns
     * it regardless of its argument.
     */
    private boolean isApplicable = true;
    private String password;
    private final String os = System.getProperty("os.name");
    /**
     * On Windows the executable needs the `.exe` suffix to be found under the configured
     * directory.
     */
    private  final  String dumpBinary = os .toLowerCase().contains("win") ? "pg_dump.exe" : "pg_dump";

    @Override
    public void prepare(Connection connection) {
        if (!os.toLowerCase().contains("win")) {
            LOGGER.log(Level.SEVERE, "Non Meta Table Scanner is supported only on Windows OS, hence ignoring Non Meta Table Scanner");
            isApplicable = false;
            return;
        }
        var PASSWORD = "password";
        // A missing option and an empty one are treated alike, because the default is `""`.
        password = (String) getConfig().getOptions().getOrDefault(PASSWORD, "");
        if(password.isEmpty()) {
            LOGGER.log(Level.SEVERE, "Password is not provided, hence ignoring Non Meta Table Scanner");
            isApplicable = false;
            return;
        }
        var DUMP_BINARY_PATH = "dumpBinaryPath";
        dumpBinaryPath = (String) getConfig().getOptions().getOrDefault(DUMP_BINARY_PATH, "");
        if (dumpBinaryPath.isEmpty()) {
            LOGGER.log(Level.SEVERE, "Dump binary path is not provided, hence ignoring Non Meta Table Scanner :: {0}" + dumpBinaryPath);
            isApplicable = false;
            return;
        }
        // The configured value is a directory, which is joined with the binary name. For example,
        // `C:\pg\bin` becomes `C:\pg\bin\pg_dump.exe`.
        dumpBinaryPath= Paths.get(dumpBinaryPath, dumpBinary).toString();
        boolean isExists= Paths.get(dumpBinaryPath).toFile().exists();
        // This check clears the flag but does not return, so connection details are still
        // extracted afterwards.
        if (!isExists) {
            LOGGER.log(Level.SEVERE, "Dump binary path does not exist :: {0} "+ dumpBinaryPath);
            isApplicable = false;
        }



        // A `SQLException` from metadata or the `IllegalArgumentException` for a non-PostgreSQL
        // URL both disable the scanner here instead of propagating.
        try {
            // Extract connection parameters
            extractConnectionInfo(connection);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while extracting connection info from the connection :: " + e.getMessage(), e);
            isApplicable = false;

        }
    }

    private void extractConnectionInfo(Connection connection) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();

        user = metaData.getUserName();

        String url = metaData.getURL();

        // Parse postgresql URL using string manipulation
        if (url.startsWith("jdbc:postgresql://")) {
            String urlWithoutPrefix = url.substring("jdbc:postgresql://".length());
            String[] parts = urlWithoutPrefix.split("/", 2);
            String hostPart = parts[0];
            database = parts.length > 1 ? parts[1].split("\\?")[0] : "";
            String[] hostPortPair = hostPart.split(":");
            host = hostPortPair[0];
            // A URL without `:port` falls back to 5432.
            port = hostPortPair.length > 1 ? hostPortPair[1] : "5432";  // Default PostgreSQL port
            LOGGER.log(Level.INFO, "Dump binary path :: {0}, port :: {1}, host :: {2}, user :: {3}, database :: {4}", new Object[]{dumpBinaryPath, port, host, user, database});
            return;
        }
        throw new IllegalArgumentException("Only PostgreSQL JDBC URLs supported: " + url);
    }

    @Override
    public boolean isApplicable(NonTableObjects nonTableObjects) {
        return isApplicable;
    }

    @Override
    public List<Record> scan(NonTableObjects nonTableObjects, Connection connection) {
        List<Record> records = new ArrayList<>();

        try {
            // Execute the pg_dump command
            executePgDump();

            LOGGER.log(Level.INFO, "pg_dump execution completed successfully for non-table schema");

            // Return empty records list; the dump output is written through the process writers
            return records;


        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error during pg_dump execution: " + exception.getMessage(), exception);

            // Create a record with the error message
            Meta meta = Meta.of("CHAR", 1);
            List<Meta> metas = Collections.singletonList(meta);
            List<String> columnNames = Collections.singletonList("EXCEPTION");
            return Collections.singletonList(Record.from(metas, columnNames, Collections.singletonList(exception.getMessage())));

        }
    }

    private void executePgDump() throws Exception {
        // Build the pg_dump command
        List<String> command = getCommand();

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // `pg_dump` reads `PGPASSWORD` from its environment, so the password is not placed on the
        // logged command line.
        processBuilder.environment().put("PGPASSWORD", password);

        LOGGER.log(Level.INFO, "Executing pg_dump command: {0}", String.join(" ", command.subList(0, command.size())));

        Process process = processBuilder.start();
        // Prepare error detection
        AtomicBoolean errorFlag = new AtomicBoolean();
        // These markers, the empty ignore list, the flag and the buffer are shared by both output
        // threads.
        List<String> errMsg = new ArrayList<>();
        errMsg.add("error:");
        errMsg.add("fatal:");


        List<String> ignoreMsg = new ArrayList<>();

        // `StringBuffer` is synchronized, which matters because both writer threads append to this
        // one buffer.
        StringBuffer  errorOutput = new StringBuffer ();

        // Start threads to process stdout and stderr
        dump(process, errMsg, ignoreMsg, errorFlag, errorOutput);

        // Wait for the process to complete
        int exitCode = process.waitFor();

        // Either signal fails the run. For example, exit code 0 with the flag set still throws,
        // and the message includes any collected error output.
        if (exitCode != 0 || errorFlag.get()) {
            throw new RuntimeException("pg_dump failed with exit code " + exitCode + (errorOutput.length() > 0 ? ". and has Error output: " + errorOutput.toString() : ""));
        }

    }

    private List<String> getCommand() {
        List<String> command = new ArrayList<>();
        command.add(dumpBinaryPath);
        command.add("--host=" + host);
        command.add("--port=" + port);
        command.add("--username=" + user);
        command.add("--dbname=" + database);
        // Together with `--exclude-table=*`, this leaves only schema definitions of objects that
        // are not tables.
        command.add("--schema-only");
        command.add("--exclude-table=*");
        // Ownership and grant statements are left out of the dump output.
        command.add("--no-owner");
        command.add("--no-privileges");
        command.add("--verbose");
        return command;
    }

    /**
     * Both streams are drained on separate threads so `pg_dump` cannot block on a full pipe while
     * `executePgDump` waits in `waitFor`.
     */
    void dump(Process process, List<String> errorMessages, List<String> ignoreMessages, AtomicBoolean notify, StringBuffer errorOutput) {
        // Start threads to consume output and prevent blocking
        ProcessWriter stdoutWriter = new ProcessWriter(process.getInputStream(), LOGGER, errorMessages, ignoreMessages, notify, errorOutput);
        ProcessWriter stderrWriter = new ProcessWriter(process.getErrorStream(), LOGGER, errorMessages, ignoreMessages, notify, errorOutput);

        stdoutWriter.start();

        stderrWriter.start();
    }

}
