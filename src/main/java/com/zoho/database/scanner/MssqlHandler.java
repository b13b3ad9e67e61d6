/*
 * Reads SQL Server catalog views to gather check constraints, functions, views, file groups,
 * partition functions, partition schemes and partition keys for the shared scanner interface. The
 * partition methods feed each other: file groups and partition functions are built first and
 * passed into preparePartitionSchemes. Its result is given to preparePartitionKey, which also
 * stores the matching scheme on the table builder. preparePartitions then reads the key and scheme
 * back from that builder, so it only yields partitions after both have been set. Default values
 * read elsewhere can be passed through processDefaultValueFunction to strip the wrapping SQL
 * Server adds.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.FileGroup;
import com.zoho.database.model.Partition;
import com.zoho.database.model.PartitionFile;
import com.zoho.database.model.PartitionFunction;
import com.zoho.database.model.PartitionKey;
import com.zoho.database.model.PartitionScheme;
import com.zoho.database.model.PartitionType;
import com.zoho.database.model.RangeModel;
import com.zoho.database.model.Table;
import com.zoho.database.model.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * <p>DBHandler implementation for MsSQL, for handling type specific cases.
 * {@link DBHandler}</p>
 * */
public class MssqlHandler implements DBHandler {

    /**
     * Hides the interface's LOGGER, so messages from this class are logged under its own class
     * name.
     */
    private static final Logger LOGGER = Logger.getLogger(MssqlHandler.class.getName());

