/*
 * Null-aware comparison helpers built on compareTo, where each range check is composed from the
 * four basic comparisons. A null value fails every ordered check, so it is neither between nor
 * notBetween. isOrdered and validateBetween send values that Numbers accepts to Numbers instead.
 */
package com.zoho.mickey.ds.internal;

import java.util.Comparator;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Comparables {

    /**
     * Raw and shared: null sorts before any non-null, and non-nulls compare by compareTo.
     */
    @SuppressWarnings("rawtypes")
    private static final Comparator NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

    /**
     * The unchecked cast hands the same instance to every caller, whatever T is.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<? super T>> Comparator<T> nullsFirstNaturalOrder() {
        return NULLS_FIRST;
    }

    /**
     * Only the value is null-checked; max goes straight into compareTo.
     */
    public static <T extends Comparable<T>> boolean lessThan(T value, T max) {
        return value != null && value.compareTo(max) < 0;
    }

    public static <T extends Comparable<T>> boolean lessThanEqual(T value, T max) {
        return value != null && value.compareTo(max) <= 0;
    }

    public static <T extends Comparable<T>> boolean greaterThan(T value, T min) {
        return value != null && value.compareTo(min) > 0;
    }

    public static <T extends Comparable<T>> boolean greaterThanEqual(T value, T min) {
        return value != null && value.compareTo(min) >= 0;
    }

    /**
     * Both ends are inclusive: value 5, min 1, max 5 gives true.
     */
    public static <T extends Comparable<T>> boolean between(T value, T min, T max) {
        return greaterThanEqual(value, min) && lessThanEqual(value, max);
    }

    public static <T extends Comparable<T>> boolean notBetween(T value, T min, T max) {
        return lessThan(value, min) || greaterThan(value, max);
    }

    /**
     * Value 5, min 5, minInclusive false: greaterThan(5, 5) is false, so the result is false.
     */
    public static <T extends Comparable<T>> boolean between(T value, T min, boolean minInclusive, T max, boolean maxInclusive) {
        boolean check = minInclusive ? greaterThanEqual(value, min) : greaterThan(value, min);
        check = check && (maxInclusive ? lessThanEqual(value, max) : lessThan(value, max));
        return check;
    }

    /**
     * An inclusive flag here makes hitting the bound count as outside: value 1, min 1,
     * minInclusive true gives true.
     */
    public static <T extends Comparable<T>> boolean notBetween(T value, T min, boolean minInclusive, T max, boolean maxInclusive) {
        boolean check = minInclusive ? lessThanEqual(value, min) : lessThan(value, min);
        check = check || (maxInclusive ? greaterThanEqual(value, max) : greaterThan(value, max));
        return check;
    }

    public static <T extends Comparable<T>> boolean equal(T value1, T value2) {
        // Two nulls are equal, one null is unequal, and otherwise compareTo decides.
        return value1 == null ? value2 == null : value2 != null && value1.compareTo(value2) == 0;
    }

    public static <T extends Comparable<T>> boolean notEqual(T value1, T value2) {
        return !equal(value1, value2);
    }

    /**
     * Returns true when min is strictly greater than max; a null min gives false.
     */
    public static <T extends Comparable<T>> boolean isOrdered(T min, T max) {
        if (Numbers.isComparable(min) && Numbers.isComparable(max)) {
            return Numbers.greaterThan((Number & Comparable) min, (Number & Comparable) max);
        }
        return greaterThan(min, max);
    }

    /**
     * Equal bounds pass; only min greater than max throws.
     */
    public static <T extends Comparable<T>> void validateBetween(T min, T max) {
        if (isOrdered(min, max)) {
            throw new IllegalArgumentException("Provided value min [" + min + "] should be less than that value max [" + max + "]");
        }
    }
}
