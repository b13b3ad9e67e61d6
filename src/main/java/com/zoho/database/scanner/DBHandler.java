package com.zoho.database.scanner;

import com.zoho.database.model.Column;
import com.zoho.database.model.FileGroup;
import com.zoho.database.model.Function;
import com.zoho.database.model.Partition;
import com.zoho.database.model.PartitionFunction;
import com.zoho.database.model.PartitionKey;
import com.zoho.database.model.PartitionScheme;
import com.zoho.database.model.Table;
import com.zoho.database.model.View;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * <p>A DBHandler's implementation is dedicated for a particular database
 * to handle the one or more specific cases required to gather almost all meta data of a database</p>
 * */
public interface DBHandler {

    Logger LOGGER = Logger.getLogger(DBHandler.class.getName());

    /**
     * This method is triggered to retrieve and set check constraints of each table.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @param tableBuilder Builder variable of {@link Table} for gathering data to set check constraints
     * @see Table.Builder#checkConstraint
     * */
    void prepareCheckConstraints(Connection connection, String schema, Table.Builder tableBuilder) throws SQLException;

    /**
     * This method is triggered to retrieve and set columns' collation.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @param tableName Name of the tables
     * @param columnBuilderList list of {@link Column.Builder} of columns of the table.
     * @see Column.Builder#collation
     * */
    default void prepareCollation(Connection connection, String schema, String tableName, List<Column.Builder> columnBuilderList) throws SQLException {
    }

    /**
     * This method is triggered to retrieve and set functions along with function parameter in the schema.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @see Function.FunctionParameter
     * @return {@link List}<{@link Function}>
     * */
    default List<Function> prepareFunctions(Connection connection, String schema) throws SQLException {
        // Keys compare case-insensitively, so rows whose names differ only in case join one
        // builder, and the result comes out in case-insensitive name order.
        Map<String, Function.Builder> functionBuilders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Handlers must override getSQLQueryForFunctions, since the default throws
        // UnsupportedOperationException. The query must label its columns with the
        // Function.MetaDataLabel names and return the rows of one function in parameter order.
        String sql = getSQLQueryForFunctions( connection, schema);
        try (PreparedStatement prepareStatement = connection.prepareStatement(sql); ResultSet rs = prepareStatement.executeQuery();) {
            while (rs.next()) {
                Function.Builder functionBuilder = null;
                String functionName = rs.getString(Function.MetaDataLabel.FUNCTION_NAME.name());
                // Only the first row seen for a function sets its definition and return type;
                // later rows only add parameters.
                if (functionBuilders.containsKey(functionName)) {
                    functionBuilder = functionBuilders.get(functionName);
                } else {
                    // A null definition is stored as an empty string, and surrounding whitespace
                    // is trimmed.
                    String definition = rs.getString(Function.MetaDataLabel.FUNCTION_DEFINITION.name());
                    functionBuilder = Function.builder().name(rs.getString(Function.MetaDataLabel.FUNCTION_NAME.name()))
                            .definition(definition == null ? "" : definition.trim())
                            .returnType(rs.getString(Function.MetaDataLabel.RETURN_TYPE.name()));
                    functionBuilders.put(functionName, functionBuilder);
                }
                String parameterMode = rs.getString(Function.MetaDataLabel.PARAMETER_MODE.name());
                // Rows whose mode is null or not IN still register the function but add no
                // parameter, so a function with no IN parameters is kept with an empty list.
                boolean isParameterModeIN = parameterMode != null && parameterMode.equalsIgnoreCase("IN");
                if(isParameterModeIN) {
                    Function.FunctionParameter functionKeyColumn = Function.FunctionParameter.builder()
                            .name(rs.getString(Function.MetaDataLabel.ARGUMENT_NAME.name()))
                            .dataType(rs.getString(Function.MetaDataLabel.ARGUMENT_TYPE.name()))
                            .keySeq(functionBuilder.parameterList().size())
                            .build();
                    functionBuilder.parameter(functionKeyColumn);
                }
            }
        }
        List<Function> functions = new ArrayList<>();
        // Builders are built only after the result set is closed. An empty result gives an empty
        // list.
        for (Function.Builder functionBuilder : functionBuilders.values()) {
            functions.add(functionBuilder.build());
        }
        return functions;
    }

