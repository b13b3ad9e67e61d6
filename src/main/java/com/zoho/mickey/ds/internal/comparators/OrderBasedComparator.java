package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * A Comparator which sorts a {@link Record} based on the pre-ordered values provided.
 * <p><b>Note: </b> Any value found in the {@code Record} that is not present in the {@code values} are mapped to
 * the last possible values (i.e. {@link Integer#MAX_VALUE} )</p>
 *
 * @param <T> The type of value present in {@code values}
 * 
 */
public final class OrderBasedComparator<T> implements RecordComparator {
    
    private final Iterable<T> values;
    private final Class<T> clazz;
    private final BiFunction<Record, Class<T>, T> function;

    public OrderBasedComparator(Iterable<T> values, BiFunction<Record, Class<T>, T> function) {
        this.values = values;
        this.clazz = Objects.requireNonNull(Utils.getBaseClass(values), "All values provided cannot be null. Use Comparator.nullsFirst()");
        this.function = function;
    }

    @Override
    public int compare(Record record1, Record record2) {
        T v1 = function.apply(record1, clazz), v2 = function.apply(record2, clazz);
        return indexOf(v1) - indexOf(v2);
    }

    private int indexOf(T value) {
        int index = Utils.indexOf(values, value);
        return index == -1 ? Integer.MAX_VALUE: index;
    }  
}
