/*
 * Describes a table index by name, table, ordered column names and metadata strings keyed by
 * MetaDataLabel. The builder starts with an empty list and map. build() swaps them for
 * unmodifiable views before constructing the value, so the built Index rejects changes made
 * through its accessors. toString() prints the name and the columns in parentheses.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class Index {

	public abstract String name();

	public abstract String tableName();

	public abstract List<String> indexColumnNames();

	public abstract Map<MetaDataLabel, String> properties();

	public static enum MetaDataLabel {

		NON_UNIQUE,

		INDEX_NAME,

		ORDINAL_POSITION,

		COLUMN_NAME,

		TYPE,

		ASC_OR_DESC,

		FILTER_CONDITION,

		;

	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Builder name(String name);

		public abstract Builder tableName(String tableName);

		public abstract Builder indexColumnNames(List<String> indexColumnNames);

		public abstract Builder properties(Map<MetaDataLabel, String> properties);

		abstract List<String> indexColumnNames();

		abstract Map<MetaDataLabel, String> properties();

		abstract Index autoBuild();

		public Index build() {
			indexColumnNames(Collections.unmodifiableList(indexColumnNames()));
			properties(Collections.unmodifiableMap(properties()));
			return autoBuild();
		}

	}

	public static Builder builder() {
		return new AutoValue_Index.Builder().indexColumnNames(new ArrayList<>()).properties(new HashMap<>());
	}

	@Override
    public String toString() {
        String format = "%s ON %s\n";
        // List.toString brackets become parentheses, so name idx with columns [a, b] prints "idx
        // ON (a, b)" plus a newline. tableName is not printed.
        return String.format(format, name(), indexColumnNames().toString().replace('[', '(').replace(']', ')'));
    }

}
