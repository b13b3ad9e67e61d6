package com.zoho.mickey.ds;

import com.zoho.mickey.ds.internal.Utils;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

/**
 * An optimized {@link Record} store to efficiently search, retrieve and sort {@link Record}
 * for better performance.
 * <p>
 * <b>NOTE:</b>
 * {@link #canAdd(Record)} and {@link #checkAndAdd(Record)} may be implemented to avoid recoverable
 * unique constraints while adding records.
 * And the implementation of {@link #add(Record)} should adhere to the contract mentioned.
 * </p>
 *
 * @see Index
 * @see Filter
 * @see com.zoho.mickey.ds.internal.index.Indexes
 */
@ApiStatus.NonExtendable
public interface Index extends Iterable<Record> {

    /**
     * Determines whether this index supports adding the given record.
     * <p>
     * This method is typically used to verify compatibility before attempting an insertion,
     * </p>
     * For example, it may ensure that the record conforms to the expected schema or constraints
     * (e.g., no duplicates in a unique index).
     * Implementations are <b>encouraged</b> to override this method to enforce safe addition rules.
     *
     * @param record the record to be added
     * @return {@code true} if the index supports adding the record,
     * {@code false} otherwise
     * @throws NullPointerException if {@code record} is {@code null}
     * @throws UnsupportedOperationException if the default implementation is used
     *      (no safety guarantees provided)
     */
    default boolean canAdd(@NonNull Record record) {
        Objects.requireNonNull(record, "record is marked non-null but is null");

        throw new UnsupportedOperationException("canAdd is not supported in default implementation");
    }

    /**
     * Adds the given record to this index after validating that it can be safely added.
     * <p>
     * This method expects the index to evaluate the record with {@link #canAdd(Record)},
     * verifying whether the record can be added, and only then performs the
     * addition in an all-or-nothing transaction.
     * </p>
     * <p>
     * If the record cannot be added without violating constraints (such as uniqueness in a unique index),
     * the method <b>must</b> return {@code false} and leave the index state unchanged.
     * Implementations must be thread-safe and honor the encapsulated operational contract
     * while performing the respective atomic checks.
     * </p>
     *
     * @param record the record to be added
     * @return {@code true} if the record was added,
     * {@code false} otherwise
     * @throws UnsupportedOperationException if the default implementation is used
     *                                       (no safety guarantees provided)
     * @throws NullPointerException          if {@code record} is {@code null}
     */
    default boolean checkAndAdd(@NonNull Record record) {
        Objects.requireNonNull(record, "record is marked non-null but is null");

        throw new UnsupportedOperationException("checkAndAdd is not supported in default implementation");
    }

    /**
     * Adds the given {@code record} to this {@code index}
     * - meaning an item may be added more than once or duplicate records can be added
     * according to the on-going implementation.
     *
     * @param record the {@link Record} to add
     * @throws NullPointerException if record is null
     */
    void add(@NonNull Record record);

    void remove(@NonNull Filter filter);

    /**
     * Determines whether the specified {@link Filter} can be used
     * with this index for efficient filtering.
     *
     * @param filter the filter to check
     */
    boolean canFilter(@NonNull Filter filter);

    /*
     * Finds the first record that matches the given filter.
     *
     * @param filter the filter to apply
     * @return an Optional containing the first matching record, or empty if none found
     * @throws NullPointerException if the filter is null
     */
    Optional<Record> findFirst(@NonNull Filter filter);

    /**
     * Finds the last record that matches the given filter.
     *
     * @param filter the filter to apply
     * @return an Optional containing the last matching record, or empty if none found
     * @throws NullPointerException if the filter is null
     */
    Optional<Record> findLast(@NonNull Filter filter);

    /**
     * Finds all records that match the given filter.
     *
     * @param filter the filter to apply
     * @return a stream of the matching records
     * @throws NullPointerException if the filter is null
     */
    Stream<Record> findAll(@NonNull Filter filter);

    /**
     * Determines whether this store supports sorting using the given comparator.
     * This is an optional operation and may be used as a check to see whether
     * the given comparator is implemented efficiently by this store.
     *
     * @param recordComparator the comparator to use for sorting
     * @return true if sorting is supported, false otherwise.
     * @throws NullPointerException if {@code recordComparator} is {@code null}
     */
    default boolean canSort(@NonNull RecordComparator recordComparator) {
        Objects.requireNonNull(recordComparator, "recordComparator is marked non-null but is null");

        return false;
    }

    /**
     * Sorts the records in this store using the given comparator.
     *
     * @param recordComparator the comparator to use for sorting
     * @return a stream of sorted records
     * @throws NullPointerException if {@code recordComparator} is {@code null}
     */
    default Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
        Objects.requireNonNull(recordComparator, "recordComparator is marked non-null but is null");

        throw Utils.unsupportedIndexForSort(getClass(), recordComparator);
    }

    /**
     * Returns a sequential ordered stream of records in this Index.
     * The iteration order is implementation-specific unless provided by a
     * supporting implementation.
     * <p>
     * May be used utilized for filtering on non-indexed filters.
     * This method should implement a lazy iteration.
     * </p>
     *
     * @return a sequential ordered stream of records
     */
    Stream<Record> stream();

    /**
     * Gets the total number of {@link Record}s present.
     */
    int size();

    boolean isEmpty();

    /**
     * @param columnIndexes the indexes of the columns to look for in this index
     * @return true if all the given columns are indexed, meaning the filters/sort
     * on these columns are better powered by an index.
     * return false when all the given column are not covered in this index, means that this index would be
     * unfit for queries having predicates for these given columns
     */
    boolean isIndexed(@NonNull int... columnIndexes);

    /**
     * @param columnNames the names of the columns that compose this index
     *                    to look for their corresponding candidate index.
     * @return true if all the given columns are indexed, false otherwise
     * @see Filter
     * @see DataFrame.Builder#addIndexes(IndexOptions...)
     */
    boolean isIndexed(@NonNull String... columnNames);

    /**
     * Compact memory if possible.
     */
    void compact();

}
