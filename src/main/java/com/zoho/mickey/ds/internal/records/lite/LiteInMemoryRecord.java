/*
 * Holds one row as a list of values in column order and answers every typed read through getAs,
 * which converts the stored value with Utils.getValueAs. The list passed in is stored as given,
 * and getValues and getValuesAsArray each hand out copies.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.SingleSourceRecord;

import java.util.List;

/**
 * This is a very basic low paper cut implementation of an In Memory Record
 */
public final class LiteInMemoryRecord extends AbstractLiteRecord implements SingleSourceRecord {

    private final List<Object> values;

    public LiteInMemoryRecord(List<Meta> metas, List<String> columnNames, List<Object> values) {
        super(metas, columnNames);
        this.values = values;
    }

    @Override
    public <T> T getAs(int columnIndex, String columnName, Class<T> clazz) {
        // The 1-based columnIndex is turned into a list position, so column 1 reads values.get(0);
        // columnName is not used.
        final Object value = values.get(columnIndex - 1);

        return Utils.getValueAs(value, clazz);
    }

    @Override
    public List<Object> getValues() {
        // Callers get a copy made by UnmodifiableList.copyAsList, so they cannot modify the stored
        // values through it.
        return UnmodifiableList.copyAsList(values, Object.class);
    }

    @Override
    public Object[] getValuesAsArray() {
        // List.toArray builds a new array on each call, so writes to the array do not reach the
        // stored list.
        return values.toArray();
    }

}
