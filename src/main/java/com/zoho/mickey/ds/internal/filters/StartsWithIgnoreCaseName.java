/*
 * Matches a record whose string in a named column begins with a prefix, ignoring case. It
 * implements Filter directly instead of going through the typed base filters.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@EqualsAndHashCode()
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public final class StartsWithIgnoreCaseName implements Filter {

	private final String columnName;
	/**
	 * Only columnName takes part in equals and hashCode.
	 */
	@EqualsAndHashCode.Exclude
	private final String startsWith;

	@Override
	public boolean test(Record t) {
		// StringUtils.startsWithIgnoreCase returns false for a null column string with a non-null
		// prefix, and true when both are null.
		return StringUtils.startsWithIgnoreCase(t.getString(columnName), startsWith);
	}

}
