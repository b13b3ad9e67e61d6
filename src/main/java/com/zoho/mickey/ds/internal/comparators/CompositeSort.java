/*
 * Orders records by a chain of comparators, asking each in array order until one tells the pair
 * apart; thenComparing appends to a copy of the array, so each instance keeps its own chain.
 */
package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;

@RequiredArgsConstructor
public class CompositeSort implements RecordComparator {
    private final RecordComparator[] comparators;

    @Override
    public int compare(Record r1, Record r2) {
        for(RecordComparator comparator: comparators) {
            int result = comparator.compare(r1, r2);
            // The first non-zero result decides; with an empty array or all ties, the records
            // compare equal.
            if(result != 0) return result;
        }
        return 0;
    }

    @Override
    public CompositeSort thenComparing(@NonNull final RecordComparator other) {
        // ArrayUtils.add returns a new, longer array, so this instance's comparators are left
        // untouched.
        RecordComparator[] newFilter = (RecordComparator[]) ArrayUtils.add(comparators, other);
        return new CompositeSort(newFilter);
    }
}
