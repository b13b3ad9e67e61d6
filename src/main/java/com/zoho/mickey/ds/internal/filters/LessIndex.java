/*
 * Tests whether a record's value at a column position is strictly below a fixed bound. The
 * column-index base filter gets a numeric comparison and a Comparable comparison, both against the
 * same max.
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
public final class LessIndex<T extends Comparable<T>> extends ColumnIndexAbstractFilter<T> {
	/**
	 * Excluded from equals and hashCode, so filters on one index with different bounds are equal.
	 */
	@EqualsAndHashCode.Exclude
	private final T max;

	public LessIndex(int columnIndex, T max) {
		// Utils.getBaseClass reads max to pick the value class before the field is assigned.
		super(Utils.getBaseClass(max), columnIndex);
		this.max = max;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		// Strict, unlike the at-most variant; the cast fails for a non-numeric max.
		return Numbers.lessThan(result, (Number) max);
	}

	@Override
	protected boolean compareObject(T result) {
		return Comparables.lessThan(result, max);
	}

	@Override
	public LessIndex<T> asNewFilter() {
		return new LessIndex<>(columnIndex, max);
	}

}
