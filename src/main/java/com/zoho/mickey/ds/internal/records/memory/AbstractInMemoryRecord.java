/*
 * Stores a record in memory as three parallel lists (metas, column names and values) and answers
 * every column operation by reading them by position. Subclasses supply only elementValue, which
 * reads a value by zero-based list position. Public methods take a one-based column index, checked
 * by checkRange, or a column name, resolved by validateAndGetColumnIndexInList, and then pass a
 * zero-based position to the private _transform overloads. The transform, rename, remove, select
 * and zip methods never change these lists in place: they build a new InMemoryRecord from shared
 * or rebuilt lists. hashCode is computed once and cached, and equals uses it as an early reject.
 */
package com.zoho.mickey.ds.internal.records.memory;

import com.zoho.mickey.ds.ColumnNameTransformer;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.MetaTransformer;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordValuesConsumer;
import com.zoho.mickey.ds.Records;
import com.zoho.mickey.ds.ValueTransformer;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.AbstractRecord;
import com.zoho.mickey.ds.internal.records.SingleSourceRecord;
import com.zoho.mickey.util.function.IntObjConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.NonNull;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractInMemoryRecord extends AbstractRecord implements SingleSourceRecord {

	/**
	 * AbstractRecord holds these lists in the metas and columnNames fields, and every method here
	 * indexes them and the values by the same position, so all three must have the same length and
	 * column order.
	 */
	AbstractInMemoryRecord(List<Meta> metas, List<String> columnNames) {
		super(metas, columnNames);
	}
	
	/**
	 * Takes a zero-based position, so callers holding a one-based column index subtract one first;
	 * for example, column 3 reads position 2.
	 */
	abstract <T> T elementValue(int columnPos);

	@Override
	public <T> T getAs(int columnIndex, String columnName, Class<T> clazz) {
		// columnIndex is one-based, so column 1 reads position 0; columnName is not used, and
		// Utils.getValueAs does the conversion to clazz.
		Object value = elementValue(columnIndex-1);
		return Utils.getValueAs(value, clazz);
	}

	@Override
	public <T, R> AbstractRecord transform(String columnName, @NonNull ValueTransformer<T, R> valueTransformer) {
		// The name resolves straight to a zero-based list position, whereas the int overloads
		// check a one-based index and subtract one.
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, valueTransformer);
	}

	@Override
	public <T, R> AbstractRecord transform(int columnIndex, @NonNull ValueTransformer<T, R> valueTransformer) {
		checkRange(columnIndex);
		return _transform(columnIndex-1, valueTransformer);
	}

	/**
	 * The transformer receives this record, the one-based index, the old name, the meta and the
	 * current value. Its result goes to UnmodifiableList.wrappedList together with this position,
	 * and the metas and names pass to the new record unchanged.
	 */
	private <T, R> AbstractRecord _transform(int columnPos, ValueTransformer<T, R> transform) {
		String columnName = columnNames.get(columnPos);
		Meta meta = metas.get(columnPos);
		T value = elementValue(columnPos);
		R result = transform.transform(this, columnPos+1, columnName, meta, value);
		List<Object> newValues = UnmodifiableList.wrappedList(getValues(), columnPos, result);
		InMemoryRecord record = new InMemoryRecord(metas, columnNames, newValues);
		return record;
	}

	@Override
	public AbstractRecord transform(int columnIndex, MetaTransformer metaTransformer) {
		checkRange(columnIndex);
		return _transform(columnIndex - 1, metaTransformer);
	}

	@Override
	public AbstractRecord transform(String columnName, MetaTransformer metaTransformer) {
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, metaTransformer);
	}

	/**
	 * Only the meta at columnPos changes. The transformer's result goes through Utils.validate
	 * before wrappedList and the new record use it, while names and values are shared.
	 */
	private AbstractRecord _transform(int columnPos, MetaTransformer metaTransformer) {
		String columnName = columnNames.get(columnPos);
		Meta meta = metas.get(columnPos);
		Meta newMeta = metaTransformer.transform(columnPos + 1, columnName, meta);
		Utils.validate(newMeta);
		List<Meta> newMetas = UnmodifiableList.wrappedList(metas, columnPos, newMeta);
		InMemoryRecord record = new InMemoryRecord(newMetas, columnNames, getValues());
		return record;
	}

	@Override
	public AbstractRecord transform(MetaTransformer metaTransformer) {
		// The transformer is called once per column in order with one-based indexes; a
		// three-column record gets calls for 1, 2 and 3. Each result is validated before it is
		// collected.
		int count = getColumnCount();
		List<Meta> newMetas = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			String columnName = columnNames.get(i);
			Meta meta = metas.get(i);
			Meta newMeta = metaTransformer.transform(i + 1, columnName, meta);
			Utils.validate(newMeta);
			newMetas.add(newMeta);
		}
		newMetas = Collections.unmodifiableList(newMetas);
		InMemoryRecord record = new InMemoryRecord(newMetas, columnNames, getValues());
		return record;
	}

	@Override
	public <T, R> AbstractRecord transform(String columnName, ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer) {
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, valueTransformer, metaTransformer);
	}

	@Override
	public <T, R> AbstractRecord transform(int columnIndex, ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer) {
		checkRange(columnIndex);
		return _transform(columnIndex - 1, valueTransformer, metaTransformer);
	}

	/**
	 * The value transformer runs first and the meta transformer second, but both receive the
	 * original name and meta, so the new meta is not derived from the new value.
	 */
	private <T, R> AbstractRecord _transform(int columnPos, ValueTransformer<T, R> transform, MetaTransformer metaTransformer) {
		int columnIndex = columnPos + 1;
		String columnName = columnNames.get(columnPos);
		Meta meta = metas.get(columnPos);
		T value = elementValue(columnPos);
		R result = transform.transform(this, columnIndex, columnName, meta, value);
		List<Object> newValues = UnmodifiableList.wrappedList(getValues(), columnPos, result);
		Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
		Utils.validate(newMeta);
		List<Meta> newMetas = UnmodifiableList.wrappedList(metas, columnPos, newMeta);
		InMemoryRecord record = new InMemoryRecord(newMetas, columnNames, newValues);
		return record;
	}

	@Override
	public AbstractRecord rename(int columnIndex, @NonNull String newColumnName) {
		checkRange(columnIndex);
		return _transform(columnIndex - 1, newColumnName);
	}

	@Override
	public AbstractRecord rename(String columnName, @NonNull String newColumnName) {
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, newColumnName);
	}

	/**
	 * Only the name list is rebuilt; metas and values from getValues are handed to the new record
	 * as they are.
	 */
	private AbstractRecord _transform(int columnListIndex, String newColumnName) {
		List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnListIndex, newColumnName);
		InMemoryRecord record = new InMemoryRecord(metas, newColumnNames, getValues());
		return record;
	}

	@Override
	public AbstractRecord rename(@NonNull ColumnNameTransformer columnNameTransformer) {
		// Each name returned by the transformer passes through Utils.validate before it is stored,
		// and the finished list is wrapped as unmodifiable.
		int count = getColumnCount();
		List<String> newColumnNames = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			String columnName = columnNames.get(i);
			String newColumnName = columnNameTransformer.transform(i + 1, columnName);
			Utils.validate(newColumnName);
			newColumnNames.add(newColumnName);
		}
		newColumnNames = Collections.unmodifiableList(newColumnNames);
		InMemoryRecord record = new InMemoryRecord(metas, newColumnNames, getValues());
		return record;
	}

	@Override
	public <T, R> AbstractRecord transform(int columnIndex, ValueTransformer<T, R> valueTransformer, String newColumnName) {
		checkRange(columnIndex);
		return _transform(columnIndex -1, valueTransformer, newColumnName);
	}

	@Override
	public <T, R> AbstractRecord transform(String columnName, ValueTransformer<T, R> valueTransformer, String newColumnName) {
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, valueTransformer, newColumnName);
	}

	/**
	 * The value transformer is given the old column name even though the new record will carry
	 * newColumnName at the same position.
	 */
	private <T, R> AbstractRecord _transform(int columnPos, ValueTransformer<T, R> transform, String newColumnName) {
		String columnName = columnNames.get(columnPos);
		Meta meta = metas.get(columnPos);
		List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnPos, newColumnName);
		T value = elementValue(columnPos);
		R result = transform.transform(this, columnPos + 1, columnName, meta, value);
		List<Object> newValues = UnmodifiableList.wrappedList(getValues(), columnPos, result);
		InMemoryRecord record = new InMemoryRecord(metas, newColumnNames, newValues);
		return record;
	}

	@Override
	public <T, R> AbstractRecord transform(int columnIndex, ValueTransformer<T, R> transformer, MetaTransformer metaTransformer, String newColumnName) {
		// Dispatches on which arguments are null. If all three are null, this record is returned
		// unchanged. One or two non-null arguments go to the matching narrower overload, which
		// checks the index itself. Only when all three are given does this method check the range
		// and apply all three changes at once. For example, a transformer and a name with a null
		// metaTransformer go to transform(columnIndex, transformer, newColumnName).
		if(transformer == null && metaTransformer == null && newColumnName == null) {
			return this;
		}
		if(transformer == null) {
			if(metaTransformer == null) { // Rename
				return rename(columnIndex,newColumnName);
			}

			if(newColumnName == null) { // Meta Transformation
				return transform(columnIndex, metaTransformer);
			}

			return transform(columnIndex, metaTransformer, newColumnName);
		}

		if(metaTransformer == null) {
			return newColumnName == null ?
					transform(columnIndex, transformer) :
					transform(columnIndex, transformer, newColumnName);
		}

		if(newColumnName == null) {
			return transform(columnIndex, transformer, metaTransformer);
		}

		checkRange(columnIndex);
		return _transform(columnIndex - 1, transformer, metaTransformer, newColumnName);
	}

	@Override
	public <T, R> AbstractRecord transform(String columnName, ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer, String newColumnName) {
		// Follows the same null dispatch as the index overload; the name is resolved here only in
		// the all-three case, because the narrower overloads resolve it themselves.
		if(valueTransformer == null && metaTransformer == null && newColumnName == null) {
			return this;
		}
		if(valueTransformer == null) {
			if(metaTransformer == null) { // Rename
				return rename(columnName, newColumnName);
			}

			if(newColumnName == null) { // Meta Transformation
				return transform(columnName, metaTransformer);
			}

			return transform(columnName, metaTransformer, newColumnName);
		}

		if(metaTransformer == null) {
			return newColumnName == null ?
					transform(columnName, valueTransformer) :
					transform(columnName, valueTransformer, newColumnName);
		}

		if(newColumnName == null) {
			return transform(columnName, valueTransformer, metaTransformer);
		}
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, valueTransformer, metaTransformer, newColumnName);
	}

	/**
	 * Name, value and meta are all replaced at the same position, and both transformers see the
	 * old name and old meta.
	 */
	private <T, R> AbstractRecord _transform(int columnPos, ValueTransformer<T, R> transform, MetaTransformer metaTransformer, String newColumnName) {
		int columnIndex = columnPos + 1;
		String columnName = columnNames.get(columnPos);
		Meta meta = metas.get(columnPos);
		List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnPos, newColumnName);
		T value = elementValue(columnPos);
		R result = transform.transform(this, columnIndex, columnName, meta, value);
		List<Object> newValues = UnmodifiableList.wrappedList(getValues(), columnPos, result);
		Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
		Utils.validate(newMeta);
		List<Meta> newMetas = UnmodifiableList.wrappedList(metas, columnPos, newMeta);
		InMemoryRecord record = new InMemoryRecord(newMetas, newColumnNames, newValues);
		return record;
	}

	@Override
	public AbstractRecord transform(int columnIndex, MetaTransformer metaTransformer, String newColumnName) {
		checkRange(columnIndex);
		return _transform(columnIndex - 1, metaTransformer, newColumnName);
	}

	@Override
	public AbstractRecord transform(String columnName, MetaTransformer metaTransformer, String newColumnName) {
		int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, metaTransformer, newColumnName);
	}

	private AbstractRecord _transform(int columnPos, MetaTransformer metaTransformer, String newColumnName) {
		int columnIndex = columnPos + 1;
		String columnName = columnNames.get(columnPos);
		Meta meta = metas.get(columnPos);
		Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
		Utils.validate(newMeta);
		List<Meta> newMetas = UnmodifiableList.wrappedList(metas, columnPos, newMeta);
		List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnPos, newColumnName);
		InMemoryRecord record = new InMemoryRecord(newMetas, newColumnNames, getValues());
		return record;
	}

	@Override
	public AbstractRecord transform(MetaTransformer metaTransformer, ColumnNameTransformer columnNameTransformer) {
		// For each column, the meta transformer and then the name transformer are called with the
		// original name. Both results are validated, then stored at the same position so the lists
		// stay aligned.
		int count = getColumnCount();
		List<String> newColumnNames = new ArrayList<>(count);
		List<Meta> newMetas = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			String columnName = columnNames.get(i);
			Meta meta = metas.get(i);
			Meta newMeta = metaTransformer.transform(i + 1, columnName, meta);
			Utils.validate(newMeta);
			String newColumnName = columnNameTransformer.transform(i + 1, columnName);
			Utils.validate(newColumnName);
			newMetas.add(newMeta);
			newColumnNames.add(newColumnName);
		}
		InMemoryRecord record = new InMemoryRecord(newMetas, newColumnNames, getValues());
		return record;
	}

	@Override
	public AbstractRecord remove(int[] columnIndexes, String[] columnNames) {
		// size is the number of requested indexes plus names. Utils.sortedNewColumnIndexes turns
		// them into indexes that the loop compares as one-based (i+1), so removing index 2 from a
		// four-column record keeps positions 0, 2 and 3.
		int size = columnIndexes.length + columnNames.length;
		int[] newColumnIndexes = Utils.sortedNewColumnIndexes(this, size, columnIndexes, columnNames);
		int count = getColumnCount();
		var newColumnNames = new ArrayList<String>(count - size);
		var newValues = new ArrayList<>(count - size);
		var newMetas = new ArrayList<Meta>(count - size);
		for (int i = 0; i < count; i++) {
			// ArrayUtils.contains scans the whole index array, so each column costs a linear
			// search over the requested indexes.
			if(!ArrayUtils.contains(newColumnIndexes, i+1)) {
				newColumnNames.add(this.columnNames.get(i));
				newValues.add(elementValue(i));
				newMetas.add(metas.get(i));
			}
		}
		// Trimming drops any spare capacity left by the count minus size estimate.
		newColumnNames.trimToSize();
		newValues.trimToSize();
		newMetas.trimToSize();
		InMemoryRecord record = new InMemoryRecord(Collections.unmodifiableList(newMetas), Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));
		return record;
	}

	@Override
	public AbstractRecord select(int[] columnIndexes, String[] columnNames) {
		// Kept columns follow this record's column order, not the requested order, because the
		// loop walks positions and only tests membership; selecting {3, 1} yields column 1 and
		// then column 3.
		int size = columnIndexes.length + columnNames.length;
		int[] newColumnIndexes = Utils.sortedNewColumnIndexes(this, size, columnIndexes, columnNames);
		int count = getColumnCount();
		var newColumnNames = new ArrayList<String>(size);
		var newValues = new ArrayList<>(size);
		var newMetas = new ArrayList<Meta>(size);
		for (int i = 0; i < count; i++) {
			if(ArrayUtils.contains(newColumnIndexes, i+1)) {
				newColumnNames.add(this.columnNames.get(i));
				newValues.add(elementValue(i));
				newMetas.add(metas.get(i));
			}
		}
		InMemoryRecord record = new InMemoryRecord(Collections.unmodifiableList(newMetas), Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));
		return record;
	}

	@Override
	public AbstractRecord _flatZip(Record... records) {
		int noOfRecords = records.length;
		@SuppressWarnings("unchecked")
		List<Meta>[] metasArrays = new List[noOfRecords];
		@SuppressWarnings("unchecked")
		List<String>[] columnNameArrays = new List[noOfRecords];
		@SuppressWarnings("unchecked")
		List<Object>[] valuesArrays = new List[noOfRecords];
		for(int i = 0; i < noOfRecords; i++) {
			metasArrays[i] = records[i].getMeta();
			columnNameArrays[i] = records[i].getColumnNames();
			valuesArrays[i] = records[i].getValues();
		}
		List<Meta> newMetas = UnmodifiableList.flatZipList(metasArrays);
		List<String> newColumnNames = UnmodifiableList.flatZipList(columnNameArrays);
		List<Object> newValues = UnmodifiableList.flatZipList(valuesArrays);
		InMemoryRecord record = new InMemoryRecord(newMetas, newColumnNames, newValues);
		return record;
	}
	
	@Override
	public Map<String, Object> toMap() {
		// Fills the map from the last column to the first, so when a name repeats, the earliest
		// column's value is put last and wins; for names [a, b, a], key a maps to the value at
		// position 0.
		int count = getColumnCount();
		Map<String, Object> map = new HashMap<>(count);
		for (int i = count - 1; i >= 0; i--) {
			map.put(columnNames.get(i), elementValue(i));
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	public <T> void forEach(@NonNull RecordValuesConsumer<? super T> consumer) {
		// Delivers each column in order, with its one-based index, name, meta and value.
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			String columnName = columnNames.get(i);
			Meta meta = metas.get(i);
			T value = elementValue(i);
			consumer.accept(i + 1, columnName, meta, value);
		}
	}

	@Override
	public <T> void forEach(@NonNull Consumer<? super T> consumer) {
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			T value = elementValue(i);
			consumer.accept(value);
		}
	}

	@Override
	public <T> void forEachColumnIndex(@NonNull IntObjConsumer<? super T> consumer) {
		// The index passed to the consumer is one-based, i+1.
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			T value = elementValue(i);
			consumer.accept(i+1, value);
		}
	}

	@Override
	public <T> void forEachColumnName(@NonNull BiConsumer<String, ? super T> consumer) {
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			String columnName = columnNames.get(i);
			T value = elementValue(i);
			consumer.accept(columnName, value);
		}
	}

	/**
	 * The value -1 marks "not yet computed". The field is volatile and checked twice, the second
	 * time under synchronized, so one thread computes it and other threads read the stored result.
	 */
	private volatile int hashCode = -1;
	@Override
	public int hashCode() {
		if (hashCode == -1) {
			synchronized (this) {
				if (hashCode == -1) {
					// Seeds the hash from the metas and names with Objects.hash, then XORs in each
					// value's Utils.valueHashCode. Because XOR ignores order, swapping values
					// between columns leaves the value part of the hash unchanged.
					int hashCode = Objects.hash(metas, columnNames);
					for (int i = 0; i < getColumnCount(); i++) {
						Object value = elementValue(i);
						hashCode ^= Utils.valueHashCode(value);
					}
					this.hashCode = hashCode;
				}
			}
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		// Only other AbstractInMemoryRecord instances can be equal. Records with different hash
		// codes are rejected before Records.equals does the full comparison, so hashCode must
		// cover only data that Records.equals also compares.
		if (obj == this)
			return true;
		if (!(obj instanceof AbstractInMemoryRecord))
			return false;
		if (hashCode() != obj.hashCode())
			return false;
		Record record = (Record) obj;
		return Records.equals(this, record);
	}

	@Override
	public Type getType() {
		return Type.IN_MEMORY;
	}

	@Override
	public Record toType(Type type) {
		// IN_MEMORY returns this record itself; any other type throws
		// UnsupportedOperationException naming that type.
		if (type == Type.IN_MEMORY)
			return this;
		throw new UnsupportedOperationException("Cannot convert to " + type);
	}

}
