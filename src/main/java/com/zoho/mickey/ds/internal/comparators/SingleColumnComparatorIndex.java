/*
 * Sorts records by the value at one column position, read through Utils.getValueAsComparable, and
 * exposes that position through a fluent columnIndex() getter.
 */
package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter @Accessors(fluent = true)
public class SingleColumnComparatorIndex extends AbstractComparator {
    
    /** Index of the column on which sorting is based */
    private final int columnIndex;
    public SingleColumnComparatorIndex(int columnIndex) {
        // The lambda captures the parameter, since the field cannot be read before super returns.
        super(RecordComparator.comparing(record -> Utils.getValueAsComparable(record, columnIndex)));
        this.columnIndex = columnIndex;
    }
}
