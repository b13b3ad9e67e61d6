/*
 * Builds and holds a read-only snapshot of one database schema's metadata, read through a
 * DataSource. The nested builder opens one connection and reads the product name, which selects a
 * DBType and a matching handler. It makes the connection read-only if it is not already, then
 * resolves or checks the schema. It scans file groups, partition functions and partition schemes,
 * and optionally functions, views and materialized views, then restores the connection's read-only
 * state. Tables are scanned afterwards from the DataSource itself, and the finished value exposes
 * unmodifiable views over its name-keyed maps and function list.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;
import com.zoho.database.scanner.DBHandler;
import com.zoho.database.scanner.KingbaseHandler;
import com.zoho.database.scanner.MssqlHandler;
import com.zoho.database.scanner.MysqlHandler;
import com.zoho.database.scanner.PostgresqlHandler;
import com.zoho.database.scanner.SchemaScanner;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.sql.DataSource;

/**
 * AutoValue generates the concrete subclass, so every abstract no-argument accessor below is a
 * stored property that must be set before autoBuild, and equals and hashCode are generated from
 * those properties.
 */
@AutoValue
public abstract class DataBase {

    /**
     * Seeds the table, file group, partition function and partition scheme maps as TreeMaps with
     * CASE_INSENSITIVE_ORDER, so keys stay sorted and names such as "ORDERS" and "orders" land on
     * one entry. The function list starts as a mutable ArrayList so function() can append to it.
     * The two view maps are not seeded here; enableViews, disableViews or build installs them.
     */
    public static Builder builder() {
        return new AutoValue_DataBase.Builder()
                .tableMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))//To maintain order and case insensitive
                .functionList(new ArrayList<>())
                .fileGroupsMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
                .partitionFunctionsMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
                .partitionSchemesMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * The database name is the catalog reported by the connection, so it can be null when the
     * driver reports none.
     */
    @Nullable
    public String dbName() {
        return catalog();
    }
    /**
     * Returns the database product name
     *
     * @return database product name as {@link String}
     */
    public abstract String dbProductName();

    /**
     * Returns the database type
     *
     * @return database type as {@link DBType}
     */
    public abstract DBType dbType();

    /**
     * Returns the tables by name
     *
     * @return Map of table name and {@link Table}.
     */
    abstract Map<String, Table> tableMap();

    /**
     * Replaced wholesale in build by the scanner's result, so its ordering and case handling come
     * from the scanner rather than from the map seeded in builder().
     */
    abstract Map<String, PartitionScheme> partitionSchemesMap();

    abstract Map<String, PartitionFunction> partitionFunctionsMap();

    abstract Map<String, FileGroup> fileGroupsMap();

    /**
     * Returns the list of functions
     *
     * @return List of {@link Function}.
     */
    abstract List<Function> functionList();

    /**
     * Its comparator is chosen by enableViews (case-sensitive or not); when views are disabled it
     * is an empty immutable map.
     */
    abstract Map<String, View> viewsMap();

    /**
     * Set up the same way as viewsMap, through enableMaterializedViews, disableMaterializedViews
     * or build.
     */
    abstract Map<String, View> materializedViewsMap();

    /**
     * Returns collection of tables.
     *
     * @return tables as {@link Collection}
     */
    public Collection<Table> tables() {
        // Iteration follows tableMap order, which with the default map is alphabetical ignoring
        // case.
        return Collections.unmodifiableCollection(tableMap().values());
    }

    /**
     * @return an unmodifiable view of the table names
     */
    public Set<String> tableNames() {
        return Collections.unmodifiableSet(tableMap().keySet());
    }

    /**
     * @return an unmodifiable view of the functions
     */
    public Collection<Function> functions() {
        return Collections.unmodifiableCollection(functionList());
    }

    /**
     * @return a set of function names
     */
    public Set<String> functionsNames() {
        // Builds a new set on each call, so overloads sharing a name appear once; names are
        // compared exactly here, so "Calc" and "calc" stay distinct, unlike in containsFunction.
        return functionList().stream().map(Function::name).collect(Collectors.toSet());
    }

    /**
     * Returns collection of views.
     *
     * @return views as {@link Collection}
     */    public Collection<View> views() {
        return Collections.unmodifiableCollection(viewsMap().values());
    }

    /**
     * @return an unmodifiable view of the view names
     */    public Set<String> viewNames() {
        return Collections.unmodifiableSet(viewsMap().keySet());
    }

    /**
     * Returns collection of materialized views.
     *
     * @return materialized views as {@link Collection}
     */    public Collection<View> materializedViews() {
        return Collections.unmodifiableCollection(materializedViewsMap().values());
    }

    /**
     * @return an unmodifiable view of the materialized views names
     */    public Set<String> materializedViewNames() {
        return Collections.unmodifiableSet(materializedViewsMap().keySet());
    }

    public Collection<PartitionFunction> partitionFunctions() {
        return Collections.unmodifiableCollection(partitionFunctionsMap().values());
    }
    public Collection<PartitionScheme> partitionSchemes() {
        return Collections.unmodifiableCollection(partitionSchemesMap().values());
    }

    public Collection<FileGroup> fileGroups() {
        return Collections.unmodifiableCollection(fileGroupsMap().values());
    }

    public Set<String> partitionFunctionNames() {
        return Collections.unmodifiableSet(partitionFunctionsMap().keySet());
    }

    public Set<String> partitionSchemeNames() {
        return Collections.unmodifiableSet(partitionSchemesMap().keySet());
    }

    public Set<String> fileGroupNames() {
        return Collections.unmodifiableSet(fileGroupsMap().keySet());
    }
    /**
     * Returns the identifier quote string of the database
     *
     * @return identifier quote string as {@link String}
     */
    @Nullable
    public abstract String identifierQuoteString();

    /**
     * Returns the catalog of the database
     *
     * @return catalog as {@link String}
     */
    @Nullable
    public abstract String catalog();

    /**
     * Returns the schema of the database
     *
     * @return schema as {@link String}
     */
    @Nullable
    public abstract String schema();

    /**
     * Returns {@link Optional} table object for the given table name
     *
     * @param tableName name of the table
     * @return {@link Table} as {@link Optional} for the given table name
     */
    public Optional<Table> table(String tableName) {
        // The null check is needed because a TreeMap with CASE_INSENSITIVE_ORDER passes the key to
        // the comparator, which throws NullPointerException on null. Example: with the default
        // map, table("orders") finds a table stored as "ORDERS".
        return (tableName != null) ? Optional.ofNullable(tableMap().get(tableName)) : Optional.empty();
    }

    /**
     * Returns true if the table exists in the database, else false.
     * @param tableName name of the table
     * @return true if the table exists in the database, else false
     */
    public boolean containsTable(String tableName) {
        return (tableName != null) && (tableMap().containsKey(tableName));
    }

    public boolean containsFunction(String functionName) {
        // Linear scan over the list, matching names ignoring case.
        return (functionName != null) && (functionList().stream().anyMatch(function -> function.name().equalsIgnoreCase(functionName)));
    }

    public List<Function> function(String functionName) {
        // Returns every overload with a matching name, ignoring case, in list order; null or no
        // match gives an empty list.
        return (functionName != null) ? functionList().stream().filter(function -> function.name().equalsIgnoreCase(functionName)).collect(Collectors.toList()) : Collections.emptyList();
    }

    /**
     * Returns true if the view exists in the database, else false.
     * @param viewName name of the view
     * @return true if the view exists in the database, else false
     */
    public boolean containsView(String viewName) {
        // Whether case matters depends on the map installed by enableViews; with views disabled
        // the map is empty and this is always false.
        return (viewName != null) && (viewsMap().containsKey(viewName));
    }
    /**
     * Returns {@link Optional} view object for the given view name
     *
     * @param viewName name of the view
     * @return {@link View} as {@link Optional} for the given view name
     */
    public Optional<View> view(String viewName) {
        return (viewName != null) ? Optional.ofNullable(viewsMap().get(viewName)) : Optional.empty();
    }

    public boolean containsMaterializedView(String materializedViewName) {
        return (materializedViewName != null) && materializedViewsMap().containsKey(materializedViewName);
    }

    public Optional<View> materializedView(String materializedViewName) {
        return (materializedViewName != null) ? Optional.ofNullable(materializedViewsMap().get(materializedViewName)) : Optional.empty();
    }
    /**
     * This lookup and the partition scheme and file group lookups below guard against null, then
     * defer to whatever map the scanner returned, so case handling is the scanner's.
     */
    public boolean containsPartitionFunction(String partitionFunctionName) {
        return partitionFunctionName != null && partitionFunctionsMap().containsKey(partitionFunctionName);
    }

    public Optional<PartitionFunction> partitionFunction(String partitionFunctionName) {
        return partitionFunctionName != null ? Optional.ofNullable(partitionFunctionsMap().get(partitionFunctionName)) : Optional.empty();
    }

    public boolean containsPartitionScheme(String partitionSchemeName) {
        return partitionSchemeName != null && partitionSchemesMap().containsKey(partitionSchemeName);
    }

    public Optional<PartitionScheme> partitionScheme(String partitionSchemeName) {
        return partitionSchemeName != null ? Optional.ofNullable(partitionSchemesMap().get(partitionSchemeName)) : Optional.empty();
    }

    public boolean containsFileGroup(String fileGroupName) {
        return fileGroupName != null && fileGroupsMap().containsKey(fileGroupName);
    }

    public Optional<FileGroup> fileGroup(String fileGroupName) {
        return fileGroupName != null ? Optional.ofNullable(fileGroupsMap().get(fileGroupName)) : Optional.empty();
    }

    /**
     * Builder class for {@code DataBase}
     */
    @AutoValue.Builder
    public static abstract class Builder {

        /**
         * Logs progress and object counts during build.
         */
        private final static Logger LOGGER = Logger.getLogger(Builder.class.getName());

        /**
         * Required; build throws IllegalArgumentException when it is unset.
         */
        private DataSource dataSource;

        /**
         * Passed unchanged to the schema scanner; this builder does no range check.
         */
        private int workerPoolSize = 10;

        /**
         * Passed unchanged to the scanner, null included.
         */
        private List<String> tableNames;

        /**
         * Table scanning is on by default, while cardinality, check constraints, functions, views
         * and materialized views are off until enabled.
         */
        private boolean isTablesEnabled = true;

        private boolean isCardinalityEnabled = false;

        private boolean isCheckConstraintsEnabled = false;

        private boolean isFunctionsEnabled = false;

        private boolean isViewsEnabled = false;

        private boolean isMaterializedViewsEnabled = false;

        /**
         * Generated by AutoValue; build() is the public entry, and it fills the scanned properties
         * before calling this.
         */
        abstract DataBase autoBuild();

        abstract Builder dbProductName(String dbProductName);

        /**
         * Read back inside build right after it is set, to derive the DBType.
         */
        abstract String dbProductName();

        abstract Builder dbType(DBType dbType);

        abstract DBType dbType();

        abstract Builder identifierQuoteString(String identifierQuoteString);

        abstract Builder catalog(String catalog);

        /**
         * These getters read the scanned maps back so build can log their sizes and pass functions
         * and file groups into partition scheme scanning.
         */
        abstract Map<String, PartitionScheme> partitionSchemesMap();
        abstract Map<String, PartitionFunction> partitionFunctionsMap();
        abstract Map<String, FileGroup> fileGroupsMap();
        abstract Builder partitionSchemesMap(@Nonnull Map<String, PartitionScheme> partitionSchemesMap);
        abstract Builder partitionFunctionsMap(@Nonnull Map<String, PartitionFunction> partitionFunctionsMap);
        abstract Builder fileGroupsMap(@Nonnull Map<String, FileGroup> fileGroupsMap);

        public abstract  Builder schema(String schema);

        abstract String catalog();

        abstract String schema();

        abstract String identifierQuoteString();

        public Builder dataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        DataSource dataSource() {
            return this.dataSource;
        }

        int workerPoolSize() {
            return this.workerPoolSize;
        }

        /**
         * Takes any int; no bounds are checked here.
         */
        public Builder workerPoolSize(int workerPoolSize) {
            this.workerPoolSize = workerPoolSize;
            return this;
        }

        public Builder tableNames(List<String> tableNames) {
            this.tableNames = tableNames;
            return this;
        }

        public Builder enableCardinality() {
            this.isCardinalityEnabled = true;
            return this;
        }

        /**
         * Tables are already on by default, so this only matters after disableTables.
         */
        public Builder enableTables() {
            this.isTablesEnabled = true;
            return this;
        }

        public Builder enableCheckConstraints() {
            this.isCheckConstraintsEnabled = true;
            return this;
        }
        public Builder enableFunctions() {
            this.isFunctionsEnabled = true;
            return this;
        }

        /**
         * Enables retrieval of view definitions
         * @param caseSensitive true for case-sensitive views, else false
         */
        public Builder enableViews(boolean caseSensitive) {
            // A null comparator gives natural String order, which is case-sensitive. Example: with
            // true, "Sales" and "sales" are two views; with false they share one key. Each call
            // installs a new empty map, dropping views added before.
            this.isViewsEnabled = true;
            viewsMap(new TreeMap<>(caseSensitive ? null : String.CASE_INSENSITIVE_ORDER));
            return this;
        }

        /**
         * Same comparator choice as enableViews, applied to the materialized view map.
         */
        public Builder enableMaterializedViews(boolean caseSensitive) {
            this.isMaterializedViewsEnabled = true;
            materializedViewsMap(new TreeMap<>(caseSensitive ? null : String.CASE_INSENSITIVE_ORDER));
            return this;
        }

        public Builder disableCardinality() {
            this.isCardinalityEnabled = false;
            return this;
        }

        public Builder disableTables() {
            this.isTablesEnabled = false;
            return this;
        }

        public Builder disableCheckConstraints() {
            this.isCheckConstraintsEnabled = false;
            return this;
        }
        public Builder disableFunctions() {
            this.isFunctionsEnabled = false;
            return this;
        }
        public Builder disableViews() {
            this.isViewsEnabled = false;
            // Collections.emptyMap is immutable, so adding a view through view() after this would
            // throw UnsupportedOperationException.
            viewsMap(Collections.emptyMap());
            return this;
        }

        public Builder disableMaterializedViews() {
            this.isMaterializedViewsEnabled = false;
            materializedViewsMap(Collections.emptyMap());
            return this;
        }

        abstract Builder tableMap(Map<String, Table> tableMap);

        abstract Map<String, Table> tableMap();

        /**
         * put replaces an existing entry with the same name (case-insensitively with the default
         * map), so the last table added wins.
         */
        Builder table(Table table) {
            tableMap().put(table.name(), table);
            return this;
        }

        Builder tables(List<Table> tables) {
            if (tables != null) {
                // Collectors.toMap with this::tableMap as the map factory adds into the builder's
                // current map, keeping its case-insensitive comparator, rather than creating a new
                // map. The merge function keeps the existing value, so for a list [ORDERS, orders]
                // only ORDERS is kept, and a name already in the map is not overwritten. A null
                // list leaves the map unchanged.
                return tableMap(tables.stream().collect(Collectors.toMap(Table::name, s -> s, (existingValue, newValue) -> existingValue, this::tableMap)));
            }
            return this;
        }

        abstract Builder functionList(List<Function> functionList);

        abstract List<Function> functionList();

        /**
         * Appends without checking names, so overloads with the same name all stay in the list.
         */
        Builder function(Function function) {
            functionList().add(function);
            return this;
        }

        abstract Map<String, View> viewsMap();

        abstract Builder viewsMap(Map<String, View> viewsMap);
        Builder view(View view) {
            // Writes into whatever map enableViews installed, so its comparator decides whether
            // names of different case collide.
            viewsMap().put(view.name(), view);
            return this;
        }

        Builder views(List<View> views) {
            if (views != null) {
                // Same merge-into-current-map pattern as tables: the first view for a name is
                // kept, and the comparator from enableViews is preserved.
                return viewsMap(views.stream().collect(Collectors.toMap(View::name, s -> s, (existingValue, newValue) -> existingValue, this::viewsMap)));
            }
            return this;
        }
        abstract Map<String, View> materializedViewsMap();

        abstract Builder materializedViewsMap(Map<String, View> materializedViewsMap);

        Builder materializedViews(List<View> materializedViews) {
            if (materializedViews != null) {
                // Same pattern as views, using the map from enableMaterializedViews.
                return materializedViewsMap(materializedViews.stream().collect(Collectors.toMap(View::name, s -> s, (existingValue, newValue) -> existingValue, this::materializedViewsMap)));
            }
            return this;
        }

        /**
         * Runs the whole scan and returns the built value. Connection-level metadata is read
         * inside the try block, and tables are scanned only after the connection is closed. It
         * throws IllegalArgumentException for a missing DataSource or an unknown schema, and
         * UnsupportedOperationException for an unsupported database type.
         */
        public DataBase build() throws SQLException {
            if (dataSource == null) {
                throw new IllegalArgumentException("Datasource must be set to fetch database metadata.");
            } else {
                SchemaScanner scanner;
                DBHandler dbHandler;
                // try-with-resources closes the connection even if scanning throws.
                try  (Connection connection = dataSource.getConnection()) {
                    DatabaseMetaData metaData = connection.getMetaData();

                    dbProductName(metaData.getDatabaseProductName());
                    // The product name string decides the DBType, which in turn picks the handler;
                    // the handler throws for types it does not handle, and the connection is still
                    // closed.
                    dbType(DBType.getDBType(dbProductName()));

                    // Handler to set appropriate scanning configuration.
                    dbHandler = dbHandler(dbType());

                    // Records whether this code switched the connection to read-only, so the
                    // finally block undoes only its own change and leaves an already read-only
                    // connection as it was.
                    boolean revertReadOnly = false;

                    if (!dbHandler.isReadOnly(connection)) {
                        dbHandler.setReadOnly(connection, true);
                        revertReadOnly = true;
                    }
                    try {
                        // For MySQL the connection's current schema is always used, replacing any
                        // schema the caller set; for other products a given schema is kept but
                        // must exist, and a null schema falls back to the connection's.
                        if (schema() == null || metaData.getDatabaseProductName().equals("MySQL")) {
                            schema(connection.getSchema());
                        } else if (!isSchemaExists(connection, schema())) {
                            LOGGER.log(Level.SEVERE, "Schema :: {0} does not exists", schema());
                            throw new IllegalArgumentException("Schema does not exists");
                        }

                        LOGGER.info("Database schema scanning started.");

                        identifierQuoteString(metaData.getIdentifierQuoteString());
                        // Building scanner from the builder.
                        catalog(connection.getCatalog());
                        // Must run after schema, catalog and quote string are resolved, because
                        // the scanner is given those values and every flag from this builder.
                        scanner = SchemaScanner.builder()
                                .catalog(catalog())
                                .schema(schema())
                                .dbType(dbType())
                                .dbHandler(dbHandler)
                                .identifierQuoteString(identifierQuoteString())
                                .tableNames(tableNames)
                                .workerPoolSize(workerPoolSize)
                                .isTablesEnabled(isTablesEnabled)
                                .isCardinalityEnabled(isCardinalityEnabled)
                                .isCheckConstraintsEnabled(isCheckConstraintsEnabled)
                                .isFunctionsEnabled(isFunctionsEnabled)
                                .isViewsEnabled(isViewsEnabled)
                                .isMaterializedViewsEnabled(isMaterializedViewsEnabled)
                                .build();

                        LOGGER.info("Scanning FileGroups and Files started.");

                        // File groups and partition functions are scanned first because partition
                        // scheme scanning takes both maps as input.
                        fileGroupsMap(scanner.scanFileGroups(connection, schema()));

                        LOGGER.log(Level.INFO, "Number of FileGroups present in database {0} after scanning: {1}",
                                new Object[]{catalog(), fileGroupsMap().size()});

                        LOGGER.info("Scanning Partition Functions started.");

                        partitionFunctionsMap(scanner.scanPartitionFunctions(connection, schema()));

                        LOGGER.log(Level.INFO, "Number of Partition Functions present in database {0} after scanning: {1}",
                                new Object[]{catalog(), partitionFunctionsMap().size()});

                        LOGGER.info("Scanning Partition Schemes started.");

                        partitionSchemesMap(scanner.scanPartitionSchemes(connection, schema(), partitionFunctionsMap(), fileGroupsMap()));

                        LOGGER.log(Level.INFO, "Number of Partition Schemes present in database {0} after scanning: {1}",
                                new Object[]{catalog(), partitionSchemesMap().size()});

                        // When functions are disabled, functionList keeps the empty list seeded by
                        // builder().
                        if (this.isFunctionsEnabled) {
                            LOGGER.info("Functions scanning started.");
                            List<Function> functions = scanner.scanFunctions(connection, schema());
                            functionList(functions);
                            LOGGER.log(Level.INFO, "No of functions :: {0}", functions.size());
                            LOGGER.info("Functions scanning completed.");
                        }

                        if (this.isViewsEnabled) {
                            LOGGER.info("Views scanning started.");
                            List<View> views = scanner.scanViews(connection, schema());
                            // Merges into the map installed by enableViews, so that call's case
                            // choice applies.
                            views(views);
                            LOGGER.log(Level.INFO, "No of views :: {0}", views.size());
                            LOGGER.info("Views scanning completed.");
                        } else {
                            // Installs an empty map so autoBuild has a value for this property
                            // even when neither enableViews nor disableViews was called.
                            viewsMap(Collections.emptyMap());
                        }

                        if (this.isMaterializedViewsEnabled) {
                            LOGGER.info("Materialized views scanning started.");
                            List<View> materializedViews = scanner.scanMaterializedViews(connection, schema());
                            materializedViews(materializedViews);
                            LOGGER.log(Level.INFO, "No of materialized views :: {0}", materializedViews.size());
                            LOGGER.info("Materialized views scanning completed.");
                        } else {
                            materializedViewsMap(Collections.emptyMap());
                        }
                    } finally {
                        // Runs whether scanning succeeded or threw, restoring the connection's
                        // writable state before it is closed.
                        if (revertReadOnly) {
                            dbHandler.setReadOnly(connection, false);
                        }
                    }
                }

                // Table scanning receives the DataSource itself, not the connection above, which
                // is already closed here.
                if (this.isTablesEnabled) {
                    LOGGER.info("Tables scanning started.");
                    List<Table> tables = scanner.scanTables(dataSource);

                    LOGGER.log(Level.INFO, "Number of tables present in database {0} after scanning: {1}",
                            new Object[]{catalog(), tables.size()});

                    LOGGER.info("Tables scanning completed.");
                    // Merged into the case-insensitive table map; a table whose name matches one
                    // already present keeps the existing entry.
                    tables(tables);
                }

                // Default value function supplied by the database handler.
                Column.defaultValueFunction(dbHandler.processDefaultValueFunction());
                LOGGER.info("Database schema scanning completed.");
                // Only reached after every property has a value; AutoValue's autoBuild throws
                // IllegalStateException if a required one is unset.
                return autoBuild();
            }
        }

        /**
         * Scans every schema the driver reports and compares its TABLE_SCHEM column to the given
         * name ignoring case; an empty result or no match gives false.
         */
        private boolean isSchemaExists(Connection connection, String schema) throws SQLException {

            DatabaseMetaData metadata = connection.getMetaData();
            try (ResultSet rs = metadata.getSchemas()) {
                while (rs.next()) {
                    if (schema.equalsIgnoreCase(rs.getString("TABLE_SCHEM"))) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Only POSTGRES, MYSQL, MSSQL and KINGBASE have handlers; each call creates a new handler,
         * and any other type throws UnsupportedOperationException.
         */
        private static DBHandler dbHandler(DBType dbType) {
            switch (dbType) {
                case POSTGRES: {
                    return new PostgresqlHandler();
                }
                case MYSQL: {
                    return new MysqlHandler();
                }
                case MSSQL: {
                    return new MssqlHandler();
                }
                case KINGBASE: {
                    return new KingbaseHandler();
                }
                default:
                    throw new UnsupportedOperationException("Unsupported database type");

            }
        }
    }

    /**
     * The database name and the catalog name lines print the same value, since dbName returns
     * catalog. Tables, functions, views and materialized views follow, and the view headings
     * appear only when that map is non-empty.
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("Database product name \t:: ").append(dbProductName()).append("\n");
        buff.append("Database name \t\t\t:: ").append(catalog()).append("\n");
        buff.append("Schema name \t\t\t:: ").append(schema()).append("\n");
        buff.append("catalog name \t\t\t:: ").append(catalog()).append("\n");

        for (Table table : tableMap().values()) {
            buff.append(table.toString());
        }

        for (Function function : functionList()) {
            buff.append(function.toString());
        }

        if(! viewsMap().isEmpty()) {
            buff.append("Views\t:").append("\n");
        }

        for (View view : viewsMap().values()) {
            buff.append(view.toString());
        }

        if(! materializedViewsMap().isEmpty()) {
            buff.append("Materialized views\t:").append("\n");
        }

        for (View materializedView : materializedViewsMap().values()) {
            buff.append(materializedView.toString());
        }

        return buff.toString();
    }
}
