/*
 * Accepts a record when the string in a named column contains a given substring, with case
 * ignored.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
public final class ContainsIgnoreCaseName implements Filter {

    @EqualsAndHashCode.Include
    private final String columnName;
    private final String contains;

    @Override
    public boolean test(Record record) {
        // StringUtils.containsIgnoreCase returns false when either the column string or the
        // substring is null, so a null never matches; for example, "Hello" contains "ELL".
        return StringUtils.containsIgnoreCase(record.getString(columnName), contains);
    }
}
