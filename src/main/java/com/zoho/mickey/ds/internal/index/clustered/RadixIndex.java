/*
 * Keeps the records of one string column in a concurrent radix tree, keyed by the column value,
 * with each key mapping to the list of records that share it. The factories build an IndexComputer
 * for the column and hand it, with the case mode, to the superclass, which drives the protected
 * put, remove and lookup hooks here. Starts-with filters whose case mode matches the index are
 * answered by a prefix walk of the tree, and every other filter goes to the superclass.
 * Case-insensitive queries lower-case the prefix before the walk.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.filters.StartsWithIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.StartsWithIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.StartsWithIndex;
import com.zoho.mickey.ds.internal.filters.StartsWithName;
import com.googlecode.concurrenttrees.common.KeyValuePair;
import com.googlecode.concurrenttrees.radix.ConcurrentRadixTree;
import com.googlecode.concurrenttrees.radix.RadixTree;
import com.googlecode.concurrenttrees.radix.node.concrete.SmartArrayBasedNodeFactory;

import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Index backed by an implementation of {@link ConcurrentRadixTree}. Searching would find one or more column values
 * starting with given prefix, with or without case sensitivity.
 */
public final class RadixIndex extends AbstractTrieIndex {

	/**
	 * @param columnIndex   String column based on which each record would be indexed
	 * @param caseSensitive In case of false, all strings will be stored after the applying <code>lower()</code> function
	 * @return a new {@link RadixIndex} having the given column as key
	 */
	public static RadixIndex withColumn(int columnIndex, boolean caseSensitive) {
		// The two factories differ only in how the column is identified, and the constructor is
		// private, so they are the only way to create an index.
		IndexComputer computer = IndexComputer.withColumn(columnIndex);
		return new RadixIndex(computer, caseSensitive);
	}

	/**
	 * @param columnName    String column based on which each record would be indexed
	 * @param caseSensitive In case of false, all strings will be stored after the applying <code>lower()</code> function
	 * @return a new {@link RadixIndex} having the given column as key
	 */
	public static RadixIndex withColumn(String columnName, boolean caseSensitive) {
		IndexComputer computer = IndexComputer.withColumn(columnName);
		return new RadixIndex(computer, caseSensitive);
	}

	/**
	 * Maps each key to a mutable list of the records holding that value. The field is final, so
	 * clearing must empty this tree rather than replace it.
	 */
	private final RadixTree<ArrayList<Record>> indexedRecords;

	private RadixIndex(IndexComputer computer, boolean caseSensitive) {
		super(computer, caseSensitive);
		// ConcurrentRadixTree lets lookups run while writes are in progress, and
		// SmartArrayBasedNodeFactory chooses how the tree's nodes are represented.
		indexedRecords = new ConcurrentRadixTree<>(new SmartArrayBasedNodeFactory());
	}

	@Override
	protected ArrayList<Record> getValueForExactKey(String key) {
		return indexedRecords.getValueForExactKey(key);
	}

	@Override
	protected void put(String key, ArrayList<Record> recordList) {
		indexedRecords.put(key, recordList);
	}

	@Override
	protected Iterable<KeyValuePair<ArrayList<Record>>> getAllKeyValuePairs() {
		// Every key starts with the empty prefix, so this lists all key and list pairs in the
		// tree.
		return indexedRecords.getKeyValuePairsForKeysStartingWith("");
	}

	@Override
	protected void remove(CharSequence key) {
		indexedRecords.remove(key);
	}
	
	@Override
	public boolean canUseIndex(Filter filter) {
		// since super class uses equals, startsWith filters have to be considered here
		if (caseSensitive) {
			// Only starts-with filters of the same case mode are claimed. For example, a
			// StartsWithIgnoreCaseName filter on a case-sensitive index skips both branches and is
			// judged by super.canUseIndex.
			if (filter instanceof StartsWithIndex) {
				return isColumnIndexIndexed(((StartsWithIndex) filter).columnIndex());
			}
			if (filter instanceof StartsWithName) {
				return isColumnNameIndexed(((StartsWithName) filter).columnName());
			}
		} else {
			if (filter instanceof StartsWithIgnoreCaseIndex) {
				return isColumnIndexIndexed(((StartsWithIgnoreCaseIndex) filter).columnIndex());
			}
			if (filter instanceof StartsWithIgnoreCaseName) {
				return isColumnNameIndexed(((StartsWithIgnoreCaseName) filter).columnName());
			}
		}
		return super.canUseIndex(filter);
	}
	
