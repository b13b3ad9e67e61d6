/*
 * Creates record stores in three ways: empty mutable stores, read-only views that forward to an
 * existing store, and fluent builders. The builders share a base class that holds the pending
 * records and an optional on-add value transformer. Each builder's terminal method first runs its
 * own validate step, which checks each record's structure, applies the transformer and, for
 * indexed stores, fills every index. Only then is the store implementation built. Records added
 * from a Stream are converted with Transformers.toInMemory, while records added from a Collection
 * are kept as they are.
 */
package com.zoho.mickey.ds;

import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.index.clustered.CollectionBackedIndex;
import com.zoho.mickey.ds.internal.store.ImmutableIndexedStoreImpl;
import com.zoho.mickey.ds.internal.store.ImmutableRecordStoreImpl;
import com.zoho.mickey.ds.internal.store.IndexFallback;
import com.zoho.mickey.ds.internal.store.IndexedStoreImpl;
import com.zoho.mickey.ds.internal.store.RecordStoreImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.UtilityClass;

import org.apache.commons.collections4.IterableUtils;

@UtilityClass
public class RecordStores {

	public static RecordStore newRecordStore() {
		// The backing list starts empty and the identity transformer passes added values through
		// unchanged.
		return new RecordStoreImpl(new CopyOnWriteArrayList<>(), ValueTransformer.identity());
	}

	public static IndexedStore newIndexedStore() {
		// No indexes exist yet, so the index list is sized for one and the fallback wraps its own
		// empty list. The on-add transformer is passed as null, unlike newRecordStore, which
		// passes identity.
		return new IndexedStoreImpl(new ArrayList<>(1), IndexFallback.from(new ArrayList<>()), null);
	}

	public static IndexedStoreBuilder indexedStoreBuilder() {
		return new IndexedStoreBuilder();
	}

	public static RecordStoreBuilder recordStoreBuilder() {
		return new RecordStoreBuilder();
	}

	public static ImmutableRecordStore asImmutableRecordStore(@NonNull RecordStore recordStore) {

		return new ImmutableRecordStore() {

			@Override
			public Iterator<Record> iterator() {
				return recordStore.iterator();
			}

			@Override
			public Record first() {
				return recordStore.first();
			}

			@Override
			public Record last() {
				return recordStore.last();
			}

			@Override
			public Optional<Record> findFirst(Filter searchFilter) {
				return recordStore.findFirst(searchFilter);
			}

			@Override
			public Optional<Record> findLast(Filter searchFilter) {
				return recordStore.findLast(searchFilter);
			}

			@Override
			public Stream<Record> findAll(Filter searchFilter) {
				return recordStore.findAll(searchFilter);
			}

			@Override
			public Stream<Record> sorted(RecordComparator recordComparator) {
				return recordStore.sorted(recordComparator);
			}

			@Override
			public boolean contains(Record record) {
				return recordStore.contains(record);
			}

			@Override
			public boolean anyMatch(Filter searchFilter) {
				return recordStore.anyMatch(searchFilter);
			}

			@Override
			public boolean allMatch(Filter searchFilter) {
				return recordStore.allMatch(searchFilter);
			}

			@Override
			public boolean noneMatch(Filter searchFilter) {
				return recordStore.noneMatch(searchFilter);
			}

			@Override
			public int size() {
				return recordStore.size();
			}

			@Override
			public boolean isEmpty() {
				return recordStore.isEmpty();
			}

			@Override
			public Collection<Record> records() {
				return recordStore.records();
			}

			@Override
			public Stream<Record> stream() {
				return recordStore.stream();
			}
		};

	}

