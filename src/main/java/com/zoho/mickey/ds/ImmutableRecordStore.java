package com.zoho.mickey.ds;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

/**
 * This is a unmodifiable {@link Iterable} of {@link Record}s
 * where a number of combination of {@link Record}s can be retrieved, but can not be modified.
 *
 * @see ImmutableIndexedStore
 */
@ApiStatus.NonExtendable
public interface ImmutableRecordStore extends Iterable<Record> {

    Record first();

    Record last();

    Optional<Record> findFirst(@NonNull Filter filter);

    Optional<Record> findLast(@NonNull Filter filter);

    Stream<Record> findAll(@NonNull Filter filter);

    default Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
        Objects.requireNonNull(recordComparator, "recordComparator is marked non-null but is null");
        return stream().sorted(recordComparator);
    }

    boolean contains(@NonNull Record r);

    boolean anyMatch(@NonNull Filter filter);

    boolean allMatch(@NonNull Filter filter);

    boolean noneMatch(@NonNull Filter filter);

    int size();

    boolean isEmpty();

    Collection<Record> records();

    Stream<Record> stream();

}
