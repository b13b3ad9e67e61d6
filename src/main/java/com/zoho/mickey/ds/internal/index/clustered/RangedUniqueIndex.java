/*
 * Maps each non-null key read from one column to exactly one record in a TreeMap sorted by the
 * supplied comparator, and keeps at most one null-key record in a separate field. canAdd lets a
 * caller check a record before adding it, and addIntoIndex throws a unique violation rather than
 * replace an existing record. Lookups by value or membership read either the map or the null
 * field. Range lookups take headMap, tailMap or subMap views and then use the view's first or last
 * entry or stream its values in key order. The null-key record never appears in range results, but
 * iteration and first include it.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.UnmodifiableCollection;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;

/**
 * Unique index keyed directly by each record's column value.
 * 
 * Uses internal backing data structure of a TreeMap, hence allows retrieval of values in ranges. At most one record
 * with a null key is allowed; it is kept outside the TreeMap.
 * 
 * @param <K> The type of the key
 */
public final class RangedUniqueIndex<K> extends AbstractIndex implements SimpleRangedUniqueIndex<K> {

	/**
	 * Reads the key from one column; the factory methods choose whether by position or by name.
	 */
	private final Function<Record, K> keyFunction;
	private final TreeMap<K, Record> indexedRecords;
	/**
	 * The only record whose key is null, or null when no such record is held.
	 */
	private Record nullValueRecord;

	public static <K extends Comparable<K>> RangedUniqueIndex<K> withColumn(int columnIndex) {
		return new RangedUniqueIndex<>(record -> Utils.get(record, columnIndex), Comparator.naturalOrder(),
				IndexComputer.withColumn(columnIndex));
	}

	public static <K extends Comparable<K>> RangedUniqueIndex<K> withColumn(String columnName) {
		return new RangedUniqueIndex<>(record -> Utils.get(record, columnName), Comparator.naturalOrder(),
				IndexComputer.withColumn(columnName));
	}

	public static <K extends Number> RangedUniqueIndex<K> withNumericColumn(int columnIndex) {
		return new RangedUniqueIndex<>(record -> Utils.get(record, columnIndex), Numbers.naturalOrdering(),
				IndexComputer.withColumn(columnIndex));
	}

	public static <K extends Number> RangedUniqueIndex<K> withNumericColumn(String columnName) {
		return new RangedUniqueIndex<>(record -> Utils.get(record, columnName), Numbers.naturalOrdering(),
				IndexComputer.withColumn(columnName));
	}

	private RangedUniqueIndex(Function<Record, K> keyFunction, Comparator<? super K> comparable,
			IndexComputer computer) {
		super(computer);
		this.keyFunction = keyFunction;
		indexedRecords = new TreeMap<>(comparable);
	}

	@Override
	public boolean canAdd(Record record) {
		// Performs the same checks as addIntoIndex without changing anything, so a true result
		// means addIntoIndex would not throw for this record while the index stays unchanged.
		K key = keyFunction.apply(record);

		if (key == null) {
			return nullValueRecord == null;
		}

		Record r = indexedRecords.get(key);
		return r == null;
	}

	@Override
	protected void addIntoIndex(Record record) {
		K key = keyFunction.apply(record);

		if (key == null) {
			// A second null-key record is rejected just like a duplicate key, so the null slot
			// never holds more than one record.
			if (nullValueRecord != null) {
				throw Utils.uniqueViolation(record, columnIndexes(), getClass());
			}
			nullValueRecord = record;
		} else {
			// The lookup happens before put so an existing entry is never overwritten; put alone
			// would replace it and silently drop the earlier record from the index.
			Record r = indexedRecords.get(key);
			if (r != null) {
				throw Utils.uniqueViolation(record, columnIndexes(), getClass());
			}
			indexedRecords.put(key, record);
		}

	}

	@Override
	public Collection<Record> records() {
		return UnmodifiableCollection.asUnmodifiableCollection(nullValueRecord, indexedRecords.values());
	}

	@Override
	public void removeIf(Filter filter) {
		// The null check keeps an empty slot from being passed to the filter.
		if (nullValueRecord != null && filter.test(nullValueRecord)) {
			nullValueRecord = null;
		}

		// Removing through the values view deletes the whole map entry, so no key is left behind
		// without a record.
		indexedRecords.values().removeIf(filter);
	}

