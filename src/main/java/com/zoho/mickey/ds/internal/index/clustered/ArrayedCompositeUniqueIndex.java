/*
 * A composite index that holds each key at most once, in a list kept sorted by the key. canAdd
 * reports whether a key is free by binary-searching with indexOf. addIntoIndex inserts at the
 * insertion point that indexOf encodes, or throws a uniqueness violation if the key is already
 * present. The inherited checkAndAdd therefore gives a path that does not throw. Every find method
 * wraps the same single lookup done by getEquals.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.comparators.MultiColumnComparatorIndex;
import com.zoho.mickey.ds.internal.comparators.MultiColumnComparatorName;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

public final class ArrayedCompositeUniqueIndex extends ArrayedCompositeIndex implements SingleEqualsIndex<Object[]> {

	public static ArrayedCompositeUniqueIndex withColumns(int... columnIndexes) {
		return new ArrayedCompositeUniqueIndex(IndexComputer.withColumn(columnIndexes));
	}

	public static ArrayedCompositeUniqueIndex withColumns(String... columnNames) {
		return new ArrayedCompositeUniqueIndex(IndexComputer.withColumn(columnNames));
	}

	private ArrayedCompositeUniqueIndex(IndexComputer computer) {
		super(computer);
	}

	@Override
	public boolean canAdd(Record record) {
		// An empty index cannot hold a duplicate, so the search is skipped.
		if (isEmpty()) {
			return true;
		}
		final ValueComparator searchedValue = valueComparatorFromCompositeValues(record);
		final int index = this.indexOf(searchedValue);
		// A non-negative index means an equal key is already stored.
		return index < 0;
	}

	@Override
	protected void addIntoIndex(Record record) {
		final ValueComparator searchedValue = valueComparatorFromCompositeValues(record);
		int index = this.indexOf(searchedValue);
		if (index < 0) {
			// The insertion point is decoded from the negative result, e.g. -3 becomes 2.
			index = -index - 1;
			this.indexedRecords.add(index, record);
		} else {
			// Reached only when add is called without canAdd on a duplicate key; the throw happens
			// before the list is changed.
			throw Utils.uniqueViolation(record, columnIndexes(), getClass());
		}
	}

	@Override
	public Optional<Record> findFirstEquals(Object... values) {
		// First and last are the same record because at most one record can match; a null result
		// becomes an empty Optional.
		return Optional.ofNullable(getEquals(values));
	}

	@Override
	public Optional<Record> findLastEquals(Object... values) {
		return Optional.ofNullable(getEquals(values));
	}

	@Override
	public Stream<Record> findAllEquals(Object... values) {
		// The stream has zero or one element.
		return Stream.ofNullable(getEquals(values));
	}

	@Override
	public Record getEquals(Object[] values) {
		// Callers treat a null result as no match.
		return findRecord(valueComparatorFromCompositeValues(values));
	}

	@Override
	public boolean canUseIndex(@NonNull RecordComparator recordComparator) {
		Objects.requireNonNull(recordComparator, "recordComparator is marked non-null but is null");
		// The answer is true only on an exact column match; any other comparator type gets false.
		if (recordComparator instanceof MultiColumnComparatorIndex) {
			return isColumnIndexesIndexed(((MultiColumnComparatorIndex) recordComparator).columnIndexes());
		} else if (recordComparator instanceof MultiColumnComparatorName) {
			return isColumnNamesIndexed(((MultiColumnComparatorName) recordComparator).columnNames());
		} else {
			return false;
		}
	}

	@Override
	public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
		Objects.requireNonNull(recordComparator, "recordComparator is marked non-null but is null");
		// Only the comparator's type is checked here; whether its columns match is left to
		// canUseIndex.
		if (recordComparator instanceof MultiColumnComparatorIndex
			|| recordComparator instanceof MultiColumnComparatorName) {
			return stream();
		} else {
			throw Utils.unsupportedIndexForSort(getClass(), recordComparator);
		}
	}
}
