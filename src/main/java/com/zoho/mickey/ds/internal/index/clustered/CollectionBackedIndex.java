package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;

import java.util.Collection;

/**
 * A {@link ClusteredIndex} that holds every record added to it, so it can serve as the store's collection of records.
 */
public interface CollectionBackedIndex extends ClusteredIndex {

	/**
	 * Which records count as first and last depends on the implementation's ordering.
	 */
	Collection<Record> records();

	Record first();

	Record last();

}
