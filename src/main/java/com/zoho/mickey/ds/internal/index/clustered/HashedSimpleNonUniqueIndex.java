/*
 * Groups records by the value of one column, keeping one list per distinct value in a hash map,
 * and answers equality, null and membership lookups from it. addIntoIndex reads the record's
 * column value and appends the record to that value's list. Every finder goes through getEquals,
 * which turns a missing value into an empty list. HashMap accepts a null key, so records whose
 * column is null are grouped like any other value, and the null finders look them up as an
 * ordinary key.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * @param <T> the column value type
 */
public final class HashedSimpleNonUniqueIndex<T> extends AbstractIndex implements SimpleEqualsIndex<T>, MultipleEqualsIndex<T> {

	public static <T> HashedSimpleNonUniqueIndex<T> withColumn(int columnIndex) {
		return new HashedSimpleNonUniqueIndex<>(IndexComputer.withColumn(columnIndex));
	}

	public static <T> HashedSimpleNonUniqueIndex<T> withColumn(String columnName) {
		return new HashedSimpleNonUniqueIndex<>(IndexComputer.withColumn(columnName));
	}

	private HashedSimpleNonUniqueIndex(IndexComputer computer) {
		super(computer);
	}

	private final HashMap<T, ArrayList<Record>> indexedRecords = new HashMap<>();

	@Override
	protected void addIntoIndex(Record record) {
		T value = Utils.get(record, columnIndex());
		// A null value is stored under the null key rather than being skipped.
		indexedRecords.computeIfAbsent(value, k -> new ArrayList<>()).add(record);
	}

	@Override
	public List<Record> getEquals(T value) {
		return ListUtils.emptyIfNull(indexedRecords.get(value));
	}

	@Override
	public Optional<Record> findFirstNull() {
		return findFirstEquals(null);
	}

	@Override
	public Optional<Record> findFirstEquals(T value) {
		return Utils.findFirst(getEquals(value));
	}

	@Override
	public Optional<Record> findFirstIn(Collection<T> values) {
		return findFirstIn(values.iterator());
	}

	/**
	 * Scans the values in the collection's order and returns the first record of the first value
	 * that has any; e.g. values [a, b] where a has none and b has [r1, r2] gives r1.
	 */
	private Optional<Record> findFirstIn(Iterator<T> values) {
		while (values.hasNext()) {
			List<Record> records = getEquals(values.next());
			if (!records.isEmpty()) {
				return Optional.of(records.get(0));
			}
		}
		return Optional.empty();
	}

	@Override
	public Optional<Record> findLastNull() {
		return findLastEquals(null);
	}

	@Override
	public Optional<Record> findLastEquals(T value) {
		return Utils.findLast(getEquals(value));
	}

	@Override
	public Optional<Record> findLastIn(Collection<T> values) {
		// Walks the values starting from the end so the last value that has records wins, then
		// takes the last record of its list; e.g. values [a, b] with a holding [r1, r2] and b
		// holding none gives r2.
		Iterator<T> iterator = Utils.reverseIterator(values);
		while (iterator.hasNext()) {
			List<Record> records = getEquals(iterator.next());
			if (!records.isEmpty()) {
				return Utils.findLast(records);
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
		return getEquals(value).stream();
	}

	@Override
	public Stream<Record> findAllIn(Collection<T> values) {
		// Results come value by value in the collection's order, so a value that appears twice in
		// the collection yields its records twice.
		return values.stream().flatMap(this::findAllEquals);
	}

	@Override
	public void removeIf(Filter filter) {
		Utils.remove(indexedRecords, filter);
	}

	@Override
	public Iterator<Record> iterator() {
		return IteratorUtils.unmodifiableIterator(Utils.iteratorFromNested(indexedRecords.values()));
	}

	@Override
	public Stream<Record> stream() {
		return Streams.nestedStream(indexedRecords.values());
	}

	@Override
	public int size() {
		return Utils.size(indexedRecords);
	}

	@Override
	public boolean isEmpty() {
		return indexedRecords.isEmpty();
	}

	@Override
	public void compact() {
		// Only drops spare list capacity; no keys or records change.
		indexedRecords.values().forEach(ArrayList::trimToSize);
	}

	@Override
	public void clear() {
		indexedRecords.clear();
	}

}
