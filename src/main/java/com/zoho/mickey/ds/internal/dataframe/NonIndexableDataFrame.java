/*
 * Gives a DataFrame without indexes fixed answers to every index query: an empty list of index
 * options, and false for each filter, comparator and column check.
 */
package com.zoho.mickey.ds.internal.dataframe;

import com.zoho.mickey.ds.DataFrame;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.IndexOptions;
import com.zoho.mickey.ds.RecordComparator;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;

interface NonIndexableDataFrame extends DataFrame {

    @Override
    default List<IndexOptions> indexOptions() {
        // Collections.emptyList is immutable, so options cannot be added through the returned
        // list.
        return Collections.emptyList();
    }

    @Override
    default boolean canUseIndex(@NonNull Filter filter) {
        // The parameter is still marked @NonNull, so a null argument throws NullPointerException
        // even though the answer never depends on it.
        return false;
    }

    @Override
    default boolean isColumnNameIndexed(@NonNull String columnName) {
        return false;
    }

    @Override
    default boolean isColumnIndexIndexed(int columnIndex) {
        return false;
    }

    @Override
    default boolean isColumnNamesIndexed(@NonNull List<String> columnNames) {
        return false;
    }

    @Override
    default boolean canUseIndex(@NonNull RecordComparator comparator) {
        return false;
    }

    @Override
    default boolean isColumnIndexesIndexed(@NonNull List<Integer> columnIndexes) {
        return false;
    }
}
