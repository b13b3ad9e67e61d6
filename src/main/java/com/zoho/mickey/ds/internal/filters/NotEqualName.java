/*
 * Matches a record whose value in a named column differs from a given value, using a
 * caller-supplied value class with the column-name base filter.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
public final class NotEqualName<T> extends ColumnNameAbstractFilter<T> {

	public NotEqualName(Class<T> tClass, String columnName, T value) {
		super(tClass, columnName);
		this.value = value;
	}

	private final T value;

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// Casting the value to Number throws ClassCastException for non-numeric values.
		return Numbers.notEqual(result, (Number) value);
	}

	@Override
	protected boolean compareObject(T result) {
		// Passes exactly when Utils.valueEquals reports the two values unequal.
		return !Utils.valueEquals(result, value);
	}

	@Override
	public NotEqualName<T> asNewFilter() {
		return new NotEqualName<>(tClass, columnName, value);
	}

}
