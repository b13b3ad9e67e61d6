/*
 * Keeps records in the inherited indexedRecords list, ordered by their composite key, and answers
 * size, iteration, removal and first/last from that list. Numeric keys are ordered with
 * Numbers.nullsFirstNumberOrdering and all other keys with natural order, nulls first in both.
 * Read access goes through unmodifiable wrappers so the sorted order cannot be disturbed from
 * outside.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Comparables;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;

/**
 * Base class for all the arrayed indexes.
 * The indexed values should be of type {@link Comparable} or a {@link Number}
 */
abstract class ArrayedCompositeIndex extends ArrayedIndex implements CompositeIndex {

	protected ArrayedCompositeIndex(IndexComputer computer) {
		super(computer);
	}

	@Override
	protected <T extends Comparable<? super T>> Comparator<T> getComparator(T value) {
		// The ordering is picked from one sample value; the raw cast is needed because the number
		// ordering is not typed to T.
		return value instanceof Number ? (Comparator<T>) (Comparator) Numbers.nullsFirstNumberOrdering() : Comparables.nullsFirstNaturalOrder();
	}

	@Override
	public void removeIf(Filter filter) {
		// Removing from the list shifts later elements but keeps their relative order, so the list
		// stays sorted.
		indexedRecords.removeIf(filter);
	}

	@Override
	public int size() {
		return indexedRecords.size();
	}

	@Override
	public void compact() {
		// Only spare capacity of the backing list is dropped; contents and order are unchanged.
		indexedRecords.trimToSize();
	}

	@Override
	public Iterator<Record> iterator() {
		// The wrapper blocks Iterator.remove, which could otherwise remove elements from the
		// sorted list behind the index's back.
		return IteratorUtils.unmodifiableIterator(this.indexedRecords.iterator());
	}

	@Override
	public Stream<Record> stream() {
		return indexedRecords.stream();
	}

	@Override
	public Collection<Record> records() {
		return Collections.unmodifiableList(indexedRecords);
	}

	@Override
	public Record first() {
		// Because the list is sorted, first and last are the records with the smallest and largest
		// keys.
		return Utils.getFirstOrThrow(indexedRecords);
	}

	@Override
	public Record last() {
		return Utils.getLastOrThrow(indexedRecords);
	}
}
