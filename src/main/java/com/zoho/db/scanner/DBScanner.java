package com.zoho.db.scanner;

import com.zoho.database.model.Column;
import com.zoho.database.model.DataBase;
import com.zoho.database.model.ForeignKey;
import com.zoho.database.model.PrimaryKey;
import com.zoho.database.model.Table;
import com.zoho.database.model.UniqueKey;
import com.zoho.database.model.nontableobjects.NonTableObjects;
import com.zoho.database.scanner.SchemaScanner;
import com.zoho.db.scanner.column.ColumnScanner;
import com.zoho.db.scanner.foreignkey.ForeignKeyScanner;
import com.zoho.db.scanner.nontable.NonTableScanner;
import com.zoho.db.scanner.primarykey.PrimaryKeyScanner;
import com.zoho.db.scanner.table.TableScanner;
import com.zoho.db.scanner.uniquekey.UniqueKeyScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.exception.UncheckedSQLException;
import com.zoho.postgres.scanner.ScannerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.sql.DataSource;

/**
 * The DBScanner class is responsible for initializing and managing the scanning process for
 * database tables, columns, and related constraints using a specified configuration.
 * It builds an overall `DataBase` model from table metadata, manages scanner handlers,
 * and provides methods for scanning the database for issues.
 */
public class DBScanner {
    /**
     * Static, so every new DBScanner replaces the config used by all instances and by the static
     * helpers; the last one constructed wins.
     */
    private static DBCheckConfig config;
    /**
     * Also static: rebuilt by each constructor, and getTable reads whichever model was built last.
     */
    private static DataBase dataBase;
    private static final Logger LOGGER = Logger.getLogger(DBScanner.class.getName());
    /**
     * The transaction_timeout setting exists only from PostgreSQL 17; older servers fall back to
     * statement_timeout in scanData.
     */
    private static final int TRANSACTION_TIMEOUT_MIN_VERSION = 17;
    /**
     * A value of -1 means the version is unknown, which compares below 17 and so selects
     * statement_timeout.
     */
    private static int pgMajorVersion = -1;

    /**
     * Initializes the DBScanner with the given configuration. This constructor sets up
     * the internal configuration and prepares the DBScanner for scanning operations.
     *
     * @param config the configuration object containing scanner settings and utilities.
     * @throws SQLException if a database access error occurs during initialization.
     *
     * @see DBScanner#prepare()
     */
    public DBScanner(DBCheckConfig config) throws SQLException {
        DBScanner.config = config;
        prepare();
        LOGGER.log(Level.INFO, "Initialized scanners :: {0}", DBScanner.config.getScannersCount());
        LOGGER.log(Level.INFO, "Tables to be scanned :: {0}", dataBase.tables().size());
    }

    /**
     * The prepare function retrieves metadata and prepares the database for scanning.
     *
     * @throws SQLException if any error occurs while loading the schema.
     */
    private void prepare() throws SQLException {
        DataSource dataSource = config.getDataSource();
        DataBase.Builder builder = DataBase.builder().dataSource(dataSource);
        try (Connection connection = _getConnection()) {
            // Assigned only when a version is detected; otherwise the field keeps its previous
            // value, which is -1 until one is found.
            ScannerUtil.getDatabaseMajorVersion(connection).ifPresent(version -> pgMajorVersion = version);
            LOGGER.log(Level.INFO, "Detected PostgreSQL major version :: {0}", pgMajorVersion);
            List<String> tables;
            if (config.getTableNames() != null && !config.getTableNames().isEmpty()) {
            	// Copied into a new list so the removeAll below never changes the configured
            	// collection.
            	tables = new ArrayList<>(config.getTableNames());
			} else {
	            tables = SchemaScanner.getAllTableNames(connection.getCatalog(), connection.getSchema(), connection);
			}
            if (config.getSkipTables() != null && !config.getSkipTables().isEmpty()) {
            	// Matching uses String.equals, so skip names must match the table names exactly,
            	// including case.
            	tables.removeAll(config.getSkipTables());
            }
            builder.tableNames(tables);
            dataBase = builder.build();
        } catch (Exception e) {
            // Every failure, including runtime exceptions, is wrapped so the constructor exposes
            // only SQLException.
            throw new SQLException(e);
        }
    }

    /**
     * Retrieves a {@link Table} object from the provided database based on the given table name.
     *
     * @param tableName the name of the table to retrieve from the database
     * @return the {@link Table} object with the specified name, or {@code null} if no table
     *         with the given name exists
     */
    public static Table getTable(String tableName) {
        // Returns null before any DBScanner has been constructed, and also for unknown names.
        if (dataBase == null) {
            return null;
        }
        return dataBase.table(tableName).isPresent() ? dataBase.table(tableName).get() : null;
    }

