/*
 * Describes a primary key: an optional name, a table, ordered column names, a cardinality that
 * builder() sets to 0, and metadata strings keyed by MetaDataLabel. The builder starts with an
 * empty list and map. build() wraps them in unmodifiable views, so the built key rejects changes
 * made through its accessors. toString() prints the name and the columns in parentheses.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@AutoValue
public abstract class PrimaryKey {

	@Nullable
	public abstract String name();

	public abstract String tableName();

	public abstract List<String> pkColumnNames();

	public abstract long cardinality();

	public abstract Map<MetaDataLabel, String> properties();
	
	/**
	 * The constant names match the column labels of the JDBC DatabaseMetaData.getPrimaryKeys
	 * result.
	 */
	public enum MetaDataLabel {

		TABLE_CAT,

		TABLE_SCHEM,

		TABLE_NAME,

		COLUMN_NAME,

		KEY_SEQ,

		PK_NAME,

		;

	}

	public static Builder builder() {
		return new AutoValue_PrimaryKey.Builder().pkColumnNames(new ArrayList<>()).cardinality(0).properties(new HashMap<>());
	}
	
	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Builder name(String name);

		public abstract String name();

		public abstract Builder tableName(String tableName);

		public abstract Builder cardinality(long cardinality);

		public abstract Builder pkColumnNames(List<String> pkColumnNames);

		abstract List<String> pkColumnNames();

		public abstract Builder properties(Map<MetaDataLabel, String> properties);

		public abstract Map<MetaDataLabel, String> properties();

		abstract PrimaryKey autoBuild();

		public PrimaryKey build() {
			pkColumnNames(Collections.unmodifiableList(pkColumnNames()));
			properties(Collections.unmodifiableMap(properties()));
			return autoBuild();
		}

	}

	@Override
    public String toString() {
        String format = "%s KEY %s";
        // A null name prints as "null". Name pk_users with columns [id] gives "pk_users KEY (id)".
        return String.format(format, name(), pkColumnNames().toString().replace('[', '(').replace(']', ')'));
    }

}
