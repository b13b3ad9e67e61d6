/*
 * Base for comparison filters that find their column by position. It stores the index and supplies
 * the two reads that the ComparableFilter hooks use: the raw column object, and the column object
 * read as tClass.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Record;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@EqualsAndHashCode
public abstract class ColumnIndexAbstractFilter<T> extends ComparableFilter<T> {

    @Getter
    @Accessors(fluent = true)
    protected final int columnIndex;

    protected ColumnIndexAbstractFilter(Class<T> tClass, int columnIndex) {
        super(tClass);
        this.columnIndex = columnIndex;
    }

    @Override
    protected Object getObject(Record record) {
        return record.getObject(columnIndex);
    }

    @Override
    protected T getObjectAs(Record record) {
        // The typed read passes tClass, the class given at construction, so the record is asked
        // for the value as that type.
        return record.getObject(columnIndex, tClass);
    }

    /**
     * Returns a new filter object with the same configuration.
     *
     * @return New filter object with same configuration
     */
    @Override
    public abstract ColumnIndexAbstractFilter<T> asNewFilter();
}
