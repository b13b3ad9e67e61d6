package com.zoho.mickey.ds;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

/**
 * A {@link RecordStore} that is also an {@link ImmutableIndexedStore},
 * conditionally with-in-the-scope of this {@link #isIndexed(int...)} contract

 * @see IndexedStore
 * @see Filter
 */
@ApiStatus.NonExtendable
public interface IndexedStore extends RecordStore, ImmutableIndexedStore {
    /**
     * @see RecordStore#add(Record)
     * {@inheritDoc}
     */
    @Override
    default void add(@NonNull Record record) {
        Objects.requireNonNull(record, "record is marked non-null but is null");

        addAll(Stream.of(record));
    }

    /**
     * @see RecordStore#addAll(Collection)
     * {@inheritDoc}
     */
    @Override
    default void addAll(@NonNull Collection<Record> records) {
        Objects.requireNonNull(records, "records is marked non-null but is null");

        addAll(records.stream());
    }

    /**
     * Upon calling this, the index becomes accessible for {@link RecordStore} and
     * its {@link ImmutableIndexedStore} counterpart
     *
     * @param indexes pass any number of {@link Index}
     */
    void addIndex(@NonNull Index... indexes);
}
