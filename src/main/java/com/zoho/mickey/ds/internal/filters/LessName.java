/*
 * Checks that a record's value in a named column lies strictly below a bound. It offers a numeric
 * comparison and a Comparable comparison to the column-name base filter.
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
public final class LessName<T extends Comparable<T>> extends ColumnNameAbstractFilter<T> {
	/**
	 * Not part of equality, so only the column name and the inherited state decide whether two
	 * filters are equal.
	 */
	@EqualsAndHashCode.Exclude
	private final T max;

	public LessName(String columnName, T max) {
		super(Utils.getBaseClass(max), columnName);
		this.max = max;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// Casting max to Number throws ClassCastException on this path when the bound is not
		// numeric.
		return Numbers.lessThan(result, (Number) max);
	}

	@Override
	protected boolean compareObject(T result) {
		return Comparables.lessThan(result, max);
	}

	@Override
	public LessName<T> asNewFilter() {
		return new LessName<>(columnName, max);
	}

}
