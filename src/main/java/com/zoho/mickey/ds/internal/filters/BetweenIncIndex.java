/*
 * Accepts a record when the value in a column, chosen by position, lies between a lower and an
 * upper bound. Each bound can be inclusive or exclusive on its own. ColumnIndexAbstractFilter
 * reads the value from the record, and the type it is read as is the class returned by
 * Utils.validateBetween for the two bounds.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.internal.Comparables;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public final class BetweenIncIndex<T extends Comparable<T>> extends ColumnIndexAbstractFilter<T> {

    private final T min;
    private final T max;
    private final boolean minInclusive;
    private final boolean maxInclusive;

    public BetweenIncIndex(int columnIndex, T min, boolean minInclusive,
                           T to, boolean maxInclusive) {
        // validateBetween runs on the bounds before any field is set, and its returned class
        // becomes the type the column value is read as.
        super(Utils.<T>validateBetween(min, to), columnIndex);
        this.min = min;
        this.max = to;
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    /**
     * For numeric values the bounds are cast to the same Number type as the column value, so that
     * Numbers.between compares values of one type.
     */
    @Override
    protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
        //noinspection unchecked,rawtypes
        return Numbers.between((R) result, (R) min, minInclusive, (R) max, maxInclusive);
    }

    @Override
    protected boolean compareObject(T result) {
        return Comparables.between(result, min, minInclusive, max, maxInclusive);
    }

    @Override
    public BetweenIncIndex<T> asNewFilter() {
        // Passes the same bounds and flags back through the constructor, so the copy repeats the
        // bound validation.
        return new BetweenIncIndex<>(columnIndex, min, minInclusive, max, maxInclusive);
    }
}
