/*
 * Accepts a record when the value in a column, chosen by position, lies between two bounds. There
 * are no inclusivity flags here, so how the edges are treated is left to the two-bound forms of
 * Numbers.between and Comparables.between.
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
public final class BetweenIndex<T extends Comparable<T>> extends ColumnIndexAbstractFilter<T> {

    private final T min;
    private final T max;

    public BetweenIndex(int columnIndex, T min, T max) {
        // The class returned after validating the bounds becomes the type that the column value is
        // read as.
        super(Utils.<T>validateBetween(min, max), columnIndex);
        this.min = min;
        this.max = max;
    }

    /**
     * Both bounds are cast to the value's Number type so that the comparison stays within one
     * type.
     */
    @Override
    protected <R extends Number & Comparable<R>> boolean compareNumber(R result) {
        //noinspection unchecked,rawtypes
        return Numbers.between((R) result, (R) min, (R) max);
    }

    @Override
    protected boolean compareObject(T result) {
        return Comparables.between(result, min, max);
    }

    @Override
    public BetweenIndex<T> asNewFilter() {
        // Going through the constructor again repeats the validation of the bounds.
        return new BetweenIndex<>(columnIndex, min, max);
    }
}
