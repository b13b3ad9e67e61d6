package com.zoho.postgres.scanner;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.Records;

import java.sql.Connection;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class ScannerUtil {

    private static final Logger LOGGER = Logger.getLogger(ScannerUtil.class.getName());

    /**
     * Checks whether concurrent execution is feasible for the database server
     * <p>Only versions above 11 are treated as capable of executing scans concurrently</p>
     *
     * @param majorVersion - the database server version
     * @return a boolean value indicating whether concurrent execution can be attempted
     */
    public static boolean isConcurrentlyAvailable(int majorVersion) {
        return majorVersion > 11;
    }

    /**
     * Retrieves the major version of the database server from the current connection
     *
     * @param connection - the database connection instance
     * @return Optional value of database version
     */
    public static Optional<Integer> getDatabaseMajorVersion(Connection connection) {
        try (Stream<Record> recordStream = Records.sql("SHOW server_version").connection(connection)
                                       .forcePlainExecution(true).stream()) {
            var versionRecord = recordStream
                    .findFirst()
                    .orElse(null);
            if (versionRecord != null) {
                var version = versionRecord.getString(1);
                if (version != null && !version.isEmpty()) {
                    var versionSplit = version.split("\\.");
                    if (versionSplit.length >= 1) {
                        var majorVersion = versionSplit[0];
                        int major = Integer.parseInt(majorVersion);
                        return Optional.of(major);
                    }
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage());
        }
        return Optional.empty();
    }

    public static boolean isParentTable(String tableName, Connection connection) {
        String sql = "SELECT EXISTS (SELECT 1 FROM pg_constraint WHERE contype = 'f' AND confrelid = ?::regclass)";
        try (Stream<Record> recordStream = Records.sql(sql, tableName).connection(connection)
                .forcePlainExecution(true).stream()) {
            var record = recordStream
                    .findFirst()
                    .orElse(null);
            if (record != null) {
                return record.getBoolean(1);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while checking if table is a parent table: " + e.getMessage());
        }
        return false;
    }

}
