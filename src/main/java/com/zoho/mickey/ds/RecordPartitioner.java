package com.zoho.mickey.ds;

/**
 * Names the container (partition) a column of a {@link Record} goes to, see {@link Record#partitioningBy(RecordPartitioner)}.
 */
@FunctionalInterface
public interface RecordPartitioner {

	String get(Record record, int columnIndex, String columnName, Meta meta);
}