    /**
     * Converts the default column name used by DBScanner to the
     * expected column name in the database using the configured resolver.
     *
     * @param columnName the default column name used by DBScanner
     * @return the expected column name in the database
     */
    protected static String resolveColumnName(String columnName) {
        // Requires a DBScanner to have been constructed first, since config is null until then.
        return config.getColumnNameResolver().getColumnName(columnName);
    }

    /**
     * Resolves the actual table name using the configured resolver.
     * <p>
     * This method is useful when table names are provided in a standardized format
     * (e.g., uppercase or lowercase), but the underlying database may expect a different
     * format.
     *
     * @param tableName the default table name used internally
     * @return the resolved table name as expected by the database
     */
    protected static String resolveTableName(String tableName) {
        return config.getTableNameResolver().getTableName(tableName);
    }

    /**
     * Scans the database for non-table objects.
     * It creates a NonTableObjects instance and iterates over registered non-table scanners.
     * <p>
     * Each non-table scanner checks if it is applicable for scanning. If applicable, it performs
     * the scan operations and adds the results to the NonTableScanMetrics instance.
     * </p>
     */
    public NonTableScanMetrics scanNonTableObjects() {
        // A single fresh instance is passed to every non-table scanner in this call.
        NonTableObjects nonTableObjects = new NonTableObjects();
        NonTableScanMetrics scanMetrics = new NonTableScanMetrics();
        Set<ScanRegister> nonTableScanners = config.getNonTableScanners();
        // A null or empty set yields empty metrics, never null.
        if (nonTableScanners == null || nonTableScanners.isEmpty()) {
            LOGGER.log(Level.INFO, "No Non Table Scanners found");
            return scanMetrics;
        }
        for (ScanRegister scanRegister : nonTableScanners) {
            Scanner<?> scanner = scanRegister.scanner;
            // Registrations whose scanner is not a NonTableScanner are skipped without notice.
            if (scanner instanceof NonTableScanner && isApplicable(nonTableObjects, scanner)) {
                LOGGER.log(Level.INFO, "Scanning non-table objects with scanner :: {0}", scanner.getClass().getName());
                // A failure surfaces as UncheckedSQLException and stops the remaining scanners.
                Optional<Metric> metric =  scanData(nonTableObjects, scanner);
                if (metric.isPresent() && shouldAddMetric(metric.get())) {
                    scanMetrics.addMetric(metric.get());
                }
            }
        }
        return scanMetrics;
    }

