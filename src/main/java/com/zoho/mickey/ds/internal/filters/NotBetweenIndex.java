/*
 * Matches a record whose value at a column position lies outside min to max. This variant takes no
 * inclusivity flags, so the treatment of the ends is left to the two-bound notBetween helpers in
 * Numbers and Comparables.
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
public final class NotBetweenIndex<T extends Comparable<T>> extends ColumnIndexAbstractFilter<T> {

	/**
	 * Excluded from equals and hashCode, so equality ignores the range.
	 */
	@EqualsAndHashCode.Exclude
	private final T min, max;

	public NotBetweenIndex(int columnIndex, T min, T max) {
		// Utils.validateBetween checks the pair first, and its result becomes the value class.
		super(Utils.validateBetween(min, max), columnIndex);
		this.min = min;
		this.max = max;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
		return Numbers.notBetween(result, (Number) min, (Number) max);
	}

	@Override
	protected boolean compareObject(T result) {
		return Comparables.notBetween(result, min, max);
	}

	@Override
	public NotBetweenIndex<T> asNewFilter() {
		// Copies share the same min and max references.
		return new NotBetweenIndex<>(columnIndex, min, max);
	}

}
