/*
 * Matches records whose string at a column index equals any string in a collection, ignoring case.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.Strings;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@RequiredArgsConstructor
@EqualsAndHashCode
public final class InIgnoreCaseIndex implements Filter {

	private final int columnIndex;
	/**
	 * Left out of equals and hashCode, so filters on one index compare equal regardless of their
	 * value lists.
	 */
	@EqualsAndHashCode.Exclude
	private final Collection<String> values;

	@Override
	public boolean test(final Record record) {
		// The column is read once, before the scan, rather than once for each candidate.
		final String currentValue = record.getString(columnIndex);
		return Iterables.anyMatch(values, value -> Strings.equalsIgnoreCase(value, currentValue));
	}
}
