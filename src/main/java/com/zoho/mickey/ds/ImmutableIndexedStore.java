package com.zoho.mickey.ds;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

/**
 * This is a unmodifiable {@link ImmutableRecordStore}
 * with the ability to provide statistics on index usage
 * and informs if the underlying store can use an index
 * to lookup a {@link Filter}, or to check if a field is indexed.
 *
 * @see IndexedStore
 */


@ApiStatus.NonExtendable
public interface ImmutableIndexedStore extends ImmutableRecordStore {

    /**
     * Ensures whether the given columnIndexes have an index or not
     *
     * @param columnIndexes columnIndexes of the record
     * @return true if the {@link IndexedStore} may uses indexes for
     * look-ups on the given columnIndexes, false otherwise
     */
    boolean isIndexed(@NonNull int... columnIndexes);

    /**
     * Ensures if the given columnNames has an index or Not
     *
     * @param columnNames names of the column of the record
     * @return true if the given {@link IndexedStore} may use indexes for
     * look-ups on the given column names, false otherwise
     */
    boolean isIndexed(@NonNull String... columnNames);

    /**
     * Check the Filter can use an index
     *
     * @param filter the Filter
     * @return true if the {@link ImmutableIndexedStore} may use indexes based
     * on the given filter, false otherwise
     */
    boolean canUseIndex(@NonNull Filter filter);

    /**
     * Statistics on index usage
     */
    IndexStats stats();

}
