/*
 * Matches records whose string in the named column equals a fixed value, ignoring case.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Strings;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@RequiredArgsConstructor
@EqualsAndHashCode
public final class EqualIgnoreCaseName implements Filter {

	private final String columnName;
	/**
	 * Left out of equals and hashCode, so equality rests on the column name alone.
	 */
	@EqualsAndHashCode.Exclude
	private final String value;

	@Override
	public boolean test(final Record record) {
		return Strings.equalsIgnoreCase(record.getString(columnName), value);
	}
}
