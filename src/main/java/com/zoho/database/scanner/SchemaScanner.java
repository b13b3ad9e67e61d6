/*
 * Scans a database schema into model objects: tables, plus functions, views, materialized views,
 * partition functions, partition schemes and file groups. Table scanning lists the table names on
 * one read-only connection, makes one Table.Builder per name and runs one ScannerCrew per builder
 * on a fixed thread pool. It then links partition builders to their parent tables and returns only
 * top-level tables that scanned without error. The other scan methods hand straight off to the
 * configured DBHandler. scanPartitionSchemes also stores its result on the instance, so it must
 * run before scanTables for tables to see partition schemes.
 */
package com.zoho.database.scanner;

import com.google.auto.value.AutoValue;
import com.zoho.database.model.DBType;
import com.zoho.database.model.FileGroup;
import com.zoho.database.model.Function;
import com.zoho.database.model.Partition;
import com.zoho.database.model.PartitionFunction;
import com.zoho.database.model.PartitionScheme;
import com.zoho.database.model.Table;
import com.zoho.database.model.View;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.sql.DataSource;

@AutoValue
public abstract class SchemaScanner {
	
	private static final Logger LOGGER = Logger.getLogger(SchemaScanner.class.getName());
	
	/**
	 * Mutable state outside the AutoValue properties, so it is not part of equals or hashCode; it
	 * stays null until scanPartitionSchemes assigns it, and scanTables passes whatever it holds at
	 * that moment to every crew.
	 */
	private Map<String, PartitionScheme> partitionSchemeMap;
    /**
     * Gets the name of the catalog to be scanned
     */
    public abstract String catalog();

    /**
     * Alternative to "catalog", another way of segregating objects
     */
    public abstract @Nullable String schema();

    /**
     * Gets the {@link DBType} of this scanner's db
     */
    public abstract DBType dbType();

    /**
     * Gets the {@link DBHandler} to handle db specific requirements
     */
    public abstract DBHandler dbHandler();

    /**
     * Gets the identifierQuoteString for db flavors where object names must be quoted
     */
    public abstract String identifierQuoteString();

    /**
     * Gets the tableNames for which scanning data has to be fetched. If null or empty, all tables are scanned
     */
    public abstract @Nullable List<String> tableNames();

    /**
     * Gets the workerPoolSize at which scanning data has to be fetched
     */
    public abstract int workerPoolSize();

    /**
     * Gets if "TABLE" scanning is enabled or not
     */
    public abstract boolean isTablesEnabled();

    /**
     * Gets if "Cardinality" is enabled for fetching stats for table's columns or not
     */
    public abstract boolean isCardinalityEnabled();

    /**
     * Gets if "check_constraints" are enabled to fetch check constraints of columns
     */
    public abstract boolean isCheckConstraintsEnabled();

    /**
     * Gets if Functions scanning is enabled or not
     */
    public abstract boolean isFunctionsEnabled();

    /**
     * Gets if Views scanning is enabled or not
     */
    public abstract boolean isViewsEnabled();

    /**
     * Gets if Materialized views scanning is enabled or not
     */
    public abstract boolean isMaterializedViewsEnabled();
    
    /**
     * Start here; every property except schema and tableNames must be set before build().
     */
    public static Builder builder() {
        return new AutoValue_SchemaScanner.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract SchemaScanner build();

        public abstract Builder catalog(String catalog);

        public abstract Builder schema(String schema);

        public abstract Builder dbType(DBType dbType);

        public abstract Builder identifierQuoteString(String identifierQuoteString);

        public abstract Builder tableNames(List<String> tableNames);

        public abstract Builder workerPoolSize(int workerPoolSize);

        public abstract Builder isTablesEnabled(boolean isTablesEnabled);

        public abstract Builder isCardinalityEnabled(boolean isCardinalityEnabled);

        public abstract Builder isCheckConstraintsEnabled(boolean isCheckConstraintsEnabled);

        public abstract Builder isFunctionsEnabled(boolean isFunctionsEnabled);

        public abstract Builder isViewsEnabled(boolean isViewsEnabled);

        public abstract Builder isMaterializedViewsEnabled(boolean isMaterializedViewsEnabled);
        
        public abstract Builder dbHandler(DBHandler dbHandler);
    }

