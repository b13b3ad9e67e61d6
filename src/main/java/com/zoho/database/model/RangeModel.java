/*
 * Holds the bounds of a range partition as column-to-value maps whose insertion order sets the
 * printed order of values. toString turns them into a partition-bound clause.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

@AutoValue
public abstract class RangeModel implements PartitionModel {

	public abstract Map<String, String> from();

	public abstract Map<String, String> to();

	@Override
	public abstract boolean isDefault();

	public abstract boolean isBoundaryOnRight();

	public static Builder builder() {
		// New builders start with empty bound maps, a strict upper bound and a non-default range.
		return new AutoValue_RangeModel.Builder().from(new LinkedHashMap<>()).to(new LinkedHashMap<>()).isBoundaryOnRight(true).isDefault(false);
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract RangeModel build();

		abstract Map<String, String> from();

		abstract Builder from(Map<String, String> from);

		abstract Map<String, String> to();

		abstract Builder to(Map<String, String> to);

		public abstract Builder isBoundaryOnRight(boolean boundaryOnRight);

		/**
		 * Putting a column again overwrites its value but keeps its original position.
		 */
		public Builder from(String column, String value) {
			from().put(column, value);
			return this;
		}

		public Builder to(String column, String value) {
			to().put(column, value);
			return this;
		}

		public abstract Builder isDefault(boolean value);

	}

	@Override
	public String toString() {
		if (isDefault()) {
			return " DEFAULT";
		}
		// With only an upper bound the clause is a comparison, e.g. to a=10 with isBoundaryOnRight
		// gives " for values <  ( 10 ) ", and "<=" when it is false.
		if (from().isEmpty() && !to().isEmpty()) {
			String format = " for values %s %s";
			return String.format(format, isBoundaryOnRight() ? "<" : "<=", to().values().stream().collect(Collectors.joining(", ", " ( ", " ) ")));
		}

		// Covers every other non-default case, including lower-only or empty bounds, where an
		// empty map still prints as " (  ) ".
		String format = " for values FROM %s TO %s";
		return String.format(format, from().values().stream().collect(Collectors.joining(", ", " ( ", " ) ")), to().values().stream().collect(Collectors.joining(", ", " ( ", " ) ")));
	}

}
