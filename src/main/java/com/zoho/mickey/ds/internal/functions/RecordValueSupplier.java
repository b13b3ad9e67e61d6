package com.zoho.mickey.ds.internal.functions;

import com.zoho.mickey.ds.Meta;

@FunctionalInterface
public interface RecordValueSupplier<T> {
	/**
	 * Supplies the value of a column as the requested type.
	 */
	public T get(int index, String name, Meta meta, Class<T> type);
}
