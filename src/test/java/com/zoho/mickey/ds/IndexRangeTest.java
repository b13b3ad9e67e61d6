package com.zoho.mickey.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.mickey.ds.IndexOptions.OnHeapBackend;
import com.zoho.mickey.ds.internal.index.IndexBridge;
import com.zoho.mickey.ds.internal.index.clustered.HashedSimpleUniqueIndex;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class IndexRangeTest {

	private static DataFrame frame(OnHeapBackend backend, boolean unique, int... ids) {
		return DataFrame.newBuilder().addAll(IntStream.of(ids).mapToObj(id -> Record.from(List.of("id"), id)).collect(Collectors.toList()))
				.addIndex(IndexOptions.builder().columnName("id").unique(unique).onHeapBackend(backend).build()).build();
	}

	private static List<Object> findAll(DataFrame frame, Filter filter) {
		assertTrue(frame.canUseIndex(filter));
		return frame.findAll(filter).map(r -> r.getObject(1)).collect(Collectors.toList());
	}

	private static Object first(DataFrame frame, Filter filter) {
		return frame.findFirst(filter).map(r -> r.getObject(1)).orElse(null);
	}

	private static Object last(DataFrame frame, Filter filter) {
		return frame.findLast(filter).map(r -> r.getObject(1)).orElse(null);
	}

	@Test
	void treeMapNotBetweenExcludesTheRange() {
		for (boolean unique : new boolean[] { true, false }) {
			DataFrame frame = frame(OnHeapBackend.TREE_MAP, unique, 1, 2, 3, 4, 5, 6, 7, 8);
			assertEquals(List.of(1, 2, 7, 8), findAll(frame, Filters.notBetween("id", 3, 6)));
			assertEquals(1, first(frame, Filters.notBetween("id", 3, 6)));
			assertEquals(8, last(frame, Filters.notBetween("id", 3, 6)));
		}
	}

	@Test
	void treeMapNonUniqueBetweenIncludesMax() {
		DataFrame frame = frame(OnHeapBackend.TREE_MAP, false, 1, 2, 3, 4, 5, 6);
		assertEquals(List.of(3, 4), findAll(frame, Filters.between("id", 3, 4)));
		assertEquals(4, last(frame, Filters.between("id", 3, 4)));
		assertEquals(3, first(frame, Filters.between("id", 3, 3)));
	}

	@Test
	void treeMapNonUniqueFindLastTakesTheLastBucket() {
		DataFrame frame = frame(OnHeapBackend.TREE_MAP, false, 1, 2, 10, 11);
		assertEquals(11, last(frame, Filters.greaterThanEqual("id", 1)));
		assertEquals(2, last(frame, Filters.lessThan("id", 10)));
	}

	@Test
	void sortedArrayRangesWithBoundsThatAreNotKeys() {
		for (boolean unique : new boolean[] { true, false }) {
			DataFrame frame = frame(OnHeapBackend.SORTED_ARRAY, unique, 1, 2, 10, 11);
			assertEquals(List.of(2), findAll(frame, Filters.between("id", 2, 5)));
			assertEquals(List.of(10), findAll(frame, Filters.between("id", 3, 10)));
			assertEquals(List.of(10, 11), findAll(frame, Filters.greaterThanEqual("id", 3)));
			assertEquals(List.of(1, 2), findAll(frame, Filters.lessThan("id", 5)));
			assertEquals(List.of(), findAll(frame, Filters.between("id", 12, 20)));
			assertEquals(List.of(), findAll(frame, Filters.between("id", 2, false, 10, false)));
			assertEquals(10, first(frame, Filters.between("id", 3, 10)));
			assertEquals(2, last(frame, Filters.between("id", 0, 5)));
		}
	}

	@Test
	void uniqueIndexByColumnNameAcceptsTheFirstRecord() {
		for (Index index : List.of(new IndexBridge(HashedSimpleUniqueIndex.withColumn("id")), Indexes.createUniqueIndex("id", "name"))) {
			IndexedStore store = RecordStores.indexedStoreBuilder().addIndex(index).asIndexStore();
			assertTrue(store.checkAndAdd(Record.from(List.of("id", "name"), 1, "a")));
			assertFalse(store.checkAndAdd(Record.from(List.of("id", "name"), 1, "a")));
			assertEquals(1, store.size());
		}
	}
}
