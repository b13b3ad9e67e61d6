/*
 * Immutable record of one partition file: logical and physical names, size, maximum size, growth
 * amount, file group name and a StorageType of KB or MB. No property has a default or is nullable,
 * so build() throws IllegalStateException if any is left unset.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PartitionFile {

	public abstract String name();

	public abstract String physicalFileName();

	public abstract long size();

	public abstract long maxsize();

	public abstract long fileGrowth();

	public abstract String fileGroup();

	public abstract StorageType storageType();

	public static Builder builder() {
		return new AutoValue_PartitionFile.Builder();
	}

	public static enum StorageType {

		KB,

		MB

		;

	}

	@AutoValue.Builder
	public abstract static class Builder {

		/**
		 * Lets callers read the name already set before calling build().
		 */
		public abstract String name();

		public abstract Builder name(String name);

		public abstract Builder physicalFileName(String physicalFileName);

		public abstract Builder size(long size);

		public abstract Builder maxsize(long maxsize);

		public abstract Builder fileGrowth(long fileGrowth);

		public abstract Builder fileGroup(String fileGroup);

		public abstract Builder storageType(StorageType storageType);

		public abstract PartitionFile build();

	}

}
