package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*******************************************************************************
 * 
 * Class that defines the structural details of a table.
 * 
 * 
 ******************************************************************************/

@AutoValue
public abstract class Table {
	
	public static Builder builder() {
		// Every name-keyed map uses String.CASE_INSENSITIVE_ORDER, so "OrderId" and "orderid" name
		// the same entry in lookups, contains-checks and merges. Properties stay in a HashMap and
		// are case-sensitive.
		return new AutoValue_Table.Builder()
				.columnMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
				.indexMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
				.uniqueKeyMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
				.foreignKeyMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
				.checkConstraintMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
				.partitionMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
				.properties(new HashMap<String, String>())
				;
		}
	
// -- common meta-data --
	//===========================================================================
	 
	/**
	 * Name of the table.
	 */
	public abstract String name();
		
	
// -- columns --
	//===========================================================================

	/**
	 * Map of column-name -> column.
	 */
	abstract Map<String, Column> columnMap(); // case-insensitive by default
		
	
// -- partition --
	//===========================================================================
		
	
	/**
	 * Returns whether the table is partitioned or not.
	 */
	public boolean isPartitioned() {
		// Depends only on the partition key. A table with partitions but no key reports false
		// here.
		return partitionKey().isPresent();
	}
	

	/**
	 * @return Nullable partition key.
	 */
	@Nullable
	abstract PartitionKey _partitionKey();
	
	
	/**
	 * Optional of the partition key.
	 */
	public Optional<PartitionKey> partitionKey() {
		return Optional.ofNullable(_partitionKey());
	}

// -- primary-key --
	//===========================================================================		
	/**
	 * @return PrimaryKey if present, else return null.
	 */
	@Nullable
	abstract PrimaryKey primaryKeyCopy();

	/**
	 * Optional of primary key.
	 */
	public Optional<PrimaryKey> primaryKey() {
		return Optional.ofNullable(primaryKeyCopy());
	}


	
// -- partition-map --
	//===========================================================================
	
	/**
	 * Map of partition-name -> partition definition.
	 */
	abstract Map<String, Partition> partitionMap(); // retrievable using partition-name
	

	
	/**
	 * @return Collection of partition objects.
	 */
	public Collection<Partition> partitions() {
		// This is a read-only view over the map, not a copy.
		return Collections.unmodifiableCollection(partitionMap().values());
	}
	
	
	/**
	 * @return Set of partition names.
	 */
	public Set<String> partitionNames() {
		return Collections.unmodifiableSet(partitionMap().keySet());
	}
	
	
	/**
	 * Returns the partition definition that has to be retrieved using the partition-name.
	 * If the partition-name is invalid, then empty optional is returned.
	 */	
	public Optional<Partition> partition(String partitionName) {
		return partitionName != null ? Optional.ofNullable(partitionMap().get(partitionName)) : Optional.empty();
	}

	
// -- index --
	//===========================================================================
	
	
	/**
	 * Map of index-name -> index.
	 */
	abstract Map<String, Index> indexMap();
	
	
	/**
	 * @return Collection of index objects.
	 */
	public Collection<Index> indexes() {
		return Collections.unmodifiableCollection(indexMap().values());
	}

	/**
	 * Returns index definition that has to be retrieved using the index-name.
	 * If the index-name is invalid, then empty optional is returned.
	 */
	public Optional<Index> index(String idxName) {
		return idxName != null ? Optional.ofNullable(indexMap().get(idxName)) : Optional.empty();
	}

	
// -- check-constraint --
	//===========================================================================
	
	
	/**
	 * Map of CHECK-CONSTRAINT constraint-name to check-constraint.
	 */
	abstract Map<String, CheckConstraint> checkConstraintMap();
	
	
	/**
	 * @return Collection of check-constraints.
	 */
	public Collection<CheckConstraint> checkConstraints() {
		return Collections.unmodifiableCollection(checkConstraintMap().values());
	}
	
	
	/**
	 * Returns check-constraint that has to be retrieved using the constraint-name.
	 * If the constraint-name is invalid, then empty optional is returned.
	 */
	public Optional<CheckConstraint> checkConstraint(String constraintName) {
		return constraintName != null ? Optional.ofNullable(checkConstraintMap().get(constraintName)) : Optional.empty();
	}

	
// -- unique-key --
	//===========================================================================

	
	/**
	 * Map of UNIQUE constraint-name to unique-key.
	 */
	abstract Map<String, UniqueKey> uniqueKeyMap();
	
	
	/**
	 * @return Collection of unique-keys.
	 */
	public Collection<UniqueKey> uniqueKeys() {
		return Collections.unmodifiableCollection(uniqueKeyMap().values());
	}
	
	
	/**
	 * Returns unique-key that has to be retrieved using the constraint-name.
	 * If the constraint-name is invalid, then empty optional is returned.
	 */
	public Optional<UniqueKey> uniqueKey(String ukName) {
		return ukName != null ? Optional.ofNullable(uniqueKeyMap().get(ukName)) : Optional.empty();
	}

	
// -- foreign-key --
	//===========================================================================
	

