/*
 * Maintains a column index over records through an IndexComputer, which supplies the indexed
 * column indexes and names. Adding a record converts it to IN_MEMORY, runs the computer on it, and
 * then hands it to the subclass's addIntoIndex. checkAndAdd consults canAdd first. canAdd accepts
 * everything by default, so only subclasses that override it can refuse a record. Removal goes
 * through the subclass's removeIf. Sort support is switched off unless a subclass overrides both
 * canUseIndex and sorted.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filters;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Base class for all the indexes.
 */
abstract class AbstractIndex implements ClusteredIndex {

	/**
	 * Shared by every column query below and run on each record before placement, so subclasses
	 * see computed values.
	 */
	private final IndexComputer computer;

	protected AbstractIndex(IndexComputer computer) {
		this.computer = computer;
	}

	public int[] columnIndexes() {
		return computer.columnIndexes();
	}

	public String[] columnNames() {
		return computer.columnNames();
	}

	protected int columnIndex() {
		return computer.columnIndex();
	}

	/**
	 * Subclasses that enforce uniqueness override this so checkAndAdd can return false instead of
	 * add throwing.
	 */
	@Override
	public boolean canAdd(Record record) {
		return true;
	}

	@Override
	public boolean checkAndAdd(Record record) {
		if (canAdd(record)) {
			add(record);
			return true;
		}
		return false;
	}

	@Override
	public void add(Record record) {
		// convert record to IN_MEMORY before adding it to any Index
		record = record.toType(Record.Type.IN_MEMORY);
		// compute must run before addIntoIndex, because subclasses place the record using the
		// values computed here.
		computer.compute(record);
		addIntoIndex(record);
	}

	/**
	 * Called by {@link #add(Record)} after values have been computed.
	 *
	 * @param record the Record to add to index.
	 */
	protected abstract void addIntoIndex(Record record);

	/** <b>Caution</b>: May take long time. check the impact. */
	@Override
	public void remove(Record record) {
		// Cost follows the subclass's removeIf scan, and every record matching the equality filter
		// is affected, not only one.
		removeIf(Filters.equal(record));
	}

	@Override
	public boolean isColumnIndexesIndexed(List<Integer> columnIndexes) {
		// The comparison depends on order, element by element, e.g. a list of 2,1 does not match
		// an index on columns 1,2.
		int[] givenIndexes = columnIndexes.stream().mapToInt(Integer::intValue).toArray();
		return Arrays.equals(columnIndexes(), givenIndexes);
	}

	@Override
	public boolean isColumnNamesIndexed(List<String> columnNames) {
		// Names are compared through Strings.equalsIgnoreCase, while column indexes use exact
		// array equality.
		return Strings.equalsIgnoreCase(Arrays.asList(columnNames()), columnNames);
	}

	@Override
	public boolean isColumnNameIndexed(String columnName) {
		final String[] columnNames = columnNames();
		// A single-column question is answered only for a one-column index; a composite index
		// throws IllegalStateException instead of returning false.
		if (columnNames.length == 1) {
			return Strings.equalsIgnoreCase(columnNames[0], columnName);
		} else {
			throw new IllegalStateException(
				"Multiples columns " + Arrays.toString(columnNames) + " have been Indexes. Provide array of columns");
		}
	}

	@Override
	public boolean isColumnIndexIndexed(int columnIndex) {
		final int[] columnIndexes = columnIndexes();
		if (columnIndexes.length == 1) {
			return columnIndexes[0] == columnIndex;
		} else {
			throw new IllegalStateException(
				"Multiples columns " + Arrays.toString(columnIndexes) + " have been Indexes. Provide array of columns");
		}
	}

	public boolean isColumnNamesIndexed(String[] columnNames) {
		return Strings.equalsIgnoreCase(columnNames(), columnNames);
	}

	public boolean isColumnIndexesIndexed(int[] columnIndexes) {
		return Arrays.equals(columnIndexes(), columnIndexes);
	}

	/**
	 * Both defaults refuse sorting; subclasses that keep records ordered override the pair
	 * together.
	 */
	@Override
	public boolean canUseIndex(RecordComparator recordComparator) {
		return false;
	}

	@Override
	public Stream<Record> sorted(RecordComparator recordComparator) {
		throw Utils.unsupportedIndexForSort(getClass(), recordComparator);
	}
}