    /**
     * Scans the tables, columns, constraints, indexes in the given db catalog
     *
     * @param dataSource {@link DataSource} of the requested db Catalog
     *
     * @return List of {@link Table}
     *
     * @throws SQLException if a database access error occurs
     */
    public List<Table> scanTables(DataSource dataSource) throws SQLException {
        final String catalog = catalog();
        final String schema = schema();
        List<String> tableNames = tableNames();
        List<String> mainTables = new ArrayList<>();
        List<String> allTableNames = new ArrayList<>();
        DBHandler dbHandler = dbHandler();
        // The connection is only used to list names; each crew gets the DataSource and not this
        // connection, and the try-with-resources closes it before the parallel scan starts.
        try (Connection connection = dataSource.getConnection()) {
        	// Read-only is switched on only when it was off, and the finally block switches it
        	// back only in that case, so a caller's already read-only connection is left as it
        	// was.
        	boolean isReadOnly = setReadOnly(connection, dbHandler);
        	try {
        		// With no filter, allTableNames gets every table including partitions, while
        		// mainTables gets only the non-partition tables. The nested getAllTableNames call
        		// finds the connection already read-only, so it does not revert it.
        		if(tableNames == null || tableNames.isEmpty()) {
                    allTableNames = getAllTables(catalog, schema, connection);
                    mainTables.addAll(getAllTableNames(catalog, schema, connection));
                } else {
                    // With a filter, only requested names that exist match, compared without
                    // regard to case and kept in the database's spelling; the concrete partitions
                    // of those tables are then added so they are scanned too.
                    Set<String> tablesPresentInDB = getTablesPresentInDB(connection, schema, tableNames);
                    allTableNames.addAll(tablesPresentInDB);
                    mainTables.addAll(tablesPresentInDB);
                    allTableNames.addAll(dbHandler.getConcreteTablePartitions(connection, schema, tablesPresentInDB));
                }
        	} finally {
        		if(isReadOnly) {
        			dbHandler.setReadOnly(connection, false);
        		}
        	}
        }

        LOGGER.info("No of tables in database " + catalog + " :: " + mainTables.size());

        // Collectors.toMap throws IllegalStateException on a duplicate name, so names must be
        // unique. A name is marked as a partition when it is not in mainTables; for example, if
        // allTableNames is [orders, orders_2023] and mainTables is [orders], only orders_2023 is a
        // partition.
        Map<String, Table.Builder> tableToScan = allTableNames.stream()
            .collect(Collectors.toMap(tableName -> tableName, tableName ->
                Table.builder().name(tableName)
                .isPartition(!mainTables.contains(tableName))
                ));

        // Any failure in the pool, including an interrupt or a crew's exception, is logged in full
        // and then turned into an SQLException that names the catalog.
        try {
            TableScannerProperties.Builder propertiesBuilder = TableScannerProperties.builder()
                    .catalog(catalog)
                    .schema(schema)
                    .identifierQuoteString(identifierQuoteString())
                    .isCardinalityEnabled(isCardinalityEnabled())
                    .isCheckConstraintsEnabled(isCheckConstraintsEnabled())
                    .dbHandler(dbHandler())
                    .dataSource(dataSource)
                    .partitionSchemeMap(partitionSchemeMap);
            submitTaskForCrew(tableToScan.values(), workerPoolSize(), propertiesBuilder);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new SQLException("Scanning database schema failed for "+catalog+".");
        }

        // The counts differ only when partitions were found, so linking is skipped for schemas
        // without partitions.
        if(mainTables.size()!=allTableNames.size()) {
            processPartitionsForTables(tableToScan);
        }

        // Partition builders are dropped here; they stay reachable only through their parent
        // table, and any table flagged with a processing error is left out completely.
        return tableToScan.values().stream()
                .filter(table -> !table.hasProcessingError())
                .filter(table -> !table.isPartition())
                .map(Table.Builder::build)
                .collect(Collectors.toList());
    }