    /**
     * The scan function scans the database for issues and returns a list of ScanMetrics.
     *
     * @return A list of ScanMetrics.
     * @throws SQLException if a database access error occurs.
     */
    public List<ScanMetrics> scan() throws SQLException {
        long startTime = System.currentTimeMillis();
        long endTime = startTime;
        // Sized for every table, but only tables with findings are added by _addScanMetric.
        List<ScanMetrics> scanMetrics = new ArrayList<>(dataBase.tableNames().size());
        // Scanners are prepared on one short-lived connection; each later scan opens its own
        // through scanData.
        try (Connection connection = _getConnection()) {
            config.getAllScanners().stream().forEach(scanRegister -> scanRegister.scanner.prepare(connection));
        }
        try {
            LOGGER.log(Level.INFO, "Scanners :: {0}", config.getAllScanners().stream().map(scanRegister-> scanRegister.scanner.getClass().getName()).collect(Collectors.joining(",")));
            for (Table table : dataBase.tables()) {
                LOGGER.log(Level.INFO, "Scanning Table :: {0}", table.name());
                ScanMetrics scanMetric = new ScanMetrics(table);
                for (ScanRegister scanRegister : config.getAllScanners()) {
                    Scanner<?> scanner = scanRegister.scanner;
                    // The checks run in this order, so a scanner implementing several scanner
                    // types only runs as the first type that matches.
                    if (scanner instanceof TableScanner && isApplicable(table, scanner)) {
                        LOGGER.log(Level.FINE, "Scanning table :: {0} with scanner :: {1}", new Object[]{table.name(), scanner.getClass().getName()});
                        Optional<Metric> metric =  scanData(table, scanner);
                        if (metric.isPresent() && shouldAddMetric(metric.get())) {
                            scanMetric.addTableMetrics(metric.get());
                        }
                    } else if (scanner instanceof ColumnScanner) {
                        for (Column column : table.columns()) {
                            if (isApplicable(column, scanner)) {
                                LOGGER.log(Level.FINE, "Scanning column :: {0} with scanner :: {1}", new Object[]{column.name(), scanner.getClass().getName()});
                                Optional<Metric> metric =  scanData(column, scanner);
                                if (metric.isPresent() && shouldAddMetric(metric.get())) {
                                    scanMetric.addColumnMetrics(column, metric.get());
                                }
                            }
                        }
                    } else if (scanner instanceof ForeignKeyScanner) {
                        for (ForeignKey foreignKey : table.foreignKeys()) {
                            if (isApplicable(foreignKey, scanner)) {
                                LOGGER.log(Level.FINE, "Scanning foreign key :: {0} with scanner :: {1}", new Object[]{foreignKey.name(), scanner.getClass().getName()});
                                Optional<Metric> metric =  scanData(foreignKey, scanner);
                                if (metric.isPresent() && shouldAddMetric(metric.get())) {
                                    scanMetric.addForeignKeyMetrics(foreignKey, metric.get());
                                }
                            }
                        }
                    } else if (scanner instanceof PrimaryKeyScanner) {
                        // Tables without a primary key are never passed to primary key scanners.
                        Optional<PrimaryKey> primaryKey = table.primaryKey();
                        if (primaryKey.isPresent() && isApplicable(primaryKey.get(), scanner)) {
                            LOGGER.log(Level.FINE, "Scanning primary key :: {0} with scanner :: {1}", new Object[]{primaryKey.get().name(), scanner.getClass().getName()});
                            Optional<Metric> metric =  scanData(primaryKey.get(), scanner);
                            if (metric.isPresent() && shouldAddMetric(metric.get())) {
                                scanMetric.addPrimaryKeyMetrics(metric.get());
                            }
                        }
                    } else if (scanner instanceof UniqueKeyScanner) {
                        for (UniqueKey uniqueKey : table.uniqueKeys()) {
                            if (isApplicable(uniqueKey, scanner)) {
                                LOGGER.log(Level.FINE, "Scanning Data :: {0} with scanner :: {1}", new Object[]{uniqueKey.name(), scanner.getClass().getName()});
                                Optional<Metric> metric =  scanData(uniqueKey, scanner);
                                if (metric.isPresent() && shouldAddMetric(metric.get())) {
                                    scanMetric.addUniqueKeyMetrics(uniqueKey, metric.get());
                                }
                            }
                        }
                    }
                }
                _addScanMetric(scanMetrics, scanMetric);
            }
            return scanMetrics;
        } finally {
            // Runs whether scanning finished or threw, so every scanner's abort is called on a
            // fresh connection.
            try (Connection connection = _getConnection()) {
                config.getAllScanners().stream().forEach(scanRegister -> scanRegister.scanner.abort(connection));
                endTime = System.currentTimeMillis();
                // Integer division truncates, e.g. 1999 ms is reported as 1 second.
                LOGGER.log(Level.INFO, "Total Time Taken :: {0} seconds", ((endTime - startTime) / 1000));
            }
        }
    }

    /**
     * The _addScanMetric function adds a ScanMetric object to the scanMetrics list if any of its metrics are not empty.
     *
     * @param scanMetrics An ArrayList of ScanMetric objects that store metrics for a scan operation.
     * @param scanMetric  The ScanMetric object to add to the list.
     */
    private void _addScanMetric(List<ScanMetrics> scanMetrics, ScanMetrics scanMetric) {
        // Tables with no metric in any category are left out of the result.
        if (scanMetric.tableMetrics.isEmpty() &&
                scanMetric.columnMetrics.isEmpty() &&
                scanMetric.primaryKeyMetrics.isEmpty() &&
                scanMetric.foreignKeyMetrics.isEmpty() &&
                scanMetric.uniqueKeyMetrics.isEmpty()) {
            return;
        }
        scanMetrics.add(scanMetric);
    }

    /**
     * The _scanData function scans a single piece of data with the given scanner.
     * If a handler is registered for the scanner and applicable to the data, it is applied
     * and the data is scanned again to obtain the remaining record count.
     *
     * @param data       The entity Object to be scanned.
     * @param scanner    The scanner used to scan the data.
     * @param connection The connection used for scanning and handling.
     * @return A metric object containing the scanned records, handler, and before and after counts.
     */
    private Metric _scanData(Object data, Scanner scanner, Connection connection) throws SQLException {
        Metric metric = new Metric(scanner);
        List<Record> records = scanner.scan(data, connection);
        // The handler is recorded on the metric even when nothing is found or it does not apply.
        DataHandler dataHandler = config.getHandler(scanner);
        if (dataHandler != null) {
            metric.handler = dataHandler;
        }
        // When nothing is found, before and after keep the values a new Metric starts with and
        // records stays unset.
        if (records != null && !records.isEmpty()) {
            metric.before = records.size();
            metric.after = records.size();
            // The handler runs only on a non-empty result it accepts; the rescan then measures
            // what remains, e.g. 5 found and 3 fixed gives before 5 and after 2.
            if (dataHandler != null && dataHandler.isApplicable(data)) {
                dataHandler.handle(data, records, connection);
                LOGGER.log(Level.INFO, "Scanning again after handler :: {0} :: has been applied", dataHandler.getClass().getName());
                records = scanner.scan(data, connection);
                if (records != null && !records.isEmpty()) {
                    metric.after = records.size();
                }
                // A clean rescan sets after to 0 and leaves records unset.
                if (records == null || records.isEmpty()) {
                    metric.after = 0;
                    return metric;
                }
            }
            if (!records.isEmpty()) {
                metric.records = records;
            }
        }
        return metric;
    }

