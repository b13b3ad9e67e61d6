/*
 * Holds the columns an index covers, given either as positions or as names, and on the first
 * compute call turns them into one sorted position array plus matching names read from a record.
 * needToCompute makes compute run recompute once per instance, while recompute runs on every call.
 * Before that, the array not supplied is empty, so columnIndex() or columnName() throws
 * ArrayIndexOutOfBoundsException.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;

import java.util.Arrays;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.ArrayUtils;

@Accessors (fluent = true)
final class IndexComputer {

	static IndexComputer withColumn(int... columnIndexes) {
		return new IndexComputer(columnIndexes, ArrayUtils.EMPTY_STRING_ARRAY);
	}

	static IndexComputer withColumn(String... columnNames) {
		return new IndexComputer(ArrayUtils.EMPTY_INT_ARRAY, columnNames);
	}

	private boolean needToCompute = true;
	@Getter
	private int[] columnIndexes;
	@Getter
	private String[] columnNames;

	private IndexComputer(int[] columnIndexes, String[] columnNames) {
		this.columnIndexes = columnIndexes;
		this.columnNames = columnNames;
	}

	public String columnName() {
		return columnNames[0];
	}
	
	public int columnIndex() {
		return columnIndexes[0];
	}

	public void compute(Record record) {
		if(needToCompute) {
			recompute(record);
			needToCompute = false;
		}
	}

	void recompute(Record record) {
		int size = columnIndexes.length + columnNames.length;
		int[] newColumnIndexes = new int[size];
		int newIndex = 0;
		for(int index : columnIndexes) {
			newColumnIndexes[newIndex++] = index;
		}
		for(String columnName : columnNames) {
			newColumnIndexes[newIndex++] = record.getColumnIndex(columnName);
		}
		// Sorting merges both sources; a given index 2 and a name resolving to 5 give [2, 5], and
		// names are then rebuilt in that order.
		Arrays.sort(newColumnIndexes);
		
		String[] newColumnNames = new String[size];
		Arrays.setAll(newColumnNames, i -> record.getColumnName(newColumnIndexes[i]));
		this.columnIndexes = newColumnIndexes;
		this.columnNames = newColumnNames;
	}

}
