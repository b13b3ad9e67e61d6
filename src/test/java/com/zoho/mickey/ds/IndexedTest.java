/*
 * Runs DataFrame indexes on each on-heap backend, grouped by the filters each backend is expected
 * to answer. Equality and in are tested on all three map and array backends, ranges on sorted
 * array and tree map, prefixes on the two tries, and suffix and contains on the suffix trie. It
 * also covers composite indexes and the add, check, remove and find cycle of RecordStore and
 * IndexedStore. All cases use four rows built with RecordTest.row.
 */
package com.zoho.mickey.ds;

import static com.zoho.mickey.ds.RecordTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.mickey.ds.IndexOptions.OnHeapBackend;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class IndexedTest {

	/**
	 * Ids 1 and 3 are red, anna and annie share the prefix "ann", and bob and rob share the suffix
	 * "ob"; the expected ids follow from this.
	 */
	private static final List<Record> RECORDS = List.of(row(1, "anna", "red"), row(2, "bob", "blue"), row(3, "annie", "red"),
			row(4, "rob", "green"));

	private static List<Object> ids(Stream<Record> records) {
		return records.map(r -> r.getObject("id")).sorted().collect(Collectors.toList());
	}

	private static DataFrame frame(IndexOptions... indexOptions) {
		return DataFrame.newBuilder().addAll(RECORDS).addIndexes(indexOptions).build();
	}

	private static List<Object> findAll(DataFrame frame, Filter filter) {
		// Fails unless an index can serve the filter, naming the filter in the message.
		assertTrue(frame.canUseIndex(filter), filter::toString);
		return ids(frame.findAll(filter));
	}

	@Test
	void dataFrameIndexesOnEveryBackend() {
		for (OnHeapBackend backend : List.of(OnHeapBackend.SORTED_ARRAY, OnHeapBackend.HASH_MAP, OnHeapBackend.TREE_MAP)) {
			DataFrame frame = frame(IndexOptions.builder().columnName("id").unique().onHeapBackend(backend).build(),
					IndexOptions.builder().columnName("team").onHeapBackend(backend).build());
			assertEquals(List.of(1, 3), findAll(frame, Filters.equal("team", "red")), backend::name);
			assertEquals(List.of(2, 4), findAll(frame, Filters.in("id", 2, 4)), backend::name);
			assertEquals("annie", frame.findFirst(Filters.equal("id", 3)).orElseThrow().getString("name"));
		}
		for (OnHeapBackend backend : List.of(OnHeapBackend.SORTED_ARRAY, OnHeapBackend.TREE_MAP)) {
			DataFrame frame = frame(IndexOptions.builder().columnName("id").unique().onHeapBackend(backend).build());
			assertEquals(List.of(2, 3), findAll(frame, Filters.between("id", 2, 3)), backend::name);
			assertEquals(List.of(3, 4), findAll(frame, Filters.greaterThan("id", 2)), backend::name);
			assertEquals(4, frame.findLast(Filters.lessThanEqual("id", 4)).orElseThrow().getInt("id"));
		}
		for (OnHeapBackend backend : List.of(OnHeapBackend.RADIX_TRIE, OnHeapBackend.PATRICIA_TRIE)) {
			DataFrame frame = frame(IndexOptions.builder().columnName("name").onHeapBackend(backend).build());
			assertEquals(List.of(1, 3), findAll(frame, Filters.startsWith("name", "ann")), backend::name);
			assertEquals(List.of(2), findAll(frame, Filters.equal("name", "bob")), backend::name);
		}
		DataFrame suffix = frame(IndexOptions.builder().columnName("name").onHeapBackend(OnHeapBackend.SUFFIX_TRIE).build());
		assertEquals(List.of(2, 4), findAll(suffix, Filters.endsWith("name", "ob")));
		assertEquals(List.of(1, 3), findAll(suffix, Filters.contains("name", "nn")));
	}

	@Test
	void compositeIndexAnswersEqualityOnItsColumns() {
		for (OnHeapBackend backend : List.of(OnHeapBackend.SORTED_ARRAY, OnHeapBackend.HASH_MAP)) {
			DataFrame frame = frame(IndexOptions.builder().columnNames("team", "id").unique().onHeapBackend(backend).build(),
					IndexOptions.builder().columnNames("team", "name").onHeapBackend(backend).build());
			// Column order in equalByColumns need not match the index: reversed (id, team) still
			// uses the index, and (2, red) is empty because id 2 is blue.
			assertEquals(List.of(3), findAll(frame, Filters.equalByColumns(List.of("team", "id"), List.of("red", 3))), backend::name);
			assertEquals(List.of(), findAll(frame, Filters.equalByColumns(List.of("id", "team"), List.of(2, "red"))), backend::name);
			// Two equality filters joined by and are served by the (team, name) index.
			assertEquals(List.of(2), findAll(frame, Filters.equal("name", "bob").and(Filters.equal("team", "blue"))), backend::name);
			// team is only the first column of each composite index, and on its own it cannot use
			// them.
			assertFalse(frame.canUseIndex(Filters.equal("team", "red")), backend::name);
		}
	}

	@Test
	void recordStoresAddCheckRemoveAndFind() {
		RecordStore store = RecordStores.newRecordStore();
		store.addAll(RECORDS);
		assertFalse(store.checkAndAdd(Record.from(List.of("other"), 1)));
		// Removing the red team leaves ids 2 and 4, so the first id above 2 is 4 (rob).
		store.remove(Filters.equal("team", "red"));
		assertEquals(List.of(2, 4), ids(store.stream()));
		assertEquals("rob", store.findFirst(Filters.greaterThan("id", 2)).orElseThrow().getString("name"));
		ValueTransformer<String, Integer> parse = ValueTransformer.from(Integer::valueOf);
		assertTrue(RecordStores.recordStoreBuilder().onAddValueTransformer(parse).asRecordStore()
				.checkAndAdd(Record.from(List.of("n"), "7")));
		// The record is added before the transformer is set in the chain, yet it still comes out
		// as 7, not "7".
		assertEquals(List.of(7), ids(RecordStores.indexedStoreBuilder().add(Record.from(List.of("id"), "7"))
				.onAddValueTransformer(parse).addIndex(Indexes.createUniqueIndex("id")).asIndexStore().stream()));

		IndexedStore indexed = RecordStores.indexedStoreBuilder()
				.addIndex(Indexes.createUniqueIndex("id"), Indexes.createNonUniqueIndex("team")).asIndexStore();
		assertTrue(indexed.checkAndAdd(RECORDS.get(0)));
		indexed.addAll(RECORDS.subList(1, 4));
		// The unique id index rejects id 3 even though name and team differ; id 5 is new and
		// accepted.
		assertFalse(indexed.checkAndAdd(row(3, "dup", "blue")));
		assertTrue(indexed.checkAndAdd(row(5, "eve", "blue")));
		assertTrue(indexed.canUseIndex(Filters.equal("team", "blue")));
		assertEquals(List.of(2, 5), ids(indexed.findAll(Filters.equal("team", "blue"))));
		// Removing id 2 must also drop it from the team index, leaving only 5 under blue and 4
		// records in all.
		indexed.remove(Filters.equal("id", 2));
		assertEquals(List.of(5), ids(indexed.findAll(Filters.equal("team", "blue"))));
		assertEquals(4, indexed.size());
		assertEquals("annie", indexed.findFirst(Filters.equal("id", 3)).orElseThrow().getString("name"));
	}
}
