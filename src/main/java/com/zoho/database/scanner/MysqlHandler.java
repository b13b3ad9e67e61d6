/*
 * Reads MySQL or MariaDB catalog metadata from INFORMATION_SCHEMA for the connection's current
 * catalog and turns it into model objects: check constraints added to a table builder, views, the
 * text of a function-listing query, and partition structure. Partitioning runs in two steps:
 * preparePartitionKey reads the first partitions row to get the top-level method and columns, and
 * preparePartitions needs that key on the table builder before it groups rows by partition name
 * and attaches subpartitions. Partition bounds in PARTITION_DESCRIPTION become range, list or hash
 * models, with backticks and single quotes stripped.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class MysqlHandler implements DBHandler {
	@Override
	public void prepareCheckConstraints(Connection connection, String schema, com.zoho.database.model.Table.Builder tableBuilder)
			throws SQLException {
		// MariaDB is detected by the product version string. Check constraints are read only on
		// MariaDB or on major version 8 and above; otherwise the builder is left unchanged.
		boolean mariaDB = connection.getMetaData().getDatabaseProductVersion().contains("MariaDB");
		if (connection.getMetaData().getDatabaseMajorVersion() < 8 && !mariaDB)
			return;
		// On MariaDB the join also matches table_name, so constraints that share a name across
		// tables are not paired with each other's rows. The aliases match the
		// CheckConstraint.MetaDataLabel names read below.
		String sql = "SELECT tc.table_name as TABLE_NAME, cc.constraint_name as CONSTRAINT_NAME, cc.check_clause as CONSTRAINT_DEFINITION "
				+ "FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS cc join INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc on tc.constraint_schema=cc.constraint_schema and cc.constraint_name =tc.constraint_name" + (mariaDB ? " and cc.table_name = tc.table_name" : "") + " where tc.constraint_type='CHECK' and cc.constraint_schema = ? and tc.table_name = ?";

		try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
			// The schema filter comes from the connection's catalog, not from the schema argument.
			prepareStatement.setString(1, connection.getCatalog());
			prepareStatement.setString(2, tableBuilder.name());
			try (ResultSet rs = prepareStatement.executeQuery();) {

				while (rs.next()) {

					CheckConstraint checkConstraint = CheckConstraint.builder()
							.name(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_NAME.name()))
							.tableName(rs.getString(CheckConstraint.MetaDataLabel.TABLE_NAME.name()))
							.definition(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_DEFINITION.name()))
							.build();

					// Each row adds one constraint to the builder, and nothing here removes
					// duplicates.
					tableBuilder.checkConstraint(checkConstraint);

				}

			}
		}
	}

	@Override
	public String getSQLQueryForFunctions(Connection connection, String schema) throws SQLException {
		// Stays null when there is no connection. Otherwise only the query text is built and
		// nothing is executed.
		String sql = null;
		if (connection != null) {
			// Gives one row per function parameter, joined to its routine for the return type and
			// body. The catalog name is inlined, so the returned text takes no bind parameters.
			sql = "SELECT IP.specific_name as FUNCTION_NAME, "
					+ "IP.PARAMETER_MODE as PARAMETER_MODE, "
					+ "IP.PARAMETER_NAME as ARGUMENT_NAME, "
					+ "IP.DATA_TYPE as ARGUMENT_TYPE, "
					+ "IR.DATA_TYPE AS RETURN_TYPE, "
					+ "ROUTINE_DEFINITION AS FUNCTION_DEFINITION "
					+ "FROM INFORMATION_SCHEMA.PARAMETERS IP "
					+ "JOIN INFORMATION_SCHEMA.ROUTINES IR ON IR.ROUTINE_SCHEMA = IP.SPECIFIC_SCHEMA AND IP.SPECIFIC_NAME = IR.SPECIFIC_NAME "
					+ "WHERE IP.SPECIFIC_SCHEMA = '" + connection.getCatalog() + "' AND IR.ROUTINE_TYPE = 'FUNCTION'";
		}
		return sql;
	}

	@Override
	public List<View> prepareViews(Connection connection, String schema) throws SQLException {

		String sql = "select table_name as VIEW_NAME, view_definition as VIEW_DEFINITION, is_updatable as IS_UPDATABLE from information_schema.views where table_schema=?";
		List<View> views = new ArrayList<>();
		try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
			prepareStatement.setString(1, connection.getCatalog());
			try (ResultSet rs = prepareStatement.executeQuery();) {

				while (rs.next()) {
					// Only the name and definition are copied into each View.
					View view = View.builder().name(rs.getString(View.MetaDataLabel.VIEW_NAME.name()))
							.definition(rs.getString(View.MetaDataLabel.VIEW_DEFINITION.name())).build();
					views.add(view);
				}
			}

		}
		return views;
	}

	@Override
	public PartitionKey preparePartitionKey(@Nonnull Connection connection, @Nonnull Table.Builder tableBuilder,
			String schema, Map<String, PartitionScheme> partitionSchemeMap) throws SQLException {
		// The ORDER BY makes the first row describe the first partition. Filtering on a non-null
		// partition_name leaves no rows for a table without partitions.
		String sql = "SELECT TABLE_NAME,PARTITION_ORDINAL_POSITION,SUBPARTITION_ORDINAL_POSITION,PARTITION_METHOD,PARTITION_EXPRESSION FROM information_schema.partitions WHERE TABLE_SCHEMA = ? and partition_name is not null and table_name=? ORDER BY PARTITION_ORDINAL_POSITION, SUBPARTITION_ORDINAL_POSITION";

		try (PreparedStatement prepareStatement = connection.prepareStatement(sql);) {
			prepareStatement.setString(1, connection.getCatalog());
			prepareStatement.setString(2, tableBuilder.name());
			try (ResultSet rs = prepareStatement.executeQuery();) {
				// Only the first row is used. No row means the table is not partitioned, and null
				// is returned. For example, a PARTITION_EXPRESSION of `a`,`b` gives the columns
				// [a, b].
				if (rs.next()) {

					return PartitionKey.builder().tableName(tableBuilder.name())
							.partitionType(PartitionType.partitionType(rs.getString("PARTITION_METHOD")))
							.partitionColumns(getColumns(rs.getString("PARTITION_EXPRESSION"))).build();
				}
			}

		}
		return null;
	}

	@Override
	@Nonnull
	public Map<String, Partition.Builder> preparePartitions(@Nonnull Connection connection,
			@Nonnull Table.Builder tableBuilder, String tableName, String schema) throws SQLException {

		// Relies on preparePartitionKey having already set the key on this builder; without a key
		// an empty map is returned.
		if (!tableBuilder.partitionKey().isPresent()) {
			return Collections.emptyMap();
		}
		String sql = "SELECT TABLE_NAME,PARTITION_NAME,SUBPARTITION_NAME,PARTITION_ORDINAL_POSITION,SUBPARTITION_ORDINAL_POSITION,PARTITION_METHOD,SUBPARTITION_METHOD,PARTITION_EXPRESSION,SUBPARTITION_EXPRESSION,PARTITION_DESCRIPTION FROM information_schema.partitions WHERE TABLE_SCHEMA = ? and partition_name is not null and table_name=? ORDER BY PARTITION_ORDINAL_POSITION, SUBPARTITION_ORDINAL_POSITION";

		Map<String, Partition.Builder> partitions = new HashMap<>();
		try (PreparedStatement prepareStatement = connection.prepareStatement(sql)) {
			prepareStatement.setString(1, connection.getCatalog());
			prepareStatement.setString(2, tableName);
			try (ResultSet rs = prepareStatement.executeQuery();) {
				while (rs.next()) {

					String partitionName = rs.getString("PARTITION_NAME");
					// With subpartitioning, each subpartition is its own row that repeats
					// PARTITION_NAME. A name already in the map therefore means this row adds
					// another subpartition to an existing builder.
					boolean processingSubPartitions = partitions.containsKey(partitionName);

					Partition.Builder partitionBuilder = processingSubPartitions ? partitions.get(partitionName)
							: Partition.builder().name(partitionName).tableName(tableBuilder.name())
									.position(rs.getInt("PARTITION_ORDINAL_POSITION"))
									.partitionModel(partitionModel(tableBuilder.partitionKey().get(), rs));

					// The subpartition key is built only from the first row of each partition, and
					// its tableName is the partition name. A null subpartition type leaves the
					// partition without a key, so prepareSubPartition returns null for all its
					// rows.
					if (processingSubPartitions == false) {
						PartitionType subPartitionType = PartitionType
								.partitionType(rs.getString("SUBPARTITION_METHOD"));
						if (subPartitionType != null) {
							PartitionKey key = PartitionKey.builder().tableName(rs.getString("PARTITION_NAME"))
									.partitionType(subPartitionType)
									.partitionColumns(getColumns(rs.getString("SUBPARTITION_EXPRESSION"))).build();
							partitionBuilder.partitionKey(key);
						}
					}

					// When a key is set, every row, including the first one of a partition, adds
					// exactly one subpartition.
					Partition subPartition = prepareSubPartition(partitionBuilder, rs);

					if (subPartition != null) {
						// fill it as sub partition
						partitionBuilder.partitions(subPartition);
					}
					partitions.put(partitionName, partitionBuilder);
				}
			}

		}
		return partitions;
	}

	private Partition prepareSubPartition(Partition.Builder partitionBuilder, ResultSet rs) throws SQLException {
		// Returns null when the partition has no subpartition key. Otherwise the model is chosen
		// by the subpartition key's type.
		return partitionBuilder.partitionKey().isPresent() == false ? null
				: Partition.builder().name(rs.getString("SUBPARTITION_NAME"))
						.tableName(rs.getString("PARTITION_NAME"))
						.position(rs.getInt("SUBPARTITION_ORDINAL_POSITION"))
						.partitionModel(partitionModel(partitionBuilder.partitionKey().get(), rs)).build();
	}

	private PartitionModel partitionModel(@Nonnull PartitionKey partitionKey, ResultSet rs) throws SQLException {

		// Any type other than RANGE, LIST or HASH throws UnsupportedOperationException, which
		// aborts the whole partition scan.
		switch (partitionKey.partitionType()) {
		case RANGE:
			return rangeModel(rs);
		case LIST:
			return listModel(rs);
		case HASH:
			return hashModel();
		default:
			throw new UnsupportedOperationException("Unsupported partition type");
		}
	}

	private ListModel listModel(ResultSet rs) throws SQLException {
		// For example, an expression of `c` with a description of 'a','b' gives column c and the
		// values [a, b]. Only the first column is kept.
		String col = rs.getString("PARTITION_EXPRESSION");
		String value = rs.getString("PARTITION_DESCRIPTION");

		String[] cols = getColumns(col).toArray(new String[0]);
		String[] values = value.split(",");
		List<String> vals = new ArrayList<>();
		for (String val : values) {
			vals.add(removeSingleQuotes(val));
		}

		return ListModel.builder().column(cols[0]).values(vals).build();
	}

	private HashModel hashModel() {
		return HashModel.builder().build();
	}

	private RangeModel rangeModel(ResultSet rs) throws SQLException {
		String col = rs.getString("PARTITION_EXPRESSION");
		String value = rs.getString("PARTITION_DESCRIPTION");

		// Each column is paired with the value at the same index. For example, `a`,`b` with 10,'x'
		// gives a to 10 and b to x. Fewer values than columns throws
		// ArrayIndexOutOfBoundsException, and extra values are ignored.
		String[] cols = getColumns(col).toArray(new String[0]);
		String[] values = value.split(",");
		RangeModel.Builder builder = RangeModel.builder();
		for (int i = 0; i < cols.length; i++) {
			builder.to(cols[i], removeSingleQuotes(values[i]));
		}
		return builder.build();
	}

	private List<String> getColumns(String colString) {
		// Splits on commas without trimming, so in "`a`, `b`" the second part " `b`" keeps its
		// backticks because it starts with a space.
		return Arrays.stream(colString.split(",")).map(column -> removeEnclosingCharacters(column, '`')).collect(Collectors.toList());
	}

	private String removeEnclosingCharacters(String string, char enclosingChar) {
		// Strips one pair only, and only when the string has at least two characters and both ends
		// match. A lone enclosing character and null are returned unchanged.
		return string != null && string.length() > 1 && string.charAt(0) == enclosingChar
				&& string.charAt(string.length() - 1) == enclosingChar ? string.substring(1, string.length() - 1)
						: string;
	}

	private String removeSingleQuotes(String string) {
		// For example, 'x' becomes x, while 'x is returned unchanged.
		return removeEnclosingCharacters(string, '\'');
	}
}