	/**
	 * Works like asImmutableRecordStore, and also forwards the index queries isIndexed,
	 * canUseIndex and stats to the wrapped store.
	 */
	public static ImmutableIndexedStore asImmutableIndexedStore(@NonNull IndexedStore indexedStore) {

		return new ImmutableIndexedStore() {

			@Override
			public Iterator<Record> iterator() {
				return indexedStore.iterator();
			}

			@Override
			public boolean isIndexed(String... columnNames) {
				return indexedStore.isIndexed(columnNames);
			}

			@Override
			public boolean isIndexed(int... columnIndexes) {
				return indexedStore.isIndexed(columnIndexes);
			}

			@Override
			public boolean canUseIndex(Filter filter) {
				return indexedStore.canUseIndex(filter);
			}

			@Override
			public IndexStats stats() {
				return indexedStore.stats();
			}

			@Override
			public Collection<Record> records() {
				return indexedStore.records();
			}

			@Override
			public Record first() {
				return indexedStore.first();
			}

			@Override
			public Record last() {
				return indexedStore.last();
			}

			@Override
			public Optional<Record> findFirst(Filter searchFilter) {
				return indexedStore.findFirst(searchFilter);
			}

			@Override
			public Optional<Record> findLast(Filter searchFilter) {
				return indexedStore.findLast(searchFilter);
			}

			@Override
			public Stream<Record> findAll(Filter searchFilter) {
				return indexedStore.findAll(searchFilter);
			}

			@Override
			public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {

				return indexedStore.sorted(recordComparator);
			}

			@Override
			public boolean contains(Record record) {
				return indexedStore.contains(record);
			}

			@Override
			public boolean anyMatch(Filter searchFilter) {
				return indexedStore.anyMatch(searchFilter);
			}

			@Override
			public boolean allMatch(Filter searchFilter) {
				return indexedStore.allMatch(searchFilter);
			}

			@Override
			public boolean noneMatch(Filter searchFilter) {
				return indexedStore.noneMatch(searchFilter);
			}

			@Override
			public int size() {
				return indexedStore.size();
			}

			@Override
			public boolean isEmpty() {
				return indexedStore.isEmpty();
			}

			@Override
			public Stream<Record> stream() {
				return indexedStore.stream();
			}
		};

	}

	/**
	 * Subclasses override every fluent method only to narrow the return type, so chained calls
	 * keep the concrete builder type.
	 */
	private abstract static class AbstractStoreBuilder {

		/**
		 * validate rewrites this list in place with replaceAll. The immutable terminals wrap this
		 * same list rather than copying it.
		 */
		final ArrayList<Record> records;

		/**
		 * Stays null until set. RecordStoreBuilder then skips transformation, and
		 * IndexedStoreBuilder substitutes the identity transformer.
		 */
		ValueTransformer<?, ?> onAddValueTransformer;

		AbstractStoreBuilder() {
			this.records = new ArrayList<>();
		}

		/**
		 * Add a record to this store.
		 *
		 * @param record
		 * @return
		 */
		public AbstractStoreBuilder add(Record record) {
			records.add(record);
			return this;
		}

		public AbstractStoreBuilder addAll(Collection<Record> records) {
			this.records.addAll(records);
			return this;
		}

		public AbstractStoreBuilder addAll(Stream<Record> records) {
			// The stream is made sequential so records are appended in encounter order to the
			// plain ArrayList. Each record is first converted by Transformers.toInMemory.
			records.sequential().map(Transformers.toInMemory()).forEach(this.records::add);
			return this;
		}

		/**
		 * Sets the {@link ValueTransformer} applied to the values of records when they are added to the store.
		 *
		 * @param transformer
		 * @return
		 */
		public AbstractStoreBuilder onAddValueTransformer(ValueTransformer<?, ?> transformer) {
			this.onAddValueTransformer = transformer;
			return this;
		}

		/**
		 * Since {@link Stream} can be used only once, this variant helps the caller to provide a supplier to generate
		 * one stream when the stream is required.
		 *
		 * @param recordsSupplier
		 * @return
		 */
		public AbstractStoreBuilder addAll(Supplier<Stream<Record>> recordsSupplier) {
			// try-with-resources closes the supplied stream once it has been consumed, even if the
			// conversion throws.
			try (var records = recordsSupplier.get()) {
				addAll(records);
			}
			return this;
		}

	}

	@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
	@NoArgsConstructor(access = AccessLevel.PRIVATE)
	public static class IndexedStoreBuilder extends AbstractStoreBuilder {

		/**
		 * Every index in this list receives every record during validate.
		 */
		private final List<Index> indexes = new ArrayList<>();

		/**
		 * Adds the given indexes to this builder.
		 *
		 * @param indexes
		 * @return
		 */
		public IndexedStoreBuilder addIndex(@NonNull Index... indexes) {
			// The indexes are appended in the order given and are not checked here;
			// Utils.validateEmptyIndex inspects the list at build time.
			Collections.addAll(this.indexes, indexes);
			return this;
		}

		@Override
		public IndexedStoreBuilder add(@NonNull Record record) {
			super.add(record);
			return this;
		}

		@Override
		public IndexedStoreBuilder addAll(@NonNull Collection<Record> records) {
			super.addAll(records);
			return this;
		}

		@Override
		public IndexedStoreBuilder addAll(@NonNull Stream<Record> records) {
			super.addAll(records);
			return this;
		}

