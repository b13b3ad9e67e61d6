/*
 * Groups records by their values in several columns, one list per distinct combination in a hash
 * map, so an equality on all indexed columns is a single map lookup. addIntoIndex files each
 * record under a key built from its indexed column positions, and getEquals builds a key from a
 * list of values, so callers must pass the values in columnIndexes() order for the two keys to
 * match. The first, last and all finders read the one list getEquals returns.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * Non unique {@link CompositeIndex} backed by a {@link HashMap} of record lists keyed by {@link IndexKey}.
 */
public final class HashedCompositeNonUniqueIndex extends AbstractIndex implements CompositeIndex, MultipleEqualsIndex<Object[]> {

	public static HashedCompositeNonUniqueIndex withColumns(String... columnNames) {
		return new HashedCompositeNonUniqueIndex(IndexComputer.withColumn(columnNames));
	}

	private HashedCompositeNonUniqueIndex(IndexComputer computer) {
		super(computer);
	}

	/**
	 * Each list holds the records that share one key, in the order addIntoIndex appended them.
	 */
	private final HashMap<IndexKey, ArrayList<Record>> indexedRecords = new HashMap<>();

	@Override
	protected void addIntoIndex(Record record) {
		// computeIfAbsent creates the list the first time a key is seen, so later records with the
		// same values append to that list.
		indexedRecords.computeIfAbsent(IndexKey.from(record, columnIndexes()), k -> new ArrayList<>()).add(record);
	}

	@Override
	public List<Record> getEquals(Object[] values) {
		// A key with no records gives an empty list instead of null, so the finders below can use
		// the result without a null check.
		return ListUtils.emptyIfNull(indexedRecords.get(IndexKey.from(Arrays.asList(values))));
	}

	@Override
	public Optional<Record> findFirstEquals(Object... values) {
		return Utils.findFirst(getEquals(values));
	}

	@Override
	public Optional<Record> findLastEquals(Object... values) {
		return Utils.findLast(getEquals(values));
	}

	@Override
	public Stream<Record> findAllEquals(Object... values) {
		return getEquals(values).stream();
	}

	@Override
	public void removeIf(Filter filter) {
		Utils.remove(indexedRecords, filter);
	}

	@Override
	public Iterator<Record> iterator() {
		// The wrapper stops callers from removing through the iterator, so every change goes
		// through this class.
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
