/*
 * Matches records whose value in the named column equals any member of a collection, comparing
 * through Numbers or through Utils.valueEquals.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true, onlyExplicitlyIncluded = true)
public final class InName<T> extends ColumnNameAbstractFilter<T> {

	private final Collection<T> values;

	public InName(final String columnName, final Collection<T> values) {
		// The superclass gets a class derived from the whole collection, not from any single
		// element.
		super(Utils.getBaseClass(values), columnName);
		this.values = values;
	}

	@Override
	protected <R extends Number & Comparable<R>> boolean compareNumber(final R result) {
		return Iterables.anyMatch(values, v -> Numbers.equal((Number) v, result));
	}

	@Override
	protected boolean compareObject(final T result) {
		return Iterables.anyMatch(values, v -> Utils.valueEquals(v, result));
	}

	@Override
	public InName<T> asNewFilter() {
		// The copy shares the same collection reference, so later changes to that collection
		// affect both filters.
		return new InName<>(columnName, values);
	}
}
