/*
 * Holds the settings for a database scan: the data source, prioritised scanners, per-scanner data
 * handlers, configuration and option maps, table filters, transaction settings and name resolvers.
 * A Builder starts from the classpath resource default_scanner.conf and can layer custom files
 * over it. It reads scanner, handler and resolver class names from the section keyed by the
 * database type. registerDefaultScanners and then registerDefaultHandlers create those classes by
 * reflection, so they belong after any fromFile call that changes them. The built config keeps the
 * Builder itself rather than a copy, so later Builder calls still change what its getters return.
 */
package com.zoho.db.scanner;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.zoho.db.scanner.column.ColumnScanner;
import com.zoho.db.scanner.column.DBColumnNameResolver;
import com.zoho.db.scanner.foreignkey.ForeignKeyScanner;
import com.zoho.db.scanner.nontable.NonTableScanner;
import com.zoho.db.scanner.primarykey.PrimaryKeyScanner;
import com.zoho.db.scanner.table.DBTableNameResolver;
import com.zoho.db.scanner.table.TableScanner;
import com.zoho.db.scanner.uniquekey.UniqueKeyScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.sql.DataSource;

public class DBCheckConfig {

    private static final Logger LOGGER = Logger.getLogger(DBCheckConfig.class.getName());

    /**
     * The constant names are matched exactly by valueOf against the dbType setting and are also
     * used as the top-level section key in the config.
     */
    public enum DBType {
        postgres, mysql, mssql
    }

    /**
     * Every getter reads straight from this Builder, and nothing is copied when build is called.
     */
    private Builder builder;

    public DBCheckConfig(Builder builder) {
        this.builder = builder;
    }

    public DataSource getDataSource() {
        return builder.dataSource;
    }

    public int getScannersCount() {
        return builder.scanners.size();
    }

    /**
     * Filters the registered scanners by instance type into a new TreeSet ordered like the source
     * set. A scanner that implements several scanner types appears in each matching result.
     */
    private <T> Set<ScanRegister> getScanners(Class<T> clazz) {
        return builder.scanners.stream().filter(sr -> clazz.isInstance(sr.scanner))
                .collect(Collectors.toCollection(DBCheckConfig::scanRegisterCollection));
    }

    /**
     * Handlers are matched by class name, not by Class identity. The method returns null when no
     * handler matches and throws if two registered classes share the scanner's name.
     */
    public <T> DataHandler getHandler(Scanner<T> scanner) {
        return builder.handlers.entrySet().stream()
            .filter(k -> scanner.getClass().getName().equals(k.getKey().getName())).map(Map.Entry::getValue)
            .reduce((a, b) -> {
                throw new IllegalStateException("Multiple handlers: " + a + ", " + b);
            }).orElse(null);
    }

    /**
     * Null unless setConfigurations was called or the loaded config had a configurations section
     * for the database type.
     */
    public Map<String, String> getConfigurations() {
        return builder.configurations;
    }

    public Map<String, String> getOptions() {
        return builder.options;
    }

    public boolean isParallel() {
        return builder.parallel;
    }

    public boolean isTransactional() {
        return builder.transactional;
    }

    public int getTransactionTimeOut() {
        return builder.transactionTimeOut;
    }

    /**
     * Null unless a tableNames key was present or setTableNames was called.
     */
    public List<String> getTableNames() {
        return builder.tableNames;
    }

    /**
     * Null unless a skipTables key was present or skipTables was called.
     */
    public Set<String> getSkipTables() {
        return builder.skipTables;
    }

    public Set<ScanRegister> getTableScanners() {
        return getScanners(TableScanner.class);
    }

    public Set<ScanRegister> getColumnScanners() {
        return getScanners(ColumnScanner.class);
    }

    public Set<ScanRegister> getPrimaryKeyScanners() {
        return getScanners(PrimaryKeyScanner.class);
    }

    public Set<ScanRegister> getForeignKeyScanners() {
        return getScanners(ForeignKeyScanner.class);
    }

    public Set<ScanRegister> getUniqueKeyScanners() {
        return getScanners(UniqueKeyScanner.class);
    }

