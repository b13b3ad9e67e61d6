/*
 * Keeps records in one ArrayList sorted by the indexed column values and answers lookups by binary
 * search over it. Callers build a ValueComparator that scores a record against a fixed key, either
 * from one value or from several composite values, and subclasses supply the per-value Comparator
 * through getComparator. indexOf or findRecord first locate one matching position.
 * startPosition/endPosition or startRecord/endRecord then walk outwards to the edges of the run of
 * equal records. The sub-list helpers return views that share the backing list, and a structural
 * change to that list invalidates them.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A clustered index backed by a sorted {@link ArrayList}. The records are held
 * in a single contiguous array, so its size is limited by the amount of
 * contiguous memory that's available on the JVM host.
 *
 */
abstract class ArrayedIndex extends AbstractIndex implements CollectionBackedIndex {

	protected ArrayedIndex(IndexComputer indexComputer) {super(indexComputer);}

	/**
	 * Nothing in this class inserts, so whoever adds must keep this list in the order the
	 * comparators built here define, because every binary search below depends on it.
	 */
	protected final ArrayList<Record> indexedRecords = new ArrayList<>();

	/**
	 * Returns -1 for an empty list, which makes each binary search loop skip straight to its
	 * not-found result.
	 */
	protected int lastElementIndex() {
		return indexedRecords.size() - 1;
	}

	@Override
	public boolean isEmpty() {return size() == 0;}

	@FunctionalInterface
	static interface ValueComparator {
		int compare(Record record);

		/**
		 * Consults other only when this comparison ties, which gives a column-by-column ordering.
		 */
		default ValueComparator thenComparing(ValueComparator other) {
			return record -> {
				var res = compare(record);
				return res != 0 ? res : other.compare(record);
			};
		}
	}

	protected <T extends Comparable<? super T>> ValueComparator valueComparatorFromSingleValue(T value) {
		var comparator = getComparator(value);
		// The comparison always uses the single column given by columnIndex().
		return record -> compare(comparator, value, record, columnIndex());
	}

	protected <T extends Comparable<? super T>> ValueComparator valueComparatorFromSingleValue(Record newRecord) {
		var value = (T) Utils.get(newRecord, columnIndex());
		var comparator = valueComparatorFromSingleValue(value);
		return comparator;
	}

	/**
	 * The first value is matched through the single-value comparator on columnIndex(), and each
	 * later value i against column columnIndexes()[i], so columnIndexes() needs at least
	 * values.length entries or the loop throws ArrayIndexOutOfBoundsException.
	 */
	protected <T extends Comparable<? super T>> ValueComparator valueComparatorFromCompositeValues(Object[] values) {
		final var columnIndexes = columnIndexes();
		var comparator = valueComparatorFromSingleValue((T) values[0]);
		for (int i = 1; i < values.length; i++) {
			final var columnIndex = columnIndexes[i];
			final var value = (T) values[i];
			final var valueComparator = getComparator(value);
			comparator = comparator.thenComparing(record -> compare(valueComparator, value, record, columnIndex));
		}
		return comparator;
	}

	/**
	 * Builds the same chain as the Object[] overload, but reads each key value from newRecord at
	 * the positions in columnIndexes(), so a new record can be placed among the existing ones.
	 */
	protected <T extends Comparable<? super T>> ValueComparator valueComparatorFromCompositeValues(Record newRecord) {
		final var indexes = columnIndexes();
		var firstValue = (T) Utils.get(newRecord, indexes[0]);
		var comparator = valueComparatorFromSingleValue(firstValue);
		for (int i = 1; i < indexes.length; i++) {
			final var columnIndex = indexes[i];
			final var value = (T) Utils.get(newRecord, columnIndex);
			final var valueComparator = getComparator(value);
			comparator = comparator.thenComparing(record -> compare(valueComparator, value, record, columnIndex));
		}
		return comparator;
	}

	private <T extends Comparable<? super T>> int compare(Comparator<T> comparator, T value, Record record,
			int columnIndex) {return comparator.compare((T) Utils.get(record, columnIndex), value);}

	protected abstract <T extends Comparable<? super T>> Comparator<T> getComparator(T value);

	/**
	 * Returns whichever equal record the search lands on, which need not be the first of a run of
	 * duplicates, and returns null when nothing matches.
	 */
	protected Record findRecord(ValueComparator comparator) {

		var low = 0;
		var high = lastElementIndex();

		while (low <= high) {
			var mid = (low + high) >>> 1;
			var midVal = indexedRecords.get(mid);
			var cmp = comparator.compare(midVal);

			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return midVal; // key found
		}
		return null;
	}

