/*
 * Keeps record values in a caller-supplied list. The transform methods of AbstractInMemoryRecord
 * create these records, and getValues returns that same list object rather than a copy.
 */
package com.zoho.mickey.ds.internal.records.memory;

import com.zoho.mickey.ds.Meta;

import java.util.List;

public final class InMemoryRecord extends AbstractInMemoryRecord {

	private final List<Object> values;

	public InMemoryRecord(List<Meta> metas, List<String> columnNames, List<Object> values) {
		super(metas, columnNames);
		this.values = values;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	<T> T elementValue(int columnPos) {
		return (T) values.get(columnPos);
	}

	@Override
	public List<Object> getValues() {
		return this.values;
	}

	@Override
	public Object[] getValuesAsArray() {
		return values.toArray();
	}

}