    /**
     * For each partitioned table, every partition entry is joined to the scanned builder whose
     * name equals the entry's key; a key with no scanned table gets null from the map lookup.
     */
    private void processPartitionsForTables(Map<String, Table.Builder> tablesMap) {
        for(Table.Builder table : tablesMap.values()){
            if(table.isPartitioned()) {
                for (Map.Entry<String, Partition.Builder> partition : table.partitionsBuilderMap().entrySet()) {
                    partition.getValue().tableBUilder(tablesMap.get(partition.getKey()));
                }
            }
        }
    }

    /**
     * Submits task to thread pool
     *
     * @param tablesToScan                  collection of tables to fetch database information
     * @param workerPoolSize                size of the worker thread pool
     * @param tableScannerPropertiesBuilder utility to fetch information
     *
     * @throws InterruptedException if the current thread was interrupted while waiting
     * @throws ExecutionException   if the computation threw an exception
     */
    private static void submitTaskForCrew(Collection<Table.Builder> tablesToScan, int workerPoolSize,
                                  TableScannerProperties.Builder tableScannerPropertiesBuilder)
            throws InterruptedException, ExecutionException {
        // A new pool is created for each scan and placed in the properties, so each crew receives
        // the same pool through scannerProperties.
        ExecutorService executorService = Executors.newFixedThreadPool(workerPoolSize);
        tableScannerPropertiesBuilder.executorService(executorService);
        TableScannerProperties scannerProperties = tableScannerPropertiesBuilder.build();
        List<Callable<Boolean>> taskCollection = new ArrayList<>();
        try {
            for(Table.Builder table : tablesToScan) {
                Callable<Boolean> crew = new ScannerCrew(table, scannerProperties);
                taskCollection.add(crew);
            }
            // invokeAll blocks until every crew has finished; calling get on each future then
            // rethrows the first failure as an ExecutionException.
            List<Future<Boolean>> resultFuture = executorService.invokeAll(taskCollection);
            for (Future<Boolean> result : resultFuture) {
                result.get();
            }
        } finally {
            // The pool is shut down even when a crew fails, so its threads do not outlive the
            // scan.
            if (!executorService.isShutdown()) {
                executorService.shutdown();
            }
        }
    }

    public List<Function> scanFunctions(@Nonnull Connection connection, String schema) throws SQLException {
       return dbHandler().prepareFunctions(connection, schema);
    }

    public List<View> scanViews(@Nonnull Connection connection, String schema) throws SQLException {
       return dbHandler().prepareViews(connection, schema);
    }

    public List<View> scanMaterializedViews(@Nonnull Connection connection, String schema) throws SQLException {
        return dbHandler().prepareMaterializedViews(connection, schema);
    }

    /**
     * Depends on maps from scanPartitionFunctions and scanFileGroups, so those run first. The
     * returned map is also kept for later scanTables calls.
     */
    public Map<String, PartitionScheme> scanPartitionSchemes(@Nonnull Connection connection, String schema,
            Map<String, PartitionFunction> partitionFunctionMap, Map<String, FileGroup> fileGroupMap) throws SQLException {
        partitionSchemeMap(dbHandler().preparePartitionSchemes(connection, schema, partitionFunctionMap, fileGroupMap));
        return partitionSchemeMap;
    }

    public Map<String, PartitionFunction> scanPartitionFunctions(@Nonnull Connection connection, String schema) throws SQLException {
       return dbHandler().preparePartitionFunctions(connection, schema);
    }

    public Map<String, FileGroup> scanFileGroups(@Nonnull Connection connection, String schema) throws SQLException {
       return dbHandler().prepareFileGroups(connection, schema);
    }