	@Override
	public Iterator<Record> iterator() {
		// Wraps the lone null-key record as a one-element iterator so it can lead the chain: the
		// null-key record comes first, then keyed records in ascending key order.
		Iterator<Record> nullIterator = nullValueRecord == null ? IteratorUtils.emptyIterator()
				: IteratorUtils.arrayIterator(nullValueRecord);
		// Wrapped so that calling remove on the returned iterator cannot delete map entries.
		Iterator<Record> otherIterator = IteratorUtils.unmodifiableIterator(indexedRecords.values().iterator());
		return IteratorUtils.chainedIterator(nullIterator, otherIterator);
	}

	@Override
	public Stream<Record> stream() {
		return Streams.merge(nullValueRecord, indexedRecords.values());
	}

	@Override
	public int size() {
		// For example, three keyed records plus a null-key record give 4.
		return indexedRecords.size() + (nullValueRecord == null ? 0 : 1);
	}

	@Override
	public boolean isEmpty() {
		return indexedRecords.isEmpty() && nullValueRecord == null;
	}

	/**
	 * Records sit directly in the map with no per-key lists, so there is no spare list capacity to
	 * trim.
	 */
	@Override
	public void compact() {

	}

	@Override
	public Optional<Record> findFirstNull() {
		return Optional.ofNullable(nullValueRecord);
	}

	@Override
	public Optional<Record> findFirstEquals(K value) {
		return Optional.ofNullable(getEquals(value));
	}

	@Override
	public Record getEquals(K value) {
		return indexedRecords.get(value);
	}

	@Override
	public Optional<Record> findFirstIn(Collection<K> values) {
		return findFirstIn(values.iterator());
	}

	private Optional<Record> findFirstIn(Iterator<K> values) {
		while (values.hasNext()) {
			K value = values.next();
			// Returns the record for the first value, in iterator order, that matches; a null
			// value checks the null slot. findFirstIn and findLastIn both use this method and
			// differ only in the iterator they pass.
			Record record = value == null ? nullValueRecord : indexedRecords.get(value);
			if (record != null) {
				return Optional.of(record);
			}
		}
		return Optional.empty();
	}

	@Override
	public Optional<Record> findLastNull() {
		// At most one null-key record exists, so the first and the last are the same record.
		return findFirstNull();
	}

	@Override
	public Optional<Record> findLastEquals(K value) {
		// Keys are unique, so the first and the last match for a value are the same record.
		return findFirstEquals(value);
	}

	@Override
	public Optional<Record> findLastIn(Collection<K> values) {
		// Reversing the walk makes the last matching value win; with values [2, 9] and both keys
		// present, findFirstIn returns the record for 2 and this returns the record for 9.
		return findFirstIn(Utils.reverseIterator(values));
	}

	@Override
	public Stream<Record> findAllNull() {
		return Stream.ofNullable(nullValueRecord);
	}

	@Override
	public Stream<Record> findAllEquals(K value) {
		return Stream.ofNullable(getEquals(value));
	}

	@Override
	public Stream<Record> findAllIn(Collection<K> values) {
		// A value repeated in the collection yields its record once per repetition, while
		// unmatched values map to null and are filtered out.
		return values.stream().map(value -> value == null ? nullValueRecord : indexedRecords.get(value))
				.filter(Objects::nonNull);
	}

