/*
 * Combines several filters with logical AND, so a record passes only if every held filter accepts
 * it. New filters are appended by building a new Ands rather than by changing this one.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.ArrayUtils;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
@AllArgsConstructor
public final class Ands implements Filter {

    private final Filter[] filters;

    @Override
    public boolean test(Record record) {
        return ArrayUtils.allMatch(filters, filter -> filter.test(record));
    }

    @Override
    public Filter and(@NonNull Filter filter) {
        // Commons-lang ArrayUtils.add returns a new array that is one element longer, so chained
        // and() calls leave this instance's array untouched.
        Filter[] newFilter = org.apache.commons.lang3.ArrayUtils.add(filters, filter);
        return new Ands(newFilter);
    }

    @Override
    public Ands asNewFilter() {
        // The copy is built from a fresh copy of each child, made through that child's own
        // asNewFilter.
        Filter[] newFilters = Arrays.stream(filters)
                .map(Filter::asNewFilter).toArray(Filter[]::new);
        return new Ands(newFilters);
    }
}
