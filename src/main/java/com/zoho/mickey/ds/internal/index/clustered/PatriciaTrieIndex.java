/*
 * Indexes records by the string form of one column in a PatriciaTrie, so exact, in-list and prefix
 * searches become trie lookups instead of scans. Each key maps to a list of the records holding
 * that value, in insertion order, and records whose value is null sit in a separate list outside
 * the trie. In case-insensitive mode keys are lowercased on insert, and query values are
 * lowercased or passed through the string helper with the case flag before lookup. The findFirst,
 * findLast and findAll dispatchers pick a lookup from the filter type and pass null filters, and
 * in case-sensitive mode other filters, to the SimpleEqualsIndex defaults. Any other filter
 * throws, in exactly the cases where canUseIndex returns false, so callers should ask canUseIndex
 * first.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.filters.EqualIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.EqualIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.InIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.InIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.NullIndex;
import com.zoho.mickey.ds.internal.filters.NullName;
import com.zoho.mickey.ds.internal.filters.StartsWithIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.StartsWithIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.StartsWithIndex;
import com.zoho.mickey.ds.internal.filters.StartsWithName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.trie.PatriciaTrie;

/**
 * Index backed by {@link PatriciaTrie}. Searching would find one or more column values starting with given prefix,
 * with or without case sensitivity.
 */
public final class PatriciaTrieIndex extends AbstractIndex implements SimpleEqualsIndex<String> {

	/**
	 * The constructor is private, so these two factories are the only way to build the index; the
	 * case mode chosen here is fixed for its lifetime.
	 */
	public static PatriciaTrieIndex withColumn(int columnIndex, boolean caseSensitive) {
		IndexComputer computer = IndexComputer.withColumn(columnIndex);
		return new PatriciaTrieIndex(computer, caseSensitive);
	}

	public static PatriciaTrieIndex withColumn(String columnName, boolean caseSensitive) {
		IndexComputer computer = IndexComputer.withColumn(columnName);
		return new PatriciaTrieIndex(computer, caseSensitive);
	}

	/**
	 * Key is the column string, lowercased when case-insensitive; each list keeps records sharing
	 * that key in the order they were added.
	 */
	private final PatriciaTrie<ArrayList<Record>> indexedRecords;
	/**
	 * Holds every record whose column string is null, since those have no trie key; iteration and
	 * size count it alongside the trie.
	 */
	private final ArrayList<Record> nullValueRecords;
	private final boolean caseSensitive;

	private PatriciaTrieIndex(IndexComputer computer, boolean caseSensitive) {
		super(computer);
		this.indexedRecords = new PatriciaTrie<>();
		this.nullValueRecords = new ArrayList<>();
		this.caseSensitive = caseSensitive;
	}

	@Override
	protected void addIntoIndex(Record record) {
		// index only the String representation
		String key = record.getString(columnIndex());
		// A null column value goes to its own list so null filters can be answered without
		// touching the trie.
		if (key == null) {
			nullValueRecords.add(record);
		} else {
			// Lowercasing with the default locale here matches the toLowerCase calls on queries,
			// so "Apple" and "APPLE" both land in the "apple" bucket and either spelling finds
			// both.
			if (!caseSensitive)
				key = key.toLowerCase();
			// The bucket is created on the first record for a key and reused afterwards, so
			// duplicates of a value share one list.
			@SuppressWarnings("unchecked")
			var records = (List<Record>) indexedRecords.computeIfAbsent(key, k -> new ArrayList<>());
			records.add(record);
		}
	}

	@Override
	public void removeIf(Filter filter) {
		// Matching records are removed from the null list and from every bucket before empty
		// buckets are pruned.
		nullValueRecords.removeIf(filter);
		indexedRecords.values().forEach(records -> records.removeIf(filter));
		// Dropping emptied buckets keeps isEmpty, which only checks whether the trie has keys,
		// accurate and stops prefix searches from visiting keys with no records.
		indexedRecords.values().removeIf(List::isEmpty);
	}

