/*
 * Matches a record whose value in a named column equals none of a collection of values. Numeric
 * results are compared with Numbers.equal and other results with Utils.valueEquals.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collection;

public final class NotInName<T> extends ColumnNameAbstractFilter<T> {

	/**
	 * Held by reference, so later changes to the caller's collection change what this filter and
	 * its copies reject.
	 */
	private final Collection<? extends T> values;

	public NotInName(Class<T> tClass, String columnName, Collection<? extends T> values) {
		super(tClass, columnName);
		this.values = values;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// Each element is cast to Number before comparison, so a non-numeric element fails here
		// with ClassCastException.
		return Iterables.noneMatch(values, v -> Numbers.equal((Number) v, result));
	}

	@Override
	protected boolean compareObject(T result) {
		return Iterables.noneMatch(values, v -> Utils.valueEquals(v, result));
	}

	@Override
	public NotInName<T> asNewFilter() {
		// The copy shares the same collection instance.
		return new NotInName<>(tClass, columnName, values);
	}

}
