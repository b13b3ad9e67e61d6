package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * {@link IndexKey} is an internal class represents the combination of multiple values of different columns of a record. 
 */
@RequiredArgsConstructor (access = AccessLevel.PROTECTED)
public abstract class IndexKey {
	
	/**
	 * Use list of column names provided to compute {@link IndexKey} for the provided record. 
	 * <p>
	 * <b>Note:</b> For {@link Record.Type#LITE} records the values are copied at creation time; for other records
	 * the values are read from the record on access.
	 * 
	 * @param record
	 * @param columnNames
	 * @return Returns the implementation of {@link IndexKey} based on the type of the record.
	 */
	public static IndexKey detectFromRecord(Record record, String[] columnNames) {
		if(record.getType() == Record.Type.LITE) {
			Object[] values = new Object[columnNames.length];
			for(int i=0; i< columnNames.length; i++) {
				values[i] = record.getObject(columnNames[i]);
			}
			return new ArrayValues<>(values); 
		}
		return new RecordColumnName(record, columnNames);
	}

	/**
	 * Use list of column indexes provided to compute {@link IndexKey} for the provided record.
	 * <p>
	 * <b>Note:</b> For {@link Record.Type#LITE} records the values are copied at creation time; for other records
	 * the values are read from the record on access.
	 * 
	 * @param record
	 * @param columnIndexes
	 * @return Returns the implementation of {@link IndexKey} based on the type of the record.
	 */
	public static IndexKey detectFromRecord(Record record, int[] columnIndexes) {
		if(record.getType() == Record.Type.LITE) {
			Object[] values = new Object[columnIndexes.length];
			for(int i=0; i< columnIndexes.length; i++) {
				values[i] = record.getObject(columnIndexes[i]);
			}
			return new ArrayValues<>(values); 
		}
		return new RecordColumnIndex(record, columnIndexes);
	}

	/**
	 * Use list of column names provided to compute {@link IndexKey} for the provided record.
	 * The element values are read from the current state of the record, so any actual change in the value 
	 * will reflect in the value of {@link IndexKey}.
	 * 
	 * */
	public static IndexKey from(Record record, String[] columnNames) {
		return new RecordColumnName(record, columnNames);
	}

	/**
	 * Use list of column indexes provided to compute {@link IndexKey} for the provided record.
	 * The element values are read from the current state of the record, so any actual change in the value 
	 * will reflect in the value of {@link IndexKey}.
	 * 
	 * */
	public static IndexKey from(Record record, int[] columnIndexes) {
		return new RecordColumnIndex(record, columnIndexes);
	}

	@SafeVarargs
	public static <T> IndexKey from(T...values) {
		return new ArrayValues<>(values);
	}

	public static <T> IndexKey from(List<T> values) {
		return new CollectionValues<>(values);
	}

	public static <T> IndexKey from(T value) {
		return new SingleValue(value);
	}

	private final int hashCode;

	@Override
	public int hashCode() {
		return hashCode;
	}
	
	protected abstract int size();

	protected abstract Object elementValue(int index);

	/**
	 * @apiNote <b>Warning: note</b> The method will throw {@link IllegalArgumentException} if the provide {@link IndexKey} has the
	 * same hashcode but a different keySize. 
	 * @return Returns true only there is another {@link IndexKey} with the same structure, equal keys values and same hashcode.
	 */
	@Override
	public boolean equals(Object that) {
		if(this == that) {
			return true;
		}
		if(that instanceof IndexKey) {
			IndexKey indexKey = (IndexKey)that;
			if(this.hashCode == indexKey.hashCode) {
				if(size() == indexKey.size()) {
					for(int i=0; i<size(); i++) {
						if(!Utils.valueEquals(elementValue(i), indexKey.elementValue(i))) {
							return false;
						}
					}
					return true;
				} else {
					throw new IllegalArgumentException("Mismatch between current key size [" + size() +"] and provide key size ["+indexKey.size()+"]");
				}
			} else {
				return false;
			}
		}
		return false;
	}

	private static int hashcode(Record record, int[] columnIndexes) {
		int hashcode = 1;
		for(int index : columnIndexes) {
			hashcode = 31 * hashcode + Objects.hashCode(record.getObject(index));
		}
		return hashcode;
	}

	private static int hashcode(Record record, String[] columnNames) {
		int hashcode = 1;
		for(String columnName : columnNames) {
			hashcode = 31 * hashcode + Objects.hashCode(record.getObject(columnName));
		}
		return hashcode;
	}

	private static class ArrayValues<T> extends IndexKey {

		ArrayValues(T[] values) {
			super(Arrays.hashCode(values));
			this.values = values;
		}

		private final T[] values;

		@Override
		protected int size() {
			return values.length;
		}

		@Override
		protected Object elementValue(int index) {
			return values[index];
		}

	}

	private static class CollectionValues<T> extends IndexKey {

		CollectionValues(List<T> values) {
			super(values.hashCode());
			this.values = values;
		}

		private final List<T> values;		

		@Override
		protected int size() {
			return values.size();
		}

		@Override
		protected Object elementValue(int index) {
			return values.get(index);
		}

	}

	private static class SingleValue extends IndexKey {

		SingleValue(Object value) {
			super(31 + Objects.hashCode(value));
			this.value = value;
		}

		private final Object value;		

		@Override
		protected int size() {
			return 1;
		}

		@Override
		protected Object elementValue(int index) {
			return value;
		}

	}

	private static class RecordColumnIndex extends IndexKey {

		RecordColumnIndex(Record record, int[] columnIndexes) {
			super(IndexKey.hashcode(record, columnIndexes));
			this.record = record;
			this.columnIndexes = columnIndexes;
		}

		private final Record record;
		private final int[] columnIndexes;		

		@Override
		protected int size() {
			return columnIndexes.length;
		}

		@Override
		protected Object elementValue(int index) {
			return record.getObject(columnIndexes[index]);
		}

	}

	private static class RecordColumnName extends IndexKey {

		RecordColumnName(Record record, String[] columnNames) {
			super(IndexKey.hashcode(record, columnNames));
			this.record = record;
			this.columnNames = columnNames;
		}

		private final Record record;
		private final String[] columnNames;		

		@Override
		protected int size() {
			return columnNames.length;
		}

		@Override
		protected Object elementValue(int index) {
			return record.getObject(columnNames[index]);
		}

	}

}
