/*
 * Checks that clear empties both trie index kinds on the column "name" after three adds, leaving
 * size 0 and isEmpty true.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.mickey.ds.Record;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrieIndexTest {

	@Test
	void clearEmptiesTheTrie() {
		for (AbstractTrieIndex index : List.of(RadixIndex.withColumn("name", true), SuffixIndex.withColumn("name", true))) {
			// The record with a null name is counted too, so size must be 3.
			Arrays.asList("ann", "bob", null).forEach(name -> index.add(Record.from(List.of("name"), name)));
			assertEquals(3, index.size());
			index.clear();
			assertEquals(0, index.size());
			assertTrue(index.isEmpty());
		}
	}
}
