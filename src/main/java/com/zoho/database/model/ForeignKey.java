/*
 * Immutable description of one foreign key as read from JDBC imported-key metadata: its name,
 * child and parent tables, column pairs, raw metadata values keyed by MetaDataLabel, and delete
 * rule. builder() seeds a mutable empty list and map, and fkColumns(ForeignKeyColumn) appends one
 * pair per call. build() then wraps both as unmodifiable before the generated autoBuild() checks
 * and copies the values.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class ForeignKey {

	public abstract String name();

	public abstract String tableName();

	public abstract String parentTableName();

	public abstract List<ForeignKeyColumn> fkColumns();

	public abstract Map<MetaDataLabel, String> properties();

	public abstract int deleteRule();

	/**
	 * Each constant's name is used as the column label when a metadata row is read, so renaming a
	 * constant changes which column it reads.
	 */
	public enum MetaDataLabel {

		PKTABLE_CAT,

		PKTABLE_SCHEM,

		PKTABLE_NAME,

		PKCOLUMN_NAME,

		FKTABLE_CAT,

		FKTABLE_SCHEM,

		FKTABLE_NAME,

		FKCOLUMN_NAME,

		KEY_SEQ,

		UPDATE_RULE,

		DELETE_RULE,

		FK_NAME,

		PK_NAME,

		DEFERRABILITY,

		;

	}

	@AutoValue
	public abstract static class ForeignKeyColumn {

		public abstract String columnName();

		public abstract String parentColumnName();

		public abstract Integer keySeq();

		public static Builder builder() {
			return new AutoValue_ForeignKey_ForeignKeyColumn.Builder();
		}

		@AutoValue.Builder
		public abstract static class Builder {

			public abstract Builder columnName(String columnName);

			public abstract Builder parentColumnName(String parentColumnName);

			public abstract Builder keySeq(Integer keySeq);

			public abstract ForeignKeyColumn build();

		}

	}

	public static Builder builder() {
		return new AutoValue_ForeignKey.Builder().fkColumns(new ArrayList<>()).properties(new HashMap<>());
	}

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Builder name(String name);

		public abstract String name();

		public abstract Builder tableName(String tableName);

		public abstract Builder parentTableName(String parentTableName);

		public abstract Builder properties(Map<MetaDataLabel, String> properties);

		public abstract Builder deleteRule(int deleteRule);

		abstract Builder fkColumns(List<ForeignKeyColumn> fkColumns);

		abstract List<ForeignKeyColumn> fkColumns();

		abstract Map<MetaDataLabel, String> properties();

		abstract ForeignKey autoBuild();

		/**
		 * Adds to the builder's current list. After build() that list is the unmodifiable wrapper,
		 * so adding then throws UnsupportedOperationException.
		 */
		public Builder fkColumns(ForeignKeyColumn fkColumn) {
			fkColumns().add(fkColumn);
			return this;
		}

		public ForeignKey build() {
			fkColumns(Collections.unmodifiableList(fkColumns()));
			properties(Collections.unmodifiableMap(properties()));
			return autoBuild();
		}

	}

	@Override
	public String toString() {
		// Example: key fk1 with columns a and b referencing p(x, y) prints "fk1 FOREIGN KEY (a, b)
		// REFERENCES p (x, y)" plus a newline, with the brackets of List.toString turned into
		// parentheses.
		String format = "%s FOREIGN KEY %s REFERENCES %s %s\n";
		List<String> columnNames = new ArrayList<>();
		List<String> parentColumnNames = new ArrayList<>();
		for (ForeignKeyColumn fkColumn : fkColumns()) {
			columnNames.add(fkColumn.columnName());
			parentColumnNames.add(fkColumn.parentColumnName());
		}
		return String.format(format, name(), columnNames.toString().replace('[', '(').replace(']', ')'),
				parentTableName(), parentColumnNames.toString().replace('[', '(').replace(']', ')'));
	}

}
