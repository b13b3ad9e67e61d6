/*
 * Maps each combination of indexed column values to at most one record. canAdd lets a caller test
 * a record first, and addIntoIndex enforces the same rule by throwing on a clash. Lookups build a
 * key from a list of values, which must be given in columnIndexes() order to match the keys built
 * from records. With one record per key, the first, last and all finders return the same zero or
 * one record.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;

/**
 * Unique {@link CompositeIndex} backed by a {@link HashMap} keyed by {@link IndexKey}.
 */
public final class HashedCompositeUniqueIndex extends AbstractIndex implements CompositeIndex, SingleEqualsIndex<Object[]> {

	public static HashedCompositeUniqueIndex withColumns(String... columnNames) {
		return new HashedCompositeUniqueIndex(IndexComputer.withColumn(columnNames));
	}

	private HashedCompositeUniqueIndex(IndexComputer computer) {
		super(computer);
	}

	private final HashMap<IndexKey, Record> indexedRecords = new HashMap<>();

	@Override
	public boolean canAdd(Record record) {
		// An empty index accepts anything without building a key; otherwise a record is accepted
		// only if no stored record has its key.
		return isEmpty() || !indexedRecords.containsKey(IndexKey.from(record, columnIndexes()));
	}

	@Override
	protected void addIntoIndex(Record record) {
		// putIfAbsent leaves the existing record in place and returns it, so on a clash the map is
		// unchanged when the exception is thrown.
		if (indexedRecords.putIfAbsent(IndexKey.from(record, columnIndexes()), record) != null) {
			throw Utils.uniqueViolation(record, columnIndexes(), getClass());
		}
	}

	@Override
	public Record getEquals(Object[] values) {
		return indexedRecords.get(IndexKey.from(Arrays.asList(values)));
	}

	@Override
	public Optional<Record> findFirstEquals(Object... values) {
		return Optional.ofNullable(getEquals(values));
	}

	@Override
	public Optional<Record> findLastEquals(Object... values) {
		return Optional.ofNullable(getEquals(values));
	}

	@Override
	public Stream<Record> findAllEquals(Object... values) {
		// Stream.ofNullable gives an empty stream when no record has these values, else a
		// one-element stream.
		return Stream.ofNullable(getEquals(values));
	}

	@Override
	public void removeIf(Filter filter) {
		indexedRecords.values().removeIf(filter);
	}

	@Override
	public Iterator<Record> iterator() {
		return IteratorUtils.unmodifiableIterator(indexedRecords.values().iterator());
	}

	@Override
	public Stream<Record> stream() {
		return indexedRecords.values().stream();
	}

	@Override
	public int size() {
		return indexedRecords.size();
	}

	@Override
	public boolean isEmpty() {
		return indexedRecords.isEmpty();
	}

	@Override
	public void compact() {
		// no compaction needed
	}

	@Override
	public void clear() {
		indexedRecords.clear();
	}

}
