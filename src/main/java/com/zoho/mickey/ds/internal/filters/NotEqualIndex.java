/*
 * Matches a record whose value at a column position differs from a given value. The value class
 * comes from the caller rather than from the value, so the value itself may be of any type T.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
public final class NotEqualIndex<T> extends ColumnIndexAbstractFilter<T> {

	public NotEqualIndex(Class<T> tClass, int columnIndex, T value) {
		super(tClass, columnIndex);
		this.value = value;
	}

	private final T value;

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// The value is cast to Number, which fails when a non-numeric value reaches this path.
		return Numbers.notEqual(result, (Number) value);
	}

	@Override
	protected boolean compareObject(T result) {
		// Negates Utils.valueEquals, so the record passes exactly when that equality check fails.
		return !Utils.valueEquals(result, value);
	}

	@Override
	public NotEqualIndex<T> asNewFilter() {
		return new NotEqualIndex<>(tClass, columnIndex, value);
	}

}
