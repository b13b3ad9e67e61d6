/*
 * Sorts records by the value in one named column, read through Utils.getValueAsComparable, and
 * exposes that name through a fluent columnName() getter.
 */
package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter @Accessors(fluent = true)
public class SingleColumnComparatorName extends AbstractComparator {
    
    /** Name of the column on which sorting is based */
    private final String columnName;
    public SingleColumnComparatorName(String columnName) {
        // The lambda captures the parameter, since the field cannot be read before super returns.
        super(RecordComparator.comparing(record -> Utils.getValueAsComparable(record, columnName)));
        this.columnName = columnName;
    }
}
