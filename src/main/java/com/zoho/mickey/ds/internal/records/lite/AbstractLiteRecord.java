/*
 * Supplies the shared record operations for records that hold no values of their own: iteration
 * reads every value back through Utils.get on this record, and each rename, transform, remove,
 * select and zip returns a new lite record that keeps a reference to this one plus its own meta
 * and column name lists. Callers pass 1-based column indexes, which are turned into 0-based
 * positions in the inherited metas and columnNames lists. Value transforms run at call time, and
 * the result is stored in a ValueTransformedLiteRecord. Meta or name changes alone give a
 * TransformedLiteRecord. Remove and select give a TranspositionedLiteRecord with a new-to-old
 * index map.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.ColumnNameTransformer;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.MetaTransformer;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordValuesConsumer;
import com.zoho.mickey.ds.ValueTransformer;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.AbstractRecord;
import com.zoho.mickey.ds.internal.records.memory.InMemoryRecord;
import com.zoho.mickey.util.function.IntObjConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.NonNull;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A sub part of {@link AbstractRecord} designed as such that the subclass do
 * not store values. Anything that stores the values or information for
 * processing values such as {@link MetaTransformer}, {@link ValueTransformer},
 * {@link Meta}, etc. need to be stored for processing.
 *
 */
public abstract class AbstractLiteRecord extends AbstractRecord {

	/**
	 * Package-private, so only lite record types in this package can extend it; both lists go
	 * straight to AbstractRecord.
	 */
	AbstractLiteRecord(final List<Meta> metas, final List<String> columnNames) {
		super(metas, columnNames);
	}