	/**
	 * Map of FOREIGN-KEY constraint-name to Foreign-key.
	 */
	abstract Map<String, ForeignKey> foreignKeyMap();
	
	
	/**
	 * @return Collection of foreign-keys.
	 */
	public Collection<ForeignKey> foreignKeys() {
		return Collections.unmodifiableCollection(foreignKeyMap().values());
	}
	
	/**
	 * Returns foreign-key that has to be retrieved using the constraint-name.
	 * If the constraint-name is invalid, then empty optional is returned.
	 */
	public Optional<ForeignKey> foreignKey(String fkName) {
		return fkName != null ? Optional.ofNullable(foreignKeyMap().get(fkName)) : Optional.empty();
	}
	
	
	
	/**
	 * Additional properties of the table.
	 */
	public abstract Map<String, String> properties();		
	
	
//===============================================================================================================================
// Returns sorted list of columns. 
	//===========================================================================
	

	/**
	 * A collection of columns sorted by their natural order.
	 */
	public Collection<Column> columns() {
		// Copying into an array-backed list gives a separate, sortable list. The result follows
		// Column's own ordering, not the map's name order.
		List<Column> columns = Arrays.asList(columnMap().values().toArray(new Column[0]));
		Collections.sort(columns);
		return Collections.unmodifiableCollection(columns);
	}
	
	/**
	 * Optional of the column will be returned for valid column-name.
	 * Empty optional will be returned for invalid column-name.
	 */
	public Optional<Column> column(String columnName) {
		// A null name is answered with empty before the lookup, because the case-insensitive
		// comparator throws NullPointerException on null.
		return columnName != null ? Optional.ofNullable(columnMap().get(columnName)) : Optional.empty();
	}
		
	
	
	/**
	 * @return boolean condition depicting whether the column-name is present or not.
	 */
	public boolean containsColumn(String columnName) {
		return columnName != null && columnMap().containsKey(columnName);
	}
	
	
	
	/**
	 * @return boolean condition depicting whether the index is present or not.
	 */
	public boolean containsIndex(String indexName) {
		return indexName != null && indexMap().containsKey(indexName);
	}
	
	
	
	/**
	 * @return boolean condition depicting whether the primary-key is present or not.
	 */
	public boolean containsPrimaryKey() {
		return primaryKey().isPresent();
	}
	
	
	
	/**
	 * @return boolean condition depicting whether the unique-key constraint-name is present or not.
	 */
	public boolean containsUniqueKey(String uniqueKeyName) {
		return uniqueKeyName != null && uniqueKeyMap().containsKey(uniqueKeyName);
	}
	
	
	/**
	 * @return boolean condition depicting whether foreign-keys are present in the table or not.
	 */
	public boolean containsForeignKey() {
		// True when at least one foreign key exists, whatever its name.
		return !foreignKeyMap().isEmpty();
	}
	
	
	
	/**
	 * @return boolean condition depicting whether the foreign-key constraint-name is present or not.
	 */
	public boolean containsForeignKey(String fkName) {
		return fkName != null && foreignKeyMap().containsKey(fkName);
	}
	
	
	