	@Override
	public Optional<Record> findFirst(Filter filter) {
		if (caseSensitive) {
			if (filter instanceof StartsWithIndex) {
				return findFirstStartsWith(((StartsWithIndex) filter).startsWith());
			}
			if (filter instanceof StartsWithName) {
				return findFirstStartsWith(((StartsWithName) filter).startsWith());
			}
		} else {
			if (filter instanceof StartsWithIgnoreCaseIndex) {
				return findFirstIgnoreCaseStartsWith(((StartsWithIgnoreCaseIndex) filter).startsWith());
			}
			if (filter instanceof StartsWithIgnoreCaseName) {
				return findFirstIgnoreCaseStartsWith(((StartsWithIgnoreCaseName) filter).startsWith());
			}
		}
		return super.findFirst(filter);
	}

	private Optional<Record> findFirstIgnoreCaseStartsWith(String startsWith) {
		// Lower-cases with the default locale so the prefix can be compared with keys stored in
		// lower case; for example, "Ab" becomes "ab". A null prefix throws NullPointerException
		// here.
		return findFirstStartsWith(startsWith.toLowerCase());
	}

	public Optional<Record> findFirstStartsWith(String startsWith) {
		// The tree yields one list per key that begins with the prefix, so the prefix "ab" gives
		// the lists under "ab", "abc" and "abd". Utils.findNestedFirst then picks a record from
		// those nested lists.
		Iterable<ArrayList<Record>> iterable = indexedRecords.getValuesForKeysStartingWith(startsWith);
		return Utils.findNestedFirst(iterable);
	}

	@Override
	public Optional<Record> findLast(Filter filter) {
		if (caseSensitive) {
			if (filter instanceof StartsWithIndex) {
				return findLastStartsWith(((StartsWithIndex) filter).startsWith());
			}
			if (filter instanceof StartsWithName) {
				return findLastStartsWith(((StartsWithName) filter).startsWith());
			}
		} else {
			if (filter instanceof StartsWithIgnoreCaseIndex) {
				return findLastIgnoreCaseStartsWith(((StartsWithIgnoreCaseIndex) filter).startsWith());
			}
			if (filter instanceof StartsWithIgnoreCaseName) {
				return findLastIgnoreCaseStartsWith(((StartsWithIgnoreCaseName) filter).startsWith());
			}
		}
		return super.findLast(filter);
	}

	private Optional<Record> findLastIgnoreCaseStartsWith(String startsWith) {
		return findLastStartsWith(startsWith.toLowerCase());
	}

	public Optional<Record> findLastStartsWith(String startsWith) {
		// Uses the same prefix walk as findFirstStartsWith, but Utils.findNestedLast takes its
		// record from the nested lists.
		Iterable<ArrayList<Record>> iterable = indexedRecords.getValuesForKeysStartingWith(startsWith);
		return Utils.findNestedLast(iterable);
	}

	@Override
	public Stream<Record> findAll(Filter filter) {
		if (caseSensitive) {
			if (filter instanceof StartsWithIndex) {
				return findAllStartsWith(((StartsWithIndex) filter).startsWith());
			}
			if (filter instanceof StartsWithName) {
				return findAllStartsWith(((StartsWithName) filter).startsWith());
			}
		} else {
			if (filter instanceof StartsWithIgnoreCaseIndex) {
				return findAllStartsWithIgnoreCase(((StartsWithIgnoreCaseIndex) filter).startsWith());
			}
			if (filter instanceof StartsWithIgnoreCaseName) {
				return findAllStartsWithIgnoreCase(((StartsWithIgnoreCaseName) filter).startsWith());
			}
		}
		return super.findAll(filter);
	}

	private Stream<Record> findAllStartsWithIgnoreCase(String startsWith) {
		return findAllStartsWith(startsWith.toLowerCase());
	}

	public Stream<Record> findAllStartsWith(String startsWith) {
		Iterable<ArrayList<Record>> iterable = indexedRecords.getValuesForKeysStartingWith(startsWith);
		// Flattens the per-key record lists into one stream, so a matching key that holds three
		// records contributes three elements.
		return Streams.nestedStream(iterable);
	}
	
	@Override
	protected int sizeOfIndexedRecords() {
		// Counts keys in the tree, not records: two records that share one key count once.
		return indexedRecords.size();
	}

	@Override
	protected Iterable<ArrayList<Record>> allValues() {
		// The empty prefix again selects every key, giving each stored record list.
		return indexedRecords.getValuesForKeysStartingWith("");
	}
	
	@Override
	public void clear() {
		// Removal goes through the inherited removeIf with a predicate that is true for every
		// record, instead of working on the final tree directly.
		removeIf(record -> true);
	}

}
