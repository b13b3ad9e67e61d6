/*
 * Comparator of Record kept as its own type, so that chaining through comparing and thenComparing
 * returns a RecordComparator and not a plain Comparator.
 */
package com.zoho.mickey.ds;

import java.util.Comparator;
import java.util.function.Function;

/**
 * A {@link Comparator} of {@link Record}s, used for sorting records and by indexes that can serve a sort.
 */
@FunctionalInterface
public interface RecordComparator extends Comparator<Record> {

    static <U extends Comparable<? super U>> RecordComparator comparing(Function<? super Record, ? extends U> keyExtractor) {
        return (r1, r2) -> keyExtractor.apply(r1).compareTo(keyExtractor.apply(r2));
    }

    static <U> RecordComparator comparing(Function<? super Record, ? extends U> keyExtractor, Comparator<? super U> keyComparator) {
        return (r1, r2) -> keyComparator.compare(keyExtractor.apply(r1), keyExtractor.apply(r2));
    }

    default RecordComparator thenComparing(RecordComparator other) {
        return (r1, r2) -> {
            // The second comparator is consulted only when this one ties.
            int result = compare(r1, r2);
            return result != 0 ? result : other.compare(r1, r2);
        };
    }

    /**
     * Overrides the Comparator default so that chaining on a key extractor also yields a
     * RecordComparator.
     */
    @Override
    default <U extends Comparable<? super U>> RecordComparator thenComparing(Function<? super Record, ? extends U> keyExtractor) {
        return thenComparing(comparing(keyExtractor));
    }
}
