/*
 * Describes one named partition of a table as an immutable AutoValue object that may hold nested
 * sub-partitions, keyed by name in a case-insensitive sorted map. The builder either collects
 * values set directly or, when a Table.Builder is attached, takes the partition key and
 * sub-partitions from it at build time, building each sub-partition builder in turn. toString
 * walks the sub-partitions recursively, indenting deeper levels further.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

@AutoValue
public abstract class Partition {

	public abstract String name();

	public abstract String tableName();

	public abstract PartitionModel partitionModel();

	@Nullable
	public abstract Integer position();

	public boolean isDefault() {
		return partitionModel().isDefault();
	}

	public boolean isPartitioned() {
		return partitionKey().isPresent();
	}

	@Nullable
	abstract PartitionKey partitionKeyCopy();

	/**
	 * The stored key is nullable, so wrapping it here makes isPartitioned() true exactly when a
	 * key was set.
	 */
	public Optional<PartitionKey> partitionKey() {
		return Optional.ofNullable(partitionKeyCopy());
	}

	abstract Map<String, Partition> partitionMap();

	public Collection<Partition> partitions() {
		return Collections.unmodifiableCollection(partitionMap().values());
	}
	
	public Set<String> partitionNames() {
		return Collections.unmodifiableSet(partitionMap().keySet());
	}

	public Optional<Partition> partition(String partitionName) {
		if (partitionName == null) {
			return Optional.empty();
		}
		// Lookup ignores case because every map this class creates uses CASE_INSENSITIVE_ORDER, so
		// asking for "P1" finds an entry stored as "p1".
		return partitionMap() != null ? Optional.ofNullable(partitionMap().get(partitionName)) : Optional.empty();
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract String name();

		public abstract Builder name(String name);

		public abstract String tableName();

		public abstract Builder tableName(String tableName);

		public abstract Builder partitionModel(PartitionModel partitionModel);

		public abstract Builder position(Integer position);

		abstract PartitionKey partitionKeyCopy();

		abstract Builder partitionKeyCopy(PartitionKey partitionKeyCopy);

		public Builder partitionKey(PartitionKey partitionKey) {
			return partitionKeyCopy(partitionKey);
		}

		public Optional<PartitionKey> partitionKey() {
			return Optional.ofNullable(partitionKeyCopy());
		}

		abstract Builder partitionMap(Map<String, Partition> partitionMap);

		abstract Map<String, Partition> partitionMap();

		/**
		 * Keyed by the sub-partition's name, so adding a second one whose name differs only in
		 * case replaces the first.
		 */
		public Builder partitions(Partition partition) {
			partitionMap().put(partition.name(), partition);
			return this;
		}

		abstract Partition autoBuild();

		/**
		 * An attached table builder overrides direct settings: its key replaces any passed to
		 * partitionKey(), and a non-null builder map replaces entries added via partitions(),
		 * keeping the later value when two keys collide.
		 */
		public Partition build() {
			if (tableBuilder != null) {
				partitionKey(tableBuilder._partitionKey());
				if (tableBuilder.partitionsBuilderMap() != null) {
					partitionMap(tableBuilder.partitionsBuilderMap().entrySet().stream()
							.collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().build(), (a, b) -> b,
									() -> new TreeMap<String, Partition>(String.CASE_INSENSITIVE_ORDER))));
				}
			}

			return autoBuild();
		}

		/**
		 * Stays null unless tableBUilder() is called, in which case build() reads only the values
		 * set directly on this builder.
		 */
		Table.Builder tableBuilder = null;

		public Builder tableBUilder(Table.Builder tableBuilder) {
			this.tableBuilder = tableBuilder;
			return this;
		}

	}

	public static Builder builder() {
		// The map is seeded here because partitions() puts into it and would fail without one.
		return new AutoValue_Partition.Builder().partitionMap(new TreeMap<String, Partition>(String.CASE_INSENSITIVE_ORDER));
	}
	
	@Override
	public String toString() {
		return toString(this, "\t\t");
	}
	
	/**
	 * Each nesting level adds two tabs, so top-level text starts with two tabs and its
	 * sub-partitions start with four.
	 */
	private String toString(Partition partition, String indent) {
		String format = "%s %s %s";
		// A partition without a key prints an empty third field.
		StringBuilder buffer = new StringBuilder().append(indent).append(String.format(format, partition.name(), partition.partitionModel(), partition.partitionKey().isPresent() ? partition.partitionKey().get() : ""));
		if (partition.isPartitioned()) {
			// A partitioned entry with no sub-partitions gets an explicit zero count instead of a
			// heading.
			if (partition.partitions().isEmpty()) {
				buffer.append("\n").append(indent).append("\t").append("Number of partitions: 0");
			} else {
				buffer.append("\n").append(indent).append("\t").append("Partitions:\n");
			}
		}
		for (Partition subPartition : partition.partitions()) {
			buffer.append(toString(subPartition, indent + "\t\t"));
		}
		return buffer.append("\n").toString();
	}

}
