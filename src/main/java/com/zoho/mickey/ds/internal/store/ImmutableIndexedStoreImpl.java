package com.zoho.mickey.ds.internal.store;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.ImmutableIndexedStore;
import com.zoho.mickey.ds.Index;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.index.clustered.IndexStatsImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import lombok.Generated;
import lombok.NonNull;

import org.apache.commons.collections4.IterableUtils;

public class ImmutableIndexedStoreImpl implements ImmutableIndexedStore {

	protected final List<Index> indexes;
	protected final IndexFallback fallback;

	private final WeakHashMap<Filter, Index> indexCache = new WeakHashMap<>();
	private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();

	private final IndexStatsImpl stats = new IndexStatsImpl();

	public ImmutableIndexedStoreImpl(List<Index> indexes, IndexFallback fallback) {
		this.indexes = indexes;
		this.fallback = fallback;
	}

	@Override
	public boolean isIndexed(@NonNull String... columnNames) {
		return Iterables.anyMatch(indexes, index -> index.isIndexed(columnNames));
	}

	@Override
	public boolean isIndexed(@NonNull int... columnIndexes) {
		return Iterables.anyMatch(indexes, index -> index.isIndexed(columnIndexes));
	}

	@Override
	public boolean canUseIndex(@NonNull Filter filter) {
		return findIndex(filter) != null;
	}

	protected Index findIndex(Filter filter) {
		Index cachedIndex = findInCache(filter);
		if (cachedIndex != null) {
			stats.incIndexHit();
			stats.incCacheHits();
			return cachedIndex;
		}

		stats.incCacheMiss();

		Index matchingIndex = IterableUtils.find(indexes, index -> index.canFilter(filter));
		if (matchingIndex != null) {
			stats.incIndexHit();
			addToCache(matchingIndex, filter);
			return matchingIndex;
		}

		stats.incIndexMiss();

		return null; // NO index found
	}

	private void addToCache(Index index, Filter filter) {
		Lock lock = cacheLock.writeLock();
		lock.lock();
		try {
			indexCache.put(filter, index);
		} finally {
			lock.unlock();
		}
	}

	private Index findInCache(Filter filter) {
		Lock lock = cacheLock.readLock();
		lock.lock();
		try {
			return indexCache.get(filter);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Record first() {
		return fallback.first();
	}

	@Override
	public Record last() {
		return fallback.last();
	}

	@Override
	public Optional<Record> findFirst(@NonNull Filter filter) {
		Index index = findIndex(filter);
		if (index != null) {
			return index.findFirst(filter);
		}
		return fallback.findFirst(filter);
	}

	@Override
	public Optional<Record> findLast(@NonNull Filter filter) {
		Index index = findIndex(filter);
		if (index != null) {
			return index.findLast(filter);
		}
		return fallback.findLast(filter);
	}

	@Override
	public Stream<Record> findAll(@NonNull Filter filter) {
		Index index = findIndex(filter);
		if (index != null) {
			return index.findAll(filter);
		}
		return stream().filter(filter);
	}

	@Override
	public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
		Index index = IterableUtils.find(indexes, idx -> idx.canSort(recordComparator));
		if (index != null) {
			return index.sorted(recordComparator);
		}
		return stream().sorted(recordComparator);
	}

	@Override
	public boolean contains(@NonNull Record record) {
		return fallback.contains(record);
	}

	@Override
	public boolean anyMatch(@NonNull Filter filter) {
		return fallback.anyMatch(filter);
	}

	@Override
	public boolean allMatch(@NonNull Filter filter) {
		return fallback.allMatch(filter);
	}

	@Override
	public boolean noneMatch(@NonNull Filter filter) {
		return fallback.noneMatch(filter);
	}

	@Override
	public int size() {
		return fallback.size();
	}

	@Override
	public boolean isEmpty() {
		return fallback.isEmpty();
	}

	@Override
	public Collection<Record> records() {
		return fallback.records();
	}

	@Override
	public Stream<Record> stream() {
		return fallback.stream();
	}

	@Override
	public Iterator<Record> iterator() {
		return fallback.iterator();
	}

	@Generated
	public List<Index> indexes() {
		return indexes;
	}

	@Override
	@Generated
	public IndexStatsImpl stats() {
		return stats;
	}

}
