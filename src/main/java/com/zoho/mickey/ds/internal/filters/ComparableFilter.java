package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Numbers;

abstract public class ComparableFilter<T> implements Filter {

    final Class<T> tClass;

    ComparableFilter(Class<T> tClass) {
        this.tClass = tClass;
    }

    private boolean isFirst = true;
    private boolean isNumber;

    @Override
    public boolean test(Record record) {
        if (isFirst) {
            isFirst = false;
            isNumber = Numbers.isComparable(tClass);
            if (isNumber) {
                // If filter is Number type, check the input object is a Number type
                Object result = getObject(record);
                isNumber = Numbers.isComparable(result);
                isFirst = result == null;

                // Return result when the previous isNumber true is valid
                if (isNumber) {
                    Number number = (Number) result;
                    //noinspection unchecked,rawtypes
                    return compareNumber((Number & Comparable) number);
                }
            }
            return compareObject(getObjectAs(record));
        }

        // Compare the number without validation
        if (isNumber) {
            Object result = getObject(record);
            //noinspection unchecked,rawtypes
            return compareNumber((Number & Comparable) result);
        }

        return compareObject(getObjectAs(record));
    }

    /**
     * Extacts the Object value from the record
     *
     * @param record Record to fetch the objec from
     * @return Extacted Object value
     */
    protected abstract Object getObject(Record record);

    /**
     * Extacts the T value from the record
     *
     * @param record Record to fetch the objec from
     * @return Extacted T value
     */
    protected abstract T getObjectAs(Record record);

    /**
     * Implement the filter criteria check for a number value
     *
     * @param result Number value from the record
     * @return true if the number value satisfy the column condition
     */
    protected abstract <R extends Number & Comparable<R>> boolean compareNumber(R result);

    /**
     * Implement the filter criteria check for a Object value
     *
     * @param result Object value from the record
     * @return true if the Object value satisfy the column condition
     */
    protected abstract boolean compareObject(T result);

    /**
     * Returns a new filter object with the same configuration.
     *
     * @return New filter object with same configuration
     */
    @Override
    public abstract ComparableFilter<T> asNewFilter();
}