    /**
     * The _getConnection function retrieves a Connection object from the dataSource.
     * It also sets any configurations that have been defined in the configurations map.
     *
     * @return A Connection object.
     */
    private Connection _getConnection() throws SQLException {
        // The caller owns the returned connection and must close it.
        Connection connection = config.getDataSource().getConnection();
        if (config.getConfigurations() != null && !config.getConfigurations().isEmpty()) {
            try (Statement statement = connection.createStatement()) {
                for (Map.Entry<String, String> entry : config.getConfigurations().entrySet()) {
                    var key = entry.getKey();
                    var value = entry.getValue();
                    // Quotes in the value are doubled so it stays a single string literal
                    statement.execute("SET " + key + "='" + String.valueOf(value).replace("'", "''") + "'");
                }
            }
        }
        return connection;
    }

    /**
     * The getConfig function returns the configuration object that was passed to the DBScanner constructor.
     *
     * @return The configuration object.
     */
    protected static DBCheckConfig getConfig() {
        return config;
    }

    /**
     * Helper function to scan data with a Scanner object and configure the metric accordingly.
     *
     * @param object  The data item to be scanned.
     * @param scanner The Scanner object used to perform the scan.
     * @return An Optional holding the Metric with information about the scan including the before and after counts.
     */
    private Optional<Metric> scanData(Object object, Scanner<?> scanner) {
        // In transactional mode the scan, handler and rescan of one object share one transaction,
        // committed only if all succeed.
        boolean transactional = config.isTransactional();
        try (Connection connection = _getConnection()) {
                if (transactional) {
                    connection.setAutoCommit(false);
                    // For example, version 16 or -1 selects statement_timeout and version 17
                    // selects transaction_timeout.
                    String timeoutParam = pgMajorVersion >= TRANSACTION_TIMEOUT_MIN_VERSION ? "transaction_timeout" : "statement_timeout";
                    try (Statement timeoutStmt = connection.createStatement()) {
                        // SET LOCAL lasts only until the transaction ends, which is why autocommit
                        // is turned off first; the timeout is in seconds, e.g. 30 becomes '30s'.
                        timeoutStmt.execute("SET LOCAL " + timeoutParam + " = '" + config.getTransactionTimeOut() + "s'");
                    }
                }
                try {
                    Metric result = _scanData(object, scanner, connection);
                    if (transactional) {
                        connection.commit();
                    }
                    // _scanData always returns a Metric, so this Optional is never empty.
                    return Optional.ofNullable(result);
                } catch (Exception e) {
                    if (transactional) {
                        try {
                            connection.rollback();
                        } catch (SQLException rollbackEx) {
                            // A rollback failure is attached as suppressed so the original cause
                            // stays primary.
                            e.addSuppressed(rollbackEx);
                        }
                    }
                    throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
                } finally {
                    if (transactional) {
                        try {
                            // Autocommit is restored before the connection closes; a failure here
                            // is only logged so it cannot mask the result.
                            connection.setAutoCommit(true);
                        } catch (SQLException ignored) {
                            LOGGER.log(Level.FINE, "Failed to reset autoCommit", ignored);
                        }
                    }
                }
            }
        catch (SQLException e) {
            // Converted to an unchecked exception so it can leave the scan loops, and it
            // propagates out of scan and scanNonTableObjects.
            throw new UncheckedSQLException(e);
        }
    }

    /**
     * The isApplicable function checks if a given scanner is applicable for a given object.
     *
     * @param object The object to check applicability for.
     * @param scanner The scanner instance to check with.
     * @return True if the scanner can be applied on the object.
     */
    private boolean isApplicable(Object object, Scanner scanner) {
        return scanner.isApplicable(object);
    }

    /**
     * The shouldAddMetric function determines whether a metric should be added to the list of metrics.
     * If onlyInconsistencies is true, then this function returns true if and only if before or after is not equal to zero.
     * Otherwise, it always returns true.
     *
     * @param metric The metric to be checked.
     * @return A boolean value indicating whether or not the given metric should be added.
     */
    private boolean shouldAddMetric(Metric metric) {
        if (config.onlyInconsistencies()) {
            // For example, a metric with before 0 and after 0 means nothing was found and is
            // dropped.
            return metric.before != 0 || metric.after != 0;
        }
        return true;
    }
}
