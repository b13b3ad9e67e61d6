/*
 * The same early-exit scans as the array helpers, over any Iterable: each method walks one
 * iterator in order and returns as soon as an element decides the result. The predicate may accept
 * a supertype of the elements.
 */
package com.zoho.mickey.ds.internal;

import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Iterables {

    public static <T> boolean anyMatch(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T ele : iterable) {
            if (predicate.test(ele)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean allMatch(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T ele : iterable) {
            if (!predicate.test(ele)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty iterable yields true here and in allMatch.
     */
    public static <T> boolean noneMatch(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T ele : iterable) {
            if (predicate.test(ele)) {
                return false;
            }
        }
        return true;
    }

    public static <T> int indexOf(Iterable<T> iterable, Predicate<? super T> predicate) {
        int i = 0;
        for (T ele : iterable) {
            if (predicate.test(ele)) {
                return i;
            }
            // Counts elements already visited, so the result is the match's position in iteration
            // order.
            i++;
        }
        return -1;
    }
}