    /**
     * The returned set is a read-only view of the live set, so it reflects scanners registered
     * later.
     */
    public Set<ScanRegister> getAllScanners() {
        return Collections.unmodifiableSet(builder.scanners);
    }

    public Set<ScanRegister> getNonTableScanners() {
        return getScanners(NonTableScanner.class);
    }

    public boolean forceHandle() {
        return builder.forceHandle;
    }

    public boolean onlyInconsistencies() {
        return builder.onlyInconsistencies;
    }

    /**
     * The type passed to the Builder is overwritten during construction by the dbType value in
     * default_scanner.conf.
     */
    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource, DBType.postgres);
    }

    /**
     * The given type is replaced straight away, because the constructor runs loadConfigDetails,
     * which sets the type from the config's dbType key.
     */
    public static Builder builder(DataSource dataSource, DBCheckConfig.DBType type) {
        return new Builder(dataSource, type);
    }

    public DBColumnNameResolver getColumnNameResolver() {
        return builder.columnNameResolver;
    }

    public DBTableNameResolver getTableNameResolver() {
        return builder.tableNameResolver;
    }

    public static class Builder {

        private final DataSource dataSource;
        /**
         * A TreeSet, so ScanRegister ordering and equality come from its compareTo.
         */
        private Set<ScanRegister> scanners;
        private Map<Class<?>, DataHandler> handlers;
        private Map<String, String> configurations;
        private Map<String, String> options = new HashMap<>();
        private boolean parallel;
        private List<String> tableNames;
        private Set<String> skipTables;
        private boolean transactional;
        private int transactionTimeOut;
        private boolean onlyInconsistencies;
        private DBType dbType;
        private Config config;
        /**
         * Both resolvers default to identity functions that return the name unchanged.
         */
        private DBColumnNameResolver columnNameResolver = columnName -> columnName;
        private DBTableNameResolver tableNameResolver = tableName -> tableName;
        /**
         * Scanner class names read from the database type's scanners list, in config order.
         */
        private List<String> defaultScanners = new ArrayList<>();
        private Map<String, String> defaultScannersVsHandlers = new HashMap<>();
        private static final int DEFAULT_PRIORITY = 100;
        private boolean forceHandle = false;

        /**
         * A second handler for the same class replaces the first.
         */
        public <T> Builder registerHandler(Class<T> scanner,DataHandler handler) {
            this.handlers.put(scanner, handler);
            return this;
        }

        public <T> Builder registerScanner(Scanner<T> scanner) {
            return registerScanner(DEFAULT_PRIORITY, scanner);
        }

        /**
         * A scanner whose exact class is already registered is ignored, so the first registration
         * and its priority win, while a subclass counts as a new class.
         */
        public <T> Builder registerScanner(int priority, Scanner<T> scanner) {
            for (ScanRegister scanRegister : scanners) {
                Class<?> scannerClass = scanRegister.scanner.getClass();
                if (scannerClass.equals(scanner.getClass())) {
                    return this;
                }
            }
            scanners.add(new ScanRegister(priority, scanner));
            return this;
        }

        /**
         * The given map is cleared and refilled by a later loadConfigDetails run whenever a
         * configurations section exists.
         */
        public Builder setConfigurations(Map<String, String> configurations) {
            this.configurations = configurations;
            return this;
        }

        /**
         * Options added before fromFile are wiped if the loaded config has an options section,
         * because loadConfigToMap clears the map first.
         */
        public Builder addOption(String key, String value) {
            this.options.put(key, value);
            return this;
        }

        public Builder setColumnNameResolver(DBColumnNameResolver columnNameResolver) {
            this.columnNameResolver = columnNameResolver;
            return this;
        }

        public Builder setTableNameResolver(DBTableNameResolver tableNameResolver) {
            this.tableNameResolver = tableNameResolver;
            return this;
        }
        
        public Builder setParallel(boolean parallel) {
            this.parallel = parallel;
            return this;
        }
        
        public Builder setTableNames(List<String> tableNames) {
            this.tableNames = tableNames;
            return this;
        }

        public Builder setDBType(DBType dbType) {
            this.dbType = dbType;
            return this;
        }

        public Builder skipTables(Set<String> tableNames) {
            this.skipTables = tableNames;
            return this;
        }

        public Builder setTransactional(boolean transactional) {
            this.transactional = transactional;
            return this;
        }

        public Builder forceHandle(boolean forceHandle) {
            this.forceHandle = forceHandle;
            return this;
        }
        
        public Builder setTransactionTimeOut(int transactionTimeOut) {
            this.transactionTimeOut = transactionTimeOut;
            return this;
        }

        public Builder collectOnlyInconsistencies() {
            this.onlyInconsistencies = true;
            return this;
        }

        /**
         * Priorities count down from Integer.MAX_VALUE in list order: for scanners [A, B, C], A
         * gets MAX_VALUE, B gets MAX_VALUE-1 and C gets MAX_VALUE-2. Each class is instantiated
         * before the duplicate check, so a second call builds throwaway instances.
         */
        public Builder registerDefaultScanners() {
            int priority = Integer.MAX_VALUE;
            for (String scanner : defaultScanners) {
                registerScanner(priority--, getScanner(scanner));
            }
            return this;
        }

        /**
         * Only scanners that are already registered get a handler, so scanners must be registered
         * first. Each key in the handler map is compared with the registered scanner class names.
         */
        public Builder registerDefaultHandlers() {
            defaultScannersVsHandlers.forEach((scanner, handler) -> {
                Optional<ScanRegister> scanRegister = this.scanners.stream()
                    .filter(scanRegisterClass -> scanRegisterClass.scanner.getClass().getName().equals(scanner))
                    .findFirst();
                if (!scanRegister.isPresent()) {
                    return;
                }
                try {
                    // The handler class needs an accessible no-argument constructor and must
                    // implement DataHandler, otherwise the cast fails.
                    DataHandler dataHandler =  (DataHandler) Thread.currentThread()
                        .getContextClassLoader().loadClass(defaultScannersVsHandlers.get(scanner)).newInstance();
                    registerHandler(scanRegister.get().scanner.getClass(), dataHandler);
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    throw new RuntimeException("Exception occurred while initializing handler" , e);
                }
            });
            return this;
        }

        /**
         * A null file adds an empty overlay but still reloads all settings, while a non-null file
         * that does not exist throws FileNotFoundException.
         */
        public Builder fromFile(File configFileName) throws IOException {
            String customConfigFileContent = "";
            if (null != configFileName && !configFileName.exists()) {
                throw new FileNotFoundException("Provided configuration file not found: " + configFileName.getAbsolutePath());
            }
            if (null != configFileName && configFileName.exists()) {
                LOGGER.log(Level.INFO, "Going to load custom configurations from file {0}", configFileName.getName());
                // Decoded with the platform default charset.
                customConfigFileContent = new String(Files.readAllBytes(configFileName.toPath()));
            }
            // Keys in the file override the current ones and missing keys fall back to them, so
            // repeated calls stack overlays.
            this.config = ConfigFactory.parseString(customConfigFileContent).withFallback(this.config);
            // Every derived setting is re-read here. For example, setTransactional(true) called
            // earlier is replaced by the transactional value from the merged config.
            loadConfigDetails();
            return this;
        }

        public DBCheckConfig build() {
            return new DBCheckConfig(this);
        }

        /**
         * default_scanner.conf must be on the classpath, because a null stream from
         * getResourceAsStream makes the reader constructor throw.
         */
        private Builder(DataSource dataSource, DBType dbType) {
            this.dataSource = dataSource;
            this.dbType = dbType;
            this.scanners = scanRegisterCollection();
            this.handlers = new HashMap<>();
            String defaultConfigFile = "default_scanner.conf";
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(defaultConfigFile);
            // Convert InputStream to String
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Joins the lines back together with the platform line separator before parsing.
            String defaultContent = reader.lines().collect(StringBuilder::new,
                    (sb, line) -> sb.append(line).append(System.lineSeparator()),
                    StringBuilder::append).toString();
            this.config = ConfigFactory.parseString(defaultContent);
            loadConfigDetails();
        }
        
        /**
         * The class needs an accessible no-argument constructor and must be a Scanner. Reflection
         * failures are rethrown as unchecked exceptions.
         */
        private <T> Scanner<T> getScanner(String scannerClass) {
            try {
                return (Scanner<T>) Thread.currentThread()
                    .getContextClassLoader().loadClass(scannerClass).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                throw new RuntimeException("Exception occurred while initializing scanner" , e);
            }
        }

        @SuppressWarnings("unchecked")
        private void loadConfigDetails() {
            // Runs first so every later section lookup uses the type from the config. The keys
            // dbType, transactional, transactionTimeOut, forceHandle and onlyInconsistencies are
            // all required, and a missing one throws.
            setDBType(DBType.valueOf(this.config.getString("dbType")));
            setTransactional(this.config.getBoolean("transactional"));
            setTransactionTimeOut(this.config.getInt("transactionTimeOut"));
            forceHandle(this.config.getBoolean("forceHandle"));
            // The flag is set or cleared explicitly, so an overlay can turn off a value set
            // earlier.
            if (this.config.getBoolean("onlyInconsistencies")) {
                collectOnlyInconsistencies();
            } else {
                this.onlyInconsistencies = false;
            }
            // Configurations
            if (this.config.hasPath(dbType + ".configurations")) {
                // Created on first need, so a map passed to setConfigurations is filled in place.
                if (configurations == null) {
                    configurations = new HashMap<>();
                }
                loadConfigToMap(this.config.getConfig(dbType + ".configurations"), configurations, "Failed to load configurations");
            }

            // Options
            if (this.config.hasPath(dbType + ".options")) {
                loadConfigToMap(this.config.getConfig(dbType + ".options"), options, "Failed to load options");
            }

            //Scanners
            if (this.config.root().containsKey(this.dbType.toString())) {
                if (this.config.hasPath(this.dbType + ".scanners")) {
                    this.defaultScanners = (List<String>) this.config.getAnyRefList(this.dbType + ".scanners");
                }
                
                //Handlers
                if (this.config.hasPath(this.dbType + ".handlers")){
                    // The object is unwrapped into a map of scanner class name to handler class
                    // name.
                    this.defaultScannersVsHandlers = (Map<String, String>) this.config.getAnyRef(this.dbType + ".handlers");
                }
                
                try {
                    //Resolvers
                    if (this.config.hasPath(this.dbType + ".tableNameResolver")) {
                        // Resolvers are re-instantiated on every load, replacing any set through
                        // the setters.
                        setTableNameResolver((DBTableNameResolver) Thread.currentThread()
                            .getContextClassLoader().loadClass(this.config.getString(this.dbType + ".tableNameResolver")).newInstance());
                    }
                    if (this.config.hasPath(this.dbType + ".columnNameResolver")) {
                        setColumnNameResolver((DBColumnNameResolver) Thread.currentThread()
                            .getContextClassLoader().loadClass(this.config.getString(this.dbType + ".columnNameResolver")).newInstance());
                    }
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    throw new RuntimeException("Exception occurred while initializing resolver" , e);
                }
            }
            
            // skipTables and tableNames are updated only when their top-level key is present,
            // otherwise the earlier value stays.
            if (this.config.root().containsKey("skipTables")) {
                this.skipTables = new HashSet<>((List<String>) this.config.getAnyRefList("skipTables"));
            }
            
            if (this.config.root().containsKey("tableNames")) {
                this.tableNames = (List<String>) this.config.getAnyRefList("tableNames");
            }
        }

    }

    /**
     * Config.entrySet yields leaf paths, so nested keys arrive dotted, such as a.b, and each value
     * is unwrapped and converted with toString. If anything fails, the map is left empty and only
     * a warning is logged.
     */
    private static void loadConfigToMap(Config sourceConfig, Map<String, String> targetMap, String errorMessage) {
        try {
            targetMap.clear();
            sourceConfig.entrySet().forEach(entry -> targetMap.put(
                    entry.getKey(),
                    entry.getValue().unwrapped().toString()));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING ,errorMessage, e);
            targetMap.clear();
        }
    }

    /**
     * The single factory for scanner sets, so the Builder and getScanners use the same ordering.
     */
    private static TreeSet<ScanRegister> scanRegisterCollection() {
        return new TreeSet<>();
    }

}
