/*
 * Builds RecordConsumer instances that either check each streamed record's structure or write it
 * out. The validators delegate to Utils.validateStructure, comparing records either with an
 * earlier record from the stream or with fixed metas and column names. The table writers create a
 * TextTable lazily from the first record's column names, then push one transformed, printable row
 * per record. The bulk-load writers copy each value into a BulkLoad by column index or by column
 * name, flush after every record, and wrap any failure in a RuntimeException.
 */
package com.zoho.mickey.ds;

import com.adventnet.ds.query.BulkLoad;
import com.zoho.mickey.ds.internal.TextTable;
import com.zoho.mickey.ds.internal.Utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Factory class for RecordConsumers
 * 
 */
@UtilityClass
public final class Consumers {
	
	/**
	 * Factory for RecordConsumer instances that match strictly by meta between consecutive records from stream
	 * @return a new RecordConsumer
	 */ 
	public static RecordConsumer validateStructure() {
		// prevRecord is set only while it is null and is never updated afterwards, so every later
		// record is compared with the first record of the stream.
		class StreamStructureValidator implements RecordConsumer {

			private Record prevRecord;

			@Override
			public void accept(Record record) {
				if (prevRecord == null) {
					prevRecord = record;
				} else {
					try {
						Utils.validateStructure(prevRecord, record);
					}
					catch(IllegalArgumentException e) {
						// The exception is logged and then rethrown unchanged, so the caller still
						// sees the same failure.
						Logger.getLogger(Consumers.class.getName()).log(Level.SEVERE,"Records present in meta doesnt match with the previous record present in the stream");
						throw e;
					}
				}
			}
		}
		return new StreamStructureValidator();
	}

	/**
	 * Factory for RecordConsumer instances that match record by meta. This validates whether the structure of records matches the provided metadata &
	 *         declared column names
	 * @param metas List of metadata against which each record fetched from the stream will be validated
	 * @param columnNames List of column names against which each record fetched from the stream will be validated
	 * @return a new RecordConsumer
	 */
	public static RecordConsumer validateStructure(@NonNull List<Meta> metas, @NonNull List<String> columnNames) {
		// The lambda keeps no state, so one instance can check any number of records against the
		// same captured lists.
		return (record) -> {
			Utils.validateStructure(metas, columnNames, record);
		};
	}
	
	public static RecordConsumer writeAsTextTable(@NonNull Appendable appendable, @NonNull String header, int width) {
		// A null width array makes TableConsumer choose the TextTable.from overload that applies
		// singleWidth to every column.
		return new TableConsumer(appendable, header, null, width, null);		
	}

	public static RecordConsumer writeAsTextTable(@NonNull Appendable appendable, @NonNull String header, @NonNull int[] width) {
		// The -1 is never read, because a non-null width array selects the per-column overload.
		return new TableConsumer(appendable, header, null, -1, width);		
	}
	
	public static <T, R> RecordConsumer writeAsTextTable(@NonNull Appendable appendable, @NonNull String header, @NonNull ValueTransformer<T, R> valueTransformer, int width) {
		return new TableConsumer(appendable, header, valueTransformer, width, null);		
	}
	
	public static <T, R> RecordConsumer writeAsTextTable(@NonNull Appendable appendable, @NonNull String header, @NonNull ValueTransformer<T, R> valueTransformer, @NonNull int[] width) {
		return new TableConsumer(appendable, header, valueTransformer, -1, width);		
	}
	
	private static class TableConsumer implements RecordConsumer {
		
		private final Appendable appendable;
		
		private final String header;
		
		private final ValueTransformer<Object, Object> valueTransformer;

		private final int singleWidth;
		
		private final int[] width;
		
		private TextTable textTable;
		
		private List<String> values;
		
		private TableConsumer(Appendable appendable, String header, ValueTransformer<?, ?> valueTransformer, int singleWidth, int[] width) {
			this.appendable = appendable;
			// A null transformer is replaced by identity(), so accept never has to check for null.
			this.valueTransformer = (ValueTransformer<Object, Object>) (valueTransformer == null ? ValueTransformer.identity() : valueTransformer);			
			this.header = header;
			this.singleWidth = singleWidth;
			this.width = width;
		}

		@Override
		public synchronized void accept(Record record) {
			try {
				// The table and its header are fixed by the first record, so later records are
				// written under the first record's column names.
				if(textTable == null) {
					if(width == null) {
						textTable = TextTable.from(appendable, header, record.getColumnNames(), singleWidth);
					}
					else {
						textTable = TextTable.from(appendable, header, record.getColumnNames(), width);
					}
					values = new ArrayList<>(record.getColumnCount());
				}
				
				record.forEach((columnIndex,columnName, meta, value) -> {
					Object newValue = valueTransformer.transform(record, columnIndex, columnName, meta, value);
					values.add(Utils.toPrintableString(newValue, null));
				});
				textTable.push(values).newLine();
				// The buffer is cleared so that the next record's row starts empty.
				values.clear();
			} catch (IOException e) {
				// accept cannot throw checked exceptions, so an IOException from the Appendable is
				// rethrown unchecked.
				throw new UncheckedIOException(e);
			}
		}
		
	}
	
	public static RecordConsumer writeUsingColumnIndex(@NonNull BulkLoad bulkLoad) {
		return new RecordConsumer() {

			@Override
			public synchronized void accept(Record record) {
				// If a setObject call fails, the RuntimeException thrown inside the lambda stops
				// the remaining columns and skips the flush for that record.
				record.forEachColumnIndex((columnIndex, value) -> {
					try {
						bulkLoad.setObject(columnIndex, value);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				try {
					bulkLoad.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}		
		};
	}
	
	public static RecordConsumer writeUsingColumnName(@NonNull BulkLoad bulkLoad) {
		return new RecordConsumer() {

			@Override
			public synchronized void accept(Record record) {
				// This works like the index-based writer, except that values are matched to
				// BulkLoad columns by name.
				record.forEachColumnName((columnName, value) -> {
					try {
						bulkLoad.setObject(columnName, value);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				try {
					bulkLoad.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}		
		};
	}

}
