/*
 * Keeps records whose value in the named column is null, read through Record.getObject by name.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * {@link Filter} to check if a column value is null
 * 
 */
@AllArgsConstructor
@EqualsAndHashCode()
@Getter
@Accessors(fluent = true)
public final class NullName implements Filter {

	private final String columnName;

	@Override
	public boolean test(Record t) {
		// Any non-null object fails the test.
		return t.getObject(columnName) == null;
	}

}