    /**
     * This method is triggered to retrieve function details.
     * @return SQL Query for getting all function details.
     * */
    default String getSQLQueryForFunctions( Connection connection, String schema) throws SQLException {
        throw new UnsupportedOperationException("This method has to be implemented database specific.");
    }

    /**
     * This method parses default value specific to a database.
     * @return Function to parse default value of column
     * */
    default java.util.function.Function<String, String> processDefaultValueFunction() {
        // The default is the identity, so values pass through unchanged, including null.
        return s -> s;
    }

    /**
     * This method is triggered to retrieve and set views in the schema.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @return List of {@link View} with view definition
     * */
    default List<View> prepareViews(Connection connection, String schema) throws SQLException {
        return Collections.emptyList();
    }

    /**
     * This method is triggered to retrieve materialized views in the schema.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @return List of {@link View} with view definition
     * */
    default List<View> prepareMaterializedViews(Connection connection, String schema) throws SQLException {
        // Without an override, every call logs at INFO and returns an empty list.
        LOGGER.log(Level.INFO, "Materialized views are not supported for the current database");
        return Collections.emptyList();
    }

    /**
     * This method is triggered to retrieve tables.
     * @param catalog Name of the catalog
     * @param schema Name of the schema
     * @param connection A java.sql.Connection object.
     * @return List of table names of given schema
     * */
    default List<String> getAllTables(String catalog, String schema, Connection connection) throws SQLException {
        DatabaseMetaData meta = connection.getMetaData();
        List<String> list = new ArrayList<>();
        // Only type "TABLE" is requested, so views and other object types are excluded. A null
        // name pattern matches every table in the schema.
        try (ResultSet rs = meta.getTables(catalog, schema, null, new String[]{"TABLE"})) {
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                list.add(tableName);
            }
        }
        return list;
    }

    /**
     * This method is triggered to retrieve tables which are not child partitions of tables.
     * @param catalog Name of the catalog
     * @param schema Name of the schema
     * @param connection A java.sql.Connection object.
     * @return List of table names of given schema
     * */
    default List<String> getAllTablesWithoutPartitions(String catalog, String schema, Connection connection) throws SQLException {
        // By default child partitions are not filtered out. Handlers that can tell partitions
        // apart override this.
        return getAllTables(catalog, schema, connection);
    }

    /**
     * This method is triggered to retrieve table's info.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @param tableName Name of the Table
     * @return boolean represent whether table exists or not
     * */
    default boolean isTableExists(Connection connection, String schema, String tableName) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // JDBC treats schema and tableName as patterns here, so '_' and '%' act as wildcards. A
        // null catalog does not narrow the search. Any matching row counts as existing.
        try (ResultSet tableSet = metaData.getTables(null, schema, tableName, new String[]{"TABLE"})) {
            return tableSet.next();
        }
    }

    /**
     * This method is used to prepare partitions of each table.
     * @param connection A java.sql.Connection object.
     * @param tableBuilder Builder variable of {@link Table} for gathering data to set partitions
     * @param tableName table name
     * @param schema Name of the schema
     * @return {@link Map}<{@link String},{@link Partition.Builder}> partitionMap
     *      <p>key : partition name
     *      <p>Value : Partition builder with partition model</p>
     */
    @Nonnull
    default Map<String, Partition.Builder> preparePartitions(@Nonnull Connection connection, @Nonnull Table.Builder tableBuilder, String tableName, String schema) throws SQLException {
        // Callers may use this only on handlers that override it; the default throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("This method has to be implemented database specific.");
    }

    /**
     * This method is triggered to prepare partition keys of each partition table.
     * @param connection A java.sql.Connection object.
     * @param tableBuilder Builder variable of {@link Table} for gathering data to set partition keys
     * @param schema Name of the schema
     * @param partitionSchemeMap {@link Map}&lt;{@link String},{@link PartitionScheme}&gt; where key is the partition scheme name and value is the partition scheme
     * @return {@link PartitionKey}
     * */
    default PartitionKey preparePartitionKey(@Nonnull Connection connection, @Nonnull Table.Builder tableBuilder, String schema, Map<String, PartitionScheme> partitionSchemeMap) throws SQLException {
        // Throws UnsupportedOperationException unless overridden.
        throw new UnsupportedOperationException("This method has to be implemented database specific.");
    }

    /**
     * This method is triggered to retrieve partitions of each table.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @return {@link Map}<{@link String}, {@link Set}<{@link String}>> partition names of tables
     *      <p>key : parent partition table name
     *      <p>Value : Set of child partitions</p>
     * */
    @Nonnull
    default Map<String, Set<String>> getPartitionsOfTables(@Nonnull Connection connection, String schema) throws SQLException {
        // Throws UnsupportedOperationException unless overridden.
        throw new UnsupportedOperationException("This method has to be implemented database specific.");
    }

    /**
     * This method is used to prepare FileGroups for a given database.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the schema
     * @see FileGroup for detailed information of FileGroup.
     * @return {@link Map}<{@link String}, {@link FileGroup}> represents file groups with name
     * */
    @Nonnull
    default Map<String, FileGroup> prepareFileGroups(@Nonnull Connection connection, String schema) throws SQLException {
        // The empty default means no file groups for databases without them.
        return Collections.emptyMap();
    }

    /**
     * This method is used to prepare PartitionScheme for a given database.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the Schema.
     * @param partitionFunctionMap Map of Partition functions created in the schema
     * @param fileGroupMap Map of FileGroups used by partitions in the schema
     * @see PartitionScheme for detailed information of Partition Scheme.
     * @see PartitionFunction for detailed information of PartitionFunction.
     * @return {@link Map}<{@link String}, {@link PartitionScheme}> represents partition scheme with name
     * */
    @Nonnull
    default Map<String, PartitionScheme> preparePartitionSchemes(@Nonnull Connection connection, String schema, Map<String, PartitionFunction> partitionFunctionMap, Map<String, FileGroup> fileGroupMap) throws SQLException {
        // The empty default means no partition schemes unless overridden.
        return Collections.emptyMap();
    }

    /**
     * This method is used to prepare PartitionFunction for a given database.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the Schema.
     * @see PartitionFunction for detailed information of PartitionFunction.
     * @return {@link Map}<{@link String}, {@link PartitionFunction}> represents partition functions map with name in schema
     * */
    @Nonnull
    default Map<String, PartitionFunction> preparePartitionFunctions(@Nonnull Connection connection, String schema) throws SQLException {
        // The empty default means no partition functions unless overridden.
        return Collections.emptyMap();
    }

    /**
     * This method is used to get all nested table partition data.
     * @param connection A java.sql.Connection object.
     * @param schema Name of the Schema.
     * @param tables set of tables
     * @return {@link Set}<{@link String}> represents all nested table partition data in given table.
     * */
    @Nonnull
    default Set<String> getConcreteTablePartitions(@Nonnull Connection connection, String schema, Set<String> tables) throws SQLException {
        // The empty default means no nested partitions are reported.
        return Collections.emptySet();
    }

    /**
     * This method is used to set read only to true/false.
     * @param connection A java.sql.Connection object.
     * @param setReadOnly the read only value to set.
     * */
    default void setReadOnly(@Nonnull Connection connection, boolean setReadOnly) throws SQLException {
        // The flag goes straight to the JDBC connection; the driver decides what read-only means.
        connection.setReadOnly(setReadOnly);
    }

    /**
     * This method is used to check read only to true/false.
     * @param connection A java.sql.Connection object.
     * @return boolean - which represents the read only value of the database.
     * */
    default boolean isReadOnly(@Nonnull Connection connection) throws SQLException {
        return connection.isReadOnly();
    }

}
