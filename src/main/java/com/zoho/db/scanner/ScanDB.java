package com.zoho.db.scanner;

import com.zoho.postgres.scanner.ds.DataSourceHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.sql.DataSource;

import picocli.CommandLine;

@CommandLine.Command(
        name = "DBScanner",
        description = "DBScanner application"
)
public class ScanDB implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(ScanDB.class.getName());
    private final String logLevelDetails = "FINEST, FINER, FINE, INFO, WARNING, SEVERE";

    // ------ Command Line Options ------

    /**
     * Specifies the user name to log into the database.
     * Examples:
     * <ul>
     *  <li>{@code --username admin}</li>
     *  <li>{@code -U admin}</li>
     * </ul>
     * Required.
     */
    @CommandLine.Option(names = {"-U", "--username"}, required = true, description = "User name")
    private String userName;

    /**
     * Specifies the password to log into the database.
     * The option is hidden from the usage help.
     * Examples:
     * <ul>
     *  <li>{@code --password admin}</li>
     *  <li>{@code -P admin}</li>
     * </ul>
     * Default: (not set)
     */
    @CommandLine.Option(names = {"-P", "--password"}, description = "Password", hidden = true)
    private String password;
    /**
     * Specifies the host name/IP address of the database server.
     * Examples:
     * <ul>
     *  <li>{@code --hostname localhost}</li>
     *  <li>{@code -h localhost}</li>
     * </ul>
     * Required.
     */
    @CommandLine.Option(names = {"-h", "--hostname"}, required = true, description = "Host name")
    private String hostName;

    /**
     * Specifies the name of the database to connect to.
     * Examples:
     * <ul>
     *  <li>{@code --database db_name}</li>
     *  <li>{@code -d db_name}</li>
     * </ul>
     * Required.
     */
    @CommandLine.Option(names = {"-d", "--database"}, required = true, description = "Database name")
    private String databaseName;
    /**
     * Specifies the maximum number of database connections the scanner can use.
     * Examples:
     * <ul>
     *  <li>{@code --connections 10}</li>
     *  <li>{@code -c 10}</li>
     * </ul>
     * Default: {@code 15}
     */
    @CommandLine.Option(names = {"-c", "--connections"},
            defaultValue = "15", description = "Max connections (default: ${DEFAULT-VALUE})")
    private int maxConnections;
    /**
     * Specifies the port number of the database server.
     * Examples:
     * <ul>
     *  <li>{@code --port 5432}</li>
     *  <li>{@code -p 5432}</li>
     * </ul>
     * Required.
     */
    @CommandLine.Option(names = {"-p", "--port"}, required = true, description = "Port")
    private int port;
    /**
     * Sets the logging level.
     * Examples:
     * <ul>
     *  <li>{@code --loglevel INFO}</li>
     *  <li>{@code -l INFO}</li>
     * </ul>
     * Default: {@code INFO}
     */
    @CommandLine.Option(names = {"-l", "--loglevel"}, defaultValue = "INFO",
            description = "FINEST, FINER, FINE, INFO, WARNING, SEVERE")
    private String logLevel;

    /**
     * Specifies a path to a configuration file that can overwrite default options.
     * Examples:
     * <ul>
     *  <li>{@code --file /path/to/config.properties}</li>
     *  <li>{@code -f /path/to/config.properties}</li>
     * </ul>
     * Default: (none)
     */
    @CommandLine.Option(names = {"-f", "--file"}, description = "Configuration file path to overwrite default configurations")
    private File inputFile;

    /**
     * PostgreSQL is the default when the option is absent.
     */
    @CommandLine.Option(names = {"-db", "--dbtype"}, description = "Database type :: postgres, mysql or mssql")
    private DBCheckConfig.DBType dbType = DBCheckConfig.DBType.postgres;

    /**
     * Displays the help message, showing all possible command-line options.
     * Invoking this method will trigger the PicoCLI {@code usage()} command
     * and output the help text to the console.
     */
    public void help() {
        CommandLine.usage(this, ConsoleOut.OUT);
    }

    /**
     * The run function is the main entry point for the program.
     * It performs the following steps:
     * 1. Checks if a connection can be made to the database using provided configurations.
     * 2. Initializes the logger and creates the data source.
     * 3. Builds the scanner configuration with default scanners and handlers.
     * 4. Creates a DBScanner instance, which loads the database schema.
     * 5. Scans the database for issues and prints them to the console if there are any.
     *
     * @throws RuntimeException If an exception occurs while creating the data source, loading configurations or scanning the database.
     */
    @Override
    public void run() {

        // Other types are rejected before any connection is attempted.
        if (!dbType.equals(DBCheckConfig.DBType.postgres)) {
            ConsoleOut.println("Currently only PostgreSQL is supported.");
            System.exit(1);
        }
        String connectionUrl = "jdbc:postgresql://{host}:{port}/{databaseName}?charSet=UTF-8";
        connectionUrl = connectionUrl.replace("{host}", hostName)
                .replace("{port}", String.valueOf(port))
                .replace("{databaseName}", databaseName);
        Properties dbParams = new Properties();
        dbParams.put("url", connectionUrl);
        // The user name is stored under both keys because the same Properties go to both the
        // driver and createDataSource.
        dbParams.put("user", userName);
        dbParams.put("username", userName);
        // Properties rejects null values, so the key is omitted when no password is given.
        if (password != null) {
            dbParams.put("password", password);
        }
        dbParams.put("drivername", "org.postgresql.Driver");
        dbParams.put("exceptionsorterclassname", "com.zoho.postgres.scanner.exception.PostgresExceptionSorter");
        dbParams.put("minsize", "1");
        // Stored as an Integer rather than a String, so getProperty returns null for this key;
        // readers must use get.
        dbParams.put("maxsize", maxConnections);
        ConsoleOut.println("Checking if connection can be made to database using provided configurations...");
        // A direct probe connection, closed at once, fails fast with exit status 1 before the
        // logger and data source are set up.
        try (Connection connection = DriverManager.getConnection(connectionUrl, dbParams)) {
            ConsoleOut.println("Connection to database established successfully.");
        } catch (SQLException e) {
            ConsoleOut.println("Exception occurred while connecting to database :: " + e.getMessage());
            System.exit(1);
        }

        // Initialize the logger for the scanner.
        initializeLogger();

        // Create a new DataSource instance using the provided DB parameters
        DataSource dataSource = null;
        try {
            dataSource = DataSourceHandler.createDataSource(dbParams);
        } catch (Exception e) {
            throw new RuntimeException("Exception occurred while creating data source :: ", e);
        }

        DBCheckConfig scannerConfig;
        try {
            scannerConfig = DBCheckConfig.builder(dataSource)
                    .fromFile(inputFile)
                    .registerDefaultScanners()
                    .registerDefaultHandlers()
                    .addOption("password", password)
                    .build();
        } catch (IOException e) {
            throw new RuntimeException("Exception occurred while loading configurations :: ", e);
        }

        try {
            ConsoleOut.println("Preparing to load database schema...");
            DBScanner pgScanner = new DBScanner(scannerConfig);
            ConsoleOut.println("The schema loading has been successfully completed, and we are now proceeding with the database scanning process.");
            // Table objects are scanned before non-table objects; failures arrive as exceptions
            // caught in main.
            List<ScanMetrics> scanMetricsList = pgScanner.scan();
            NonTableScanMetrics nonTablescanMetrics = pgScanner.scanNonTableObjects();
            ConsoleOut.println("Scanning completed!!");
            if (scanMetricsList.isEmpty() && nonTablescanMetrics.getMetrics().isEmpty()) {
                ConsoleOut.println("No issues identified during the database scan.");
            } else {
                ConsoleOut.println("The following are the issues identified during the database scan :: ");
                scanMetricsList.forEach(metric -> ConsoleOut.println(metric.toString()));
                nonTablescanMetrics.getMetrics().forEach(metric -> ConsoleOut.println(metric.toString()));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The process exits explicitly with status 0 once the results are printed.
        System.exit(0);
    }

    /**
     * The main function of a Java class is the entry point for the program.
     * The args[] parameter is an array of strings that represent the command-line
     * arguments passed to the program when it runs.
     *
     */
    public static void main(String[] args) {
        ScanDB scanDB = new ScanDB();
        CommandLine cmd = new CommandLine(scanDB);
        try {
            // Only parses the arguments; run is called directly below, and a parse error prints
            // usage and exits with status 0.
            cmd.parseArgs(args);
        } catch (CommandLine.ParameterException ex) {
            ConsoleOut.println(ex.getMessage());
            scanDB.help();
            System.exit(0);
        }
        try {
            scanDB.run();
        }
        catch (Throwable e) {
            // getCause is null for exceptions without a cause; the full stack trace goes to the
            // log.
            ConsoleOut.println("Database scanning failed ::  " + e.getCause());
            LOGGER.log(Level.SEVERE, "Database scanning failed ", e);
            System.exit(1);
        }
    }

    /**
     * The initializeLogger function initializes the logger for this application.
     * It creates a log directory if it does not exist and sets up a file handler
     * writing to a log file whose name contains the current date in yyyy-MM-dd format.
     */
    private void initializeLogger() {
        // The working directory plus "..", so logs are written to a logs folder beside it.
        String logFilePath = Paths.get(".").toAbsolutePath().normalize() + File.separator + ".." + File.separator + "logs";
        new File(logFilePath).mkdirs();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // %g is the FileHandler generation, so files are named db_scanner_, then the date, then
        // _0.txt through _9.txt.
        String fileName = "db_scanner_" + dateFormat.format(date) + "_%g.txt";
        String logFile = logFilePath + File.separator + fileName;
        String formatter = "java.util.logging.SimpleFormatter";
        try {
            // The optional formatter is used only when it is on the classpath; otherwise
            // SimpleFormatter is kept.
            Class.forName("com.adventnet.mfw.logging.DefaultFormatter");
            formatter = "com.adventnet.mfw.logging.DefaultFormatter";
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.FINEST, "DefaultFormatter not found, hence using java simple log formatter");
        }
        Properties props = getProperties(formatter, logFile);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(512);
            // readConfiguration takes a stream, so the properties are serialized first; it
            // replaces the entire logging configuration.
            props.store(out, "Logger for DB Scanner");
            LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(out.toByteArray()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initializing logger", e);
        }
    }

    /**
     * The getProperties function is used to set up the properties for the logger.
     *
     * @param formatter The formatter parameter is used to specify the type of formatter used in this function.
     * @param logFile   The logFile parameter is the path to the file that will be created with logs.
     * @return A Properties object.
     */
    private Properties getProperties(String formatter, String logFile) {
        Properties props = new Properties();
        props.setProperty("handlers", "java.util.logging.FileHandler");
        // Each file is capped at 10,000,000 bytes and 10 files rotate, so the logs use roughly 100
        // MB at most.
        props.setProperty("java.util.logging.FileHandler.limit", "10000000");
        props.setProperty("java.util.logging.FileHandler.count", "10");
        props.setProperty("java.util.logging.FileHandler.formatter", formatter);
        props.setProperty("com.zoho.db.scanner.level", logLevel);
        props.setProperty("com.zoho.postgres.scanner.level", logLevel);
        props.setProperty("com.zoho.database.model.level", logLevel);
        props.setProperty(".handler", "java.util.logging.FileHandler");
        props.setProperty("java.util.logging.FileHandler.pattern", logFile);
        return props;
    }
}
