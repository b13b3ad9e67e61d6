/*
 * A mutable record store over the inherited CopyOnWriteArrayList. Each add path applies the
 * optional value transformer, converts the record to the in-memory type and checks its structure
 * before appending. canAdd turns a failed check into false, while add and addAll let the exception
 * propagate.
 */
package com.zoho.mickey.ds.internal.store;

import com.zoho.mickey.ds.Consumers;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordConsumer;
import com.zoho.mickey.ds.RecordStore;
import com.zoho.mickey.ds.Transformers;
import com.zoho.mickey.ds.ValueTransformer;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * RecordStore implementation. Simpler and faster than
 * Store implementation which supports lot more operations.
 * <p>
 * RecordStore is just a list for records. For very large datasets
 * iteration is non-blocking
 */
public class RecordStoreImpl extends ImmutableRecordStoreImpl implements RecordStore {
    /**
     * Structure check run before records are stored; it reports a bad record by throwing, which
     * canAdd relies on.
     */
    private final RecordConsumer validate = Consumers.validateStructure();
    private final ValueTransformer<?, ?> valueTransformer;

    /**
     * For Internal Use Only
     */
    public RecordStoreImpl(CopyOnWriteArrayList<Record> records, final ValueTransformer<?, ?> valueTransformer) {
        super(records);
        // Only the first record of a supplied list is checked; the rest are taken as given.
        if (records.isEmpty() == false) {
            validate.accept(records.get(0));
        }
        this.valueTransformer = valueTransformer;
    }

    private Record transformRecord(Record record) {
        if (valueTransformer != null) {
            record = record.transform(valueTransformer);
        }
        // The transformer runs before the in-memory conversion, so it sees the record as it was
        // passed in.
        return record.toType(Record.Type.IN_MEMORY);
    }

    @Override
    public boolean checkAndAdd(final @NonNull Record record) {
        Record _record = transformRecord(record);
        if (canAdd(record)) {
            records.add(_record);
            return true;
        }
        return false;
    }

    @Override
    public boolean canAdd(final @NonNull Record record) {
        try {
            Record _record = transformRecord(record);
            // Any exception from transforming or validating becomes false rather than propagating.
            validate.accept(_record);
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public void add(final @NonNull Record record) {
        Record _record = transformRecord(record);
        validate.accept(_record);
        records.add(_record);
    }

    @Override
    public void addAll(final @NonNull Collection<Record> records) {
        if (valueTransformer == null) {
            // Every record is validated before any is added, so one bad record leaves the store
            // unchanged in this branch.
            records.forEach(validate);
            this.records.addAll(records.stream().map(Transformers.toInMemory()).collect(Collectors.toList()));
        } else {
            addAll(records.stream());
        }
    }

    @Override
    public void addAll(final @NonNull Stream<Record> records) {
        // Substituting identity lets a single pipeline serve stores with and without a
        // transformer.
        ValueTransformer<?, ?> valueTransformer = (this.valueTransformer == null)
                ? ValueTransformer.identity() : this.valueTransformer;
        // Records are added one at a time, so if a later record fails validation, those before it
        // stay stored.
        records.sequential()
                .map(Transformers.transform(valueTransformer))
                .map(Transformers.toInMemory())
                .peek(validate)
                .forEach(this.records::add);
    }

    @Override
    public void remove(final @NonNull Filter filter) {
        // Filter is used as the removal predicate; every matching record is removed.
        records.removeIf(filter);
    }

    @Override
    public void compact() {
    }
}
