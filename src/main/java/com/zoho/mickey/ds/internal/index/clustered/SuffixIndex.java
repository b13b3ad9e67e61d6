/*
 * Holds records in a concurrent suffix tree keyed by a string computed from one column, so that
 * ends-with and contains filters on that column can be answered from the tree instead of by a
 * scan. Each distinct key maps to a list of the records that share it, and the superclass reaches
 * that map only through the overridden hooks for exact lookup, put, remove, all pairs, size and
 * all values. Each public find method first matches the filter type against the case-sensitivity
 * mode chosen at construction, then queries the tree. Any filter it does not recognise goes to the
 * superclass.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.filters.ContainsIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.ContainsIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.ContainsIndex;
import com.zoho.mickey.ds.internal.filters.ContainsName;
import com.zoho.mickey.ds.internal.filters.EndsWithIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.EndsWithIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.EndsWithIndex;
import com.zoho.mickey.ds.internal.filters.EndsWithName;
import com.googlecode.concurrenttrees.common.KeyValuePair;
import com.googlecode.concurrenttrees.radix.node.concrete.SmartArrayBasedNodeFactory;
import com.googlecode.concurrenttrees.suffix.ConcurrentSuffixTree;
import com.googlecode.concurrenttrees.suffix.SuffixTree;

import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Stream;

public final class SuffixIndex extends AbstractTrieIndex {

    /**
     * Builds an index over one column given by position, wrapped in the one-element array that
     * IndexComputer.withColumn takes. caseSensitive picks which family of filters canUseIndex will
     * accept: the plain ones or the IgnoreCase ones, never both.
     */
    public static SuffixIndex withColumn(int columnIndex, boolean caseSensitive) {
        var computer = IndexComputer.withColumn(new int[] {columnIndex});
        return new SuffixIndex(computer, caseSensitive);
    }

    /**
     * Same as the positional factory, but the column is identified by name and checked later
     * through isColumnNameIndexed.
     */
    public static SuffixIndex withColumn(String columnName, boolean caseSensitive) {
        var computer = IndexComputer.withColumn(new String[] {columnName});
        return new SuffixIndex(computer, caseSensitive);
    }

    /**
     * The suffix tree indexes every suffix of each key, which is what lets a query of "le" or
     * "ppl" reach the key "apple" without walking all keys. The lists stored as values are the
     * superclass's to fill and empty through put and getValueForExactKey.
     */
    private final SuffixTree<ArrayList<Record>> indexedRecords = new ConcurrentSuffixTree<>(new SmartArrayBasedNodeFactory());
    
    private SuffixIndex(IndexComputer computer, boolean caseSensitive) {
        super(computer, caseSensitive);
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
        // Every key contains the empty string, so this query returns every key together with its
        // record list.
        return indexedRecords.getKeyValuePairsForKeysContaining("");
    }

    @Override
    protected void remove(CharSequence key) {
        indexedRecords.remove(key);
    }

    /**
     * Only the four filter kinds that match this index's mode are claimed, and only when their
     * column is the indexed one. In case-sensitive mode an EndsWithIgnoreCase filter falls through
     * to the superclass, and in ignore-case mode a plain EndsWith filter does the same.
     */
    @Override
    public boolean canUseIndex(Filter filter) {
        if(caseSensitive) {
            if(filter instanceof EndsWithIndex i) {
                return isColumnIndexIndexed(i.columnIndex());
            }
            if(filter instanceof EndsWithName n) {
                return isColumnNameIndexed(n.columnName());
            }
            if (filter instanceof ContainsIndex i) {
                return isColumnIndexIndexed(i.columnIndex());
            }
            if (filter instanceof ContainsName n) {
                return isColumnNameIndexed(n.columnName());
            }
        } else {
            if (filter instanceof EndsWithIgnoreCaseIndex i) {
                return isColumnIndexIndexed(i.columnIndex());
            }
            if (filter instanceof EndsWithIgnoreCaseName n) {
                return isColumnNameIndexed(n.columnName());
            }
            if (filter instanceof ContainsIgnoreCaseIndex i) {
                return isColumnIndexIndexed(i.columnIndex());
            }
            if (filter instanceof ContainsIgnoreCaseName n) {
                return isColumnNameIndexed(n.columnName());
            }
        }
        return super.canUseIndex(filter);
    }

    /**
     * The dispatch mirrors canUseIndex but does not recheck the column. Callers should therefore
     * ask canUseIndex first, or an EndsWith filter on another column would be answered from this
     * column's keys.
     */
    @Override
    public Optional<Record> findFirst(Filter filter) {
        if(caseSensitive) {
            if(filter instanceof EndsWithIndex i) {
                return findFirstEndsWith(i.endsWith());
            }
            if(filter instanceof EndsWithName n) {
                return findFirstEndsWith(n.endsWith());
            }
            if(filter instanceof ContainsIndex i) {
                return findFirstContains(i.contains());
            }
            if(filter instanceof ContainsName n) {
                return findFirstContains(n.contains());
            }
        } else {
            if(filter instanceof EndsWithIgnoreCaseIndex i) {
                return findFirstIgnoreCaseEndsWith(i.endsWith());
            }
            if(filter instanceof EndsWithIgnoreCaseName n) {
                return findFirstIgnoreCaseEndsWith(n.endsWith());
            }
            if(filter instanceof ContainsIgnoreCaseIndex i) {
                return findFirstIgnoreCaseContains(i.contains());
            }
            if(filter instanceof ContainsIgnoreCaseName n) {
                return findFirstIgnoreCaseContains(n.contains());
            }
        }
        return super.findFirst(filter);
    }
    
    /**
     * Only the query is lowercased here, and the tree compares it against keys exactly as they
     * were put.
     */
    private Optional<Record> findFirstIgnoreCaseContains(String contains) {
        return findFirstContains(contains.toLowerCase());
    }

    /**
     * The tree yields one record list per key that contains the text anywhere; "apple" matches
     * "ppl", "app" and "le". Utils.findNestedFirst then picks a single record out of those nested
     * lists.
     */
    public Optional<Record> findFirstContains(String contains) {
        var records = indexedRecords.getValuesForKeysContaining(contains);
        return Utils.findNestedFirst(records);
    }
    
    private Optional<Record> findFirstIgnoreCaseEndsWith(String endsWith) {
        return findFirstEndsWith(endsWith.toLowerCase());
    }
    
    /**
     * Suffix match only: the key "apple" matches "le" and "apple" but not "app".
     */
    public Optional<Record> findFirstEndsWith(String endsWith) {
        var records = indexedRecords.getValuesForKeysEndingWith(endsWith);
        return Utils.findNestedFirst(records);
    }

    /**
     * Same dispatch as findFirst, but the record is picked from the nested lists by
     * Utils.findNestedLast.
     */
    @Override
    public Optional<Record> findLast(Filter filter) {
        if(caseSensitive) {
            if(filter instanceof EndsWithIndex i) {
                return findLastEndsWith(i.endsWith());
            }
            if(filter instanceof EndsWithName n) {
                return findLastEndsWith(n.endsWith());
            }
            if(filter instanceof ContainsIndex i) {
                return findLastContains(i.contains());
            }
            if(filter instanceof ContainsName n) {
                return findLastContains(n.contains());
            }
        } else {
            if(filter instanceof EndsWithIgnoreCaseIndex i) {
                return findLastIgnoreCaseEndsWith(i.endsWith());
            }
            if(filter instanceof EndsWithIgnoreCaseName n) {
                return findLastIgnoreCaseEndsWith(n.endsWith());
            }
            if(filter instanceof ContainsIgnoreCaseIndex i) {
                return findLastIgnoreCaseContains(i.contains());
            }
            if(filter instanceof ContainsIgnoreCaseName n) {
                return findLastIgnoreCaseContains(n.contains());
            }
        }
        return super.findLast(filter);
    }
    
    private Optional<Record> findLastIgnoreCaseEndsWith(String endsWith) {
        return findLastEndsWith(endsWith.toLowerCase());
    }
    
    /**
     * Takes the lists of every key ending with the text and picks the last record through
     * Utils.findNestedLast.
     */
    public Optional<Record> findLastEndsWith(String endsWith) {
        var iterable = indexedRecords.getValuesForKeysEndingWith(endsWith);
        return Utils.findNestedLast(iterable);
    }

    private Optional<Record> findLastIgnoreCaseContains(String contains) {
        return findLastContains(contains.toLowerCase());
    }

    public Optional<Record> findLastContains(String contains) {
        var iterable = indexedRecords.getValuesForKeysContaining(contains);
        return Utils.findNestedLast(iterable);
    }
    
    /**
     * Same dispatch again. The record lists of every matching key are turned into one stream by
     * Streams.nestedStream, so a key holding three records adds three elements.
     */
    @Override
    public Stream<Record> findAll(Filter filter) {
        if(caseSensitive) {
            if(filter instanceof EndsWithIndex i) {
                return findAllEndsWith(i.endsWith());
            }
            if(filter instanceof EndsWithName n) {
                return findAllEndsWith(n.endsWith());
            }
            if(filter instanceof ContainsIndex i) {
                return findAllContains(i.contains());
            }
            if(filter instanceof ContainsName n) {
                return findAllContains(n.contains());
            }
        } else {
            if(filter instanceof EndsWithIgnoreCaseIndex i) {
                return findAllIgnoreCaseEndsWith(i.endsWith());
            }
            if(filter instanceof EndsWithIgnoreCaseName n) {
                return findAllIgnoreCaseEndsWith(n.endsWith());
            }
            if(filter instanceof ContainsIgnoreCaseIndex i) {
                return findAllIgnoreCaseContains(i.contains());
            }
            if(filter instanceof ContainsIgnoreCaseName n) {
                return findAllIgnoreCaseContains(n.contains());
            }
        }
        return super.findAll(filter);
    }
    
    private Stream<Record> findAllIgnoreCaseEndsWith(String endsWith) {
        return findAllEndsWith(endsWith.toLowerCase());
    }
    
    public Stream<Record> findAllEndsWith(String endsWith) {
        Iterable<ArrayList<Record>> iterable = indexedRecords.getValuesForKeysEndingWith(endsWith);
        return Streams.nestedStream(iterable);
    }

    private Stream<Record> findAllIgnoreCaseContains(String contains) {
        return findAllContains(contains.toLowerCase());
    }

    /**
     * A contains query is a superset of the ends-with query for the same text, since any key
     * ending with "le" also contains it.
     */
    public Stream<Record> findAllContains(String contains) {
        Iterable<ArrayList<Record>> iterable = indexedRecords.getValuesForKeysContaining(contains);
        return Streams.nestedStream(iterable);
    }

    /**
     * Counts distinct keys in the tree, not records, so a key shared by three records counts once.
     */
    @Override
    protected int sizeOfIndexedRecords() {
        return indexedRecords.size();
    }

    /**
     * As in getAllKeyValuePairs, containment of the empty string selects every key, giving every
     * stored record list without the keys.
     */
    @Override
    protected Iterable<ArrayList<Record>> allValues() {
        return indexedRecords.getValuesForKeysContaining("");
    }

    /**
     * Clears the index through the inherited removeIf with a predicate that accepts every record,
     * instead of touching the tree directly.
     */
    @Override
    public void clear() {
        removeIf(record -> true);
    }

}
