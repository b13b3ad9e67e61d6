/*
 * Unique single-column index that keeps non-null records in the inherited sorted list
 * indexedRecords and at most one null-valued record in its own slot. Each add finds its position
 * through indexOfSingleValue, whose negative result -(p)-1 names the insertion point p. An add is
 * rejected before any change if the value is taken. Lookups by value reduce to getEquals, ranges
 * use startIndex and endIndex on the sorted list, and reads over all records combine the null slot
 * with the list.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.UnmodifiableCollection;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.comparators.SingleColumnComparatorIndex;
import com.zoho.mickey.ds.internal.comparators.SingleColumnComparatorName;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.collections4.IteratorUtils;

/**
 * Unique {@link ArrayedSimpleIndex}: at most one record per value, and at most one record with a null value (kept
 * outside the sorted array).
 */
public final class ArrayedSimpleUniqueIndex<K extends Comparable<? super K>> extends ArrayedSimpleIndex<K>
		implements SimpleRangedUniqueIndex<K> {

	public static <K extends Comparable<? super K>> ArrayedSimpleUniqueIndex<K> withColumn(int columnIndex) {
		return new ArrayedSimpleUniqueIndex<>(IndexComputer.withColumn(new int[] { columnIndex }));
	}

	public static <K extends Comparable<? super K>> ArrayedSimpleUniqueIndex<K> withColumn(String columnName) {
		return new ArrayedSimpleUniqueIndex<>(IndexComputer.withColumn(new String[] { columnName }));
	}

	private ArrayedSimpleUniqueIndex(IndexComputer indexComputer) {super(indexComputer);}

	private Record nullValueRecord;

	@Override
	public boolean canAdd(Record record) {
		// An empty index accepts anything, so the lookup is skipped.
		if (isEmpty())
			return true;
		final K value = Utils.get(record, columnIndex());
		return value == null ? nullValueRecord == null : indexOfSingleValue(value) < 0;
	}

	@Override
	protected void addIntoIndex(Record record) {
		final K value = Utils.get(record, columnIndex());
		// A null value maps to 0 when the slot is taken, so it fails the same index >= 0 check as
		// a duplicate value.
		final var index = value == null ? (nullValueRecord == null ? -1 : 0) : indexOfSingleValue(value);
		if (index >= 0)
			throw Utils.uniqueViolation(record, columnIndexes(), getClass());
		if (value == null)
			nullValueRecord = record;
		else
			indexedRecords.add(-index - 1, record);
	}

	@Override
	public void removeIf(Filter filter) {
		// The null record is not in indexedRecords, so the filter must be tested on it separately.
		if (nullValueRecord != null && filter.test(nullValueRecord))
			nullValueRecord = null;
		indexedRecords.removeIf(filter);
	}

	@Override
	public int size() {return indexedRecords.size() + (nullValueRecord == null ? 0 : 1);}

	@Override
	public void compact() {indexedRecords.trimToSize();}

	@Override
	public Iterator<Record> iterator() {
		return IteratorUtils.unmodifiableIterator(records().iterator());
	}

	@Override
	public Stream<Record> stream() {return Streams.merge(nullValueRecord, indexedRecords);}

	@Override
	public Collection<Record> records() {
		return UnmodifiableCollection.asUnmodifiableCollection(nullValueRecord, indexedRecords);
	}

	@Override
	public Record first() {
		// The null record comes before all valued records.
		return nullValueRecord == null ? Utils.getFirstOrThrow(indexedRecords) : nullValueRecord;
	}

	@Override
	public Record last() {return Utils.last(nullValueRecord, indexedRecords);}

	@Override
	public Record getEquals(K value) {
		return value == null ? nullValueRecord : findRecordWithSingleValue(value);
	}

	@Override
	public Optional<Record> findFirstNull() {return Optional.ofNullable(nullValueRecord);}

	@Override
	public Optional<Record> findFirstEquals(K value) {return Optional.ofNullable(getEquals(value));}

	@Override
	public Optional<Record> findFirstIn(Collection<K> values) {return findFirstIn(values.iterator());}

	private Optional<Record> findFirstIn(Iterator<K> values) {
		while (values.hasNext()) {
			final var record = getEquals(values.next());
			if (record != null)
				return Optional.of(record);
		}
		return Optional.empty();
	}

	/**
	 * With at most one record per value, the first and last matches are the same record.
	 */
	@Override
	public Optional<Record> findLastNull() {return findFirstNull();}

	@Override
	public Optional<Record> findLastEquals(K value) {return findFirstEquals(value);}

	/**
	 * Reversing the values makes the match for the latest value in iteration order win.
	 */
	@Override
	public Optional<Record> findLastIn(Collection<K> values) {return findFirstIn(Utils.reverseIterator(values));}

	@Override
	public Stream<Record> findAllNull() {return Stream.ofNullable(nullValueRecord);}

	@Override
	public Stream<Record> findAllEquals(K value) {return Stream.ofNullable(getEquals(value));}

	@Override
	public Stream<Record> findAllIn(Collection<K> values) {
		// A value listed twice yields its record twice; values with no record are dropped.
		return values.stream().map(this::getEquals).filter(Objects::nonNull);
	}

	/** @return the position of the first record above (or at, if inclusive) min, negative if there is none */
	@Override
	protected int startIndex(K min, boolean minInclusive) {
		// Example with values [10, 20, 30] and lastElementIndex() 2: min 15 is missing, so -2
		// becomes 1 (20). Min 20 exclusive gives 2. Min 35 gives 3, which is past the end, so the
		// result is -1.
		var index = indexOfSingleValue(min);
		if (index < 0)
			index = -index - 1;
		else if (!minInclusive)
			index++;
		return index > lastElementIndex() ? -1 : index;
	}

	/** @return the position of the last record below (or at, if inclusive) max, negative if there is none */
	@Override
	protected int endIndex(K max, boolean maxInclusive) {
		final var index = indexOfSingleValue(max);
		// Example with [10, 20, 30]: max 25 is missing with -3, so the last position below it is 1
		// (20). Max 5 gives -1, meaning none, and max 10 exclusive also gives -1.
		if (index < 0)
			return -index - 2;
		return maxInclusive ? index : index - 1;
	}

	@Override
	public boolean canUseIndex(@NonNull RecordComparator recordComparator) {
		if (recordComparator instanceof SingleColumnComparatorIndex c)
			return isColumnIndexIndexed(c.columnIndex());
		else if (recordComparator instanceof SingleColumnComparatorName c)
			return isColumnNameIndexed(c.columnName());
		else
			return false;
	}

	@Override
	public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
		// The stored order is returned as is for any comparator accepted by canUseIndex.
		if (!canUseIndex(recordComparator))
			throw Utils.unsupportedIndexForSort(getClass(), recordComparator);
		return stream();
	}

	@Override
	public void clear() {
		super.clear();
		// The null slot belongs only to this class, so it is cleared after the inherited state.
		nullValueRecord = null;
	}
}
