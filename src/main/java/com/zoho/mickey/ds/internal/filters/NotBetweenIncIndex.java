/*
 * Matches a record when the value at a column position lies outside a range. Each end of the range
 * is inclusive or exclusive on its own flag, and both the numeric and the Comparable checks pass
 * the same four settings to their notBetween helpers.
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
public final class NotBetweenIncIndex<T extends Comparable<T>> extends ColumnIndexAbstractFilter<T> {

	@EqualsAndHashCode.Exclude
	private final T min, max;
	/**
	 * Like the bounds, the flags are left out of equals and hashCode, so filters that differ only
	 * in range or inclusivity are equal.
	 */
	@EqualsAndHashCode.Exclude
	private final boolean minInclusive, maxInclusive;

	public NotBetweenIncIndex(int columnIndex, T min, boolean minInclusive, T max, boolean maxInclusive) {
		// Utils.validateBetween receives min and max before any field is set, and its result is
		// the value class given to the base filter.
		super(Utils.validateBetween(min, max), columnIndex);
		this.min = min;
		this.max = max;
		this.minInclusive = minInclusive;
		this.maxInclusive = maxInclusive;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// Both bounds are cast to Number here, so a non-numeric range fails with
		// ClassCastException on this path.
		return Numbers.notBetween(result, (Number) min, minInclusive, (Number) max, maxInclusive);
	}

	@Override
	protected boolean compareObject(T result) {
		return Comparables.notBetween(result, min, minInclusive, max, maxInclusive);
	}

	@Override
	public NotBetweenIncIndex<T> asNewFilter() {
		return new NotBetweenIncIndex<>(columnIndex, min, minInclusive, max, maxInclusive);
	}

}