	@Override
	public Iterator<Record> iterator() {
		// Null-valued records come first, then each bucket in the trie's key order; the wrapper
		// keeps callers from removing records through the iterator.
		Iterator<Record> it = Utils.iteratorFromNested(nullValueRecords, indexedRecords.values());
		return IteratorUtils.unmodifiableIterator(it);
	}

	@Override
	public Stream<Record> stream() {
		return Streams.merge(nullValueRecords, stream(indexedRecords.values()));
	}

	@Override
	public int size() {
		// Sums the null list with every bucket length, e.g. 1 null record plus buckets of 2 and 3
		// gives 6; an empty trie skips the stream entirely.
		return nullValueRecords.size()
				+ (indexedRecords.isEmpty() ? 0 : indexedRecords.values().stream().mapToInt(List::size).sum());
	}

	@Override
	public boolean isEmpty() {
		return indexedRecords.isEmpty() && nullValueRecords.isEmpty();
	}

	@Override
	public void compact() {
		// Releases spare list capacity in the null list and in every bucket without changing any
		// contents.
		nullValueRecords.trimToSize();
		indexedRecords.forEach((s, records) -> records.trimToSize());
	}

	@Override
	public boolean canUseIndex(Filter filter) {
		// since super class uses equals, startsWith and ignore-case filters have to be considered here
		if (caseSensitive) {
			// In case-sensitive mode only the plain startsWith filters are handled here;
			// ignore-case filters fall through and are refused by shouldCallSuper.
			if (filter instanceof StartsWithIndex) {
				return isColumnIndexIndexed(((StartsWithIndex) filter).columnIndex());
			}
			if (filter instanceof StartsWithName) {
				return isColumnNameIndexed(((StartsWithName) filter).columnName());
			}
		} else {
			// In case-insensitive mode the ignore-case variants are accepted because their values
			// are lowercased or normalized before lookup, matching the stored keys.
			if (filter instanceof StartsWithIgnoreCaseIndex) {
				return isColumnIndexIndexed(((StartsWithIgnoreCaseIndex) filter).columnIndex());
			}
			if (filter instanceof StartsWithIgnoreCaseName) {
				return isColumnNameIndexed(((StartsWithIgnoreCaseName) filter).columnName());
			}
			if (filter instanceof EqualIgnoreCaseIndex) {
				return isColumnIndexIndexed(((EqualIgnoreCaseIndex) filter).columnIndex());
			}
			if (filter instanceof EqualIgnoreCaseName) {
				return isColumnNameIndexed(((EqualIgnoreCaseName) filter).columnName());
			}
			if (filter instanceof InIgnoreCaseIndex) {
				return isColumnIndexIndexed(((InIgnoreCaseIndex) filter).columnIndex());
			}
			if (filter instanceof InIgnoreCaseName) {
				return isColumnNameIndexed(((InIgnoreCaseName) filter).columnName());
			}
		}
		// Anything not handled above is offered to the default equality support only when
		// shouldCallSuper allows it.
		if (shouldCallSuper(filter))
			return SimpleEqualsIndex.super.canUseIndex(filter);
		return false;
	}

