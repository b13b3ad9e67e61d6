package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;

import java.util.List;

interface MultipleEqualsIndex<T> {
	
	/**
	 * @param value the value for which we need to get all records 
	 * @return the List containing all the records that have the specified column value equals to the provide value.
	 */
	List<Record> getEquals(T value);

}
