package com.zoho.mickey.ds.internal;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

import lombok.experimental.UtilityClass;

/**
 * Unmodifiable {@code List}s backed by an array, allowing null elements.
 */
@UtilityClass
public class UnmodifiableList {

    /**
     * @return the given list itself if it is already one of these unmodifiable lists, otherwise an unmodifiable copy
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copyAsListIfNeeded(List<? extends T> list, Class<T> clazz) {
        return list instanceof ArrayList ? (List<T>) list : copyAsList(list, clazz);
    }

    /**
     * @return an unmodifiable copy of the given collection, in its iteration order
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copyAsList(Collection<? extends T> collection, Class<T> clazz) {
        return new ArrayList<>(collection.toArray((T[]) Array.newInstance(clazz, collection.size())));
    }

    /**
     * @return an unmodifiable view of the given array
     */
    @SafeVarargs
    public static <T> List<T> asList(T... values) {
        return new ArrayList<>(values);
    }

    /**
     * Concatenates the given lists: [1, 2] and [3] give [1, 2, 3]
     */
    @SafeVarargs
    public static <T> List<T> flatZipList(List<T>... lists) {
        int size = 0;
        for (List<T> list : lists) {
            size += list.size();
        }
        Object[] values = new Object[size];
        int index = 0;
        for (List<T> list : lists) {
            for (T value : list) {
                values[index++] = value;
            }
        }
        return wrap(values);
    }

    /**
     * @return an unmodifiable copy of the given list with the element at zeroBasedIndex replaced by newValue
     */
    public static <T> List<T> wrappedList(List<T> list, int zeroBasedIndex, T newValue) {
        Object[] values = list.toArray();
        values[zeroBasedIndex] = newValue;
        return wrap(values);
    }

    private static <T> List<T> wrap(Object[] values) {
        @SuppressWarnings("unchecked")
        T[] array = (T[]) values;
        return new ArrayList<>(array);
    }

    private static final class ArrayList<E> extends AbstractList<E> implements RandomAccess {
        private final E[] values;

        private ArrayList(E[] values) {
            this.values = values;
        }

        @Override
        public E get(int index) {
            return values[index];
        }

        @Override
        public int size() {
            return values.length;
        }
    }
}
