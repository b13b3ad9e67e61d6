/*
 * Describes one index as an ordered list of column names plus uniqueness, case sensitivity, a
 * numeric flag and an on-heap backend. Values are built through the nested Builder, which checks
 * the column list and settles the numeric flag in build(). The static factory methods look up a
 * table's metadata by name and turn its primary key, unique columns, unique keys and plain indexes
 * into these options. Lombok generates the fluent getters, equals/hashCode, toString and the
 * private all-args constructor used by build().
 */
package com.zoho.mickey.ds;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.zoho.mickey.ds.internal.MUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.ApiStatus;

/**
 * <p>
 * Index configurations.
 * In a single {@link IndexOptions} only a single index is mentioned.
 * In it, the columns with the given ordering compose the given index.
 * uniqueness is mentioned on the group of columns but not individual columns.
 * </p>
 *
 * @see IndexedStore
 */
@ApiStatus.Experimental
@Getter
@Accessors(fluent = true)
@ToString
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class IndexOptions {

    /**
     * Backend for the in-memory index structure; the builder defaults to SORTED_ARRAY.
     */
    public enum OnHeapBackend {
        SORTED_ARRAY,

        @ApiStatus.Internal
        @ApiStatus.Experimental
        HASH_MAP,

        @ApiStatus.Internal
        @ApiStatus.Experimental
        TREE_MAP,

        RADIX_TRIE,
        SUFFIX_TRIE,
        @ApiStatus.Internal
        @ApiStatus.Experimental
        PATRICIA_TRIE;
    }

    public static class Builder {
        /**
         * Insertion order is the index column order; duplicates are not rejected.
         */
        private final List<String> columnNames = new ArrayList<>(1);
        private boolean unique = false;
        private boolean caseSensitive = true;

        private boolean isNumeric = false;

        private OnHeapBackend onHeapBackend = OnHeapBackend.SORTED_ARRAY;

        private Builder() {
        }

        /**
         * Appends rather than replaces, so calling it twice gives a two-column index; Lombok's
         * null check throws NullPointerException on a null name.
         */
        public Builder columnName(@NonNull String columnName) {
            columnNames.add(columnName);
            return this;
        }

        /**
         * Appends every given name in argument order after any already added.
         */
        public Builder columnNames(@NonNull String... columnNames) {

            CollectionUtils.addAll(this.columnNames, columnNames);
            return this;
        }

        public Builder columnNames(@NonNull List<String> columnNames) {

            this.columnNames.addAll(columnNames);
            return this;
        }

        public Builder unique(boolean unique) {
            this.unique = unique;

            return this;
        }

        public Builder unique() {

            return unique(true);
        }

        public Builder nonUnique() {

            return unique(false);
        }

        public Builder caseSensitive(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;

            return this;
        }

        public Builder caseSensitive() {

            return caseSensitive(true);
        }

        public Builder caseInsensitive() {

            return caseSensitive(false);
        }

        public Builder numeric(boolean isNumeric) {
            this.isNumeric = isNumeric;

            return this;
        }

        public Builder numeric() {

            return numeric(true);
        }

        public Builder nonNumeric() {

            return numeric(false);
        }

        /**
         * Choosing SORTED_ARRAY here makes build() set the numeric flag regardless of
         * numeric(false).
         */
        public Builder onHeapBackend(@NonNull OnHeapBackend onHeapBackend) {
            this.onHeapBackend = onHeapBackend;

            return this;
        }

        /**
         * Fails before creating anything when no column was added, so every built instance has at
         * least one column.
         */
        public IndexOptions build() {

            if (columnNames.isEmpty()) {
                throw new IllegalArgumentException("Column names cannot be empty");
            }

            // For example, builder().columnName("a").nonNumeric().build() still yields isNumeric
            // true, because the backend is left at its default.
            if (onHeapBackend == OnHeapBackend.SORTED_ARRAY) {
                this.isNumeric = true; // the SORTED_ARRAY backend is always treated as numeric
            }

            return new IndexOptions(columnNames, unique, caseSensitive, isNumeric, onHeapBackend);
        }

    }

    /**
     * Starts from a fresh builder and copies every setting, so changes to the returned builder do
     * not affect this instance.
     */
    public Builder toBuilder() {

        return builder().columnNames(columnNames).unique(unique).caseSensitive(caseSensitive).numeric(isNumeric)
                .onHeapBackend(onHeapBackend);
    }

    /**
     * Columns follow the primary key's column order; the index is unique and uses the default
     * backend.
     */
    public static IndexOptions pkIndexForMickeyTable(@NonNull String tableName) {

        final TableDefinition td = MUtils.getTableDefinitionByName(tableName);

        final List<String> pkColumns = td.getPrimaryKey().getColumnList();

        final IndexOptions indexOptions = builder().columnNames(pkColumns)
                .unique().build();

        return indexOptions;
    }

    /**
     * Column-level unique flags come first, then declared unique keys; a null unique-key list
     * counts as empty and the result is unmodifiable.
     */
    public static List<IndexOptions> nonPKUniqueIndexesForMickeyTable(@NonNull String tableName) {
        final TableDefinition td = MUtils.getTableDefinitionByName(tableName);

        final List<String> pkColumns = td.getPrimaryKey().getColumnList();

        final Stream<IndexOptions> indexOptions1 = td.getColumnList()
                .stream()
                .filter(ColumnDefinition::isUnique)

                .filter(cd -> pkColumns.size() != 1 || ! pkColumns.get(0).equals(cd.getColumnName()))
                .map(cd -> builder().columnName(cd.getColumnName())
                        .unique().build() );

        final Stream<IndexOptions> indexOptions2 = td.getUniqueKeys() == null ? Stream.empty() :
                td.getUniqueKeys().stream().map(IndexOptions::indexOptions);

        final List<IndexOptions> indexes = Stream.concat(indexOptions1, indexOptions2).collect(Collectors.toUnmodifiableList());

        return indexes;
    }

    /**
     * Each declared index becomes a non-unique option; a table with no index list yields an empty
     * list.
     */
    public static List<IndexOptions> normalIndexesForMickeyTable(@NonNull String tableName) {
        final TableDefinition td = MUtils.getTableDefinitionByName(tableName);

        if (td.getIndexes() != null) {
            final List<IndexOptions> indexes = td.getIndexes().stream().map(IndexOptions::indexOptions)
                    .collect(Collectors.toUnmodifiableList());

            return indexes;
        }

        return Collections.emptyList();
    }

    /**
     * Throws IllegalArgumentException when the table has no unique key of that name.
     */
    public static IndexOptions uniqueIndexFromMickeyTable(@NonNull String tableName, @NonNull String uniqueKeyName) {
        final TableDefinition td = MUtils.getTableDefinitionByName(tableName);

        //noinspection DuplicatedCode
        final UniqueKeyDefinition ukd = td.getUniqueKeyDefinitionByName(uniqueKeyName);
        if (ukd == null) {
            throw new IllegalArgumentException("Unique key definition not found: " + uniqueKeyName);
        }

        final IndexOptions indexOptions = indexOptions(ukd);

        return indexOptions;
    }

    /**
     * Throws IllegalArgumentException when the table has no index of that name.
     */
    public static IndexOptions normalIndexFromMickeyTable(@NonNull String tableName, @NonNull String indexName) {
        final TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        final IndexDefinition ikd = td.getIndexDefinitionByName(indexName);

        // noinspection DuplicatedCode
        if (ikd == null) {
            throw new IllegalArgumentException("Index definition not found: " + indexName);
        }

        final IndexOptions indexOptions = indexOptions(ikd);

        return indexOptions;
    }

    /**
     * Unique-key definitions always produce unique options, keeping the definition's column order.
     */
    private static IndexOptions indexOptions(UniqueKeyDefinition ukd) {
        return builder().columnNames(ukd.getColumns()).unique().build();
    }

    /**
     * Index definitions always produce non-unique options, keeping the definition's column order.
     */
    private static IndexOptions indexOptions(IndexDefinition id) {
        return builder().columnNames(id.getColumns()).nonUnique().build();
    }

    @NonNull
    private final List<String> columnNames;

    /**
     * Uniqueness covers the whole column group, not each column alone.
     */
    private final boolean unique;
    private final boolean caseSensitive;
    /**
     * Forced to true whenever the backend is SORTED_ARRAY.
     */
    @ApiStatus.Experimental
    private final boolean isNumeric;
    @NonNull
    private final OnHeapBackend onHeapBackend;

    /**
     * A new builder starts non-unique, case sensitive, non-numeric and on SORTED_ARRAY, with no
     * columns.
     */
    public static Builder builder() {

        return new Builder();
    }
}
