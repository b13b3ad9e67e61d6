package com.zoho.mickey.ds;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.dataframe.ClusteredIndexableDataFrameImpl;
import com.zoho.mickey.ds.internal.dataframe.NonIndexableDataFrameImpl;
import com.zoho.mickey.ds.internal.index.Indexes;
import com.zoho.mickey.ds.internal.index.clustered.ClusteredIndex;
import com.zoho.mickey.ds.internal.index.clustered.CollectionBackedIndex;
import com.zoho.mickey.ds.internal.store.IndexFallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.jetbrains.annotations.ApiStatus;

/**
 * The {@code DataFrame} interface represents a two-dimensional data structure with labeled columns,
 * similar to a table in a database or spreadsheet. DataFrames can handle both indexed and non-indexed operations.
 *
 * <p>The behaviour of an implementation depends on its characteristics, for example
 * <ul>
 *   <li>{@link Characteristics#NON_INDEXABLE} indicates a DataFrame without any index</li>
 *   <li>{@link Characteristics#INDEXABLE} indicates a DataFrame that supports indexing for faster lookups</li>
 * </ul>
 *</p>
 *
 * <p>DataFrames support various operations including:
 * <ul>
 *   <li>Basic record retrieval (first/last records)</li>
 *   <li>Filtering records based on conditions</li>
 *   <li>Sorting records based on comparison criteria</li>
 *   <li>Stream processing for functional operations</li>
 *   <li>Index management for performance optimization</li>
 * </ul>
 *</p>
 *
 * <p>Example usage:
 * <pre>{@code
 * DataFrame df = DataFrame.newBuilder()
 *     .addAll(records)
 *     .addCharacteristic(Characteristics.NON_INDEXABLE)
 *     .build();
 *
 * // Basic operations
 * Record first = df.first();
 * Optional<Record> filtered = df.findFirst(filter);
 *
 * // Stream operations
 * df.stream().filter(filter)
 *   .forEach(record -> System.out.println(record));
 * }</pre>
 * </p>
 */
@ApiStatus.Experimental
@ApiStatus.NonExtendable
public interface DataFrame extends Iterable<Record>, AutoCloseable {

    static Builder newBuilder() {
        return new Builder();
    }

    enum Characteristics {
        NON_INDEXABLE,
        INDEXABLE;
    }

    static Builder newBuilderFromMickeyTable(@NonNull String tableName) {
        // Meta and column names come from the table definition, so records are validated against
        // the table rather than against the first record.
        final TableDefinition td = MUtils.getTableDefinitionByName(tableName);

        final List<Meta> metas = MUtils.getMetas(td);
        final List<String> columnNames = td.getColumnNames();
        return newBuilder().metaAndColumnNames(metas, columnNames);
    }

    /**
     * A general Meta used for all the {@link Record} of this {@link DataFrame}
     */
    List<Meta> getMeta();

    /**
     * The Common Columns names shared by all the {@link Record}s  of this {@link DataFrame}
     */
    List<String> getColumnNames();

    /**
     * Gets the number of columns in this DataFrame.
     *
     * @return The number of columns in this DataFrame.
     */
    int getColumnCount();

    Record first();

    Record last();

    Optional<Record> findFirst(@NonNull Filter filter);

    Optional<Record> findLast(@NonNull Filter filter);

    Stream<Record> findAll(@NonNull Filter filter);

    /**
     * Sorts all the records present in DataFrame with the given {@link RecordComparator}
     *
     * @param recordComparator the {@link RecordComparator}
     * @return the sorted {@link Stream} of all the {@link Record}
     */
    Stream<Record> sorted(@NonNull RecordComparator recordComparator);

    boolean contains(@NonNull Record r);

    boolean anyMatch(@NonNull Filter filter);

    boolean allMatch(@NonNull Filter filter);

    boolean noneMatch(@NonNull Filter filter);

    Collection<Record> records();

    Stream<Record> stream();

    /**
     * Gets the total number of {@link Record}s present.
     */
    int size();

    boolean isEmpty();

    /**
     * @return all indexes present in this {@link DataFrame}
     */
    List<IndexOptions> indexOptions();

    boolean isColumnNameIndexed(@NonNull String columnName);

    boolean isColumnNamesIndexed(@NonNull List<String> columnName);

    boolean isColumnIndexIndexed(int columnIndex);

    boolean isColumnIndexesIndexed(@NonNull List<Integer> columnIndex);

    boolean canUseIndex(@NonNull Filter filter);

    boolean canUseIndex(@NonNull RecordComparator recordComparator);

    /**
     * Characteristics of this {@link DataFrame}
     */
    Set<Characteristics> characteristics();

    /**
     * Creates a new {@link Builder} with {@link Record}s and {@link Characteristics} of this {@link DataFrame},
     * The returned {@link Builder} can be modified arbitrary without affecting this {@link DataFrame}
     *
     * @return the new Builder
     */
    Builder toBuilder();

    @Override
    void close();

    class Builder {

        private final ArrayList<Record> records = new ArrayList<>();
        private final List<IndexOptions> indexOptions = new ArrayList<>();
        private final Set<Characteristics> characteristics = new HashSet<>();
        private List<Meta> metas;
        private List<String> columnNames;
        private RecordConsumer validator;

        private Builder() {
        }

        public Builder add(@NonNull Record record) {

            // Every stored record is converted to IN_MEMORY first; a null record throws
            // NullPointerException.
            records.add(record.toType(Record.Type.IN_MEMORY));
            return this;
        }

