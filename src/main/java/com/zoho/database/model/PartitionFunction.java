/*
 * Captures a partition function's name, data type, maxsize, precision, boundary side and ordered
 * boundary values. Values are appended one at a time through values(String) onto the empty list
 * that builder() supplies. build() then replaces that list with an unmodifiable view. maxsize and
 * precision are non-nullable Integers, so both must be set.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class PartitionFunction {

	public abstract String name();

	public abstract boolean isBoundaryRight();

	public abstract String datatype();

	public abstract Integer maxsize();

	public abstract Integer precision();

	public abstract List<String> values();

	public static Builder builder() {
		return new AutoValue_PartitionFunction.Builder().values(new ArrayList<>());
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Builder name(String name);

		public abstract Builder datatype(String datatype);

		public abstract Builder maxsize(Integer maxsize);

		public abstract Builder precision(Integer precision);

		public Builder values(String value) {
			// Appends to the builder's list. After build() that list is the unmodifiable view, so
			// calling this again on the same builder throws UnsupportedOperationException.
			values().add(value);
			return this;
		}

		public abstract Builder isBoundaryRight(boolean boundaryRight);

		public abstract String name();

		abstract List<String> values();

		abstract Builder values(List<String> values);

		abstract PartitionFunction autoBuild();

		public PartitionFunction build() {
			values(Collections.unmodifiableList(values()));
			return autoBuild();
		}

	}

}