	/**
	 * @return boolean condition depicting whether the check-constraint is present or not.
	 */
	public boolean containsCheckConstraint(String checkConstraintName) {
		return checkConstraintName != null && checkConstraintMap().containsKey(checkConstraintName);
	}
	

	
	/**
	 * @return boolean condition depicting whether the partition is present or not.
	 */
	public boolean containsPartition(String partitionName) {
		return partitionName != null && partitionMap().containsKey(partitionName);
	}
	
	
	
	/**
	 * @return Set of column names.
	 */
	public Set<String> columnNames() {
		// Names keep the spelling of the first entry stored under each case-insensitive key.
		return Collections.unmodifiableSet(columnMap().keySet());
	}
		
	
//=============================================================================================================================	
// Builder
//=============================================================================================================================
	
	@AutoValue.Builder
	public static abstract class Builder {
		
		abstract Table autoBuild();
		
		public Table build() {
			// Builder-side additions to this map must happen before build(). After build() the
			// builder holds the read-only wrapper, so a later put through properties() throws
			// UnsupportedOperationException.
			this.properties(Collections.unmodifiableMap(this.properties()));
			
			// When partition builders were supplied, their built partitions replace any partition
			// map set directly. Keys that differ only in case collapse to the first one met, so
			// "P1" and "p1" yield a single partition.
			if(partitionBuilderMap != null) {
				this.partitionMap(
						    partitionBuilderMap
						    .entrySet()
						    .stream()
						    .collect(Collectors.toMap(
										Map.Entry::getKey,
										e -> e.getValue().build(),
										(v1, v2) -> v1,
										() -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)))
				);
			}
			
			// AutoValue rejects a missing name here with IllegalStateException. The maps are
			// always set by builder().
			return this.autoBuild();
		}
		
		
	// -- name --
		//===============================================================
		
		public abstract Builder name(String name);
		
		
		
	// -- partition --
		//===============================================================
		
		private boolean isPartition = false;
		
		/**
		 * build() does not read this flag. The built table's isPartitioned() depends only on the
		 * partition key.
		 */
		public Builder isPartition(boolean isPartition) {
			this.isPartition = isPartition;
			return this;
		}
		
		
		
		public boolean isPartition() {
			return this.isPartition;
		}
		
		
		public abstract String name();
		
		
		
		Map<String, Partition.Builder> partitionBuilderMap;
		
		abstract Builder partitionMap(Map<String, Partition> partitions);
		
		
		
		/**
		 * build() skips a null map and keeps the partition map set by builder().
		 */
		public Builder partitionsBuilderMap(@Nonnull Map<String, Partition.Builder> partitionsMap) {
			this.partitionBuilderMap = partitionsMap;
			return this;
		}
		
		
		
		/**
		 * Returns null until partitionsBuilderMap(Map) is called.
		 */
		public Map<String, Partition.Builder> partitionsBuilderMap() {
			return this.partitionBuilderMap;
		}
		
		
		
		public abstract Map<String, Partition> partitionMap();
		
		
		
		
	// -- column --
		//===============================================================
		
		abstract Builder columnMap(Map<String, Column> columns);
		
		
				
		abstract Map<String, Column> columnMap();
		
		
	// -- primary-key --
		//===============================================================
		
		abstract PrimaryKey primaryKeyCopy();
		
		abstract Builder primaryKeyCopy(PrimaryKey primaryKey);
		

		public Builder primaryKey(PrimaryKey primaryKey) {
			this.primaryKeyCopy(primaryKey);
			return this;
		}
		
		
		public Optional<PrimaryKey> primaryKey() {
			return Optional.ofNullable(this.primaryKeyCopy());
		}
		
		
		
	// -- index --
		//===============================================================

		abstract Builder indexMap(Map<String, Index> indexes);
		
		
		
		abstract Map<String, Index> indexMap();
		
		
		
	// -- foreign-key --
		//===============================================================
		
		abstract Builder foreignKeyMap(Map<String, ForeignKey> foreignKeys);
		
		abstract Map<String, CheckConstraint> checkConstraintMap();
		
		abstract Builder checkConstraintMap(Map<String, CheckConstraint> checkConstraints);
		

