package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A Comparator which depends on multiple columns for sorting. The {@link Record}s are sorted in the ascending order of the first column 
 * value. In case of duplicate values in the first column, the second column values are looked up and so on.
 * 
 *
 */
@Getter @Accessors(fluent = true)
public class MultiColumnComparatorName extends AbstractComparator {
    
    private final String[] columnNames;
    public MultiColumnComparatorName(String[] columnNames) {
        super(constructComparator(columnNames));
        this.columnNames = columnNames;
    }

    public static RecordComparator constructComparator(final String[] columnNames) {
        RecordComparator comparator = RecordComparator.comparing(record -> Utils.getValueAsComparable(record, columnNames[0])); 
        for(int i=1;i<columnNames.length;i++) {
            final int finalI = i;
            comparator = comparator.thenComparing(record -> Utils.getValueAsComparable(record, columnNames[finalI]));
        }
        return comparator;
    }
}
