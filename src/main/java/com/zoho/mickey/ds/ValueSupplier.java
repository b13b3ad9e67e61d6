/*
 * Computes a result for one column from its index, name, Meta and input value. from adapts a
 * Function that looks only at the value.
 */
package com.zoho.mickey.ds;

import java.util.function.Function;

import lombok.NonNull;

@FunctionalInterface
public interface ValueSupplier<T, R> {

	R get(int columnIndex, String columnName, Meta meta, T value);

	static <T, R> ValueSupplier<T, R> from(@NonNull Function<T, R> valueSupplier) {
		return (columnIndex, columnName, meta, value) -> {
			return valueSupplier.apply(value);
		};
	}

}
