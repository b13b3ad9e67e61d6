/*
 * Receives one column value together with its index, name and Meta. andThen chains consumers so
 * the same four arguments reach this one first, then the next.
 */
package com.zoho.mickey.ds;

import lombok.NonNull;

@FunctionalInterface
public interface RecordValuesConsumer<T> {

	void accept(int columnIndex, String columnName, Meta meta, T value);

	default RecordValuesConsumer<T> andThen(@NonNull RecordValuesConsumer<? super T> after) {
		return (columnIndex, columnName, meta, value) -> {
			this.accept(columnIndex, columnName, meta, value);
			after.accept(columnIndex, columnName, meta, value);
		};
	}
}
