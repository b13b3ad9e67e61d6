package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Function;
import com.zoho.database.model.HashModel;
import com.zoho.database.model.ListModel;
import com.zoho.database.model.Partition;
import com.zoho.database.model.PartitionKey;
import com.zoho.database.model.PartitionModel;
import com.zoho.database.model.PartitionScheme;
import com.zoho.database.model.PartitionType;
import com.zoho.database.model.RangeModel;
import com.zoho.database.model.Table;
import com.zoho.database.model.View;

import java.sql.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Provides PostgreSQL-specific metadata extraction logic for database scanning,
 * including support for check constraints, functions, views, materialized views,
 * partition details, and transaction state management.
 *
 * <p>This class implements {@link DBHandler} to include PostgreSQL-specific strategies
 * required during schema analysis and manipulation.</p>
 *
 */
public class PostgresqlHandler implements DBHandler {

	private static final Logger LOGGER = Logger.getLogger(PostgresqlHandler.class.getName());

     /** SQL command to set the current session transaction to read-only mode. */
    private static final String SET_READ_ONLY_SQL = "SET SESSION CHARACTERISTICS AS TRANSACTION READ ONLY";

       /** SQL command to set the current session transaction to read-write mode. */
    private static final String SET_READ_WRITE_SQL = "SET SESSION CHARACTERISTICS AS TRANSACTION READ WRITE";

        /** SQL query to check whether the current transaction is read-only. */
    private static final String IS_READ_ONLY_SQL = "SHOW transaction_read_only";
    //META data prepares for PostgreSQL 