    /**
     * This method is implemented for MsSQL
     * <p>This method is to retrieve Check constraints for a particular table. <br>
     *      1. below sql query is used to retrieve details.
     *          select
     *          OBJECT_NAME(parent_object_id) as TABLE_NAME,
     *          name as CONSTRAINT_NAME,
     *          definition as CONSTRAINT_DEFINITION
     *          FROM sys.check_constraints cc where OBJECT_NAME(parent_object_id) = ?
     *          and SCHEMA_NAME(schema_id) = ?*
     * @see DBHandler#prepareCheckConstraints(Connection, String, Table.Builder)
     * */
    @Override
    public void prepareCheckConstraints(Connection connection, String schema, Table.Builder tableBuilder) throws SQLException {
        LOGGER.log(Level.INFO, "Setting Check Constraints for table {0}.", tableBuilder.name());
        // OBJECT_NAME resolves the owning table by name, so the table name from the builder and
        // the schema name are bound as parameters to match a single table.
        String sql = "select OBJECT_NAME(parent_object_id) as TABLE_NAME, name as CONSTRAINT_NAME, "
                + "definition as CONSTRAINT_DEFINITION FROM sys.check_constraints cc "
                + "where OBJECT_NAME(parent_object_id) = ?  and SCHEMA_NAME(schema_id) = ?";
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, tableBuilder.name());
            prepareStatement.setString(2, schema);
            try(ResultSet rs = prepareStatement.executeQuery()){
                // Each row becomes one check constraint appended to the builder; a table with no
                // constraints returns no rows and leaves the builder unchanged.
                while (rs.next()) {
                    CheckConstraint checkConstraint = CheckConstraint.builder()
                            .name(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_NAME.name()))
                            .tableName(rs.getString(CheckConstraint.MetaDataLabel.TABLE_NAME.name()))
                            .definition(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_DEFINITION.name()))
                            .build();
                    tableBuilder.checkConstraint(checkConstraint);
                }
            }
        }
    }

    /**
     * This method is implemented for MsSQL
     *This method is to retrieve functions and function paraeters in the schema  <br>
     *      1. below sql query is used to retrieve details.
     *          SELECT
     *          r.SPECIFIC_NAME as FUNCTION_NAME, ORDINAL_POSITION, PARAMETER_MODE, PARAMETER_NAME as ARGUMENT_NAME,
     *          p.DATA_TYPE as ARGUMENT_TYPE, r.DATA_TYPE as RETURN_TYPE, ROUTINE_DEFINITION as FUNCTION_DEFINITION
     *          FROM INFORMATION_SCHEMA.PARAMETERS AS p
     *          RIGHT JOIN INFORMATION_SCHEMA.ROUTINES AS r ON p.SPECIFIC_NAME = r.SPECIFIC_NAME
     *          WHERE r.ROUTINE_TYPE = 'FUNCTION' AND r.ROUTINE_SCHEMA ='?' order by FUNCTION_NAME, ORDINAL_POSITION*
     * */
    @Override
    public String getSQLQueryForFunctions( Connection connection, String schema) {
        // Without a connection no query is built and null is returned. The RIGHT JOIN keeps
        // functions that have no parameters as one row with a null PARAMETER_MODE, which
        // prepareFunctions records without adding a parameter. Ordering by name and ordinal
        // position lets prepareFunctions number IN parameters by list size in their declared
        // order.
        if(connection != null) {
            // single quotes in the schema name are doubled to keep the literal intact
            return "SELECT r.SPECIFIC_NAME as FUNCTION_NAME, ORDINAL_POSITION, PARAMETER_MODE, PARAMETER_NAME as ARGUMENT_NAME, p.DATA_TYPE as ARGUMENT_TYPE, r.DATA_TYPE as RETURN_TYPE, ROUTINE_DEFINITION as FUNCTION_DEFINITION FROM INFORMATION_SCHEMA.PARAMETERS AS p RIGHT JOIN INFORMATION_SCHEMA.ROUTINES AS r ON p.SPECIFIC_NAME = r.SPECIFIC_NAME WHERE r.ROUTINE_TYPE = 'FUNCTION' AND r.ROUTINE_SCHEMA = '" + (schema == null ? null : schema.replace("'", "''")) + "' order by FUNCTION_NAME, ORDINAL_POSITION";
        }
        return null;
    }

    /**
     * Wrappers that SQL Server places around stored column defaults; only one pair of two
     * characters is removed from each end.
     */
    private static final String OPENING_DOUBLE_PARANTHESIS = "((";
    private static final String CLOSING_DOUBLE_PARANTHESIS = "))";
    private static final String OPENING_SINGLE_QUOTE = "('";
    private static final String CLOSING_SINGLE_QUOTE = "')";

    /** {@inheritDoc} For MSSQL, the default value may start with '((' or '(&#39;' and end with '))' or '&#39;)' <br>
     * &nbsp;-> trim the surroundings &nbsp;*/
    @Override
    public Function<String, String> processDefaultValueFunction() {
        // Both ends must match the same wrapper kind for trimming to apply. For example "((0))"
        // becomes "0" and "('abc')" becomes "abc", while "(1)" or a value with mismatched ends is
        // returned unchanged, and null passes through as null.
        return value -> {
            String defaultValue = value;
            if(defaultValue != null && (
                    (defaultValue.startsWith(OPENING_DOUBLE_PARANTHESIS) && defaultValue.endsWith(CLOSING_DOUBLE_PARANTHESIS)) ||
                    (defaultValue.startsWith(OPENING_SINGLE_QUOTE) && defaultValue.endsWith(CLOSING_SINGLE_QUOTE)) )) {
                defaultValue = defaultValue.substring(2, defaultValue.length()-2);
            }
            return defaultValue;
        };
    }

    /**
     * This method is implemented for MsSQL
     * <p>This method is to retrieve views in the schema.<br>
     *      1. below sql query is used to retrieve details.
     *          select
     *          table_name as VIEW_NAME,
     *          view_definition as VIEW_DEFINITION,
     *          is_updatable as IS_UPDATABLE
     *          from information_schema.views
     *          where table_schema=? and table_catalog=*?</p>
     * */
    @Override
    public List<View> prepareViews(Connection connection, String schema) throws SQLException {
        // The catalog is bound from the connection's current catalog, so only views in the
        // database the connection is using are returned.
        String sql = "select table_name as VIEW_NAME, view_definition as VIEW_DEFINITION, is_updatable as IS_UPDATABLE "
                + "from information_schema.views where table_schema=? and table_catalog=?";
        List<View> views = new ArrayList<>();
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);
            prepareStatement.setString(2, connection.getCatalog());
            try(ResultSet rs = prepareStatement.executeQuery()){
                while (rs.next()) {
                    View view = View.builder()
                            .name(rs.getString(View.MetaDataLabel.VIEW_NAME.name()))
                            .definition(rs.getString(View.MetaDataLabel.VIEW_DEFINITION.name()))
                            .build();
                    // Only the name and definition are kept for each view.
                    views.add(view);
                }
            }
        }
        return views;
    }

    @Override
    @Nonnull
    public Map<String, PartitionFunction> preparePartitionFunctions(@Nonnull Connection connection, String schema) throws SQLException {
        // Rows are ordered by function name and then boundary id, so each function's boundary
        // values arrive in ascending boundary order. The left join keeps a function that has no
        // range values as a single row with a null BOUNDARY_VALUE.
        String sql = "SELECT pf.name AS PARTITION_FUNCTION_NAME, pf.boundary_value_on_right AS BOUNDARY_ON_RIGHT, " +
                "pfr.value AS BOUNDARY_VALUE, t.name AS DATA_TYPE, pp.max_length AS MAX_SIZE, " +
                "pp.precision AS PRECISION FROM sys.partition_functions pf left JOIN sys.partition_range_values pfr ON pf.function_id = pfr.function_id " +
                "JOIN sys.partition_parameters pp ON pf.function_id = pp.function_id " +
                "JOIN sys.types t ON pp.user_type_id = t.user_type_id order by pf.name, pfr.boundary_id";
        Map<String, PartitionFunction.Builder> partitionFunctions = new HashMap<>();
        try (
                PreparedStatement prepareStatement = connection.prepareStatement(sql);
                ResultSet rs = prepareStatement.executeQuery();
        ) {
            while (rs.next()) {
                String functionName = rs.getString("PARTITION_FUNCTION_NAME");
                String datatype = rs.getString("DATA_TYPE");
                // getInt returns 0 when the column is SQL NULL, so a missing size or precision is
                // recorded as 0.
                int maxSize = rs.getInt("MAX_SIZE");
                int precision = rs.getInt("PRECISION");
                boolean boundaryOnRight = rs.getBoolean("BOUNDARY_ON_RIGHT");
                String boundaryValue = rs.getString("BOUNDARY_VALUE");

                // Only the first row seen for a function fixes its datatype, size, precision and
                // boundary side; later rows for the same name only contribute boundary values.
                PartitionFunction.Builder builder = partitionFunctions.computeIfAbsent(functionName, k ->
                        PartitionFunction.builder().name(functionName).datatype(datatype).maxsize(maxSize).precision(precision).isBoundaryRight(boundaryOnRight));
                // A null boundary from the left join adds nothing, so a function without range
                // values gets no boundary values from this loop.
                if (boundaryValue != null) {
                    builder.values(boundaryValue);
                }
                partitionFunctions.put(functionName, builder);
            }
        }
        // Each builder is built once, and the finished functions are keyed by the builder's name.
        return partitionFunctions.values().stream().collect(Collectors.toMap(PartitionFunction.Builder::name, PartitionFunction.Builder::build));
    }

    @Override
    @Nonnull
    public Map<String, PartitionScheme> preparePartitionSchemes(@Nonnull Connection connection, String schema, Map<String, PartitionFunction> partitionFunctionMap, Map<String, FileGroup> fileGroupMap) throws SQLException {
        // One row is produced per destination data space, so a scheme mapped onto three file
        // groups yields three rows, each adding one group in that order.
        String sql = "SELECT ps.name AS PARTITION_SCHEME_NAME, pf.name AS PARTITION_FUNCTION_NAME, ds.name AS FILE_GROUP_NAME, ps.type AS PartitionSchemeType " +
                "FROM sys.partition_schemes ps " +
                "JOIN sys.partition_functions pf ON ps.function_id = pf.function_id " +
                "JOIN sys.destination_data_spaces dds ON ps.data_space_id = dds.partition_scheme_id " +
                "JOIN sys.data_spaces ds ON dds.data_space_id = ds.data_space_id " +
                "ORDER BY ps.name";
        Map<String, PartitionScheme.Builder> partitionSchemes = new HashMap<>();
        try (
                PreparedStatement prepareStatement = connection.prepareStatement(sql);
                ResultSet rs = prepareStatement.executeQuery();
        ) {
            while (rs.next()) {
                String schemeName = rs.getString("PARTITION_SCHEME_NAME");
                String partitionFunctionName = rs.getString("PARTITION_FUNCTION_NAME");
                String fileGroupName = rs.getString("FILE_GROUP_NAME");

                PartitionScheme.Builder builder = partitionSchemes.computeIfAbsent(schemeName, k ->
                        PartitionScheme.builder().name(schemeName).partitionFunction(partitionFunctionMap.get(partitionFunctionName)));
                // A file group name absent from fileGroupMap yields null, and that null is passed
                // to the builder as is.
                FileGroup group = fileGroupMap.get(fileGroupName);
                builder.fileGroups(group);
                partitionSchemes.put(schemeName, builder);
            }
        }
        // This second pass attaches tables to schemes for the given schema, using only each
        // table's primary key index or its heap, so the scheme recorded is the one holding the
        // table's base data.
        sql = "SELECT ps.name as PARTITION_SCHEME_NAME, t.name as TABLE_NAME FROM sys.tables AS t " +
                "JOIN sys.indexes AS i ON t.[object_id] = i.[object_id] " +
                "JOIN sys.partition_schemes ps ON i.data_space_id = ps.data_space_id " +
                "where (i.is_primary_key =1 or i.type_desc = 'HEAP') and SCHEMA_NAME(t.schema_id)=? order by ps.name;";
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
            prepareStatement.setString(1, schema);
            try (ResultSet rs = prepareStatement.executeQuery()) {
                while (rs.next()) {
                    String schemeName = rs.getString("PARTITION_SCHEME_NAME");
                    String tableName = rs.getString("TABLE_NAME");

                    // Looks up the scheme that the first query built from the scheme name on this
                    // row.
                    PartitionScheme.Builder builder = partitionSchemes.get(schemeName);
                    builder.table(tableName);
                }
            }
        }
        return partitionSchemes.values().stream().collect(Collectors.toMap(PartitionScheme.Builder::name, PartitionScheme.Builder::build));
    }

    @Override
    @Nonnull
    public Map<String, FileGroup> prepareFileGroups(@Nonnull Connection connection, String schema) throws SQLException {
        // sys.database_files reports size in 8 KB pages, so multiplying by 8 gives kilobytes,
        // matching the KB storage type set below. Only data files (ROWS) in ordinary filegroups
        // (FG) are read.
        String sql = "select df.name as NAME, df.physical_name as PHYSICAL_FILE_NAME, " +
                "df.size * 8 as SIZE_IN_KB, df.max_size as MAX_SIZE, df.growth as FILE_GROWTH, " +
                "fg.name as FILEGROUP_NAME, fg.is_default as IS_DEFAULT_FILEGROUP from sys.database_files df " +
                "LEFT JOIN sys.filegroups fg ON df.data_space_id = fg.data_space_id " +
                "where df.type_desc='ROWS' and fg.type='FG'";
        Map<String, FileGroup.Builder> fileGroups = new HashMap<>();
        try (
                PreparedStatement prepareStatement = connection.prepareStatement(sql);
                ResultSet rs = prepareStatement.executeQuery();
        ) {
            while (rs.next()) {
                String fileGroupName = rs.getString("FILEGROUP_NAME");
                boolean isDefault = rs.getBoolean("IS_DEFAULT_FILEGROUP");

                // Files are grouped by filegroup name; the first row for a group fixes its default
                // flag, and each row adds one file to that group.
                FileGroup.Builder builder = fileGroups.computeIfAbsent(fileGroupName, k -> FileGroup.builder().name(fileGroupName).isDefault(isDefault));

                PartitionFile file = PartitionFile.builder()
                        .name(rs.getString("NAME")).physicalFileName(rs.getString("PHYSICAL_FILE_NAME"))
                        .size(rs.getLong("SIZE_IN_KB")).maxsize(rs.getLong("MAX_SIZE"))
                        .fileGrowth(rs.getLong("FILE_GROWTH")).fileGroup(fileGroupName).storageType(PartitionFile.StorageType.KB).build();
                builder.files(file);
            }
        }
        // Each group is built once, and the finished groups are keyed by name.
        return fileGroups.values().stream().collect(Collectors.toMap(FileGroup.Builder::name, FileGroup.Builder::build));
    }

    @Nonnull
    @Override
    public Map<String, Partition.Builder> preparePartitions(@Nonnull Connection connection, @Nonnull Table.Builder tableBuilder, String tableName, String schema)  {
        // An empty map is returned when the table has no partition key or its scheme has no
        // partition function.
        Map<String, Partition.Builder> partitionMap = new HashMap<>();
        if(tableBuilder.partitionKey().isPresent()) {
            // If a partition key is present but no scheme was stored on the builder,
            // requireNonNull throws NullPointerException here.
            PartitionFunction partitionFunction = Objects.requireNonNull(tableBuilder.partitionScheme()).partitionFunction();
            if(partitionFunction != null) {
                int count = 0;
                // Partitions are named by position in boundary order. N boundary values give N+1
                // partitions: values [10, 20] produce "1" up to 10, "2" up to 20 and "3" up to
                // MAXVALUE. Each name is unique, so no entry is overwritten.
                for(String value : partitionFunction.values()) {
                    count++;
                    String partitionName = String.valueOf(count);
                    Partition.Builder partition = Partition.builder().name(partitionName).tableName(tableName)
                            .partitionModel(rangeModel(tableBuilder, value));
                    partitionMap.put(partitionName, partition);
                }
                count++;
                String lastPartition = String.valueOf(count);
                Partition.Builder partition = Partition.builder().name(lastPartition).tableName(tableName)
                        .partitionModel(rangeModel(tableBuilder, "MAXVALUE"));
                partitionMap.put(lastPartition, partition);
            }
        }
        return partitionMap;
    }

    /**
     * Builds the upper bound of one range partition on the first partition column, using the
     * boundary side of the scheme's function; both the key and the scheme must already be set on
     * the builder.
     */
    private RangeModel rangeModel(Table.Builder tableBuilder, String value) {
        return RangeModel.builder().to(tableBuilder.partitionKey().get()
                        .partitionColumns().get(0), value)
                .isBoundaryOnRight(tableBuilder.partitionScheme().partitionFunction().isBoundaryRight())
                .build();
    }

    @Override
    public PartitionKey preparePartitionKey(@Nonnull Connection connection, @Nonnull Table.Builder tableBuilder, String schema, Map<String, PartitionScheme> partitionSchemeMap) throws SQLException {
        // i.type <= 1 with is_primary_key = 1 restricts the match to a clustered primary key
        // index, and partition_ordinal >= 1 selects the column the index is partitioned on.
        String sql = "SELECT t.name AS table_name, c.name AS partition_column, ps.name as partition_scheme FROM sys.tables AS t " +
                "JOIN sys.indexes AS i ON t.[object_id] = i.[object_id] AND i.[type] <= 1 and i.is_primary_key =1 " +
                "JOIN sys.partition_schemes AS ps ON ps.data_space_id = i.data_space_id " +
                "JOIN sys.index_columns AS ic ON ic.[object_id] = i.[object_id] AND ic.index_id = i.index_id " +
                "AND ic.partition_ordinal >= 1 " +
                "JOIN sys.columns AS c ON t.[object_id] = c.[object_id] AND ic.column_id = c.column_id " +
                "WHERE t.name = ? and schema_name(t.schema_id) =?";
        try(PreparedStatement prepareStatement = connection.prepareStatement(sql)){
            prepareStatement.setString(1, tableBuilder.name());
            prepareStatement.setString(2, schema);
            try(ResultSet rs = prepareStatement.executeQuery()){
                while (rs.next()) {
                    // Storing the scheme on the builder is a side effect that preparePartitions
                    // relies on. Only the first row is used, because the method returns inside the
                    // loop, so the key always holds a single column and is typed RANGE.
                    tableBuilder.partitionScheme(partitionSchemeMap.get(rs.getString("PARTITION_SCHEME")));
                    return PartitionKey.builder()
                            .tableName(rs.getString("TABLE_NAME"))
                            .partitionType(PartitionType.RANGE)
                            .partitionColumns(Collections.singletonList(rs.getString("partition_column")))
                            .build();
                }
            }
        }
        // Null is returned when no row matches, for example when the table is not partitioned
        // through a clustered primary key; the builder's scheme is then left unchanged.
        return null;
    }

}