	/**
	 * Passes the index, name, meta and value of each column, in order, to the
	 * given consumer.
	 * 
	 * @param consumer
	 *            The consumer of interest
	 * @param <T>
	 *            Result type
	 */
	@Override
	public <T> void forEach(@NonNull final RecordValuesConsumer<? super T> consumer) {
		final int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			// The consumer gets the 1-based column index while the name and meta come from the
			// 0-based position i, so column 1 pairs with columnNames.get(0).
			consumer.accept(i + 1, columnNames.get(i), metas.get(i), Utils.get(this, i + 1));
		}
	}

	/**
	 * This implementation results in a loop in this inherent implementation of
	 * {@link Record}. This class needs to be overridden to provide an optimized
	 * implementation if required.
	 * 
	 * @param consumer The consumer of interest
	 * @param <T>      Result type
	 * 
	 */
	@Override
	public <T> void forEach(@NonNull final Consumer<? super T> consumer) {
		final int count = getColumnCount();
		// Loops 1 to count inclusive because Utils.get takes a 1-based column index; an empty
		// record calls the consumer zero times.
		for (int i = 1; i <= count; i++) {
			final T value = Utils.get(this, i);
			consumer.accept(value);
		}
	}

	/**
	 * This implementation results in a loop in this inherent implementation of
	 * {@link Record}. This class needs to be overridden to provide an optimized
	 * implementation if required.
	 * 
	 * @param consumer The consumer of interest
	 * @param <T>      Result type
	 */
	@Override
	public <T> void forEachColumnIndex(@NonNull final IntObjConsumer<? super T> consumer) {
		final int count = getColumnCount();
		for (int i = 1; i <= count; i++) {
			final T value = Utils.get(this, i);
			consumer.accept(i, value);
		}
	}

	/**
	 * This implementation results in a loop in this inherent implementation of
	 * {@link Record}. This class needs to be overridden to provide an optimized
	 * implementation if required.
	 * 
	 * @param consumer The consumer of interest
	 * @param <T>      Result type
	 */
	@Override
	public <T> void forEachColumnName(@NonNull final BiConsumer<String, ? super T> consumer) {
		final int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			// The value is fetched with index i + 1 while the name uses position i, keeping both
			// on the same column.
			T obj = Utils.get(this, i + 1);
			consumer.accept(columnNames.get(i), obj);
		}
	}

	@Override
	public <T, R> AbstractRecord transform(final String columnName, final ValueTransformer<T, R> valueTransformer) {
		// Resolves the name to its 1-based index, so every name-based overload shares the
		// index-based logic below.
		return transform(getColumnIndex(columnName), valueTransformer);
	}

	@Override
	public <T, R> AbstractRecord transform(final int columnIndex, @NonNull final ValueTransformer<T, R> valueTransformer) {
		// The value is read and transformed right away; only the result is kept, so later changes
		// seen through this record do not reach the new record's value for this column.
		final T value = Utils.get(this, columnIndex);
		final int colPos = columnIndex - 1;
		final Meta meta = metas.get(colPos);
		final String columnName = columnNames.get(colPos);
		final R result = valueTransformer.transform(this, columnIndex, columnName, meta, value);
		// Metas and names are passed unchanged; the new record wraps this one and stands in only
		// the transformed value at columnIndex.
		final ValueTransformedLiteRecord rec = new ValueTransformedLiteRecord(metas, columnNames, this, columnIndex, result);
		return rec;
	}

	@Override
	public <T, R> AbstractRecord transform(final String columnName, final ValueTransformer<T, R> valueTransformer, final MetaTransformer metaTransformer) {
		return transform(getColumnIndex(columnName), valueTransformer, metaTransformer);
	}

	@Override
	public <T, R> AbstractRecord transform(final int columnIndex, final ValueTransformer<T, R> valueTransformer, final MetaTransformer metaTransformer) {
		final int colPos = columnIndex - 1;
		final Meta meta = metas.get(colPos);
		final String columnName = columnNames.get(colPos);
		// The meta transformer runs and is validated before the value transformer, so a meta
		// rejected by Utils.validate stops the call before any value is read or transformed.
		final Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
		Utils.validate(newMeta);

		final T value = Utils.get(this, columnIndex);
		// The value transformer is given the old meta, not newMeta.
		final R result = valueTransformer.transform(this, columnIndex, columnName, meta, value);

		// Passes the original list, the 0-based position and the replacement meta instead of
		// copying all metas.
		final List<Meta> newMetaList = UnmodifiableList.wrappedList(metas, colPos, newMeta);
		final ValueTransformedLiteRecord rec = new ValueTransformedLiteRecord(newMetaList, columnNames, this, columnIndex, result);
		return rec;
	}

	@Override
	public AbstractRecord rename(final String columnName, @NonNull final String newColumnName) {
		return rename(getColumnIndex(columnName), newColumnName);
	}

	@Override
	public AbstractRecord rename(final int columnIndex, @NonNull final String newColumnName) {
		// The new name is not passed to Utils.validate here, unlike in the ColumnNameTransformer
		// overload below.
		final List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnIndex - 1, newColumnName);
		// Only names change, so a plain TransformedLiteRecord is enough and values still come from
		// this record.
		final TransformedLiteRecord rec = new TransformedLiteRecord(metas, newColumnNames, this);
		return rec;
	}

	@Override
	public AbstractRecord rename(@NonNull final ColumnNameTransformer columnNameTransformer) {
		final int count = getColumnCount();
		final List<String> newColumnNames = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			// The transformer gets the 1-based index with the current name; each result is
			// validated before it is added, so one bad name fails the whole rename and no record
			// is returned.
			final String newColumnName = columnNameTransformer.transform(i + 1, columnNames.get(i));
			Utils.validate(newColumnName);
			newColumnNames.add(newColumnName);
		}
		final TransformedLiteRecord rec = new TransformedLiteRecord(metas, newColumnNames, this);
		return rec;
	}

	@Override
	public AbstractRecord transform(final String columnName, final MetaTransformer metaTransformer) {
		return transform(getColumnIndex(columnName), metaTransformer);
	}

	@Override
	public AbstractRecord transform(final int columnIndex, final MetaTransformer metaTransformer) {
		final int colPos = columnIndex - 1;
		final Meta meta = metas.get(colPos);
		final String columnName = columnNames.get(colPos);
		final Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
		Utils.validate(newMeta);
		// columnIndex - 1 matches colPos above; only the one meta differs from this record.
		final List<Meta> newMetas = UnmodifiableList.wrappedList(metas, columnIndex - 1, newMeta);

		final TransformedLiteRecord rec = new TransformedLiteRecord(newMetas, columnNames, this);
		return rec;
	}

	@Override
	public AbstractRecord transform(final MetaTransformer metaTransformer) {
		final int count = getColumnCount();
		final List<Meta> newMetas = new ArrayList<Meta>(count);
		for (int i = 0; i < count; i++) {
			// Every column's meta passes through the transformer in order; a failed validation
			// part way through throws and discards the metas built so far.
			final Meta newMeta = metaTransformer.transform(i + 1, columnNames.get(i), metas.get(i));
			Utils.validate(newMeta);
			newMetas.add(newMeta);
		}
		// Copied into a fresh list and wrapped read-only, because every position may have changed
		// and a one-slot overlay would not fit.
		final List<Meta> unmodifiableNewMetas = Collections.unmodifiableList(newMetas);

		final TransformedLiteRecord rec = new TransformedLiteRecord(unmodifiableNewMetas, columnNames, this);
		return rec;
	}

	@Override
	public <T, R> AbstractRecord transform(final String columnName, final ValueTransformer<T, R> valueTransformer, final String newColumnName) {
		return transform(getColumnIndex(columnName), valueTransformer, newColumnName);
	}

	@Override
	public <T, R> AbstractRecord transform(final int columnIndex, final ValueTransformer<T, R> valueTransformer, final String newColumnName) {
		final int colPos = columnIndex - 1;
		final Meta meta = metas.get(colPos);
		final String columnName = columnNames.get(colPos);

		// colPos + 1 equals columnIndex; the value transformer sees the old name and meta, and
		// only the new record carries newColumnName.
		final T value = Utils.get(this, colPos + 1);
		final R result = valueTransformer.transform(this, colPos + 1, columnName, meta, value);

		final List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnIndex - 1, newColumnName);

		final ValueTransformedLiteRecord rec = new ValueTransformedLiteRecord(metas, newColumnNames, this, columnIndex, result);
		return rec;
	}

	@Override
	public <T, R> AbstractRecord transform(final String columnName, final ValueTransformer<T, R> transformer, final MetaTransformer metaTransformer,
			final String newColumnName) {
		return transform(getColumnIndex(columnName), transformer, metaTransformer, newColumnName);
	}

	@Override
	public <T, R> AbstractRecord transform(final int columnIndex, final ValueTransformer<T, R> transformer, final MetaTransformer metaTransformer,
			final String newColumnName) {
		// Routes each mix of null arguments to the narrower overload. For example, a null
		// transformer with a metaTransformer and a null name goes to transform(columnIndex,
		// metaTransformer); only when all three are non-null does it reach the combined path
		// below.
		if (transformer == null && metaTransformer == null && newColumnName == null) {
			// With nothing to change the same instance is returned, not a copy.
			return this;
		} else if (transformer == null) {
			if (metaTransformer == null) {
				return rename(columnIndex, newColumnName);
			} else if (newColumnName == null) {
				return transform(columnIndex, metaTransformer);
			}
			return transform(columnIndex, metaTransformer, newColumnName);
		} else if (metaTransformer == null) {
			return newColumnName == null ? transform(columnIndex, transformer) : transform(columnIndex, transformer, newColumnName);
		} else if (newColumnName == null) {
			return transform(columnIndex, transformer, metaTransformer);
		}

		final int colPos = columnIndex - 1;
		final Meta meta = metas.get(colPos);
		final String columnName = columnNames.get(colPos);

		final T value = Utils.get(this, columnIndex);
		// Here the value is transformed before the meta transformer runs, the reverse of the
		// value-and-meta overload, so a meta that fails validation throws after the value
		// transformer has already run.
		final R result = transformer.transform(this, columnIndex, columnName, meta, value);

		final List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, colPos, newColumnName);

		final Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
		Utils.validate(newMeta);
		final List<Meta> newMetas = UnmodifiableList.wrappedList(metas, colPos, newMeta);

		// Carries the new metas, the new names and the transformed value for columnIndex in one
		// record wrapping this one.
		final ValueTransformedLiteRecord rec = new ValueTransformedLiteRecord(newMetas, newColumnNames, this, columnIndex, result);
		return rec;
	}

	@Override
	public AbstractRecord transform(final int columnIndex, final MetaTransformer metaTransformer, final String newColumnName) {
		// Only this overload checks the index range explicitly before converting to a 0-based
		// position.
		checkRange(columnIndex);
		return _transform(columnIndex - 1, metaTransformer, newColumnName);
	}

	@Override
	public AbstractRecord transform(final String columnName, final MetaTransformer metaTransformer, final String newColumnName) {
		// Unlike getColumnIndex, this returns the 0-based list position, so _transform takes it
		// without subtracting one.
		final int columnPos = validateAndGetColumnIndexInList(columnName);
		return _transform(columnPos, metaTransformer, newColumnName);
	}

	/**
	 * Shared body of the two meta-and-name transforms; columnPos is 0-based and gets 1 added back
	 * for the transformer.
	 */
	private AbstractRecord _transform(final int columnPos, final MetaTransformer metaTransformer, final String newColumnName) {
		final String columnName = columnNames.get(columnPos);
		final Meta meta = metas.get(columnPos);
		final Meta newMeta = metaTransformer.transform(columnPos + 1, columnName, meta);
		Utils.validate(newMeta);
		final List<Meta> newMetas = UnmodifiableList.wrappedList(metas, columnPos, newMeta);
		// Both lists use the same overlay at the same position, so the name and meta of that
		// column change together.
		final List<String> newColumnNames = UnmodifiableList.wrappedList(columnNames, columnPos, newColumnName);

		final TransformedLiteRecord rec = new TransformedLiteRecord(newMetas, newColumnNames, this);
		return rec;
	}

	@Override
	public AbstractRecord transform(final MetaTransformer metaTransformer, final ColumnNameTransformer columnNameTransformer) {
		final int count = getColumnCount();
		final List<String> newColumnNames = new ArrayList<String>(count);
		final List<Meta> newMetas = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			final String columnName = columnNames.get(i);
			final Meta meta = metas.get(i);

			// Meta is transformed and validated before the name for each column, so a column with
			// a bad meta throws before its name transformer runs.
			final Meta newMeta = metaTransformer.transform(i + 1, columnName, meta);
			Utils.validate(newMeta);
			final String newColumnName = columnNameTransformer.transform(i + 1, columnName);
			Utils.validate(newColumnName);

			newMetas.add(newMeta);
			newColumnNames.add(newColumnName);
		}
		// Unlike transform(MetaTransformer), these lists are passed to the new record without a
		// read-only wrapper.
		final TransformedLiteRecord rec = new TransformedLiteRecord(newMetas, newColumnNames, this);
		return rec;
	}

	@Override
	public AbstractRecord remove(final int[] columnIndexes, final String[] columnNames) {
		// Counts requested entries, not distinct columns; an index and a name that point to the
		// same column are counted twice.
		final int size = columnIndexes.length + columnNames.length;

		// Merges indexes and names into one sorted array of 1-based indexes to drop.
		final int[] newColumnIndexes = Utils.sortedNewColumnIndexes(this, size, columnIndexes, columnNames);

		final int count = getColumnCount();
		// Initial capacity only; if fewer distinct columns are dropped than size, the lists simply
		// grow past it.
		final int expectedSize = count - size;
		final List<String> originalColumnNames = getColumnNames();

		final ArrayList<String> newColumnNames = new ArrayList<>(expectedSize);
		final ArrayList<Meta> newMetas = new ArrayList<>(expectedSize);
		final ArrayList<NewIndexVsOldIndex> newIndexVsOldIndexes = new ArrayList<>(expectedSize);
		int newIndex = 1;
		for (int i = 1; i <= count; i++) {
			// ArrayUtils.contains scans the array linearly, so the cost is about count times size
			// checks.
			if (!ArrayUtils.contains(newColumnIndexes, i)) {
				newMetas.add(metas.get(i - 1));
				newColumnNames.add(originalColumnNames.get(i - 1));
				// Kept columns are renumbered from 1. With 5 columns, removing index 2 and the
				// name of column 4 keeps old 1, 3 and 5 as new 1, 2 and 3.
				newIndexVsOldIndexes.add(new NewIndexVsOldIndex(newIndex, i));
				newIndex++;
			}
		}

		// Drops spare capacity, since these lists stay referenced by the new record.
		newMetas.trimToSize();
		newColumnNames.trimToSize();
		newIndexVsOldIndexes.trimToSize();

		final TranspositionedLiteRecord rec = new TranspositionedLiteRecord(Collections.unmodifiableList(newMetas), this,
				Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newIndexVsOldIndexes));

		return rec;
	}

	@Override
	public AbstractRecord select(final int[] columnIndexes, final String[] columnNames) {
		final int size = columnIndexes.length + columnNames.length;

		final int[] newColumnIndexes = Utils.sortedNewColumnIndexes(this, size, columnIndexes, columnNames);

		final int count = getColumnCount();
		final List<String> originalColumnNames = getColumnNames();

		final ArrayList<String> newColumnNames = new ArrayList<>(size);
		final ArrayList<Meta> newMetas = new ArrayList<>(size);
		final ArrayList<NewIndexVsOldIndex> newIndexVsOldIndexes = new ArrayList<>(size);
		int newIndex = 1;
		for (int i = 1; i <= count; i++) {
			// Columns come out in their original order, not the requested order: selecting indexes
			// {4, 1} gives new 1 = old 1 and new 2 = old 4.
			if (ArrayUtils.contains(newColumnIndexes, i)) {
				newMetas.add(metas.get(i - 1));
				newColumnNames.add(originalColumnNames.get(i - 1));
				newIndexVsOldIndexes.add(new NewIndexVsOldIndex(newIndex, i));
				newIndex++;
			}
		}

		final TranspositionedLiteRecord rec = new TranspositionedLiteRecord(Collections.unmodifiableList(newMetas), this,
				Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newIndexVsOldIndexes));

		return rec;
	}

	@Override
	protected AbstractRecord _flatZip(final Record... records) {
		final int noOfRecords = records.length;
		// Raw List arrays, since Java cannot create arrays of a generic type; slot i holds the
		// metas or names of records[i].
		final List<Meta>[] metasArrays = new List[noOfRecords];
		final List<String>[] columnNameArrays = new List[noOfRecords];
		for (int i = 0; i < noOfRecords; i++) {
			metasArrays[i] = records[i].getMeta();
			columnNameArrays[i] = records[i].getColumnNames();
		}

		// Metas and names are merged by the same call, so positions in the two merged lists stay
		// aligned with each other.
		final List<Meta> newMetas = UnmodifiableList.flatZipList(metasArrays);
		final List<String> newColumnNames = UnmodifiableList.flatZipList(columnNameArrays);

		// The new record keeps the source records and reads its values from them, not from this
		// record.
		final FlatZippedLiteRecord rec = new FlatZippedLiteRecord(newMetas, newColumnNames, records);
		return rec;
	}

	@Override
	public List<Object> getValues() {
		final int count = getColumnCount();
		final List<Object> values = new ArrayList<>(count);
		for (int i = 1; i <= count; i++) {
			// getObject is 1-based like the loop; the list is wrapped read-only before it is
			// returned.
			values.add(getObject(i));
		}
		return Collections.unmodifiableList(values);
	}

	@Override
	public Object[] getValuesAsArray() {
		final int count = getColumnCount();
		final Object[] values = new Object[count];
		for (int i = 1; i <= count; i++) {
			values[i - 1] = getObject(i);
		}
		// Returns a new array each call, so the caller may change it without touching the record.
		return values;
	}

	@Override
	public Map<String, Object> toMap() {
		final int count = getColumnCount();
		final Map<String, Object> map = new HashMap<>(count);
		// Runs from the last column to the first, so with a repeated column name the earliest
		// column's value is put last and is the one kept.
		for (int i = count; i > 0; --i) {
			map.put(getColumnName(i), getObject(i));
		}
		return Collections.unmodifiableMap(map);
	}
	
	@Override
	public Record.Type getType() {
		return Record.Type.LITE;
	}
	
	@Override
	public Record toType(Record.Type type) {
		if (type == Record.Type.IN_MEMORY) {
			// Reads every value through getValues into an InMemoryRecord, sharing this record's
			// metas and columnNames lists.
			return new InMemoryRecord(metas, columnNames, getValues());
		} else if (type == Record.Type.LITE) {
			// Already lite, so the same instance is returned.
			return this;
		}
		// Any other type, null included, ends here with an IllegalArgumentException.
		throw new IllegalArgumentException("Cannot convert to " + type);	
	}
}
