package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.UnmodifiableCollection;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.comparators.SingleColumnComparatorIndex;
import com.zoho.mickey.ds.internal.comparators.SingleColumnComparatorName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.collections4.IteratorUtils;

public final class ArrayedSimpleNonUniqueIndex<K extends Comparable<? super K>> extends ArrayedSimpleIndex<K>
		implements MultipleEqualsIndex<K> {

	public static <K extends Comparable<? super K>> ArrayedSimpleNonUniqueIndex<K> withColumn(int columnIndex) {
		return new ArrayedSimpleNonUniqueIndex<>(IndexComputer.withColumn(new int[] { columnIndex }));
	}

	public static <K extends Comparable<? super K>> ArrayedSimpleNonUniqueIndex<K> withColumn(String columnName) {
		return new ArrayedSimpleNonUniqueIndex<>(IndexComputer.withColumn(new String[] { columnName }));
	}

	private ArrayedSimpleNonUniqueIndex(IndexComputer indexComputer) {super(indexComputer);}

	private final ArrayList<Record> nullValueRecords = new ArrayList<>(1);

	@Override
	protected void addIntoIndex(Record record) {
		final K value = (K) Utils.get(record, columnIndex());
		if (value == null) {
			nullValueRecords.add(record);
			return;
		}
		var valueComparator = valueComparatorFromSingleValue(record);
		var midIndex = indexOf(valueComparator);
		// insert after the last record with an equal value to keep insertion order among equals
		final var index = midIndex < 0 ? -midIndex - 1 : endPosition(valueComparator, midIndex) + 1;
		indexedRecords.add(index, record);
	}

	@Override
	public void removeIf(Filter filter) {
		nullValueRecords.removeIf(filter);
		indexedRecords.removeIf(filter);
	}

	@Override
	public int size() {return indexedRecords.size() + nullValueRecords.size();}

	@Override
	public void compact() {
		indexedRecords.trimToSize();
		nullValueRecords.trimToSize();
	}

	@Override
	public Iterator<Record> iterator() {
		return IteratorUtils.unmodifiableIterator(
				IteratorUtils.chainedIterator(nullValueRecords.iterator(), indexedRecords.iterator()));
	}

	@Override
	public Stream<Record> stream() {
		return Streams.merge(nullValueRecords, indexedRecords);
	}

	@Override
	public Collection<Record> records() {
		return UnmodifiableCollection.asUnmodifiableCollection(nullValueRecords, indexedRecords);
	}

	@Override
	public Record first() {
		return Utils.getFirstOrThrow(nullValueRecords.isEmpty() ? indexedRecords : nullValueRecords);
	}

	@Override
	public Record last() {
		return Utils.getLastOrThrow(indexedRecords.isEmpty() ? nullValueRecords : indexedRecords);
	}

	@Override
	public Optional<Record> findFirstNull() {
		return nullValueRecords.isEmpty() ? Optional.empty() : Optional.of(nullValueRecords.get(0));
	}

	@Override
	public Optional<Record> findFirstEquals(K value) {
		var startIndex = startPosition(value);
		return startIndex >= 0 ? Optional.of(indexedRecords.get(startIndex)) : Optional.empty();
	}

	@Override
	public Optional<Record> findFirstIn(Collection<K> values) {
		for (final K value : values) {
			if (value == null) {
				if (!nullValueRecords.isEmpty())
					return Optional.of(nullValueRecords.get(0));
				continue;
			}

			final var startIndex = startPosition(value);
			if (startIndex >= 0)
				return Optional.of(indexedRecords.get(startIndex));
		}

		return Optional.empty();
	}

	@Override
	public Optional<Record> findLastNull() {
		return nullValueRecords.isEmpty() ? Optional.empty()
				: Optional.of(nullValueRecords.get(nullValueRecords.size() - 1));
	}

	@Override
	public Optional<Record> findLastEquals(K value) {
		var endIndex = endPosition(value);
		return endIndex >= 0 ? Optional.of(indexedRecords.get(endIndex)) : Optional.empty();
	}

	@Override
	public Optional<Record> findLastIn(Collection<K> values) {
		for (final var iterator = Utils.reverseIterator(values); iterator.hasNext();) {
			final K value = (K) iterator.next();
			if (value == null) {
				if (!nullValueRecords.isEmpty())
					return Optional.of(nullValueRecords.get(nullValueRecords.size() - 1));

				continue;
			}

			final var endIndex = endPosition(value);
			if (endIndex >= 0)
				return Optional.of(indexedRecords.get(endIndex));
		}
		return Optional.empty();
	}

	@Override
	public Stream<Record> findAllNull() {return nullValueRecords.stream();}

	@Override
	public List<Record> getEquals(K value) {
		var comparator = valueComparatorFromSingleValue(value);
		int mid = indexOf(comparator);

		if (mid < 0)
			return Collections.emptyList();

		final var startIndex = startPosition(comparator, mid);
		final var endIndex = endPosition(comparator, mid);
		return inclusiveSubList(startIndex, endIndex);
	}

	@Override
	public Stream<Record> findAllEquals(K value) {return getEquals(value).stream();}

	@Override
	public Stream<Record> findAllIn(Collection<K> values) {
		return values.stream().flatMap(value -> value == null ? findAllNull() : findAllEquals(value));
	}

	@Override
	protected int startIndex(K min, boolean minInclusive) {
		var comparator = valueComparatorFromSingleValue(min);
		var mid = indexOf(comparator);
		if (mid < 0)
			return -mid - 1 > lastElementIndex() ? mid : -mid - 1; // first greater key, negative if none

		if (minInclusive)
			return startPosition(comparator, mid);
		else if (mid == lastElementIndex())
			return Integer.MIN_VALUE;
		else
			return endPosition(comparator, mid) + 1;
	}

	@Override
	protected int endIndex(K max, boolean maxInclusive) {
		var comparator = valueComparatorFromSingleValue(max);
		var mid = indexOf(comparator);
		if (mid < 0)
			return -mid - 2; // last smaller key, negative if none

		if (maxInclusive)
			return endPosition(comparator, mid);
		else if (mid == 0)
			return Integer.MIN_VALUE;
		else
			return startPosition(comparator, mid) - 1;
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
		if (!(recordComparator instanceof SingleColumnComparatorIndex)
				&& !(recordComparator instanceof SingleColumnComparatorName)) {
			throw Utils.unsupportedIndexForSort(getClass(), recordComparator);
		}

		return stream();
	}

	@Override
	public void clear() {
		super.clear();
		nullValueRecords.clear();
	}
}
