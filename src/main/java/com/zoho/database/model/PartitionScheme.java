/*
 * Ties a named scheme to its PartitionFunction, an ordered list of file groups and the set of
 * table names using it. The builder starts with an empty list and set, and table(String) and
 * fileGroups(FileGroup) add to them. build() replaces both with unmodifiable views before
 * constructing the value.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@AutoValue
public abstract class PartitionScheme {
	
	public abstract String name();
	
	public abstract PartitionFunction partitionFunction();
	
	public abstract List<FileGroup> fileGroups();
	
	public abstract Set<String> tables();
	
	@AutoValue.Builder
	public abstract static class Builder {
	
		public abstract String name();
		
		abstract List<FileGroup> fileGroups();
		
		abstract Set<String> tables();
		
		public abstract Builder name(String name);
		
		public abstract Builder partitionFunction(PartitionFunction partitionFunction);
		
		abstract Builder fileGroups(List<FileGroup> fileGroups);
		
		abstract Builder tables(Set<String> tables);
		
		public Builder table(String table) {
			// The set is a HashSet, so adding the same table name twice keeps one entry, and
			// iteration order is not insertion order.
			tables().add(table);
			return this;
		}
	
		public Builder fileGroups(FileGroup fileGroup) {
			fileGroups().add(fileGroup);
			return this;
		}
	
		abstract PartitionScheme autoBuild();
		
		public PartitionScheme build() {
			// After these two lines the builder holds the views, so a later table() or
			// fileGroups(FileGroup) call on the same builder throws UnsupportedOperationException.
			fileGroups(Collections.unmodifiableList(fileGroups()));
			tables(Collections.unmodifiableSet(tables()));
			return autoBuild();
		}
		
	}
	
	public static Builder builder() {
		return new AutoValue_PartitionScheme.Builder().fileGroups(new ArrayList<>()).tables(new HashSet<>());
	}

}
