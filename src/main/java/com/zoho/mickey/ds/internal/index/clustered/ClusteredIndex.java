/*
 * Contract for indexes that store the records themselves. It offers adds with and without a
 * uniqueness check, removal by record or by filter, and filtered lookups, sorting and streaming
 * over the stored records.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.index.BaseIndex;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * An index that holds the records themselves, in the order of its indexed values.
 */
public interface ClusteredIndex extends BaseIndex, Iterable<Record> {

	boolean canAdd(Record record);

	boolean checkAndAdd(Record record);

	void add(Record record);

	/**
	 * Stops at the first add that throws; records before it stay added.
	 */
	default void addAll(Iterable<Record> records) {
		records.forEach(this::add);
	}

	void remove(Record record);

	void removeIf(Filter filter);

	Optional<Record> findFirst(Filter filter);

	Optional<Record> findLast(Filter filter);

	Stream<Record> findAll(Filter filter);

	Stream<Record> sorted(RecordComparator recordComparator);

	Stream<Record> stream();

}
