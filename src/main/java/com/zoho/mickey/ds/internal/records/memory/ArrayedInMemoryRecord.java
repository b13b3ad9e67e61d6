/*
 * Keeps record values in the caller's Object array and reads them by position in elementValue.
 * getValues goes through UnmodifiableList.asList, and getValuesAsArray returns a copy, so callers
 * of that method cannot change the stored array.
 */
package com.zoho.mickey.ds.internal.records.memory;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.internal.UnmodifiableList;

import java.util.Arrays;
import java.util.List;

public final class ArrayedInMemoryRecord extends AbstractInMemoryRecord {

	private final Object[] values;

	public ArrayedInMemoryRecord(List<Meta> metas, List<String> columnNames, Object[] values) {
		super(metas, columnNames);
		this.values = values;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	<T> T elementValue(int columnPos) {
		return (T) values[columnPos];
	}

	@Override
	public List<Object> getValues() {
		return UnmodifiableList.asList(this.values);
	}

	@Override
	public Object[] getValuesAsArray() {
		return Arrays.copyOf(values, values.length);
	}

}
