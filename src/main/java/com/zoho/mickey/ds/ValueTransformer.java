package com.zoho.mickey.ds;

import java.util.ArrayList;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Transformer which helps to modify the value in a record before adding it to a result.
 *
 * @param <T>
 * @param <R>
 */
@FunctionalInterface
public interface ValueTransformer<T, R> {

	/**
	 * Transforms the value in a record before adding it to the result.
	 *
	 * @param currentRecord Previous transformed values are already added to the file record. Implementors can get values
	 *                      of other columns from this.
	 * @param columnIndex   Index of the current field/column.
	 * @param columnName    Name of the current field/column.
	 * @param meta          Designated metadata for the current field.
	 * @param value         Existing value of the field/column.
	 * @return new value for the field.
	 */
	R transform(Record currentRecord, int columnIndex, String columnName, Meta meta, T value);

	static <T, R> ValueTransformer<T, R> from(@NonNull Function<T, R> valueTransformer) {
		return (currentRecord, columnIndex, columnName, meta, value) -> {
			return valueTransformer.apply(value);
		};
	}

	@SuppressWarnings("unchecked")
	static <T, R> Builder<T, R> builder() {
		return (Builder<T, R>) new Builder<>();
	}

	static <T, R> ValueTransformer<T, R> identity() {
		return (currentRecord, columnIndex, columnName, meta, value) -> (R) value;
	}

	class Builder<T, R> {

		private ArrayList<Integer> columnIndexes;
		private ArrayList<ValueTransformer<T, R>> columnIndexFunctions;

		private ArrayList<String> columnNames;
		private ArrayList<ValueTransformer<T, R>> columnNameFunctions;

		/**
		 * Replaces existing transformation for the specified column index.
		 *
		 * @param columnIndex      Index of the column.
		 * @param valueTransformer New transformation.
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public Builder<T, R> with(int columnIndex, @NonNull ValueTransformer<? extends T, ? extends R> valueTransformer) {

			if (columnIndexes == null) {
				columnIndexes = new ArrayList<Integer>();
				columnIndexFunctions = new ArrayList<>();
			}

			int indexOf = columnIndexes.indexOf(columnIndex);
			if (indexOf == -1) {
				columnIndexes.add(columnIndex);
				columnIndexFunctions.add((ValueTransformer<T, R>) valueTransformer);
			} else {
				columnIndexFunctions.set(indexOf, (ValueTransformer<T, R>) valueTransformer);
			}
			return this;
		}

		public Builder<T, R> with(int columnIndex, @NonNull Function<? extends T, ? extends R> valueTransformer) {
			return with(columnIndex, ValueTransformer.from(valueTransformer));
		}

		/**
		 * Replaces existing transformation for the specified column name.
		 *
		 * @param columnName       Name of the column.
		 * @param valueTransformer New transformation.
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public Builder<T, R> with(String columnName, @NonNull ValueTransformer<? extends T, ? extends R> valueTransformer) {
			if (columnNames == null) {
				columnNames = new ArrayList<>();
				columnNameFunctions = new ArrayList<>();
			}

			int indexOf = columnNames.indexOf(columnName);
			if (indexOf == -1) {
				columnNames.add(columnName);
				columnNameFunctions.add((ValueTransformer<T, R>) valueTransformer);
			} else {
				columnNameFunctions.set(indexOf, (ValueTransformer<T, R>) valueTransformer);
			}

			return this;
		}

		public Builder<T, R> with(String columnName, @NonNull Function<? extends T, ? extends R> valueTransformer) {
			return with(columnName, ValueTransformer.from(valueTransformer));
		}

		public ValueTransformer<T, R> build() {

			if (columnNames == null && columnIndexes == null) {
				return ValueTransformer.identity();
			}

			if (columnNames != null) {
				columnNames.trimToSize();
				columnNameFunctions.trimToSize();
			}

			if (columnIndexes != null) {
				columnIndexes.trimToSize();
				columnIndexFunctions.trimToSize();
			}

			return (currentRecord, columnIndex, columnName, meta, value) -> {

				if (columnIndexes != null) {
					int indexOf = columnIndexes.indexOf(columnIndex);
					if (indexOf >= 0) {
						ValueTransformer<T, R> f = columnIndexFunctions.get(indexOf);
						return f.transform(currentRecord, columnIndex, columnName, meta, value);
					}
				}

				if (columnNames != null) {
					int indexOf = columnNames.indexOf(columnName);
					if (indexOf >= 0) {
						ValueTransformer<T, R> f = columnNameFunctions.get(indexOf);
						return f.transform(currentRecord, columnIndex, columnName, meta, value);
					}
				}

				return (R) value;
			};

		}
	}
}
