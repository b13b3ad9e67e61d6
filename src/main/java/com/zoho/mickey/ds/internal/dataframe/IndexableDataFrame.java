/*
 * Answers each index-capability query of a DataFrame by asking whether any of its indexes supports
 * it. An implementer supplies only anyIndexMatches, and every default passes the same-named
 * BaseIndex check to it as a predicate.
 */
package com.zoho.mickey.ds.internal.dataframe;

import com.zoho.mickey.ds.DataFrame;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.index.BaseIndex;

import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

interface IndexableDataFrame extends DataFrame {

    /**
     * Every default below relies on this reporting whether the predicate holds for some index of
     * the frame; with no indexes, each of them answers false.
     */
    boolean anyIndexMatches(Predicate<BaseIndex> filter);

    @Override
    default boolean canUseIndex(@NonNull Filter filter) {
        // Lombok's @NonNull throws NullPointerException on a null filter before any index is
        // consulted; the other defaults guard their object arguments the same way.
        return anyIndexMatches(index -> index.canUseIndex(filter));
    }

    @Override
    default boolean isColumnNameIndexed(@NonNull String columnName) {
        return anyIndexMatches(index -> index.isColumnNameIndexed(columnName));
    }

    @Override
    default boolean isColumnIndexIndexed(int columnIndex) {
        return anyIndexMatches(index -> index.isColumnIndexIndexed(columnIndex));
    }

    @Override
    default boolean isColumnNamesIndexed(@NonNull List<String> columnNames) {
        return anyIndexMatches(index -> index.isColumnNamesIndexed(columnNames));
    }

    @Override
    default boolean canUseIndex(@NonNull RecordComparator comparator) {
        return anyIndexMatches(index -> index.canUseIndex(comparator));
    }

    @Override
    default boolean isColumnIndexesIndexed(@NonNull List<Integer> columnIndexes) {
        return anyIndexMatches(index -> index.isColumnIndexesIndexed(columnIndexes));
    }

}
