/*
 * Declares what an index can report about itself: which columns it covers, whether a filter or
 * comparator can be served by it, its size, and compaction and clearing.
 */
package com.zoho.mickey.ds.internal.index;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.RecordComparator;

import java.util.List;

public interface BaseIndex {

	public boolean isColumnNameIndexed(String columnName);

	public boolean isColumnIndexIndexed(int index);

	public boolean isColumnNamesIndexed(List<String> columnNames);

	public boolean isColumnIndexesIndexed(List<Integer> indexes);

	/**
	 * The Filter and RecordComparator overloads back the public canFilter and canSort checks in
	 * IndexBridge.
	 */
	public boolean canUseIndex(Filter filter);

	public boolean canUseIndex(RecordComparator comparator);
	
	public int size();

	public boolean isEmpty();

	public void compact();
	
	public void clear();

}