        public Builder addAll(Iterable<Record> records) {
            // Each record goes through add, so the same conversion and null check apply.
            records.forEach(this::add);
            return this;
        }

        public Builder addAll(Record... records) {
            return addAll(Arrays.asList(records));
        }

        public Builder addAll(Stream<Record> records) {
            // Forced sequential so the records land in the list in stream order, and so the
            // ArrayList is never added to from several threads. Records are converted to IN_MEMORY
            // here and again by add.
            records.sequential().map(Transformers.toInMemory())
                    .forEach(this::add);
            return this;
        }

        public Builder addAll(Supplier<Stream<Record>> supplier) {

            // The supplied stream belongs to the builder: it is closed once all its records have
            // been added, or if adding fails.
            try (Stream<Record> recordStream = supplier.get()) {
                return addAll(recordStream);
            }

        }

        public Builder addIndex(@NonNull IndexOptions indexOptions) {
            Utils.checkAndAddIfNotExists(this.indexOptions, indexOptions);
            return this;
        }

        public Builder addIndexes(@NonNull Iterable<IndexOptions> indexOptions) {

            indexOptions.forEach(this::addIndex);
            return this;
        }

        public Builder addIndexes(@NonNull IndexOptions... indexOptions) {

            return addIndexes(Arrays.asList(indexOptions));
        }

        public Builder metaAndColumnNames(List<Meta> meta, List<String> columnNames) {

            // Meta and column names can be set only once. A builder from newBuilderFromMickeyTable
            // already has them, so calling this again on it throws.
            if (metas != null || this.columnNames != null) {
                throw new IllegalStateException("Meta and ColumnNames once set cannot be modified");
            }

            // Validation happens before either field is assigned, so if it throws, both stay
            // unset.
            Utils.validate(meta, columnNames);

            this.metas = UnmodifiableList.copyAsListIfNeeded(meta, Meta.class);
            this.columnNames = UnmodifiableList.copyAsListIfNeeded(columnNames, String.class);

            // Built from the same meta and column names. validate() later applies it to every
            // record added, whenever it was added.
            this.validator = Consumers.validateStructure(meta, columnNames);

            return this;
        }

        public Builder addCharacteristic(@NonNull Characteristics... characteristic) {
            CollectionUtils.addAll(this.characteristics, characteristic);
            return this;
        }

        private void validate() {
            if (CollectionUtils.isEmpty(characteristics)) {
                throw new IllegalArgumentException("Characteristics must be provided");
            }

            // Without explicit meta, the first record's meta and column names become the frame's
            // structure. Every record, that one included, is then checked against it. An empty
            // builder with no meta cannot be built.
            if (metas == null || columnNames == null) {

                if (this.records.isEmpty()) {
                    throw new IllegalArgumentException("Records must be provided to initialize meta" +
                            " or meta can be explicitly provided");
                }
                final Record record = this.records.get(0);

                metaAndColumnNames(record.getMeta(), record.getColumnNames());
            }

            this.records.forEach(validator);
        }

        public DataFrame build() {

            // The characteristic follows from the index options. No options means NON_INDEXABLE
            // and an explicit INDEXABLE is rejected; any option means INDEXABLE and an explicit
            // NON_INDEXABLE is rejected. The builder's own set is changed, so a later build sees
            // the added characteristic.
            if (indexOptions.isEmpty()) {
                if (characteristics.contains(Characteristics.INDEXABLE)) {
                    throw new IllegalArgumentException("INDEXED DataFrame must have IndexOptions");
                }

                characteristics.add(Characteristics.NON_INDEXABLE);
            } else {
                if (characteristics.contains(Characteristics.NON_INDEXABLE)) {
                    throw new IllegalArgumentException("DataFrame with IndexOptions cannot have NON_INDEXABLE characteristic");
                }

                characteristics.add(Characteristics.INDEXABLE);
            }

            // Runs after the characteristics are settled and before any implementation is built,
            // so meta, column names and the validator are set from here on.
            validate();

            // The NON_INDEXABLE implementation is checked first; the first implementation whose
            // required characteristics are all present is used.
            if (characteristics.containsAll(NonIndexableDataFrameImpl.CHARACTERISTICS)) {
                return new NonIndexableDataFrameImpl(metas, columnNames, records);
            } else if (characteristics.containsAll(ClusteredIndexableDataFrameImpl.CHARACTERISTICS)) {

                final List<ClusteredIndex> clustered = indexOptions.stream().map(Indexes::clusteredIndex).collect(Collectors.toUnmodifiableList());
                // Every index receives every record, so index work grows with indexes times
                // records.
                clustered.forEach(index -> index.addAll(records));

                // Only the first CollectionBackedIndex found is used. The fallback reads from it
                // when present, otherwise from the raw record list.
                final CollectionBackedIndex collectionBackedIndex = (CollectionBackedIndex) IterableUtils.find(clustered, CollectionBackedIndex.class::isInstance);

                final IndexFallback indexFallback = collectionBackedIndex == null ? IndexFallback.from(records)
                        : IndexFallback.fromReadOnlyIndex(collectionBackedIndex);

                return new ClusteredIndexableDataFrameImpl(metas, columnNames, Collections.unmodifiableList(indexOptions),
                        clustered, indexFallback);

            }

            throw new UnsupportedOperationException("Unsupported combination of characteristics: " + characteristics);
        }

    }

}