    /**
     * Prepares and registers all CHECK constraints defined on the specified table.
     *
     * <p>This method uses a PostgreSQL-specific query to extract constraint metadata from
     * system catalog tables ({@code pg_constraint}, {@code pg_attribute}) and populates
     * a {@link CheckConstraint} for each constraint found on the given table.
     *
     * @param connection   an open connection to the PostgreSQL database
     * @param schema       the schema name containing the table
     * @param tableBuilder a {@link Table.Builder} instance for the current table being analyzed
     * @throws SQLException if any SQL error occurs during metadata retrieval
     */
    @Override
    public void prepareCheckConstraints(Connection connection, String schema, Table.Builder tableBuilder)
            throws SQLException {
        LOGGER.log(Level.INFO, "Setting Check Constraints for table {0}.", tableBuilder.name());

        // pg_get_constraintdef returns text such as "CHECK ((a > 0))". Starting at position 8
        // skips the seven characters "CHECK (", and taking length minus 8 characters drops the
        // closing parenthesis. For that 15-character example this keeps 7 characters, "(a > 0)".
        // The join over conkey returns one row per referenced column, so a check on two columns
        // yields two rows with the same constraint name and definition.
        String sql = "select conrelid::regclass as TABLE_NAME, a.attname as COLUMN_NAME, c.conname as CONSTRAINT_NAME, substring(pg_get_constraintdef(c.oid),8, length(pg_get_constraintdef(c.oid))-8) as CONSTRAINT_DEFINITION "
                + "FROM   pg_constraint c "
                + "JOIN   pg_attribute  a ON a.attrelid = c.conrelid  AND a.attnum   = ANY(c.conkey) "
                + "where contype = 'c' and conrelid <> 0 and conrelid = ? ::regclass";

        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            // Double-quoting keeps the schema and table names case-sensitive when cast to
            // regclass. Unquoted names would be folded to lower case.
            prepareStatement.setString(1, '"' + schema + '"' + "." + '"' + tableBuilder.name() + '"');

            try (ResultSet rs = prepareStatement.executeQuery()) {
                while (rs.next()) {
                    CheckConstraint checkConstraint = CheckConstraint.builder()
                            .tableName(rs.getString(CheckConstraint.MetaDataLabel.TABLE_NAME.name()))
                            .columnName(rs.getString(CheckConstraint.MetaDataLabel.COLUMN_NAME.name()))
                            .name(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_NAME.name()))
                            .definition(
                                    rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_DEFINITION.name()))
                            .build();
                    // Constraints are appended in result order. The same constraint can appear
                    // once for each column it references.
                    tableBuilder.checkConstraint(checkConstraint);
                }
            }
        }
    }

     /**
     * Retrieves a list of user-defined functions from the given PostgreSQL schema,
     * excluding extension-based functions.
     *
     * <p>This method queries {@code pg_proc} to extract function metadata such as
     * function name, definition, return type, and parameters. It ensures only
     * non-extension functions are retrieved.</p>
     *
     * @param connection an open connection to the PostgreSQL database
     * @param schema     the schema name to retrieve functions from
     * @return a list of {@link Function} objects representing the schema's functions
     * @throws SQLException if any SQL error occurs during metadata extraction
     */
    @Override
    public List<Function> prepareFunctions(Connection connection, String schema) throws SQLException {
        // The NOT EXISTS drops any function with a pg_depend entry pointing at an extension.
        // Casting each proargtypes oid to regtype yields type names instead of oids.
        String sql = "select proname as FUNCTION_NAME, array(select unnest(proargtypes)::regtype) as ARGUMENT_TYPE, proargnames as ARGUMENT_NAME, prorettype::regtype as RETURN_TYPE, prosrc as FUNCTION_DEFINITION from pg_proc p"
                + " where p.pronamespace = ? ::regnamespace AND NOT EXISTS (SELECT 1 FROM pg_depend d JOIN pg_extension e ON d.refobjid = e.oid WHERE d.objid = p.oid )";
        List<Function> functions = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // The schema is double-quoted for the same reason before the regnamespace cast.
            statement.setString(1, '"' + schema + '"');

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {

                    Function.Builder functionBuilder = Function.builder()
                            .name(rs.getString(Function.MetaDataLabel.FUNCTION_NAME.name()))
                            .definition(rs.getString(Function.MetaDataLabel.FUNCTION_DEFINITION.name()))
                            .returnType(rs.getString(Function.MetaDataLabel.RETURN_TYPE.name()));

                    Array array = rs.getArray(Function.MetaDataLabel.ARGUMENT_TYPE.name());
                    Object[] argTypes = array != null ? (Object[]) array.getArray() : null;
                    // A function with no input arguments is added with no parameters.
                    if (argTypes == null || argTypes.length == 0) {
                        functions.add(functionBuilder.build());
                        continue;
                    }
                    array = rs.getArray(Function.MetaDataLabel.ARGUMENT_NAME.name());
                    // When no argument has a name, proargnames is null. A same-length array of
                    // nulls keeps the types, with null parameter names.
                    String[] argNames = array != null ? (String[]) array.getArray() : new String[argTypes.length];

                    // proargnames lists every argument including OUT ones, while proargtypes holds
                    // only input arguments. When the counts differ, the function is kept without
                    // any parameters rather than pairing names with the wrong types.
                    if (argNames == null || argNames.length != argTypes.length) {
                        functions.add(functionBuilder.build());
                        continue;
                    }

                    for (int i = 0; i < argNames.length; i++) {
                        Function.FunctionParameter parameter = Function.FunctionParameter.builder()
                                .name(argNames[i])
                                .dataType(argTypes[i].toString())
                                .keySeq(i).build();

                        functionBuilder.parameter(parameter);
                    }
                    functions.add(functionBuilder.build());
                }
            }
        }
        return functions;
    }

      /**
     * Returns a post-processing function for cleaning up PostgreSQL-specific
     * default values for columns, such as removing type casts or quoted expressions.
     *
     * @return a lambda function that transforms default value strings
     */
    @Override
    public java.util.function.Function<String, String> processDefaultValueFunction() {
        return value -> {
            String defaultValue = value;
            if (defaultValue != null) {
                // Only the last cast is removed, then one pair of enclosing single quotes. For
                // example, "'active'::character varying" becomes "'active'" and then "active". A
                // null default stays null.
                int lastIndex = defaultValue.lastIndexOf("::");
                if (lastIndex != -1) {
                    defaultValue = defaultValue.substring(0, lastIndex);
                }
                if (defaultValue.startsWith("'") && defaultValue.endsWith("'")) {
                    defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
                }
            }
            return defaultValue;
        };
    }

      /**
     * Retrieves all standard (non-materialized) user-defined views from the specified schema.
     *
     * <p>This method queries {@code information_schema.views} for metadata including
     * view name, definition, and updatability.</p>
     *
     * @param connection an open connection to the PostgreSQL database
     * @param schema     the schema name to scan for views
     * @return a list of {@link View} objects representing regular views
     * @throws SQLException if any SQL error occurs during metadata extraction
     */
    @Override
    public List<View> prepareViews(Connection connection, String schema) throws SQLException {
        String sql = "select table_name as VIEW_NAME, view_definition as VIEW_DEFINITION, is_updatable as IS_UPDATABLE from information_schema.views where table_schema=? and table_catalog=?";
        List<View> views = new ArrayList<View>();
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);
            // table_catalog restricts the rows to the database this connection is using.
            prepareStatement.setString(2, connection.getCatalog());

            try (ResultSet rs = prepareStatement.executeQuery()) {
                while (rs.next()) {
                    View view = View.builder()
                            .name(rs.getString(View.MetaDataLabel.VIEW_NAME.name()))
                            .definition(
                                    rs.getString(View.MetaDataLabel.VIEW_DEFINITION.name()))
                            .build();
                    views.add(view);
                }
            }
        }
        return views;
    }

     /**
     * Retrieves all materialized views from the specified schema.
     *
     * <p>This method queries {@code pg_catalog.pg_matviews} for metadata such as
     * materialized view name and definition.</p>
     *
     * @param connection an open connection to the PostgreSQL database
     * @param schema     the schema name to scan for materialized views
     * @return a list of {@link View} objects representing materialized views
     * @throws SQLException if any SQL error occurs during metadata extraction
     */
    @Override
    public List<View> prepareMaterializedViews(Connection connection, String schema) throws SQLException {
        String sql = "select matviewname as VIEW_NAME, definition as VIEW_DEFINITION from pg_catalog.pg_matviews where schemaname=?";
        List<View> views = new ArrayList<View>();
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);

            try (ResultSet rs = prepareStatement.executeQuery()) {
                while (rs.next()) {
                    View view = View.builder()
                            .name(rs.getString(View.MetaDataLabel.VIEW_NAME.name()))
                            .definition(
                                    rs.getString(View.MetaDataLabel.VIEW_DEFINITION.name()))
                            .build();
                    views.add(view);
                }
            }
        }
        return views;
    }

      /**
     * Retrieves the names of all tables in the given schema, including partitioned tables.
     *
     * @param catalog    the catalog name (null for default)
     * @param schema     the schema name to inspect
     * @param connection an open connection to the PostgreSQL database
     * @return a list of all table names including partition tables
     * @throws SQLException if metadata retrieval fails
     */
    @Override
    public List<String> getAllTables(String catalog, String schema, Connection connection) throws SQLException {
        DatabaseMetaData meta = connection.getMetaData();
        List<String> list = new ArrayList<>();
        // These are the type names the PostgreSQL JDBC driver reports for ordinary and partitioned
        // tables. Partition children are ordinary tables, so they are listed as well.
        try (ResultSet rs = meta.getTables(catalog, schema, null, new String[] { "TABLE", "PARTITIONED TABLE" })) {
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                list.add(tableName);
            }
        }
        return list;
    }

      /**
     * Retrieves only those tables in the schema that are not partition children.
     *
     * <p>This method uses {@code pg_catalog.pg_tables} and {@code pg_catalog.pg_inherits}
     * to exclude tables that are part of a partition hierarchy.</p>
     *
     * @param catalog    the catalog name (null for default)
     * @param schema     the schema name to inspect
     * @param connection an open connection to the PostgreSQL database
     * @return a list of non-partition table names
     * @throws SQLException if metadata retrieval fails
     */
    @Override
    public List<String> getAllTablesWithoutPartitions(String catalog, String schema, Connection connection)
            throws SQLException {
        // Any table listed as a child in pg_inherits, matched by name within the schema, is
        // excluded. The schema is therefore bound twice, once for pg_tables and once for the
        // namespace lookup.
        final String sql = "SELECT tablename AS TABLE_NAME "
                + "FROM pg_catalog.pg_tables "
                + "WHERE schemaname = ? "
                + "AND NOT EXISTS ( "
                + "SELECT 1 "
                + "FROM pg_catalog.pg_inherits "
                + "JOIN pg_catalog.pg_class parent_table ON pg_inherits.inhrelid = parent_table.oid "
                + "WHERE parent_table.relname = tablename "
                + "AND parent_table.relnamespace = (SELECT oid FROM pg_catalog.pg_namespace WHERE nspname = ?)"
                + ");";

        List<String> list = new ArrayList<>();
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);
            prepareStatement.setString(2, schema);

            try (ResultSet rs = prepareStatement.executeQuery()) {
                while (rs.next()) {
                    String tableName = rs.getString("TABLE_NAME");
                    list.add(tableName);
                }
            }
        }
        return list;
    }

    /**
     * Checks whether a given table exists in the specified schema and is not a partition.
     *
     * <p>Tables that appear as children in {@code pg_inherits} are excluded
     * using {@code NOT EXISTS}.</p>
     *
     * @param connection an open PostgreSQL database connection
     * @param schema     the schema to check
     * @param tableName  the table name to verify
     * @return {@code true} if the table exists and is not a partition; {@code false} otherwise
     * @throws SQLException if an error occurs during the query execution
     */
    @Override
    public boolean isTableExists(Connection connection, String schema, String tableName) throws SQLException {
        String sql = "SELECT tablename AS TABLE_NAME " + "FROM pg_catalog.pg_tables "
                + "WHERE schemaname = ? AND tablename = ? "
                + "AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_inherits WHERE inhrelid = (quote_ident(schemaname) || '.' || quote_ident(tablename))::regclass);";

        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);
            prepareStatement.setString(2, tableName);
            try (ResultSet rs = prepareStatement.executeQuery()) {
                return rs.next();
            }
        }
    }

     /**
     * Determines whether the connected PostgreSQL database supports declarative partitioning.
     *
     * @param connection an open connection to the PostgreSQL database
     * @return {@code true} if PostgreSQL version >= 10, {@code false} otherwise
     * @throws SQLException if metadata retrieval fails
     */
    protected boolean isPartitioningSupported(Connection connection) throws SQLException {
        // Declarative partitioning exists from PostgreSQL 10 onward. On older servers all
        // partition lookups report nothing.
        return connection.getMetaData().getDatabaseMajorVersion() >= 10;
    }

      /**
     * Prepares the {@link PartitionKey} for a given table based on its partitioning information.
     *
     * <p>This method queries {@code pg_partitioned_table}, identifying the columns and strategy
     * (e.g., RANGE, LIST, HASH) used for partitioning the table.</p>
     *
     * @param partitionSchemeMap partition schemes defined in the schema (unused in PostgreSQL)
     * @param connection         Open JDBC connection
     * @param tableBuilder       Table builder for the target table
     * @param schema             Schema name context
     * @return Constructed {@link PartitionKey}, or {@code null} if not partitioned
     * @throws SQLException if query fails
     */
    @Override
    public PartitionKey preparePartitionKey(@Nonnull Connection connection, @Nonnull Table.Builder tableBuilder,
            String schema,
            Map<String, PartitionScheme> partitionSchemeMap)
            throws SQLException {
        String tableName = tableBuilder.name();
        if (!isPartitioningSupported(connection)) {
            return null;
        }
        // Pairs each partition column with its position in the partition key.
        String sql = "WITH temp AS (" +
                " SELECT " +
                "    generate_series(1, array_length(partattrs::int2[], 1)) AS index, " +
                "    unnest(partattrs::int2[]) AS col_index, " +
                "    CASE " +
                "        WHEN partstrat = 'r' THEN 'RANGE' " +
                "        WHEN partstrat = 'l' THEN 'LIST' " +
                "        WHEN partstrat = 'h' THEN 'HASH' " +
                "        ELSE 'UNKNOWN' " +
                "    END AS partition_type " +
                "FROM pg_partitioned_table p " +
                "JOIN pg_class c ON p.partrelid = c.oid " +
                "JOIN pg_namespace n ON c.relnamespace = n.oid " +
                "WHERE n.nspname = ? AND c.relname = ? " +
                ") " +
                "SELECT " +
                "    t.index, " +
                "    t.col_index, " +
                "    p.attname AS partition_column, " +
                "    t.partition_type " +
                "FROM temp t " +
                "LEFT JOIN pg_attribute p ON p.attnum = t.col_index " +
                "WHERE p.attrelid = ( " +
                "    SELECT c.oid " +
                "    FROM pg_class c " +
                "    JOIN pg_namespace n ON c.relnamespace = n.oid " +
                "    WHERE n.nspname = ? AND c.relname = ? " +
                ") " +
                "ORDER BY t.index;";
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);
            prepareStatement.setString(2, tableName);
            prepareStatement.setString(3, schema);
            prepareStatement.setString(4, tableName);

            try (ResultSet rs = prepareStatement.executeQuery()) {
                List<String> partitionColumns = new ArrayList<>();
                PartitionType partitionType = null;
                while (rs.next()) {
                    // Every row of one key shares a single strategy, so the first row decides it.
                    if (partitionType == null) {
                        partitionType = PartitionType.partitionType(rs.getString("PARTITION_TYPE"));
                    }
                    partitionColumns.add(rs.getString("PARTITION_COLUMN"));
                }
                // When there are no rows, either because the table is not partitioned or its key
                // has only expressions, the result is null.
                return partitionType == null ? null
                        : PartitionKey.builder()
                                .partitionColumns(partitionColumns)
                                .partitionType(partitionType)
                                .tableName(tableName)
                                .build();
            }
        }
    }

    /**
     * Prepares the partitions of a partitioned table.
     *
     * <p>This method extracts range, list, or hash partition details of the table by querying
     * {@code pg_inherits}, {@code pg_class}, and {@code pg_namespace} system catalog tables.
     * It builds corresponding {@link Partition} objects based on the partition type.</p>
     *
     * @param connection   an open PostgreSQL database connection
     * @param tableBuilder the builder of the parent (partitioned) table
     * @param tableName    name of the table to analyze
     * @param schema       schema containing the table
     * @return a map of partition names to partition builders for the table
     * @throws SQLException if SQL execution fails
     */
    @Override
    @Nonnull
    public Map<String, Partition.Builder> preparePartitions(@Nonnull Connection connection,
            @Nonnull Table.Builder tableBuilder,
            String tableName, String schema)
            throws SQLException {
        // The catalog query runs only on servers with declarative partitioning and for tables
        // whose key was already set. Otherwise the result is an immutable empty map.
        if (isPartitioningSupported(connection) && tableBuilder.partitionKey().isPresent()) {
            // pg_get_expr renders relpartbound as text such as "FOR VALUES IN ('a')" or "DEFAULT",
            // which the model builders parse. Only direct children of the table are returned, one
            // pg_inherits level.
            String sql = "select pt.relname as partition_name, pg_get_expr(pt.relpartbound, pt.oid, true) as partition_expression, base_tb.oid::regclass as table_name, pt.relkind='p' as is_partitioned "
                    + "from pg_class base_tb "
                    + "join pg_inherits i on i.inhparent = base_tb.oid "
                    + "join pg_class pt on pt.oid = i.inhrelid "
                    + "join pg_namespace n on n.oid=base_tb.relnamespace "
                    + "where n.nspname=? and base_tb.relname= ?";

            Map<String, Partition.Builder> partitions = new HashMap<>();
            try (
                    PreparedStatement prepareStatement = connection.prepareStatement(sql);) {
                prepareStatement.setString(1, schema);
                prepareStatement.setString(2, tableName);
                try (
                        ResultSet rs = prepareStatement.executeQuery()) {

                    while (rs.next()) {
                        String partitionName = rs.getString("PARTITION_NAME");

                        Partition.Builder partitionBuilder = Partition.builder()
                                .name(partitionName)
                                .tableName(rs.getString("TABLE_NAME"))
                                .partitionModel(
                                        partitionModel(Objects.requireNonNull(tableBuilder.partitionKey().get().partitionType()),
                                                tableBuilder.partitionKey().get(), rs));

                        partitions.put(partitionName, partitionBuilder);
                    }
                }
            }
            return partitions;
        }
        return Collections.emptyMap();
    }

    /**
     * Retrieves the partition structure for all partitioned tables in a schema.
     *
     * <p>This method builds a map where each key is a top-level partitioned table,
     * and the value is the set of all its child and sub-partition tables.</p>
     *
     * @param connection an open PostgreSQL database connection
     * @param schema     schema to scan
     * @return a map of table names to sets of nested partition names
     * @throws SQLException if the query fails
     */
    @Override
    @Nonnull
    public Map<String, Set<String>> getPartitionsOfTables(@Nonnull Connection connection, String schema)
            throws SQLException {
        // relkind 'p' and 'r' cover both sub-partitioned and leaf partitions. The schema filter
        // applies to the child's namespace.
        String sql = "select base_tb.relname as table_name, pt.relname as partition_name "
                + "from pg_class base_tb "
                + "join pg_inherits i on i.inhparent = base_tb.oid "
                + "join pg_class pt on pt.oid = i.inhrelid "
                + "join pg_namespace n on n.oid=pt.relnamespace where pt.relkind in ('p','r') and n.nspname=?;";
        Map<String, Set<String>> tableVsPartitions = new HashMap<>();
        try (PreparedStatement stmt = connection.prepareStatement(sql);) {
            stmt.setString(1, schema);

            try (ResultSet rs = stmt.executeQuery();) {
                while (rs.next()) {
                    String parent = rs.getString("TABLE_NAME");
                    String child = rs.getString("PARTITION_NAME");

                    tableVsPartitions.computeIfAbsent(parent, k -> new HashSet<>()).add(child);
                }
            }
        }
        return convertMap(tableVsPartitions);
    }

    /**
     * Converts nested parent-child relationships between partition tables into a flat map.
     *
     * <p>This helper method flattens subpartition hierarchies to ensure each top-level table
     * has a full set of its descendants mapped, and removes intermediate levels.</p>
     *
     * @param inputMap a map of parent table names to direct child partitions
     * @return a flattened map of root tables and all nested partitions
     */
    private Map<String, Set<String>> convertMap(Map<String, Set<String>> inputMap) {
        // Keys compare case-insensitively, so a lookup by "Orders" finds "orders". Keys also come
        // out sorted.
        Map<String, Set<String>> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        for (String key : inputMap.keySet()) {
            result.put(key, getAllValues(key, inputMap));
        }
        Set<String> intermediateKeys = new HashSet<>();
        for (Set<String> values : inputMap.values()) {
            intermediateKeys.addAll(values);
        }
        // remove the intermediary keys so that we will have only top level Data Base
        // table
        result.keySet().removeAll(intermediateKeys);
        return result;
    }

    /**
     * Collects all nested partition tables for a given table.
     *
     * <p>This utility performs a breadth-first search across a partition hierarchy
     * to discover all transitive children of a partition root.</p>
     *
     * @param key      the starting table name
     * @param inputMap the original parent-child partition map
     * @return a set of all nested partition tables
     */
    private Set<String> getAllValues(String key, Map<String, Set<String>> inputMap) {
        Set<String> values = new HashSet<>();
        Queue<String> queue = new LinkedList<>();
        queue.add(key);

        while (!queue.isEmpty()) {
            String current = queue.poll();
            Set<String> nextValues = inputMap.get(current);
            if (nextValues != null) {
                for (String val : nextValues) {
                    // The visited check stops repeated names and cycles from looping forever. The
                    // start key is included only if it is reachable from itself.
                    if (!values.contains(val)) {
                        values.add(val);
                        queue.add(val);
                    }
                }
            }
        }

        return values;
    }

    /**
     * Builds the appropriate {@link PartitionModel} based on partition type.
     *
     * <p>This method acts as a factory for constructing range, list, or hash partition metadata
     * from a JDBC result set using table-specific definitions.</p>
     *
     * @param partitionType the partitioning strategy (RANGE, LIST, HASH)
     * @param partitionKey  the partition key metadata for the table
     * @param rs            the result set containing the partition metadata
     * @return a {@link PartitionModel} subclass, or null if the expression cannot be parsed
     * @throws SQLException if reading values from the result set fails
     */
    private PartitionModel partitionModel(PartitionType partitionType, PartitionKey partitionKey,
            ResultSet rs) throws SQLException {
        switch (partitionType) {
            case RANGE:
                return rangeModel(rs, partitionKey);
            case LIST:
                return listModel(rs, partitionKey);
            case HASH:
                return hashModel(rs);
            default:
                throw new UnsupportedOperationException("Unsupported partition type");
        }
    }

    /**
     * Constructs a {@link RangeModel} from the partition bounds.
     *
     * <p>This method parses the PostgreSQL-specific partition expression in the format:
     * {@code FOR VALUES FROM (...) TO (...)} and maps them to the partition column(s).</p>
     *
     * @param rs           the result set containing the partition expression
     * @param partitionKey the partition key metadata to map partition columns
     * @return a populated {@link RangeModel}, or null if parsing fails
     * @throws SQLException if reading the result set fails
     */
    private RangeModel rangeModel(ResultSet rs, PartitionKey partitionKey) throws SQLException {
        String valueString = rs.getString("PARTITION_EXPRESSION");
        // A default partition has no bounds, so the model only carries the flag.
        if (valueString.trim().equalsIgnoreCase("DEFAULT")) {
            return RangeModel.builder().isDefault(true).build();
        }
        // Define the regular expression pattern
        String regex = "FROM \\((.*?)\\) TO \\((.*?)\\)";

        // Compile the regex pattern
        Pattern pattern = Pattern.compile(regex);

        // Match the pattern against the input string
        Matcher matcher = pattern.matcher(valueString);
        if (matcher.find()) {
            // Extract the captured groups
            String fromValues = matcher.group(1);
            List<String> fromList = parseValues(fromValues);

            String toValues = matcher.group(2);
            List<String> toList = parseValues(toValues);
            RangeModel.Builder builder = RangeModel.builder();

            partitionKey.partitionColumns().forEach(columnName -> {
                // Columns are paired with bound values by position. A bound list with fewer values
                // than key columns makes get throw IndexOutOfBoundsException.
                int index = partitionKey.partitionColumns().indexOf(columnName);
                builder.from(columnName, fromList.get(index));
                builder.to(columnName, toList.get(index));
            });
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Constructs a {@link ListModel} from partition values.
     *
     * <p>This method parses PostgreSQL partition expressions in the format:
     * {@code FOR VALUES IN (...)} and maps the values to a single partition column.</p>
     *
     * @param rs           the result set containing the partition expression
     * @param partitionKey the partition key metadata for mapping column names
     * @return a populated {@link ListModel}, or null if parsing fails
     * @throws SQLException if reading the result set fails
     */
    private ListModel listModel(ResultSet rs, PartitionKey partitionKey) throws SQLException {
        String valueString = rs.getString("PARTITION_EXPRESSION");
        if (valueString.trim().equalsIgnoreCase("DEFAULT")) {
            // List partitioning uses a single key column, so only the first column is recorded.
            return ListModel.builder().column(partitionKey.partitionColumns().get(0)).isDefault(true).build();
        }

        // For example, "FOR VALUES IN ('a', 'b')" gives the values a and b. A NULL list entry
        // stays as the word NULL.
        String regex = "FOR VALUES IN \\(\\s*([^)]+?)\\s*\\)";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(valueString);

        if (matcher.find()) {
            String valuesBlock = matcher.group(1);
            List<String> values = parseValues(valuesBlock);
            return ListModel.builder().column(partitionKey.partitionColumns().get(0)).values(values).build();
        } else {
            return null;
        }

    }

    /**
     * Builds a {@link HashModel} using modulus and remainder values.
     *
     * <p>This method extracts the modulus and remainder from a PostgreSQL HASH partition
     * expression in the format: {@code FOR VALUES WITH (modulus X, remainder Y)}.</p>
     *
     * @param rs the result set containing the partition expression
     * @return a populated {@link HashModel}, or null if parsing fails
     * @throws SQLException if reading the result set fails
     */
    private HashModel hashModel(ResultSet rs) throws SQLException {
        String valueString = rs.getString("PARTITION_EXPRESSION");
        // For example, "FOR VALUES WITH (modulus 4, remainder 1)" gives modulus 4 and remainder 1.
        // Hash partitions have no DEFAULT form, so there is no check for one.
        String regex = "modulus\\s(\\d+),\\sremainder\\s(\\d+)";

        // Compile the regex pattern
        Pattern pattern = Pattern.compile(regex);

        // Match the pattern against the input string
        Matcher matcher = pattern.matcher(valueString);
        if (matcher.find()) {
            int modulus = Integer.parseInt(matcher.group(1));
            int remainder = Integer.parseInt(matcher.group(2));
            return HashModel.builder().modulus(modulus).remainder(remainder).build();
        } else {
            return null;
        }
    }

        /**
     * Parses a comma-separated list of string values, removing quotes.
     *
     * @param values a string representation of values from a partition expression
     * @return a list of cleaned string values
     */
    private List<String> parseValues(String values) {
        List<String> result = new ArrayList<>();
        // For example, "'a', 'b'" becomes [a, b]. Every single quote is removed, not just the
        // enclosing pair.
        String[] tokens = values.split(",");
        for (String token : tokens) {
            result.add(token.trim().replace("'", ""));
        }
        return result;
    }

       /**
     * Resolves the given tables to the names of all their (nested) partition tables.
     *
     * @param connection an open connection to the PostgreSQL database
     * @param schema     the schema containing the tables
     * @param tables     the table names whose partitions are collected
     * @return a set of partition table names of the given tables
     * @throws SQLException if the metadata retrieval fails
     */
    @Override
    @Nonnull
    public Set<String> getConcreteTablePartitions(@Nonnull Connection connection, String schema,
            Set<String> tables) throws SQLException {
        // Only root tables are keys after convertMap, so an intermediate partition passed in
        // tables contributes nothing. Names without an entry are skipped, and empty input gives an
        // empty set.
        Map<String, Set<String>> tableVsPartitions = getPartitionsOfTables(connection, schema);
        Set<String> partitions = new HashSet<>();
        for (String table : tables) {
            Set<String> tablePartitions = tableVsPartitions.get(table);
            if (tablePartitions != null && !tablePartitions.isEmpty()) {
                partitions.addAll(tablePartitions);
            }
        }
        return partitions;
    }

    /**
     * Sets the current PostgreSQL session to read-only or read-write mode.
     *
     * <p>This method sends a {@code SET SESSION CHARACTERISTICS AS TRANSACTION READ ONLY}
     * or {@code READ WRITE} command to the current session to control transaction access mode.
     *
     * @param connection   an open connection to the PostgreSQL database
     * @param setReadOnly  whether to enable read-only mode
     * @throws SQLException if the session characteristic cannot be updated
     */
    @Override
    public void setReadOnly(@Nonnull Connection connection, boolean setReadOnly) throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // This sets the access mode used by transactions that start later in this session.
            stmt.execute(setReadOnly ? SET_READ_ONLY_SQL : SET_READ_WRITE_SQL);
        }
    }

     /**
     * Checks whether the current PostgreSQL transaction is in read-only mode.
     *
     * <p>This method queries {@code SHOW transaction_read_only} to determine whether
     * the current session is restricted to read-only operations.
     *
     * @param connection an open connection to the PostgreSQL database
     * @return {@code true} if the transaction is read-only; {@code false} otherwise
     * @throws SQLException if the query fails
     */
    @Override
    public boolean isReadOnly(@Nonnull Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery(IS_READ_ONLY_SQL)) {
            // SHOW reports "on" or "off". An empty result counts as read-write.
            return rs.next() && "on".equalsIgnoreCase(rs.getString(1));
        }
    }
}
