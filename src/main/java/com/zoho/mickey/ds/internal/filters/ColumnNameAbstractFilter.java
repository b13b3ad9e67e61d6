/*
 * Base for comparison filters that find their column by name. It keeps the name and supplies the
 * two reads that the ComparableFilter hooks use: the raw column object, and the column object read
 * as tClass.
 */
package com.zoho.mickey.ds.internal.filters;

import com.zoho.mickey.ds.Record;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@EqualsAndHashCode
public abstract class ColumnNameAbstractFilter<T> extends ComparableFilter<T> {

    @Getter
    @Accessors(fluent = true)
    protected final String columnName;

    protected ColumnNameAbstractFilter(Class<T> tClass, String columnName) {
        super(tClass);
        this.columnName = columnName;
    }

    @Override
    protected Object getObject(Record record) {
        return record.getObject(columnName);
    }

    @Override
    protected T getObjectAs(Record record) {
        // Passing tClass, the class fixed at construction, asks the record for the column value as
        // that type.
        return record.getObject(columnName, tClass);
    }

    /**
     * Returns a new filter object with the same configuration.
     *
     * @return New filter object with same configuration
     */
    @Override
    public abstract ColumnNameAbstractFilter<T> asNewFilter();
}
