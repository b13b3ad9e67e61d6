package com.zoho.mickey.ds;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

/**
 * An {@link ImmutableRecordStore} to which {@link Record}s can be added and from which they can be removed.
 *
 * @see IndexedStore
 */
@ApiStatus.NonExtendable
public interface RecordStore extends ImmutableRecordStore {

    /**
     * @return true if the record can be added to this store (same structure, no unique violation)
     */
    boolean canAdd(@NonNull Record record);

    /**
     * Adds the record only if {@link #canAdd(Record)}
     *
     * @return true if the record was added
     */
    boolean checkAndAdd(@NonNull Record record);

    void add(@NonNull Record record);

    void addAll(@NonNull Collection<Record> records);

    void addAll(@NonNull Stream<Record> records);

    void remove(@NonNull Filter filter);

    void compact();
}