	private boolean shouldCallSuper(Filter filter) {
		// Stored keys are lowercased when case-insensitive, so the default exact-match filters are
		// only delegated in case-sensitive mode; null filters are delegated in both modes because
		// they read the separate null list.
		return caseSensitive || filter instanceof NullIndex || filter instanceof NullName;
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
			if (filter instanceof EqualIgnoreCaseIndex) {
				return findFirstIgnoreCaseEquals(((EqualIgnoreCaseIndex) filter).value());
			}
			if (filter instanceof EqualIgnoreCaseName) {
				return findFirstIgnoreCaseEquals(((EqualIgnoreCaseName) filter).value());
			}
			if (filter instanceof InIgnoreCaseIndex) {
				return findFirstIgnoreCaseIn(((InIgnoreCaseIndex) filter).values());
			}
			if (filter instanceof InIgnoreCaseName) {
				return findFirstIgnoreCaseIn(((InIgnoreCaseName) filter).values());
			}
		}
		if (shouldCallSuper(filter))
			return SimpleEqualsIndex.super.findFirst(filter);
		// Reached for the same filters for which canUseIndex returns false.
		throw Utils.unsupportedIndex(getClass(), filter);
	}

	private Optional<Record> findFirstIgnoreCaseEquals(String value) {
		// The value must be non-null; it is lowercased to match keys stored in case-insensitive
		// mode.
		return findFirstEquals(value.toLowerCase());
	}

	@Override
	public Optional<Record> findFirstNull() {
		return Utils.findFirst(nullValueRecords);
	}

	@Override
	public Optional<Record> findFirstEquals(String value) {
		// A value with no bucket gives null here, which is passed on to Utils.findFirst as is.
		var records = indexedRecords.get(value);
		return Utils.findFirst(records);
	}

	@Override
	public Optional<Record> findFirstIn(Collection<String> values) {
		return findFirstIn(values.iterator());
	}

	/**
	 * Returns the first record of the first value, in the collection's order, whose bucket is
	 * non-empty; for values ["x","b"] with only "b" present, it is the first "b" record.
	 */
	private Optional<Record> findFirstIn(Iterator<String> values) {
		while (values.hasNext()) {
			// Each value goes through the string helper with the case flag, and a null result
			// selects the null-valued records instead of a trie lookup.
			var value = Strings.toStringOrNull(values.next(), caseSensitive);
			var records = (value == null) ? nullValueRecords : indexedRecords.get(value);
			if (CollectionUtils.isNotEmpty(records)) {
				return Optional.of(records.get(0));
			}
		}

		return Optional.empty();
	}

	private Optional<Record> findFirstIgnoreCaseIn(Collection<String> values) {
		// Case handling relies on findFirstIn passing the case flag to the string helper rather
		// than on an explicit toLowerCase here.
		return findFirstIn(values);
	}

	private Optional<Record> findFirstIgnoreCaseStartsWith(String startsWith) {
		return findFirstStartsWith(startsWith.toLowerCase());
	}

	/**
	 * The prefix is used as given, so in case-insensitive mode a caller must pass it already
	 * lowercased; buckets are visited in the trie's key order.
	 */
	public Optional<Record> findFirstStartsWith(String startsWith) {
		// With keys "ab", "abc" and "b", prefix "ab" yields the "ab" and "abc" buckets.
		var recordCollection = indexedRecords.prefixMap(startsWith).values();
		return Utils.findNestedFirst(recordCollection);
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
			if (filter instanceof EqualIgnoreCaseIndex) {
				return findLastIgnoreCaseEquals(((EqualIgnoreCaseIndex) filter).value());
			}
			if (filter instanceof EqualIgnoreCaseName) {
				return findLastIgnoreCaseEquals(((EqualIgnoreCaseName) filter).value());
			}
			if (filter instanceof InIgnoreCaseIndex) {
				return findLastIgnoreCaseIn(((InIgnoreCaseIndex) filter).values());
			}
			if (filter instanceof InIgnoreCaseName) {
				return findLastIgnoreCaseIn(((InIgnoreCaseName) filter).values());
			}
		}
		if (shouldCallSuper(filter))
			return SimpleEqualsIndex.super.findLast(filter);
		throw Utils.unsupportedIndex(getClass(), filter);
	}

	private Optional<Record> findLastIgnoreCaseStartsWith(String startsWith) {
		return findLastStartsWith(startsWith.toLowerCase());
	}

	private Optional<Record> findLastIgnoreCaseEquals(String value) {
		return findLastEquals(value.toLowerCase());
	}

	private Optional<Record> findLastIgnoreCaseIn(Collection<String> values) {
		return findLastIn(values.iterator());
	}

	public Optional<Record> findLastStartsWith(String startsWith) {
		var recordCollection = indexedRecords.prefixMap(startsWith).values();
		// Works over the same buckets as findFirstStartsWith, delegating to Utils.findNestedLast.
		return Utils.findNestedLast(recordCollection);
	}

	@Override
	public Optional<Record> findLastNull() {
		return Utils.findLast(nullValueRecords);
	}

	@Override
	public Optional<Record> findLastEquals(String value) {
		var records = indexedRecords.get(value);
		return Utils.findLast(records);
	}

	@Override
	public Optional<Record> findLastIn(Collection<String> values) {
		return findLastIn(values.iterator());
	}

	/**
	 * Stops at the first value whose bucket is non-empty and returns that bucket's last record, so
	 * for values ["b","c"] with both present the result comes from "b", not "c".
	 */
	private Optional<Record> findLastIn(Iterator<String> iterator) {
		while (iterator.hasNext()) {
			var key = Strings.toStringOrNull(iterator.next(), caseSensitive);
			var records = (key == null) ? nullValueRecords : indexedRecords.get(key);
			if (CollectionUtils.isNotEmpty(records))
				return Utils.findLast(records);
		}
		return Optional.empty();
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
			if (filter instanceof EqualIgnoreCaseIndex) {
				return findAllIgnoreCaseEquals(((EqualIgnoreCaseIndex) filter).value());
			}
			if (filter instanceof EqualIgnoreCaseName) {
				return findAllIgnoreCaseEquals(((EqualIgnoreCaseName) filter).value());
			}
			if (filter instanceof InIgnoreCaseIndex) {
				return findAllIgnoreCaseIn(((InIgnoreCaseIndex) filter).values());
			}
			if (filter instanceof InIgnoreCaseName) {
				return findAllIgnoreCaseIn(((InIgnoreCaseName) filter).values());
			}
		}
		if (shouldCallSuper(filter))
			return SimpleEqualsIndex.super.findAll(filter);
		throw Utils.unsupportedIndex(getClass(), filter);
	}

	private Stream<Record> findAllIgnoreCaseIn(Collection<String> values) {
		return findAllIn(values);
	}

	private Stream<Record> findAllIgnoreCaseEquals(String value) {
		return findAllEquals(value.toLowerCase());
	}

	private Stream<Record> findAllStartsWithIgnoreCase(String startsWith) {
		return findAllStartsWith(startsWith.toLowerCase());
	}

	public Stream<Record> findAllStartsWith(String startsWith) {
		// Flattens the matching buckets in key order, each bucket in insertion order; a prefix
		// with no keys yields an empty stream.
		return indexedRecords.prefixMap(startsWith).values().stream().flatMap(Collection::stream);
	}

	@Override
	public Stream<Record> findAllNull() {
		return nullValueRecords.stream();
	}

	@Override
	public Stream<Record> findAllEquals(String value) {
		var records = indexedRecords.get(value);
		// A missing key yields an empty stream rather than null.
		return records == null ? Stream.empty() : records.stream();
	}

	@Override
	public Stream<Record> findAllIn(Collection<String> values) {
		// Values map to their buckets, or to the null list when the helper returns null, and
		// missing or empty buckets are dropped before flattening; duplicate values emit their
		// records twice.
		return values.stream()
				.map((caseSensitive) ? Strings::toStringOrNull : s -> Strings.toStringOrNull(s, false))
				.map(value -> (value == null) ? nullValueRecords : indexedRecords.get(value))
				.filter(CollectionUtils::isNotEmpty)
				.flatMap(Collection::stream);
	}

	private Stream<Record> stream(Collection<ArrayList<Record>> recordCollection) {
		// Flattens buckets into one stream of records, preserving bucket order.
		return recordCollection.stream().flatMap(Collection::stream);
	}

	@Override
	public void clear() {
		// Both stores are emptied so size and isEmpty drop to zero together.
		nullValueRecords.clear();
		indexedRecords.clear();
	}

}
