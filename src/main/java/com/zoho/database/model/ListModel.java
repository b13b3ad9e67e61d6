/*
 * Represents a list partition bound: a column, its listed values and a default flag that overrides
 * the PartitionModel default of false.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@AutoValue
public abstract class ListModel implements PartitionModel {

	public abstract String column();

	public abstract List<String> values();

	@Override
	public abstract boolean isDefault();

	public static Builder builder() {
		return new AutoValue_ListModel.Builder().values(new ArrayList<>()).isDefault(false);
	}

	@Override
	public String toString() {
		// The default flag wins over any values. Otherwise values [1, 2] give " for values in  (
		// 1, 2 ) ", and an empty list gives " for values in  (  ) ".
		if (isDefault()) {
			return " DEFAULT";
		}
		return String.format(" for values in %s", values().stream().collect(Collectors.joining(", ", " ( ", " ) ")));
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract ListModel build();

		public abstract Builder column(String column);

		public abstract Builder values(List<String> values);

		public abstract Builder isDefault(boolean isDefault);

	}

}
