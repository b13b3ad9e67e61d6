/*
 * Tests whether a record's value in a named column is at most a fixed bound. The column-name base
 * filter gets two checks, one for numbers and one for other Comparable values, and the bound's
 * class becomes the filter's value type.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Comparables;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@EqualsAndHashCode(callSuper = true)
@Getter
@Accessors(fluent = true)
public final class LessEqualName<T extends Comparable<T>> extends ColumnNameAbstractFilter<T> {
	/**
	 * Left out of equals and hashCode, so two filters on the same column with different bounds are
	 * equal.
	 */
	@EqualsAndHashCode.Exclude
	private final T max;

	public LessEqualName(String columnName, T max) {
		super(Utils.getBaseClass(max), columnName);
		this.max = max;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// Casting max to Number throws ClassCastException when the bound is not numeric.
		return Numbers.lessThanEqual(result, (Number) max);
	}

	@Override
	protected boolean compareObject(T result) {
		return Comparables.lessThanEqual(result, max);
	}

	/**
	 * The copy keeps the same column and the same max reference, so only the filter object is new.
	 */
	@Override
	public LessEqualName<T> asNewFilter() {
		return new LessEqualName<>(columnName, max);
	}

}
