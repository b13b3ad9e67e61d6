/*
 * Keeps records in a fallback collection plus a list of indexes, guarding the inherited queries
 * with a read lock and all changes with a write lock. Incoming records go through transformRecord
 * and the structure validator, then addToStorage writes them to each index and finally the
 * fallback. checkAndAdd and canAdd also require every index to accept the record, while addAll
 * only validates. New indexes are back-filled from the fallback, and removals apply one filter to
 * both.
 */
package com.zoho.mickey.ds.internal.store;

import com.zoho.mickey.ds.Consumers;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Index;
import com.zoho.mickey.ds.IndexedStore;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.RecordConsumer;
import com.zoho.mickey.ds.Transformers;
import com.zoho.mickey.ds.ValueTransformer;
import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * An Store implementation
 */
public final class IndexedStoreImpl extends ImmutableIndexedStoreImpl implements IndexedStore {
    /**
     * Queries take the read lock; every method that adds, removes, compacts or checks addability
     * takes the write lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final RecordConsumer validate = Consumers.validateStructure();
    /**
     * May be null, in which case records keep their values and only change type.
     */
    private final ValueTransformer<?, ?> valueTransformer;

    /**
     * For Internal Use Only
     */
    public IndexedStoreImpl(final List<Index> indexes, final IndexFallback fallback
            , final ValueTransformer<?, ?> valueTransformer) {
        super(indexes, fallback);

        // Only the first existing record is validated; an empty fallback skips the check, and
        // later records are not inspected here.
        Collection<Record> records = fallback.records();
        if (records.isEmpty() == false) {
            validate.accept(records.iterator().next());
        }

        this.valueTransformer = valueTransformer;
    }

    /**
     * The transformer, when set, runs before the IN_MEMORY conversion, so every record reaching
     * _canAdd or addToStorage through this path is of IN_MEMORY type.
     */
    private Record transformRecord(Record record) {
        if (valueTransformer != null) {
            record = record.transform(valueTransformer);
        }
        return record.toType(Record.Type.IN_MEMORY);
    }

    @Override
    public boolean canAdd(final @NonNull Record record) {
        // Same transform and checks as checkAndAdd but nothing is stored, so the answer may no
        // longer hold once the lock is released.
        lock.writeLock().lock();
        try {
            Record _record = transformRecord(record);
            return _canAdd(_record);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean checkAndAdd(final @NonNull Record record) {
        lock.writeLock().lock();
        try {
            Record _record = transformRecord(record);
            // just before adding the validate it again
            // Because in parallel scenario one thread
            // have validated and added the record, another
            // thread with different record can possibly result
            // in schema validation error
            if (!_canAdd(_record)) {
                return false;
            }
            addToStorage(_record);
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Addable only when the validator passes and every index's canAdd returns true; any exception
     * from either is swallowed and reported as false.
     */
    private boolean _canAdd(Record record) {
        try {
            validate.accept(record);
            return Iterables.allMatch(indexes, index -> index.canAdd(record));
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public void addAll(final @NonNull Stream<Record> records) {
        lock.writeLock().lock();
        try {
            // Substituting identity lets the pipeline map unconditionally.
            ValueTransformer<?, ?> valueTransformer = (this.valueTransformer == null)
                    ? ValueTransformer.identity() : this.valueTransformer;
            // Forced sequential so each add runs on this thread under the write lock; index canAdd
            // is never consulted, and if validation throws on, say, the third record, the first
            // two stay stored.
            records.sequential()
                    .map(Transformers.transform(valueTransformer))
                    .map(Transformers.toInMemory())
                    .peek(validate)
                    .forEach(this::addToStorage);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void addToStorage(Record record) {
        indexes.forEach(index -> index.add(record));
        // don't add to `fallback` before adding to indexes
        fallback.add(record);
    }

    @Override
    public void addIndex(final @NonNull Index... indexes) {
        // Checked before locking; each index is then filled with every existing fallback record
        // before it joins the index list, so it matches the store's contents.
        Utils.validateEmptyIndex(Arrays.asList(indexes));
        lock.writeLock().lock();
        try {
            for (Index index : indexes) {
                fallback.forEach(index::add);
                this.indexes.add(index);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void remove(final @NonNull Filter filter) {
        lock.writeLock().lock();
        try {
            // The same filter removes matches from the fallback first, then from each index.
            fallback.removeIf(filter);
            indexes.forEach(index -> index.remove(filter));
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Record first() {
        // Queries can run together, but writers are excluded for the duration of the superclass
        // call.
        lock.readLock().lock();
        try {
            return super.first();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Record last() {
        lock.readLock().lock();
        try {
            return super.last();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Optional<Record> findFirst(final Filter filter) {
        lock.readLock().lock();
        try {
            return super.findFirst(filter);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Optional<Record> findLast(final Filter filter) {
        lock.readLock().lock();
        try {
            return super.findLast(filter);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Stream<Record> findAll(final Filter filter) {
        lock.readLock().lock();
        try {
            // The lock is released once the stream is returned, so it covers only the call to
            // super.findAll.
            return super.findAll(filter);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Stream<Record> sorted(final RecordComparator recordComparator) {
        lock.readLock().lock();
        try {
            return super.sorted(recordComparator);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean contains(final Record record) {
        lock.readLock().lock();
        try {
            return super.contains(record);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean anyMatch(final Filter filter) {
        lock.readLock().lock();
        try {
            return super.anyMatch(filter);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean allMatch(final Filter filter) {
        lock.readLock().lock();
        try {
            return super.allMatch(filter);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean noneMatch(final Filter filter) {
        lock.readLock().lock();
        try {
            return super.noneMatch(filter);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void compact() {
        lock.writeLock().lock();
        try {
            // Only indexes are compacted; the fallback collection is left unchanged.
            this.indexes.forEach(Index::compact);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Collection<Record> records() {
        return fallback.records();
    }
}
