/*
 * Matches records whose value in the named column is at least a minimum, comparing numbers through
 * Numbers and other values through Comparables.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Comparables;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true, onlyExplicitlyIncluded = true)
public final class GreatEqualName<T extends Comparable<T>> extends ColumnNameAbstractFilter<T> {

	private final T min;

	public GreatEqualName(final String columnName, final T min) {
		super(Utils.getBaseClass(min), columnName);
		this.min = min;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(final R result) {
		// Casting min to Number throws ClassCastException here if min is not numeric.
		return Numbers.greaterThanEqual(result, (Number) min);
	}

	@Override
	protected boolean compareObject(final T result) {
		return Comparables.greaterThanEqual(result, min);
	}

	@Override
	public GreatEqualName<T> asNewFilter() {
		return new GreatEqualName<>(columnName, min);
	}
}
