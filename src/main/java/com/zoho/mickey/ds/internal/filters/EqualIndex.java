/*
 * Matches records whose value at a column index equals a fixed value, overriding the superclass's
 * numeric and object comparison hooks.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true, onlyExplicitlyIncluded = true)
public final class EqualIndex<T> extends ColumnIndexAbstractFilter<T> {

	private final T value;

	public EqualIndex(final int columnIndex, final T value) {
		super(Utils.getBaseClass(value), columnIndex);
		this.value = value;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(final R result) {
		// Casting value to Number throws ClassCastException on this path unless value is numeric.
		return Numbers.equal(result, (Number) value);
	}

	@Override
	protected boolean compareObject(final T result) {
		return Utils.valueEquals(result, value);
	}

	@Override
	public EqualIndex<T> asNewFilter() {
		return new EqualIndex<>(columnIndex, value);
	}
}