	/**
	 * Follows the Collections.binarySearch contract: the position of some match, or
	 * -(insertionPoint + 1) when there is none.
	 */
	protected int indexOf(ValueComparator comparator) {
		var low = 0;
		var high = lastElementIndex();

		while (low <= high) {
			var mid = (low + high) / 2;
			var midVal = indexedRecords.get(mid);
			var cmp = comparator.compare(midVal);

			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid;
		}

		// Example with values [1,3,5] searching 4: mid 1 holds 3 < 4 so low becomes 2; mid 2 holds
		// 5 > 4 so high becomes 1; the result is -(2+1) = -3, and -(-3)-1 = 2 recovers the
		// insertion point.
		return -(low + 1);
	}

	/**
	 * mid must be a matching position; walks left while records still compare equal and returns
	 * the leftmost equal record.
	 */
	protected Record startRecord(ValueComparator comparator, int mid) {
		var prevRecord = indexedRecords.get(mid);
		var start = mid;
		while (start > 0) {
			var record = indexedRecords.get(--start);
			if (comparator.compare(record) != 0)
				break;
			prevRecord = record;
		}
		return prevRecord;
	}

	/**
	 * Right-hand counterpart of startRecord; the walk stops at the last element.
	 */
	protected Record endRecord(ValueComparator comparator, int mid) {
		var prevRecord = indexedRecords.get(mid);
		var end = mid;
		while (end < lastElementIndex()) {
			var record = indexedRecords.get(++end);
			if (comparator.compare(record) != 0)
				break;
			prevRecord = record;
		}
		return prevRecord;
	}

	/**
	 * When value is absent, returns the negative encoded insertion point from indexOf; otherwise
	 * returns the first position of its run.
	 */
	protected <T extends Comparable<? super T>> int startPosition(T value) {
		var comparator = valueComparatorFromSingleValue(value);
		var mid = indexOf(comparator);
		return mid < 0 ? mid : startPosition(comparator, mid);
	}

	protected <T extends Comparable<? super T>> int endPosition(T value) {
		var comparator = valueComparatorFromSingleValue(value);
		var mid = indexOf(comparator);
		return mid < 0 ? mid : endPosition(comparator, mid);
	}

	/**
	 * Returns a position rather than a record; start stays at mid when mid is 0 or its left
	 * neighbour differs.
	 */
	protected int startPosition(ValueComparator comparator, int mid) {
		var start = mid;
		while (start > 0) {
			var record = indexedRecords.get(start - 1);
			if (comparator.compare(record) != 0)
				break;
			start--;
		}
		return start;
	}

	protected int endPosition(ValueComparator comparator, int mid) {
		var end = mid;
		// n is read once, so the list must not change during the walk.
		int n = lastElementIndex();
		while (end < n) {
			var record = indexedRecords.get(end + 1);
			if (comparator.compare(record) != 0)
				break;
			end++;
		}
		return end;
	}

	/**
	 * When the key is absent, both entries carry the same negative indexOf result, so a negative
	 * first entry signals no match.
	 */
	protected int[] startAndEndPosition(ValueComparator comparator) {
		var mid = indexOf(comparator);
		if (mid < 0)
			return new int[] { mid, mid };
		return new int[] { startPosition(comparator, mid), endPosition(comparator, mid)};
	}

	protected <T extends Comparable<? super T>> Record findRecordWithSingleValue(T value) {
		return findRecord(valueComparatorFromSingleValue(value));
	}

	protected <T extends Comparable<? super T>> int[] startAndEndIndexSingleValue(T value) {
		return startAndEndPosition(valueComparatorFromSingleValue(value));
	}

	protected <T extends Comparable<? super T>> int indexOfSingleValue(T value) {
		return indexOf(valueComparatorFromSingleValue(value));
	}

	protected <T extends Comparable<? super T>> int indexOfCompositeValues(T[] values) {
		return indexOf(valueComparatorFromCompositeValues(values));
	}

	protected <T extends Comparable<? super T>> int[] startAndEndIndexCompositeValues(T[] values) {
		return startAndEndPosition(valueComparatorFromCompositeValues(values));
	}

	/**
	 * endIndex is inclusive, as in inclusiveSubList.
	 */
	protected List<Record> subListTill(int endIndex) {return inclusiveSubList(0, endIndex);}

	/**
	 * Covers startIndex through the end of the list.
	 */
	protected List<Record> subListFrom(int startIndex) {return subList(startIndex, indexedRecords.size());}

	/**
	 * Converts the inclusive end to subList's exclusive bound; startIndex 0 with endIndex -1
	 * yields an empty view.
	 */
	protected List<Record> inclusiveSubList(int startIndex, int endIndex) {
		return subList(startIndex, endIndex + 1);
	}

	private List<Record> subList(int startIndex, int endIndex) {return indexedRecords.subList(startIndex, endIndex);}

	@Override
	public void clear() {indexedRecords.clear();}
}
