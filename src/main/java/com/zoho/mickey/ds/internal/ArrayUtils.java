/*
 * Linear scans of an array against a predicate: each method tests elements in index order and
 * returns at the first element that settles the answer, so later elements are never tested;
 * contains is built on indexOf.
 */
package com.zoho.mickey.ds.internal;

import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ArrayUtils {

    public static <T> boolean anyMatch(T[] values, Predicate<T> predicate) {
        for (T ele : values) {
            if (predicate.test(ele)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array yields true, since no element can fail.
     */
    public static <T> boolean allMatch(T[] values, Predicate<T> predicate) {
        for (T ele : values) {
            if (!predicate.test(ele)) {
                return false;
            }
        }
        return true;
    }

    public static <T> boolean noneMatch(T[] values, Predicate<T> predicate) {
        for (T ele : values) {
            if (predicate.test(ele)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the zero-based position of the first match, e.g. 1 for {a, b, b} testing for b, or
     * -1 when none match.
     */
    public static <T> int indexOf(T[] values, Predicate<T> predicate) {
        int i = 0;
        for (T ele : values) {
            if (predicate.test(ele)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static <T> boolean contains(T[] values, Predicate<T> predicate) {
        return indexOf(values, predicate) != -1;
    }
}
