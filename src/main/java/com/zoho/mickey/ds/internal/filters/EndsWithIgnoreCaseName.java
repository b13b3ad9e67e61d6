/*
 * Matches records whose string in the named column ends with a given suffix, ignoring case.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@Getter
@Accessors(fluent = true)
@RequiredArgsConstructor
@EqualsAndHashCode
public final class EndsWithIgnoreCaseName implements Filter {

	private final String columnName;
	/**
	 * Left out of equals and hashCode, so filters on one column compare equal whatever their
	 * suffix.
	 */
	@EqualsAndHashCode.Exclude
	private final String endsWith;

	@Override
	public boolean test(final Record record) {
		// Under commons-lang rules, two nulls match, and a null on only one side does not.
		return StringUtils.endsWithIgnoreCase(record.getString(columnName), endsWith);
	}
}
