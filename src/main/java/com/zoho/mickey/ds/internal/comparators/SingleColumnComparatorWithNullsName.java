/*
 * Sorts records by the value in one named column and puts null values first or last, as nullsFirst
 * chooses. The comparator is built in a static helper because super needs it before any field can
 * be set.
 */
package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Comparator;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter @Accessors(fluent = true) 
public class SingleColumnComparatorWithNullsName extends AbstractComparator {
    private final String columnName;
    public SingleColumnComparatorWithNullsName(String columnName, boolean nullsFirst) {
        super(constructComparator(columnName, nullsFirst));
        this.columnName = columnName;
    }

    private static RecordComparator constructComparator(String columnName, boolean nullsFirst) {
        // The cast to Comparable<Object> lets compareTo take the other operand; the nullsFirst or
        // nullsLast wrapper keeps nulls away from it.
        Comparator<Comparable<?>> naturalOrder = (a, b) ->  {
            @SuppressWarnings("unchecked")
            Comparable<Object> left = (Comparable<Object>) a, right = (Comparable<Object>) b;
            return left.compareTo(right);
        };
        // For example, the values "b", null, "a" sort as null, "a", "b" when nullsFirst is true,
        // and as "a", "b", null otherwise.
        Comparator<Comparable<?>> actualComparator = nullsFirst ? Comparator.nullsFirst(naturalOrder): Comparator.nullsLast(naturalOrder);
        return RecordComparator.comparing(record -> Utils.getValueAsComparable(record, columnName), actualComparator);
    }
}
