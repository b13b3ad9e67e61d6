/*
 * Provides record queries over a backing collection, where every search, match and iteration
 * default uses only records() and stream(). Implementations therefore supply access, size, both
 * ends and the two mutators. Two factories adapt existing data: from wraps a list so that writes
 * reach it, and fromReadOnlyIndex wraps a CollectionBackedIndex whose reads go to the index while
 * writes are dropped.
 */
package com.zoho.mickey.ds.internal.store;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.Records;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.index.clustered.CollectionBackedIndex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.collections4.IterableUtils;

public interface IndexFallback extends Iterable<Record> {

	Collection<Record> records();

	Stream<Record> stream();

	int size();

	boolean isEmpty();

	Record first();

	Record last();

	/**
	 * A null from IterableUtils.find means no record passed, and it turns into an empty Optional.
	 */
	default Optional<Record> findFirst(Filter filter) {
		Record record = IterableUtils.find(records(), filter::test);
		return Optional.ofNullable(record);
	}

	/**
	 * Goes through findAll, so the filter is applied on stream() and the filtered stream is handed
	 * to Streams.findLast.
	 */
	default Optional<Record> findLast(Filter filter) {
		return Streams.findLast(findAll(filter));
	}

	default Stream<Record> findAll(Filter filter) {
		return stream().filter(filter);
	}

	/**
	 * Compares with Records.equals rather than the collection's contains, and stops at the first
	 * hit.
	 */
	default boolean contains(Record record) {
		return IterableUtils.find(records(), r -> Records.equals(r, record)) != null;
	}

	default boolean anyMatch(Filter filter) {
		return IterableUtils.matchesAny(records(), filter::test);
	}

	default boolean allMatch(Filter filter) {
		return IterableUtils.matchesAll(records(), filter::test);
	}

	/**
	 * A result of -1 from indexOf means no record passed the filter.
	 */
	default boolean noneMatch(Filter filter) {
		return IterableUtils.indexOf(records(), filter::test) == -1;
	}

	@Override
	default Iterator<Record> iterator() {
		return records().iterator();
	}

	@Override
	default void forEach(Consumer<? super Record> action) {
		records().forEach(action);
	}

	void add(Record record);

	void removeIf(Filter filter);

	/**
	 * The list is kept by reference, so add and removeIf change the caller's list, and any other
	 * change to that list is seen by every query.
	 */
	public static IndexFallback from(List<Record> records) {
		return new IndexFallback() {

			@Override
			public Record first() {
				return Utils.getFirstOrThrow(records);
			}

			@Override
			public Record last() {
				return Utils.getLastOrThrow(records);
			}

			@Override
			public Collection<Record> records() {
				return records;
			}

			@Override
			public Stream<Record> stream() {
				return records.stream();
			}

			@Override
			public int size() {
				return records.size();
			}

			@Override
			public boolean isEmpty() {
				return records.isEmpty();
			}

			@Override
			public void add(Record record) {
				records.add(record);
			}
			@Override
			public void removeIf(Filter filter) {
				records.removeIf(filter);
			}
		};
	}

	public static IndexFallback fromReadOnlyIndex(CollectionBackedIndex index) {
		return new IndexFallback() {

			@Override
			public Record first() {
				return index.first();
			}

			@Override
			public Record last() {
				return index.last();
			}

			@Override
			public Collection<Record> records() {
				return index.records();
			}

			@Override
			public Stream<Record> stream() {
				return index.stream();
			}

			@Override
			public int size() {
				return index.size();
			}

			@Override
			public boolean isEmpty() {
				return index.isEmpty();
			}

			// Writes are ignored without error, so the wrapped index keeps its contents and its
			// size does not change.
			@Override
			public void add(Record record) {
			}
			// Like add, this removes nothing, so records that match the filter stay visible to
			// queries.
			@Override
			public void removeIf(Filter filter) {
			}
		};
	}
}
