/*
 * Routes filtered lookups and sorting to the first clustered index that accepts the filter or
 * comparator, and otherwise to an IndexFallback or a plain stream over its records. Record access
 * that no index handles, such as first, last, contains, the match checks, size and iteration,
 * always goes to the fallback. The index chosen for each Filter is kept in a weak-keyed cache
 * guarded by a lock, so later calls with an equal filter skip the scan over the indexes. The
 * Lombok constructor takes the five uninitialised final fields in their declaration order.
 */
package com.zoho.mickey.ds.internal.dataframe;

import com.zoho.mickey.ds.DataFrame;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.IndexOptions;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.index.BaseIndex;
import com.zoho.mickey.ds.internal.index.clustered.ClusteredIndex;
import com.zoho.mickey.ds.internal.store.IndexFallback;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

import org.apache.commons.collections4.IterableUtils;

/**
 * An implementation of {@link DataFrame} which is aware of the indexes provided at the time of creation this {@code DataFrame}.
 * For filtering/sorting operations it uses an index that can serve the operation, if one exists. If no index can be used,
 * a fallback operation ({@link IndexFallback}) is used to provide the result to these operations. The fallback implementation
 * is also used for those operations which are not supported by Indexing. This provides a consistent interface to the user,
 * irrespective of which strategy is used.
 * 
 *
 */
@Accessors(fluent = true) @RequiredArgsConstructor
public class ClusteredIndexableDataFrameImpl implements IndexableDataFrame {

    /**
     * characteristics() returns this one shared set as it is, so every instance reports the same
     * set.
     */
    public static final EnumSet<Characteristics> CHARACTERISTICS = EnumSet.of(Characteristics.INDEXABLE);

    final List<Meta> meta;
    final List<String> columnNames;
    @Getter
    final List<IndexOptions> indexOptions;
    @Getter
    final List<ClusteredIndex> indexes;
    final IndexFallback fallback;

    @Override
    public List<Meta> getMeta() {
        return meta;
    }

    @Override
    public List<String> getColumnNames() {
        return columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public boolean anyIndexMatches(Predicate<BaseIndex> filter) {
        return Iterables.anyMatch(indexes, filter);
    }

    @Override
    public boolean canUseIndex(@NonNull Filter filter) {
        // Goes through findIndex, so a successful check also caches the index for a following
        // findFirst, findLast or findAll call with an equal filter.
        return findIndex(filter) != null;
    }

    /**
     * Lookups rely on Filter's equals and hashCode, and an entry goes away once nothing else
     * refers to its Filter key. WeakHashMap is not synchronised, so every access goes through
     * cacheLock.
     */
    private final WeakHashMap<Filter, ClusteredIndex> indexCache = new WeakHashMap<>();
    private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();

    /**
     * Only hits are cached. A filter that no index accepts scans every index again on each call
     * and returns null.
     */
    protected ClusteredIndex findIndex(Filter filter) {
        ClusteredIndex cachedIndex = findInCache(filter);
        if(cachedIndex!=null) {
            return cachedIndex;
        }

        // IterableUtils.find returns the first match in list order, so when several indexes accept
        // a filter the earlier one wins.
        ClusteredIndex matchingIndex = IterableUtils.find(indexes, given -> given.canUseIndex(filter));
        if(matchingIndex!=null) {
            addToCache(matchingIndex, filter);
            return matchingIndex;
        }

        return null;
    }

    private void addToCache(final ClusteredIndex index, final Filter filter) {
        cacheLock.writeLock().lock();
        try {
            indexCache.put(filter, index);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    private ClusteredIndex findInCache(final Filter filter) {
        // Reads also take the write lock. WeakHashMap.get can purge cleared entries and so change
        // the map, which a shared read lock would not guard.
        cacheLock.writeLock().lock();
        try {
            return indexCache.get(filter);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    @Override
    public Record first() {
        // first and last never use an index, even when one is sorted.
        return fallback.first();
    }

    @Override
    public Record last() {
        return fallback.last();
    }

    @Override
    public Optional<Record> findFirst(@NonNull Filter filter) {
        ClusteredIndex index = findIndex(filter);
        if(index != null) {
            return index.findFirst(filter);
        }
        else {
            return fallback.findFirst(filter);
        }
    }


    @Override
    public Optional<Record> findLast(@NonNull Filter filter) {
        ClusteredIndex index = findIndex(filter);
        if(index != null) {
            return index.findLast(filter);
        }
        else {
            return fallback.findLast(filter);
        }
    }

    @Override
    public Stream<Record> findAll(@NonNull Filter filter) {
        ClusteredIndex index = findIndex(filter);
        if(index != null) {
            return index.findAll(filter);
        }
        else {
            // With no usable index, the filter is applied to every record in the fallback's
            // stream.
            return this.stream().filter(filter);
        }
    }

    @Override
    public boolean canUseIndex(@NonNull RecordComparator comparator) {
        // Comparator matches are not cached, and sorted() repeats this scan itself.
        return Iterables.anyMatch(indexes, idx -> idx.canUseIndex(comparator));
    }

    @Override
    public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
        // Picks the first index in list order that accepts the comparator. Without one, every
        // record is sorted in memory through the stream.
        ClusteredIndex index = IterableUtils.find(indexes, given -> given.canUseIndex(recordComparator));
        if(index != null) {
            return index.sorted(recordComparator);
        }
        else {
            return this.stream().sorted(recordComparator);
        }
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
    public Set<Characteristics> characteristics() {
        return CHARACTERISTICS;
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

    @Override
    public Builder toBuilder() {
        // Copies the meta, the column names, the fallback's records and the index options into a
        // new builder. The index cache is not carried over.
        return DataFrame.newBuilder().metaAndColumnNames(meta, columnNames)
                .addAll(this.fallback)
                .addIndexes(indexOptions);
    }

    /**
     * Nothing is released here. The indexes and the fallback are left as they are.
     */
    @Override
    public void close() {}
}
