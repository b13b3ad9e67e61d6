/*
 * Accepts a record when the value in a named column lies between a lower and an upper bound. Each
 * bound can be inclusive or exclusive on its own. ColumnNameAbstractFilter reads the value by
 * column name, and it reads it as the class that Utils.validateBetween returns for the two bounds.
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
public final class BetweenIncName<T extends Comparable<T>> extends ColumnNameAbstractFilter<T> {

    private final T min;
    private final T max;
    private final boolean minInclusive;
    private final boolean maxInclusive;

    public BetweenIncName(String columnName, T min, boolean minInclusive, T max, boolean maxInclusive) {
        // The bounds are validated before any field is assigned, and the returned class fixes the
        // type the column value is read as.
        super(Utils.<T>validateBetween(min, max), columnName);
        this.min = min;
        this.max = max;
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    /**
     * The bounds are cast to the column value's own Number type so that Numbers.between compares
     * values of a single type.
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
    public BetweenIncName<T> asNewFilter() {
        // Rebuilds through the constructor with the same bounds and flags, so the copy is
        // validated again.
        return new BetweenIncName<>(columnName, min, minInclusive, max, maxInclusive);
    }
}
