/*
 * Groups records by a key read from one column. Records that share a key go into one
 * insertion-ordered list under that key, in a TreeMap sorted by the supplied comparator, while
 * records whose key is null go into a separate list. Records enter through addIntoIndex and leave
 * through removeIf or clear, and every lookup reads these same two structures. Equality and
 * membership lookups go straight to one list by key, while range lookups take a headMap, tailMap
 * or subMap view and flatten its lists in key order. Null-key records sit outside the map, so no
 * range query ever returns them; only the null and membership lookups reach them.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Numbers;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * Non unique index keyed directly by each record's column value. Backed by a TreeMap of record lists, so records
 * can be retrieved in ranges. Records with a null key are kept in a separate list.
 * 
 * @param <K> The type of the key
 */
public final class RangedNonUniqueIndex<K> extends AbstractIndex implements SimpleRangedIndex<K>, MultipleEqualsIndex<K> {

	/**
	 * Extracts the indexing key from a record; the factory methods build it to read a single
	 * column by position or by name.
	 */
	private final Function<Record, K> keyFunction;
	/**
	 * Every list held here has at least one record, because addIntoIndex creates a list only to
	 * add to it and removeIf drops keys whose lists it empties.
	 */
	private final TreeMap<K, ArrayList<Record>> indexedRecords;

	public static <K extends Comparable<K>> RangedNonUniqueIndex<K> withColumn(int columnIndex) {
		return new RangedNonUniqueIndex<>(record -> Utils.get(record, columnIndex), Comparator.naturalOrder(),
				IndexComputer.withColumn(columnIndex));
	}

	public static <K extends Comparable<K>> RangedNonUniqueIndex<K> withColumn(String columnName) {
		return new RangedNonUniqueIndex<>(record -> Utils.get(record, columnName), Comparator.naturalOrder(),
				IndexComputer.withColumn(columnName));
	}

	/**
	 * Orders keys with the comparator from Numbers instead of the keys' own compareTo, which is
	 * why K here need only be a Number.
	 */
	public static <K extends Number> RangedNonUniqueIndex<K> withNumericColumn(int columnIndex) {
		return new RangedNonUniqueIndex<>(record -> Utils.get(record, columnIndex), Numbers.naturalOrdering(),
				IndexComputer.withColumn(columnIndex));
	}

	public static <K extends Number> RangedNonUniqueIndex<K> withNumericColumn(String columnName) {
		return new RangedNonUniqueIndex<>(record -> Utils.get(record, columnName), Numbers.naturalOrdering(),
				IndexComputer.withColumn(columnName));
	}

	/**
	 * Holds records whose key is null, in the order they were added; unlike map entries, this list
	 * stays in place when it becomes empty.
	 */
	private final ArrayList<Record> nullValueRecords = new ArrayList<>();

	private RangedNonUniqueIndex(Function<Record, K> keyFunction, Comparator<? super K> comparable,
			IndexComputer computer) {
		super(computer);
		this.keyFunction = keyFunction;
		this.indexedRecords = new TreeMap<>(comparable);
	}

	@Override
	protected void addIntoIndex(Record record) {
		// A key seen before appends to its existing list, so within one key records keep insertion
		// order; for example, adding a, b, c with keys 5, 2, 5 stores 2 -> [b] and 5 -> [a, c].
		K key = keyFunction.apply(record);
		List<Record> records = key == null ? nullValueRecords
				: indexedRecords.computeIfAbsent(key, k -> new ArrayList<>());
		records.add(record);
	}

	@Override
	public void removeIf(Filter filter) {
		// The null-key list is filtered directly, since it is a field and not a map entry that
		// could be dropped.
		nullValueRecords.removeIf(filter);

		// Keys of emptied lists are collected first, so the map is not modified while it is being streamed
		indexedRecords.entrySet().stream().peek(entry -> entry.getValue().removeIf(filter))
				.filter(entry -> entry.getValue().isEmpty()).map(Map.Entry::getKey).collect(Collectors.toList())
				.forEach(indexedRecords::remove);
	}

	private Stream<Record> stream(NavigableMap<K, ArrayList<Record>> recordCollection) {
		return stream(recordCollection.values());
	}

	private Stream<Record> stream(Collection<ArrayList<Record>> recordCollection) {
		return recordCollection.stream().flatMap(Collection::stream);
	}

	@Override
	public Iterator<Record> iterator() {
		Iterator<Record> it = Utils.iteratorFromNested(nullValueRecords, indexedRecords.values());
		return IteratorUtils.unmodifiableIterator(it);
	}

	@Override
	public Stream<Record> stream() {
		return Streams.merge(nullValueRecords, stream(indexedRecords));
	}

	@Override
	public int size() {
		// Adds the null-key records, which the map does not hold, to the keyed count.
		return Utils.size(indexedRecords) + nullValueRecords.size();
	}

	@Override
	public boolean isEmpty() {
		return indexedRecords.isEmpty() && nullValueRecords.isEmpty();
	}

	/**
	 * Sets the capacities of all the stored {@link ArrayList ArrayLists} to be their current size
	 */
	@Override
	public void compact() {
		nullValueRecords.trimToSize();
		indexedRecords.values().forEach(ArrayList::trimToSize);
	}

	@Override
	public Optional<Record> findFirstNull() {
		return Utils.findFirst(nullValueRecords);
	}

	@Override
	public Optional<Record> findFirstEquals(K value) {
		ArrayList<Record> records = indexedRecords.get(value);
		return Utils.findFirst(records);
	}

