/*
 * Immutable unique key of a table: its name, table, ordered column names and index metadata keyed
 * by Index.MetaDataLabel. builder() starts with an empty mutable list and map. build() wraps
 * whatever list and map the builder then holds as unmodifiable before autoBuild().
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class UniqueKey {

	public abstract String name();

	public abstract String tableName();

	public abstract List<String> ukColumnNames();

	public abstract Map<Index.MetaDataLabel, String> properties();

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Builder name(String name);

		public abstract Builder tableName(String tableName);

		public abstract Builder ukColumnNames(List<String> ukColumnNames);

		public abstract Builder properties(Map<Index.MetaDataLabel, String> properties);

		abstract List<String> ukColumnNames();

		abstract Map<Index.MetaDataLabel, String> properties();

		abstract UniqueKey autoBuild();

		public UniqueKey build() {
			// The wrappers are views, so a list passed to ukColumnNames and changed later still
			// shows through.
			ukColumnNames(Collections.unmodifiableList(ukColumnNames()));
			properties(Collections.unmodifiableMap(properties()));
			return autoBuild();
		}

	}

	public static Builder builder() {
		return new AutoValue_UniqueKey.Builder().ukColumnNames(new ArrayList<>()).properties(new HashMap<>());
	}

	@Override
    public String toString() {
        // Example: uk1 on columns a and b prints "uk1 UNIQUE (a, b)" plus a newline.
        String format = "%s UNIQUE %s\n";
        return String.format(format, name(), ukColumnNames().toString().replace('[', '(').replace(']', ')'));
    }

}
