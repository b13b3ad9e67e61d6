/*
 * A composite index that allows several records with the same key. Records are kept sorted, so
 * records with equal keys sit next to each other. Each lookup binary-searches with indexOf and
 * then widens to the edges of the equal run with startPosition and endPosition. A request to sort
 * by a multi-column comparator is served by streaming the list as it is stored.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.comparators.MultiColumnComparatorIndex;
import com.zoho.mickey.ds.internal.comparators.MultiColumnComparatorName;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

public final class ArrayedCompositeNonUniqueIndex extends ArrayedCompositeIndex implements MultipleEqualsIndex<Object[]> {

	private ArrayedCompositeNonUniqueIndex(IndexComputer computer) {
		super(computer);
	}

	public static ArrayedCompositeNonUniqueIndex withColumns(int... columnIndexes) {
		return new ArrayedCompositeNonUniqueIndex(IndexComputer.withColumn(columnIndexes));
	}

	public static ArrayedCompositeNonUniqueIndex withColumns(String... columnNames) {
		return new ArrayedCompositeNonUniqueIndex(IndexComputer.withColumn(columnNames));
	}

	@Override
	protected void addIntoIndex(Record record) {
		final ValueComparator valueComparator = valueComparatorFromCompositeValues(record);
		final int midIndex = this.indexOf(valueComparator);
		// Suppose the keys are A,B,B,C. Adding B finds some B, endPosition gives 2, and the new B
		// goes in at 3 after the existing ones. Adding D gets -5 from indexOf, giving 4, so it is
		// appended.
		int index = midIndex < 0 ? -midIndex - 1 : endPosition(valueComparator, midIndex) + 1;
		this.indexedRecords.add(index, record);
	}

	@Override
	public Optional<Record> findFirstEquals(Object... values) {
		final ValueComparator valueComparator = valueComparatorFromCompositeValues(values);
		final int midIndex = this.indexOf(valueComparator);
		// A negative result means no record holds these values.
		if (midIndex < 0) {
			return Optional.empty();
		}
		return Optional.of(startRecord(valueComparator, midIndex));
	}

	@Override
	public Optional<Record> findLastEquals(Object... values) {
		final ValueComparator valueComparator = valueComparatorFromCompositeValues(values);
		final int midIndex = this.indexOf(valueComparator);
		if (midIndex < 0) {
			return Optional.empty();
		}
		return Optional.of(endRecord(valueComparator, midIndex));
	}

	@Override
	public List<Record> getEquals(Object[] values) {
		final ValueComparator valueComparator = valueComparatorFromCompositeValues(values);
		final int midIndex = this.indexOf(valueComparator);
		if (midIndex < 0) {
			return Collections.emptyList();
		}
		// Both bounds are inclusive: for A,B,B,C and key B, start 1 and end 2 give two records.
		final int startIndex = startPosition(valueComparator, midIndex);
		final int endIndex = endPosition(valueComparator, midIndex);
		return inclusiveSubList(startIndex, endIndex);
	}

	@Override
	public Stream<Record> findAllEquals(Object... values) {
		// The stream is empty when getEquals finds no match.
		return getEquals(values).stream();
	}

	@Override
	public boolean canUseIndex(@NonNull RecordComparator recordComparator) {
		Objects.requireNonNull(recordComparator, "recordComparator is marked non-null but is null");
		// The answer is true only when the comparator's columns exactly match the indexed columns;
		// any other comparator type gets false.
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
		// Only the comparator's type is checked here; whether its columns match is checked by
		// canUseIndex.
		if (recordComparator instanceof MultiColumnComparatorIndex
			|| recordComparator instanceof MultiColumnComparatorName) {
			return stream();
		} else {
			throw Utils.unsupportedIndexForSort(getClass(), recordComparator);
		}
	}
}
