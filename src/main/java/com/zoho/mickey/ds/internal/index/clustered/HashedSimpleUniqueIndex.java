/*
 * Keeps at most one record per value of a single column in a HashMap from that value to its
 * record. Adds go through addIntoIndex, which throws the exception built by Utils.uniqueViolation
 * when the value is already present; canAdd gives the same answer without changing anything. Each
 * equality lookup, whether first, last, all or null, is a single map get, so first and last
 * lookups for one value return the same record. Iteration, first() and last() follow the HashMap's
 * own order, not insertion order.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;

/**
 * @param <T> the column value type
 */
public final class HashedSimpleUniqueIndex<T> extends AbstractIndex implements SimpleUniqueIndex<T> {
	
	public static <T> HashedSimpleUniqueIndex<T> withColumn(int columnIndex) {
		return new HashedSimpleUniqueIndex<>(IndexComputer.withColumn(columnIndex));
	}
	
	public static <T> HashedSimpleUniqueIndex<T> withColumn(String columnName) {
		return new HashedSimpleUniqueIndex<>(IndexComputer.withColumn(columnName));
	}

	private HashedSimpleUniqueIndex(IndexComputer computer) {
		super(computer);
	}

	/**
	 * Maps column value to its one record; a null column value is a legal key, since HashMap
	 * allows one null key.
	 */
	private final HashMap<T, Record> indexedRecords = new HashMap<>();

	@Override
	public boolean canAdd(Record record) {
		// An empty index accepts anything without reading the record's column.
		if (isEmpty()) {
			return true;
		}
		T value = Utils.get(record, columnIndex());
		return !indexedRecords.containsKey(value);
	}

	@Override
	protected void addIntoIndex(Record record) {
		T value = Utils.get(record, columnIndex());
		// Checked before put because put would silently replace the earlier record for the same
		// value.
		if(indexedRecords.containsKey(value)) {
			throw Utils.uniqueViolation(record, columnIndexes(), getClass());
		}
		indexedRecords.put(value, record);
	}

	@Override
	public Optional<Record> findFirstNull() {
		// Null is looked up as an ordinary key, finding the record whose column is null.
		return this.findFirstEquals(null);
	}

	@Override
	public Optional<Record> findFirstEquals(T value) {
		return Optional.ofNullable(getEquals(value));
	}

	@Override
	public Record getEquals(T value) {
		return indexedRecords.get(value);
	}

	@Override
	public Optional<Record> findFirstIn(Collection<T> values) {
		return findFirstInAny(values.iterator());
	}

	/**
	 * Stops at the first value that has a record; for values [a, b] where only b is indexed, the
	 * get for a returns null and the get for b is returned.
	 */
	private Optional<Record> findFirstInAny(Iterator<T> values) {
		while(values.hasNext()) {
			T value = values.next();
			Record record = getEquals(value);
			if(record != null) {
				return Optional.of(record);
			}
		}
		return Optional.empty();
	}

	@Override
	public Stream<Record> findAllNull() {
		return findAllEquals(null);
	}

	@Override
	public Stream<Record> findAllEquals(T value) {
		// Yields zero or one element, as the index is unique.
		return Stream.ofNullable(getEquals(value));
	}

	@Override
	public Stream<Record> findAllIn(Collection<T> values) {
		// Values with no record are dropped, while a value repeated in the collection yields its
		// record once per occurrence.
		return values.stream().map(this::getEquals).filter(Objects::nonNull);
	}

	@Override
	public Optional<Record> findLastNull() {
		return findLastEquals(null);
	}

	@Override
	public Optional<Record> findLastEquals(T value) {
		return Optional.ofNullable(getEquals(value));
	}

	@Override
	public Optional<Record> findLastIn(Collection<T> values) {
		// Same first-hit search as findFirstIn, but over the iterator from Utils.reverseIterator.
		return findFirstInAny(Utils.reverseIterator(values));
	}

	@Override
	public void removeIf(Filter filter) {
		// Removing through the values view deletes the matching map entries too.
		indexedRecords.values().removeIf(filter);
	}

	@Override
	public Iterator<Record> iterator() {
		// The commons wrapper makes remove() throw UnsupportedOperationException, so entries leave
		// only via removeIf or clear.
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
	public Record first() {
		// First in HashMap iteration order, which depends on key hashes rather than when records
		// were added.
		return Utils.getFirstOrThrow(indexedRecords.values());
	}

	@Override
	public Record last() {
		return Utils.getLastOrThrow(indexedRecords.values());
	}

	@Override
	public Collection<Record> records() {
		return Collections.unmodifiableCollection(indexedRecords.values());
	}
	
	@Override
	public void clear() {
		indexedRecords.clear();
	}

}
