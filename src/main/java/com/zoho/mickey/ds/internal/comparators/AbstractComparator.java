package com.zoho.mickey.ds.internal.comparators;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;

/**
 * Base Abstract class for all Comparator Implementation. This class delegates the job to an internal 
 * {@link RecordComparator}.
 *
 */
abstract class AbstractComparator implements RecordComparator{

    private final RecordComparator internalComparator;

    AbstractComparator(RecordComparator internalComparator) {
        this.internalComparator = internalComparator;
    }

    @Override
    public final int compare(Record r1, Record r2) {
        return internalComparator.compare(r1, r2);
    }
}