		@Override
		public IndexedStoreBuilder addAll(@NonNull Supplier<Stream<Record>> recordsSupplier) {
			super.addAll(recordsSupplier);
			return this;
		}

		@Override
		public IndexedStoreBuilder onAddValueTransformer(@NonNull ValueTransformer<?, ?> valueTransformer) {
			super.onAddValueTransformer(valueTransformer);
			return this;
		}

		/**
		 * The order of steps matters. Structure is checked, then values are transformed, then
		 * indexes are filled, so each index holds the same transformed records the store keeps.
		 * With no records, only the index check runs.
		 */
		private void validate() {
			Utils.validateEmptyIndex(indexes);

			if (!records.isEmpty()) {

				// When no transformer was set, identity makes the replaceAll below leave each
				// record unchanged.
				Transformer transform = onAddValueTransformer == null ? Transformer.identity() : Transformers.transform(onAddValueTransformer);

				records.forEach(Consumers.validateStructure());
				records.replaceAll(transform);
				// Each record goes into each index: for example, 3 records and 2 indexes give 6
				// add calls.
				records.forEach(record -> indexes.forEach(index -> index.add(record)));
			}
		}

		/**
		 * Creates an efficiently mutable record store aiding complex queries.
		 *
		 * @return
		 */
		public IndexedStore asIndexStore() {
			validate();
			// Picks the first CollectionBackedIndex among the indexes. IterableUtils.find returns
			// null when there is none.
			CollectionBackedIndex cIndex = (CollectionBackedIndex) IterableUtils.find(indexes, CollectionBackedIndex.class::isInstance);
			// A collection-backed index already holds all the records, so the fallback reads from
			// it. Otherwise the fallback reads from the builder's own records list.
			IndexFallback indexFallback = cIndex == null ? IndexFallback.from(records) : IndexFallback.fromReadOnlyIndex(cIndex);
			return new IndexedStoreImpl(indexes, indexFallback, onAddValueTransformer);
		}

		public ImmutableIndexedStore asImmutableIndexedStore() {
			validate();
			CollectionBackedIndex cIndex = (CollectionBackedIndex) IterableUtils.find(indexes, CollectionBackedIndex.class::isInstance);
			// Same choice of fallback as asIndexStore, but the records and the index list are each
			// wrapped in an unmodifiable view.
			IndexFallback indexFallback = cIndex == null ? IndexFallback.from(Collections.unmodifiableList(records)) : IndexFallback.fromReadOnlyIndex(cIndex);
			return new ImmutableIndexedStoreImpl(Collections.unmodifiableList(indexes), indexFallback);
		}
	}

	public static class RecordStoreBuilder extends AbstractStoreBuilder {

		/**
		 * Private, so instances come only from recordStoreBuilder().
		 */
		private RecordStoreBuilder() {
		}

		public RecordStoreBuilder add(@NonNull Record record) {
			super.add(record);
			return this;
		}

		public RecordStoreBuilder addAll(@NonNull Collection<Record> records) {
			super.addAll(records);
			return this;
		}

		@Override
		public RecordStoreBuilder onAddValueTransformer(@NonNull ValueTransformer<?, ?> valueTransformer) {
			super.onAddValueTransformer(valueTransformer);
			return this;
		}

		@Override
		public RecordStoreBuilder addAll(@NonNull Stream<Record> records) {
			super.addAll(records);
			return this;
		}

		@Override
		public RecordStoreBuilder addAll(@NonNull Supplier<Stream<Record>> recordsSupplier) {
			super.addAll(recordsSupplier);
			return this;
		}

		/**
		 * Unlike the indexed builder, the transformer is applied only when one was set, and there
		 * are no indexes to fill.
		 */
		private void validate() {
			records.forEach(Consumers.validateStructure());
			if(onAddValueTransformer != null) {
				records.replaceAll(record -> record.transform(onAddValueTransformer));
			}
		}

		/**
		 * Creates a mutable record store.
		 *
		 * @return
		 */
		public RecordStore asRecordStore() {
			validate();
			// The records are copied into a new CopyOnWriteArrayList so the store does not share
			// the builder's list. The transformer is handed to the store as well.
			return new RecordStoreImpl(new CopyOnWriteArrayList<>(records), onAddValueTransformer);
		}

		public ImmutableRecordStore asImmutableRecordStore() {
			validate();
			// An unmodifiable view over the builder's list, not a copy.
			return new ImmutableRecordStoreImpl(Collections.unmodifiableList(records));
		}

	}
}