    /**
     * Picks the handler from the connection's product name and not from the configured dbHandler,
     * so the static helpers work without a scanner instance.
     */
    private static DBHandler dbHandler(Connection connection) throws SQLException {
    	return dbHandler(DBType.getDBType(connection.getMetaData().getDatabaseProductName()));
    }
    
    private static DBHandler dbHandler(DBType dbType) {
        switch(dbType) {
            case POSTGRES: return new PostgresqlHandler();
            case MYSQL: return new MysqlHandler();
			case MSSQL:  return new MssqlHandler();
            case KINGBASE: return new KingbaseHandler();
			// Any DBType without its own case, whatever getDBType returned, ends here.
			default: throw new UnsupportedOperationException("Unsupported database type");
        }
    }
    
    /**
     * Static and self-contained: the handler comes from the connection metadata, and read-only
     * mode is switched on and then restored just as in scanTables.
     */
    public static List<String> getAllTableNames(String db, String schema, Connection connection) throws SQLException {
    	DBHandler dbHandler = dbHandler(connection);
    	boolean isReadOnly = false;
    	try {
    		isReadOnly = setReadOnly(connection, dbHandler);
    		return dbHandler.getAllTablesWithoutPartitions(db, schema, connection);
    	} finally {
    		if(isReadOnly) {
    			dbHandler.setReadOnly(connection, false);
    		}
    	}
    }
    
    private List<String> getAllTables(String db, String schema, Connection connection) throws SQLException {
    	DBHandler dbHandler = dbHandler();
		return dbHandler.getAllTables(db, schema, connection);
    }
    
    public static boolean isTablePresentInDB(Connection connection, String schemaName, String tblName) throws SQLException {
    	DBHandler dbHandler = dbHandler(connection);
    	boolean isReadOnly = false;
    	try {
    		isReadOnly = setReadOnly(connection, dbHandler);
    		// Tries the name as given and then its lowercase form; for example, "Orders" first
    		// checks "Orders" and then "orders".
    		return (dbHandler.isTableExists(connection, schemaName, tblName) || 
    				dbHandler.isTableExists(connection, schemaName, tblName.toLowerCase(Locale.ENGLISH)));
    	} finally {
    		if(isReadOnly) {
    			dbHandler.setReadOnly(connection, false);
    		}
    	}
    }
    
    public static Set<String> getTablesPresentInDB(Connection connection, String schemaName, List<String> tableNames) throws SQLException {
    	if (tableNames != null && !tableNames.isEmpty()) {
			// Uses the connection's own catalog and not catalog(). Example: requested [Orders,
			// null] and database [orders, items] gives {orders}; null entries are skipped.
			List<String> tablesInDB = getAllTableNames(connection.getCatalog(), schemaName, connection);
			List<String> lowerCaseNames = tableNames.stream()
					.filter(Objects::nonNull)
					.map(String::toLowerCase).collect(Collectors.toList());
			return tablesInDB.parallelStream().filter(tblName -> lowerCaseNames.contains(tblName.toLowerCase())).collect(Collectors.toSet());
		}
		// A null or empty filter gives an empty set and no database call.
		return Collections.emptySet();
	}
    
    /**
     * Switches the connection to read-only if it is not already.
     *
     * @return true if the read-only state was changed and must be reverted by the caller
     */
    private static boolean setReadOnly(@Nonnull Connection connection, @Nonnull DBHandler dbHandler) throws SQLException {
    	if(!dbHandler.isReadOnly(connection)) {
			dbHandler.setReadOnly(connection, true);
			return true;
		}
    	return false;
    }

	/**
	 * Sole writer of partitionSchemeMap; it replaces the previous map and does not merge with it.
	 */
	private void partitionSchemeMap(Map<String, PartitionScheme> partitionSchemeMap) {
		this.partitionSchemeMap = partitionSchemeMap;
	}
}
