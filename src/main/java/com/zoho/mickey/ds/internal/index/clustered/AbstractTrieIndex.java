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
import com.googlecode.concurrenttrees.common.KeyValuePair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;

/**
 * Base class for all the Trie Indexes.
 */
abstract class AbstractTrieIndex extends AbstractIndex implements SimpleEqualsIndex<String> {

	protected final boolean caseSensitive;
	protected final ArrayList<Record> nullValueRecords = new ArrayList<>();

	protected AbstractTrieIndex(IndexComputer computer, boolean caseSensitive) {
		super(computer);
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Returns the exact values in the map without any transformation.
	 *
	 * @param key the key to look up in the trie
	 * @return the value stored in the map for exactKey, null if not present.
	 */
	protected abstract ArrayList<Record> getValueForExactKey(String key);

	/**
	 * Puts the given Key Value pair in the Index.
	 *
	 * @param key the key
	 * @param value the value to put.
	 */
	protected abstract void put(String key, ArrayList<Record> value);

	/**
	 * Returns all the key-value pairs as an Iterable.
	 *
	 * @return the key value pairs.
	 */
	protected abstract Iterable<KeyValuePair<ArrayList<Record>>> getAllKeyValuePairs();

	@Override
	protected void addIntoIndex(Record record) {
		String key = record.getString(columnIndex());
		if (key == null) {
			nullValueRecords.add(record);
		} else {
			if (!caseSensitive) {
				key = key.toLowerCase();
			}
			ArrayList<Record> recordList = getValueForExactKey(key);
			if (recordList == null) {
				recordList = new ArrayList<>();
				put(key, recordList);
			}
			recordList.add(record);
		}
	}

	@Override
	public void removeIf(Filter filter) {
		nullValueRecords.removeIf(filter);
		Streams.stream(getAllKeyValuePairs()) //
			.peek(keyValue -> keyValue.getValue().removeIf(filter)) //
			.filter(keyValue -> keyValue.getValue().isEmpty()) //
			.map(KeyValuePair::getKey) //
			.forEach(this::remove);
	}

	/**
	 * Removes the given key from the index. This method is called only once the
	 * value corresponding to the key has no records left.
	 *
	 * @param key the key to remove.
	 */
	protected abstract void remove(CharSequence key);

	@Override
	public void compact() {
		nullValueRecords.trimToSize();
		allValues().forEach(ArrayList::trimToSize);
	}

	/**
	 * Returns an Iterable to iterate through all the Values.
	 *
	 * @return the Iterable.
	 */
	protected abstract Iterable<ArrayList<Record>> allValues();

	@Override
	public Iterator<Record> iterator() {
		Iterator<Record> iterator = Utils.iteratorFromNested(nullValueRecords, allValues());
		return IteratorUtils.unmodifiableIterator(iterator);
	}

	@Override
	public Stream<Record> stream() {
		return Streams.stream(Utils.iteratorFromNested(nullValueRecords, allValues()), size());
	}

	@Override
	public boolean canUseIndex(Filter filter) {
		if (caseSensitive || filter instanceof NullIndex || filter instanceof NullName) {
			return SimpleEqualsIndex.super.canUseIndex(filter);
		} else if (filter instanceof EqualIgnoreCaseIndex) {
			return isColumnIndexIndexed(((EqualIgnoreCaseIndex) filter).columnIndex());
		} else if (filter instanceof EqualIgnoreCaseName) {
			return isColumnNameIndexed(((EqualIgnoreCaseName) filter).columnName());
		} else if (filter instanceof InIgnoreCaseIndex) {
			return isColumnIndexIndexed(((InIgnoreCaseIndex) filter).columnIndex());
		} else if (filter instanceof InIgnoreCaseName) {
			return isColumnNameIndexed(((InIgnoreCaseName) filter).columnName());
		} else {
			return false;
		}
	}

	private boolean shouldCallSuper(Filter filter) {
		return caseSensitive || filter instanceof NullIndex || filter instanceof NullName;
	}

	@Override
	public Optional<Record> findFirst(Filter filter) {
		// The default lookup is used when the Index is caseSensitive or the Filter is
		// NullName or NullIndex
		if (shouldCallSuper(filter)) {
			return SimpleEqualsIndex.super.findFirst(filter);
		} else if (filter instanceof EqualIgnoreCaseIndex) {
			return findFirstIgnoreCaseEquals(((EqualIgnoreCaseIndex) filter).value());
		} else if (filter instanceof EqualIgnoreCaseName) {
			return findFirstIgnoreCaseEquals(((EqualIgnoreCaseName) filter).value());
		} else if (filter instanceof InIgnoreCaseIndex) {
			return findFirstIgnoreCaseIn(((InIgnoreCaseIndex) filter).values());
		} else if (filter instanceof InIgnoreCaseName) {
			return findFirstIgnoreCaseIn(((InIgnoreCaseName) filter).values());
		} else {
			throw Utils.unsupportedIndex(getClass(), filter);
		}
	}

	@Override
	public Optional<Record> findFirstNull() {
		return Utils.findFirst(nullValueRecords);
	}

	@Override
	public Optional<Record> findLastNull() {
		return Utils.findLast(nullValueRecords);
	}

	@Override
	public Stream<Record> findAllNull() {
		return nullValueRecords.stream();
	}

	private Optional<Record> findFirstIgnoreCaseEquals(String value) {
		return findFirstEquals(value.toLowerCase());
	}

	/**
	 * Searches Records whose columnValue equals any of the given values and returns
	 * the first found.
	 *
	 * @param values the values to search.
	 * @return the first record found, if not the empty.
	 */
	@Override
	public Optional<Record> findFirstIn(Collection<String> values) {
		for (String value : values) {
			final String newValue = Strings.toStringOrNull(value, caseSensitive);
			final List<Record> records = newValue == null ? nullValueRecords : getValueForExactKey(newValue);
			if (CollectionUtils.isNotEmpty(records)) {
				return Optional.of(records.get(0));
			}
		}
		return Optional.empty();
	}

	/**
	 * Searches Records whose columnValue equals any of the given values and returns
	 * the first found.
	 * This method should be called only if the index is case insensitive. This
	 * method can be overridden if any optimizations are possible for case
	 * insensitive.
	 *
	 * @param values the values to search.
	 * @return the first record found, if not the empty.
	 */
	protected Optional<Record> findFirstIgnoreCaseIn(Collection<String> values) {
		return findFirstIn(values);
	}

	@Override
	public Optional<Record> findFirstEquals(String value) {
		return Utils.findFirst(getValueForExactKey(value));
	}

	@Override
	public Optional<Record> findLast(Filter filter) {
		if (shouldCallSuper(filter)) {
			return SimpleEqualsIndex.super.findLast(filter);
		} else if (filter instanceof EqualIgnoreCaseIndex) {
			return findLastIgnoreCaseEquals(((EqualIgnoreCaseIndex) filter).value());
		} else if (filter instanceof EqualIgnoreCaseName) {
			return findLastIgnoreCaseEquals(((EqualIgnoreCaseName) filter).value());
		} else if (filter instanceof InIgnoreCaseIndex) {
			return findLastIgnoreCaseIn(((InIgnoreCaseIndex) filter).values());
		} else if (filter instanceof InIgnoreCaseName) {
			return findLastIgnoreCaseIn(((InIgnoreCaseName) filter).values());
		} else {
			throw Utils.unsupportedIndex(getClass(), filter);
		}
	}

	private Optional<Record> findLastIgnoreCaseEquals(String value) {
		return findLastEquals(value.toLowerCase());
	}

	private Optional<Record> findLastIgnoreCaseIn(Collection<String> values) {
		return findLastIn(values.iterator());
	}

	@Override
	public Optional<Record> findLastEquals(String value) {
		return Utils.findLast(getValueForExactKey(value));
	}

	@Override
	public Optional<Record> findLastIn(Collection<String> values) {
		return findLastIn(values.iterator());
	}

	/**
	 * Searches the given values in order and returns the last Record of the first
	 * value that has matching Records.
	 *
	 * @param iterator the iterator of values to search.
	 * @return the record found, if not the empty.
	 */
	protected Optional<Record> findLastIn(Iterator<?> iterator) {
		while (iterator.hasNext()) {
			final Object value = iterator.next();
			final String newValue = Strings.toStringOrNull(value, caseSensitive);
			final List<Record> records = newValue == null ? nullValueRecords : getValueForExactKey(newValue);
			if (CollectionUtils.isNotEmpty(records)) {
				return Optional.of(Utils.last(records));
			}
		}
		return Optional.empty();
	}

	@Override
	public Stream<Record> findAll(Filter filter) {
		if (shouldCallSuper(filter)) {
			return SimpleEqualsIndex.super.findAll(filter);
		} else if (filter instanceof EqualIgnoreCaseIndex) {
			return findAllIgnoreCaseEquals(((EqualIgnoreCaseIndex) filter).value());
		} else if (filter instanceof EqualIgnoreCaseName) {
			return findAllIgnoreCaseEquals(((EqualIgnoreCaseName) filter).value());
		} else if (filter instanceof InIgnoreCaseIndex) {
			return findAllIgnoreCaseIn(((InIgnoreCaseIndex) filter).values());
		} else if (filter instanceof InIgnoreCaseName) {
			return findAllIgnoreCaseIn(((InIgnoreCaseName) filter).values());
		} else {
			throw Utils.unsupportedIndex(getClass(), filter);
		}
	}

	private Stream<Record> findAllIgnoreCaseIn(Collection<String> values) {
		return _findAllIn(values);
	}

	private Stream<Record> findAllIgnoreCaseEquals(String value) {
		return findAllEquals(value.toLowerCase());
	}

	/**
	 * Searches Records whose columnValue equals any of the given values and returns
	 * the match.
	 *
	 * @param values the values to search.
	 */
	@Override
	public Stream<Record> findAllIn(Collection<String> values) {
		return _findAllIn(values);
	}

	protected Stream<Record> _findAllIn(Collection<?> values) {
		return values.stream()
			.map(caseSensitive ? Strings::toStringOrNull : s -> Strings.toStringOrNull(s, false))
			.map(value -> value == null ? nullValueRecords : getValueForExactKey(value))
			.filter(CollectionUtils::isNotEmpty)
			.flatMap(Collection::stream);
	}

	@Override
	public Stream<Record> findAllEquals(String value) {
		final List<Record> records = getValueForExactKey(value);
		return records == null ? Stream.empty() : records.stream();
	}

	@Override
	public int size() {
		return sizeOfIndexedRecords() == 0
			? nullValueRecords.size()
			: nullValueRecords.size() + Streams.stream(allValues()).mapToInt(List::size).sum();
	}

	@Override
	public boolean isEmpty() {
		return sizeOfIndexedRecords() == 0 && nullValueRecords.isEmpty();
	}

	protected abstract int sizeOfIndexedRecords();
}