		abstract Map<String, ForeignKey> foreignKeyMap();
		
		
		abstract Builder uniqueKeyMap(Map<String, UniqueKey> uniqueKeys);

		
		abstract Map<String, UniqueKey> uniqueKeyMap();
		
		
		
	// -- partition-key --
		//===============================================================
		
		public abstract PartitionKey _partitionKey();
		
		public abstract Builder _partitionKey(PartitionKey partitionKey);
		
		
		
		public Optional<PartitionKey> partitionKey() {
			return Optional.ofNullable(this._partitionKey());
		}
		

		public Builder partitionKey(PartitionKey partitionKey) {
			this._partitionKey(partitionKey);
			return this;
		}

		
		public boolean isPartitioned() {
			return partitionKey().isPresent();
		}
		
		
		
	// -- properties --
		//===============================================================
		
		public abstract Builder properties(Map<String, String> properties);
		
		abstract Map<String, String> properties();
		
		
		
	// -- processing-error --
		//===============================================================
		
		boolean hasProcessingError = false;
		
		/**
		 * Marks the table as incomplete because of a processing-error.
		 */
		public void setProcessingError(boolean hasProcessingError) {
			// Kept on the builder only; build() does not pass this flag to the table.
			this.hasProcessingError = hasProcessingError;
		}
		
		
		
		/**
		 * @return true, if the table is marked incomplete because of a processing-error.
		 */
		public boolean hasProcessingError() {
			return this.hasProcessingError;
		}
		
		
	//===========================================================================================================================	
		
	
		public Builder columns(List<Column> columns) {
			// Replaces the whole column map rather than adding to it. Names equal ignoring case
			// keep the first column in list order, so [ID, id] keeps ID.
			return this.columnMap(
					columns
					.stream()
					.collect(Collectors.toMap(Column::name, Function.identity(), (v1, v2) -> v1, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))));
		}
		
		
		
		public Builder columns(Column column) {
			// Adds to the current map, and a later column replaces an earlier one of the same name
			// ignoring case. This is the opposite of the list form's keep-first rule. TreeMap
			// keeps the first key spelling, so columnNames() still shows the original case.
			columnMap().put(column.name(), column);
			return this;
		}
		
		
		
		public Builder indexes(List<Index> indexes) {
			// Replaces the whole index map. Names equal ignoring case keep the first index in list
			// order.
			return this.indexMap(
					indexes
					.stream()
					.collect(Collectors.toMap(Index::name, Function.identity(), (v1, v2) -> v1, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))));
		}
		
		
		
		public Builder indexes(Index index) {
			// A later index replaces an earlier one whose name matches ignoring case.
			this.indexMap().put(index.name(), index);
			return this;
		}
		
		
		
		public Builder checkConstraints(List<CheckConstraint> checkConstraints) {
			// Replaces the whole check-constraint map. Names equal ignoring case keep the first
			// constraint.
			return this.checkConstraintMap(
					checkConstraints
					.stream()
					.collect(Collectors.toMap(CheckConstraint::name, Function.identity(), (v1, v2) -> v1, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))));
		}
		

		
		public Builder checkConstraint(CheckConstraint checkConstraint) {
			// A later constraint replaces an earlier one whose name matches ignoring case.
			this.checkConstraintMap().put(checkConstraint.name(), checkConstraint);
			return this;
		}

		
		
		/**
		 * Checks the builder's map with the same case-insensitive matching as the built table.
		 */
		public boolean containsForeignKey(String fkName) {
			return this.foreignKeyMap().containsKey(fkName);
		}
		
		
		
		public Builder foreignKeys(List<ForeignKey> foreignKeys) {
			// Replaces the whole foreign-key map. Names equal ignoring case keep the first key.
			return this.foreignKeyMap(
					foreignKeys
					.stream()
					.collect(Collectors.toMap(ForeignKey::name, Function.identity(), (v1, v2) -> v1, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))));
		}
		
		
		
		public Builder foreignKeys(ForeignKey foreignKey) {
			// A later foreign key replaces an earlier one whose name matches ignoring case.
			this.foreignKeyMap().put(foreignKey.name(), foreignKey);
			return this;
		}

		
		
		
		public Builder uniqueKeys(List<UniqueKey> uniqueKeys) {
			// Replaces the whole unique-key map. Names equal ignoring case keep the first key.
			return this.uniqueKeyMap(
					uniqueKeys
					.stream()
					.collect(Collectors.toMap(UniqueKey::name, Function.identity(), (v1, v2) -> v1, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))));
		}
		
		
		
		public Builder uniqueKeys(UniqueKey uniqueKey) {
			// A later unique key replaces an earlier one whose name matches ignoring case.
			this.uniqueKeyMap().put(uniqueKey.name(), uniqueKey);
			return this;
		}
			
		

	// @see com.zoho.database.model.PartitionScheme
	//=========================================================================================================================== 
		
		private PartitionScheme partitionScheme;
		
		/**
		 * Kept on the builder only; build() does not pass the scheme to the table.
		 */
		public Builder partitionScheme(PartitionScheme partitionScheme) {
			this.partitionScheme = partitionScheme;
			return this;
		}
		
		
		public PartitionScheme partitionScheme() {
			return this.partitionScheme;
		}
		
	}
	
	
