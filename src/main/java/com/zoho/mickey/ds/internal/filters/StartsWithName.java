/*
 * Filter that passes a record when its string value in the named column begins with the given
 * prefix; equality and hash code depend only on the column name.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
@EqualsAndHashCode
@Accessors(fluent = true)
public final class StartsWithName implements Filter {

	@Getter
	private final String columnName;
	@Getter
	@EqualsAndHashCode.Exclude
	private final String startsWith;

	@Override
	public boolean test(Record record) {
		// StringUtils.startsWith is null-tolerant: a null column value matches only a null prefix,
		// and a non-null value never matches a null prefix.
		return StringUtils.startsWith(record.getString(columnName), this.startsWith);
	}

}
