/*
 * Matches records whose value at a column index is strictly greater than a minimum, overriding the
 * superclass's numeric and object comparison hooks.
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
public final class GreatIndex<T extends Comparable<T>> extends ColumnIndexAbstractFilter<T> {

	private final T min;

	public GreatIndex(final int columnIndex, final T min) {
		super(Utils.getBaseClass(min), columnIndex);
		this.min = min;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(final R result) {
		// Casting min to Number means a non-numeric min fails on this path with
		// ClassCastException.
		return Numbers.greaterThan(result, (Number) min);
	}

	@Override
	protected boolean compareObject(final T result) {
		return Comparables.greaterThan(result, min);
	}

	@Override
	public GreatIndex<T> asNewFilter() {
		return new GreatIndex<>(columnIndex, min);
	}
}
