/*
 * Callback that builds a Record from a position index, the column metadata and matching string
 * values.
 */
package com.zoho.mickey.ds.internal.functions;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;

import java.util.List;

@FunctionalInterface
public interface RecordCreateFunction {
	public Record formRecord(int index, List<Meta> metas, List<String> values);
}