	@Override
	public Optional<Record> findFirstIn(Collection<K> values) {
		// Walks values in their given order and stops at the first value with records, returning
		// that list's earliest-added record; a null entry checks the null-key list. For values [7,
		// null, 3] with no key 7, a non-empty null list wins even if key 3 also has records.
		for (K value : values) {
			ArrayList<Record> records = value == null ? nullValueRecords : indexedRecords.get(value);
			if (CollectionUtils.isNotEmpty(records)) {
				return Optional.of(records.get(0));
			}
		}
		return Optional.empty();
	}

	@Override
	public Optional<Record> findLastNull() {
		return Utils.findLast(nullValueRecords);
	}

	@Override
	public Optional<Record> findLastEquals(K value) {
		ArrayList<Record> records = indexedRecords.get(value);
		return Utils.findLast(records);
	}

	@Override
	public Optional<Record> findLastIn(Collection<K> values) {
		// Mirrors findFirstIn: values are visited from the end, and the matched list yields its
		// last-added record rather than its first.
		Iterator<K> iterator = Utils.reverseIterator(values);
		while (iterator.hasNext()) {
			K value = iterator.next();
			ArrayList<Record> records = value == null ? nullValueRecords : indexedRecords.get(value);
			if (CollectionUtils.isNotEmpty(records)) {
				return Utils.findLast(records);
			}
		}
		return Optional.empty();
	}

	@Override
	public Stream<Record> findAllNull() {
		return nullValueRecords.stream();
	}

	@Override
	public List<Record> getEquals(K value) {
		// Gives an empty list for an absent key instead of null, so findAllEquals can always
		// stream the result.
		return ListUtils.emptyIfNull(indexedRecords.get(value));
	}

	@Override
	public Stream<Record> findAllEquals(K value) {
		return getEquals(value).stream();
	}

	@Override
	public Stream<Record> findAllIn(Collection<K> values) {
		// Each value is mapped separately, so a value repeated in the collection yields its
		// records once per repetition; absent keys map to null and are dropped by the emptiness
		// filter before flattening.
		return values.stream()
				.map(value -> value == null ? nullValueRecords : indexedRecords.get(value))
				.filter(CollectionUtils::isNotEmpty).flatMap(Collection::stream);
	}

	@Override
	public Optional<Record> findFirstBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		// The subMap view covers keyed records only, so a null-key record is never the answer here
		// or in any other range lookup.
		return Utils.findNestedFirst(indexedRecords.subMap(min, minInclusive, max, maxInclusive));
	}

	@Override
	public Optional<Record> findFirstBetween(K min, K max) {
		return findFirstBetween(min, true, max, true);
	}

	@Override
	public Optional<Record> findFirstNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		// Keys below the range sort first, so the head part is tried before the tail part.
		Optional<Record> first = Utils.findNestedFirst(indexedRecords.headMap(min, minInclusive));
		return first.isPresent() ? first : Utils.findNestedFirst(indexedRecords.tailMap(max, maxInclusive));
	}

	@Override
	public Optional<Record> findFirstNotBetween(K min, K max) {
		// Exclusive bounds make this the complement of the inclusive findFirstBetween: with min 3
		// and max 7, keys 3 through 7 count as between, and only keys below 3 or above 7 count as
		// not between.
		return findFirstNotBetween(min, false, max, false);
	}

	@Override
	public Optional<Record> findFirstGreaterThanEqual(K min) {
		return Utils.findNestedFirst(indexedRecords.tailMap(min, true));
	}

	@Override
	public Optional<Record> findFirstGreaterThan(K min) {
		return Utils.findNestedFirst(indexedRecords.tailMap(min, false));
	}

	@Override
	public Optional<Record> findFirstLessThanEqual(K max) {
		return Utils.findNestedFirst(indexedRecords.headMap(max, true));
	}

	@Override
	public Optional<Record> findFirstLessThan(K max) {
		return Utils.findNestedFirst(indexedRecords.headMap(max, false));
	}

	@Override
	public Optional<Record> findLastBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		return Utils.findNestedLast(indexedRecords.subMap(min, minInclusive, max, maxInclusive));
	}

	@Override
	public Optional<Record> findLastBetween(K min, K max) {
		return findLastBetween(min, true, max, true);
	}

	@Override
	public Optional<Record> findLastNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		// Keys above the range sort last, so the tail part is searched before the head part when
		// looking from the end.
		Optional<Record> first = Utils.findNestedLast(indexedRecords.tailMap(max, maxInclusive));
		return first.isPresent() ? first : Utils.findNestedLast(indexedRecords.headMap(min, minInclusive));
	}

	@Override
	public Optional<Record> findLastNotBetween(K min, K max) {
		return findLastNotBetween(min, false, max, false);
	}

	@Override
	public Optional<Record> findLastGreaterThanEqual(K min) {
		return Utils.findNestedLast(indexedRecords.tailMap(min, true));
	}

	@Override
	public Optional<Record> findLastGreaterThan(K min) {
		return Utils.findNestedLast(indexedRecords.tailMap(min, false));
	}

	@Override
	public Optional<Record> findLastLessThanEqual(K max) {
		return Utils.findNestedLast(indexedRecords.headMap(max, true));
	}

	@Override
	public Optional<Record> findLastLessThan(K max) {
		return Utils.findNestedLast(indexedRecords.headMap(max, false));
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
		// The head part streams before the tail part, which keeps the combined result in ascending
		// key order.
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
	public void clear() {
		// Both stores are emptied so that size and isEmpty reach zero together.
		nullValueRecords.clear();
		indexedRecords.clear();
	}
}
