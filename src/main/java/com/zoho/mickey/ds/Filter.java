package com.zoho.mickey.ds;

import com.zoho.mickey.ds.internal.ArrayUtils;
import com.zoho.mickey.ds.internal.filters.Ands;

import java.util.function.Predicate;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

/**
 * A filter on {@link Record}s, used in various operations that need item screening.
 * <p>
 * Filters can be combined with {@link #and(Filter...)}, {@link #or(Filter...)} and {@link #not(Filter)}.
 * <p>
 * By default {@link #asNewFilter()} returns the filter itself; an implementation may override it
 * with a null return to signal that it cannot be handled as such.
 */
@FunctionalInterface
public interface Filter extends Predicate<Record> {

    static Filter not(@NonNull Filter f) {
        return f.not();
    }

    static Filter and(@NonNull Filter... filters) {
        return new Ands(filters);
    }

    static Filter or(@NonNull Filter... filters) {
        return (Filter) record -> {
            return ArrayUtils.anyMatch(filters, f -> f.test(record));
        };
    }

    default Filter and(@NonNull Filter f) {
        return Filter.and(this, f);
    }

    default Filter or(@NonNull Filter f) {
        return (Filter) record -> test(record) || f.test(record);
    }

    default Filter not() {
        return record -> !test(record);
    }

    static Filter alwaysTrue() {
        return record -> true;
    }

    static Filter alwaysFalse() {
        return record -> false;
    }


    /**
     * <b>EXPERIMENTAL</b>
     * <p>
     * Override this with definitive null return to signal to the caller
     * about non-handling of this filter, by default it returns itself,
     * indicating the identity transformation.
     *
     * @see Filter
     */
    @ApiStatus.Experimental
    default Filter asNewFilter() {
        return this;
    }

}
