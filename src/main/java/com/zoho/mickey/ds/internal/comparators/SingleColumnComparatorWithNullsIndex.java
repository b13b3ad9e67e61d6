/*
 * Sorts records by the value at one column position and puts null values before or after all
 * others, as nullsFirst chooses. The comparator is built in a static helper because super needs it
 * before any field can be set.
 */
package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Comparator;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter @Accessors(fluent = true) 
public class SingleColumnComparatorWithNullsIndex extends AbstractComparator {
    
    private final int columnIndex;
    public SingleColumnComparatorWithNullsIndex(int columnIndex, boolean nullsFirst) {
        super(constructComparator(columnIndex, nullsFirst));
        this.columnIndex = columnIndex;
    }

    private static RecordComparator constructComparator(int columnIndex, boolean nullsFirst) {
        // The cast to Comparable<Object> lets compareTo take the other operand; nulls never reach
        // this lambda because the wrapper below handles them.
        Comparator<Comparable<?>> naturalOrder = (a, b) ->  {
            @SuppressWarnings("unchecked")
            Comparable<Object> left = (Comparable<Object>) a, right = (Comparable<Object>) b;
            return left.compareTo(right);
        };
        // For example, the values null, 3, 1 sort as null, 1, 3 when nullsFirst is true, and as 1,
        // 3, null otherwise.
        Comparator<Comparable<?>> actualComparator = nullsFirst ? Comparator.nullsFirst(naturalOrder): Comparator.nullsLast(naturalOrder);
        return RecordComparator.comparing(record -> Utils.getValueAsComparable(record, columnIndex), actualComparator);
    }    
}