// -============================================================================================================================
// Table Prototype
// =============================================================================================================================	
	
	@Override
	public String toString() {		
		
		// Left-aligned padding: "Table name" is 10 characters, so it gets 5 trailing spaces before
		// " :: ".
		String format = "%-15s :: %-25s\n\n";		
		String col_format = "%-20s %-10s %-15s %-5s %-15s \n";

		StringBuilder buff = new StringBuilder();
				
		buff.append(String.format(format, "Table name", this.name()));
		
		// "Nullable" is longer than its 5-wide field, so it is printed in full and shifts the rest
		// of the header row.
		buff.append(String.format(col_format, "Column", "Type", "Max-size", "Nullable", "Default"));
		// Columns print in their sorted order, while the later sections print in case-insensitive
		// name order.
		for(Column column : this.columns()) {
			buff.append(column.toString());
		}
	
	// -- primary-key --
		//======================================================================
		
		if(this.primaryKey().isPresent()) {
			buff.append("\nPrimary-key:\n");
			buff.append(this.primaryKey().get());
		}		
		buff.append("\n");
		
	// -- partition-key --
		//======================================================================

		if(this.partitionKey().isPresent()) {
			buff.append(this.partitionKey().get());
			buff.append("\n");
		}

	// -- index --
		//======================================================================

		if(!this.indexMap().isEmpty()) {
			buff.append("\nIndexes:\n");
			for(Index index : this.indexMap().values()) {
				buff.append(index.toString());
			}
			buff.append("\n");
		}

		
	// -- unique-key constraint --
		//======================================================================

		if(!this.uniqueKeyMap().isEmpty()) {
			buff.append("Unique-key constraints:\n");
			for(UniqueKey uniqueKey : this.uniqueKeyMap().values()) {
				buff.append(uniqueKey.toString());
			}
			buff.append("\n");
		}

		
	// -- check constraint --
		//======================================================================
		
		if(!this.checkConstraintMap().isEmpty()) {
			buff.append("Check constraints:\n");
			for(CheckConstraint checkConstraint : this.checkConstraintMap().values()) {
				buff.append(checkConstraint.toString());
			}
			buff.append("\n");
		}

		
	// -- foreign-key constraint --
		//======================================================================
		
		if(!this.foreignKeyMap().isEmpty()) {
			buff.append("Foreign-key constraints:\n");
			for(ForeignKey foreignKey : this.foreignKeyMap().values()) {
				buff.append(foreignKey.toString());
			}
			buff.append("\n");
		}

		
		
	// -- partition --
		//======================================================================
		
		if(this.isPartitioned()) {
			// A partitioned table may carry a key with no partitions defined. This prints an
			// explicit zero instead of an empty section.
			if(this.partitionMap().isEmpty()) {
				buff.append("Number of partitions: 0\n");
			}
			else {
				buff.append("Partitions:\n");
				for(Partition partition: this.partitionMap().values()) {
					buff.append(partition.toString());
				}
				buff.append("\n");
			}
		}		
		
		buff.append("\n");
		return buff.toString();
	}
	
}