	@Override
	public Optional<Record> findFirstBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		// subMap covers keyed records only, so the null-key record is excluded from this and every
		// other range lookup.
		return findFirst(indexedRecords.subMap(min, minInclusive, max, maxInclusive));
	}

	@Override
	public Optional<Record> findFirstBetween(K min, K max) {
		return findFirstBetween(min, true, max, true);
	}

	@Override
	public Optional<Record> findFirstNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		// Keys below min sort first, so the head view is tried before the tail view.
		Optional<Record> first = findFirst(indexedRecords.headMap(min, minInclusive));
		return first.isPresent() ? first : findFirst(indexedRecords.tailMap(max, maxInclusive));
	}

	@Override
	public Optional<Record> findFirstNotBetween(K min, K max) {
		// Exclusive bounds make this the complement of the inclusive findFirstBetween: with min 3
		// and max 7, a record keyed 3 or 7 counts as between and never as not between.
		return findFirstNotBetween(min, false, max, false);
	}

	@Override
	public Optional<Record> findFirstGreaterThanEqual(K min) {
		return findFirst(indexedRecords.tailMap(min, true));
	}

	@Override
	public Optional<Record> findFirstGreaterThan(K min) {
		return findFirst(indexedRecords.tailMap(min, false));
	}

	@Override
	public Optional<Record> findFirstLessThanEqual(K max) {
		return findFirst(indexedRecords.headMap(max, true));
	}

	@Override
	public Optional<Record> findFirstLessThan(K max) {
		return findFirst(indexedRecords.headMap(max, false));
	}

	@Override
	public Optional<Record> findLastBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		return findLast(indexedRecords.subMap(min, minInclusive, max, maxInclusive));
	}

	@Override
	public Optional<Record> findLastBetween(K min, K max) {
		return findLastBetween(min, true, max, true);
	}

	@Override
	public Optional<Record> findLastNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		// Keys above max sort last, so the tail view is checked first when searching from the end.
		Optional<Record> first = findLast(indexedRecords.tailMap(max, maxInclusive));
		return first.isPresent() ? first : findLast(indexedRecords.headMap(min, minInclusive));
	}

	@Override
	public Optional<Record> findLastNotBetween(K min, K max) {
		return findLastNotBetween(min, false, max, false);
	}

	@Override
	public Optional<Record> findLastGreaterThanEqual(K min) {
		return findLast(indexedRecords.tailMap(min, true));
	}

	@Override
	public Optional<Record> findLastGreaterThan(K min) {
		return findLast(indexedRecords.tailMap(min, false));
	}

	@Override
	public Optional<Record> findLastLessThanEqual(K max) {
		return findLast(indexedRecords.headMap(max, true));
	}

	@Override
	public Optional<Record> findLastLessThan(K max) {
		return findLast(indexedRecords.headMap(max, false));
	}

	@Override
	public Stream<Record> findAllBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		return stream(indexedRecords.subMap(min, minInclusive, max, maxInclusive));
	}

	@Override
	public Stream<Record> findAllBetween(K min, K max) {
		return findAllBetween(min, true, max, true);
	}

	@Override
	public Stream<Record> findAllNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		return Stream.concat(stream(indexedRecords.headMap(min, minInclusive)), stream(indexedRecords.tailMap(max, maxInclusive)));
	}

	@Override
	public Stream<Record> findAllNotBetween(K min, K max) {
		return findAllNotBetween(min, false, max, false);
	}

	@Override
	public Stream<Record> findAllGreaterThanEqual(K min) {
		return stream(indexedRecords.tailMap(min, true));
	}

	@Override
	public Stream<Record> findAllGreaterThan(K min) {
		return stream(indexedRecords.tailMap(min, false));
	}

	@Override
	public Stream<Record> findAllLessThanEqual(K max) {
		return stream(indexedRecords.headMap(max, true));
	}

	@Override
	public Stream<Record> findAllLessThan(K max) {
		return stream(indexedRecords.headMap(max, false));
	}

	@Override
	public Record first() {
		// Treats the null-key record as coming before every keyed record, matching iterator order.
		return nullValueRecord == null ? Utils.getFirstOrThrow(indexedRecords.values()) : nullValueRecord;
	}

	@Override
	public Record last() {
		return Utils.last(nullValueRecord, indexedRecords.values());
	}

	private Stream<Record> stream(NavigableMap<K, Record> recordCollection) {
		return recordCollection.values().stream();
	}

	private Optional<Record> findLast(NavigableMap<K, Record> recordCollection) {
		// An empty view gives an empty Optional, because lastEntry would return null there and
		// getValue would then fail.
		return recordCollection.isEmpty() ? Optional.empty() : Optional.of(recordCollection.lastEntry().getValue());
	}

	private Optional<Record> findFirst(NavigableMap<K, Record> recordCollection) {
		return recordCollection.isEmpty() ? Optional.empty() : Optional.of(recordCollection.firstEntry().getValue());
	}

	@Override
	public void clear() {
		indexedRecords.clear();
		// Clearing the null slot as well lets a new null-key record be added afterwards.
		nullValueRecord = null;
	}
}
