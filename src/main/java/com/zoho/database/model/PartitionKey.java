/*
 * Records a table's partition type and partition columns. The three isXType helpers compare
 * partitionType() with one enum constant each, and toString() renders the type followed by the
 * columns in parentheses.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class PartitionKey {

	public abstract PartitionType partitionType();

	public abstract String tableName();

	public abstract List<String> partitionColumns();

	public boolean isRangeType() {
		return partitionType() == PartitionType.RANGE;
	}

	public boolean isListType() {
		return partitionType() == PartitionType.LIST;
	}

	public boolean isHashType() {
		return partitionType() == PartitionType.HASH;
	}

	public static Builder builder() {
		return new AutoValue_PartitionKey.Builder();
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract PartitionKey build();

		public abstract PartitionType partitionType();

		public abstract Builder partitionType(PartitionType partitionType);

		public abstract String tableName();

		public abstract Builder tableName(String tableName);

		public abstract Builder partitionColumns(List<String> partitionColumns);

		public abstract List<String> partitionColumns();

	}
	
	@Override
	public String toString() {
		String format = "PARTITION KEY: %s %s";
		// Brackets become parentheses, so RANGE with columns [created, id] gives "PARTITION KEY:
		// RANGE (created, id)". A null partitionType is not possible here, because AutoValue
		// rejects nulls for non-nullable properties.
		return String.format(format, partitionType(), partitionColumns().toString().replace('[', '(').replace(']', ')'));
	}

}
