package com.zoho.mickey.ds.internal.records;

import com.zoho.mickey.ds.CellDiff;
import com.zoho.mickey.ds.ColumnNameTransformer;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.MetaTransformer;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordPartitioner;
import com.zoho.mickey.ds.Transformers;
import com.zoho.mickey.ds.ValueTransformer;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.memory.ArrayedInMemoryRecord;
import com.zoho.mickey.ds.internal.records.memory.InMemoryRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractRecord implements Record {

  protected List<Meta> metas;
  protected List<String> columnNames;

  protected AbstractRecord(List<Meta> metas, List<String> columnNames) {
    this.metas = metas;
    this.columnNames = columnNames;
  }

  public AbstractRecord setColumnNames(List<String> columnNames) {
    this.columnNames = columnNames;
    return this;
  }

  public AbstractRecord setMeta(List<Meta> metas) {
    this.metas = metas;
    return this;
  }

  public AbstractRecord setMetasAndColumnNames(List<Meta> metas, List<String> columnNames) {
    this.columnNames = columnNames;
    this.metas = metas;
    return this;
  }

  /**
   * Returns the Number of Columns in this Record
   * 
   * @see com.zoho.mickey.ds.Record#getColumnCount()
   * @return Number of Columns
   */
  public int getColumnCount() {
    return metas.size();
  }

  @Override
  public List<Meta> getMeta() {
    return metas;
  }

  @Override
  public Meta getMeta(String columnName) {
    return _meta(validateAndGetColumnIndexInList(columnName));
  }

  /**
  * Returns the meta at {@param ColumnIndex}. 
  * 
  * @return Meta at {@param ColumnIndex}
  */
  public Meta getMeta(int columnIndex) {
    checkRange(columnIndex);
    return _meta(columnIndex - 1);
  }

  private Meta _meta(int columnPos) {
    return metas.get(columnPos);
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  protected int validateAndGetColumnIndexInList(String columnName) {
    return Utils.validateAndGetColumnIndexInList(this.columnNames, columnName);
  }

  protected void checkRange(int columnIndex) {
    Utils.validateRange(columnIndex, getColumnCount());
  }

  /**
   * Returns the column index. 
   * 
   * @param columnName
   * @return column Index 
   */
  @Override
  public int getColumnIndex(String columnName) {
    return validateAndGetColumnIndexInList(columnName) + 1;
  }

  @Override
  public String getColumnName(int columnIndex) {
    checkRange(columnIndex);
    return columnNames.get(columnIndex - 1);
  }

  @Override
  public boolean hasColumnName(String columnName) {
    return columnNames.contains(columnName) || Strings.indexOfIgnoreCase(columnNames, columnName) >= 0;
  }

  @Override
  public String getActualColumnName(String columnName) {
    int indexInList = validateAndGetColumnIndexInList(columnName);
    return columnNames.get(indexInList);
  }

  /**
   * Returns a Record by transforming the cell value. 
   * 
   * @param columnIndex
   * @param valueTransformer
   * @see {@link ValueTransformer}
   * @return Record
   */
  public abstract <T, R> AbstractRecord transform(int columnIndex, @NonNull ValueTransformer<T, R> valueTransformer);

  /**
   * Returns a Record by transforming the cell value. 
   * 
   * @param columnName
   * @param valueTransformer
   * @see {@link ValueTransformer}
   * @return Record
   */
  public abstract <T, R> AbstractRecord transform(String columnName,
      @NonNull ValueTransformer<T, R> valueTransformer);

  /**
   * Returns a Record by transforming the cell value,meta and columnName. 
   * 
   * @param columnIndex
   * @param valueTransformer
   * @param metaTransformer
   * @param newColumnName
   * @see {@link ValueTransformer}.
   * @see {@link MetaTransformer}.
   * @return Record
   */
  public abstract <T, R> AbstractRecord transform(int columnIndex, ValueTransformer<T, R> valueTransformer,
      MetaTransformer metaTransformer, String newColumnName);

  /**
   * Returns a Record by transforming the cell value,meta and column name.  
   * 
   * @param columnName
   * @param valueTransformer
   * @param metaTransformer
   * @param newColumnName
   * @see {@link ValueTransformer}.
   * @see {@link MetaTransformer}.
   * @return Record
   */
  public abstract <T, R> AbstractRecord transform(String columnName, ValueTransformer<T, R> valueTransformer,
      MetaTransformer metaTransformer, String newColumnName);

  /**
   * Returns a new Record by applying meta [{@param Meta Transformer}] @ ColumnIndex
   * 
   * @param columnIndex
   * @param metaTransformer
   * @see {@link MetaTransformer}
   * @return a New Record
   * */
  public abstract AbstractRecord transform(int columnIndex, MetaTransformer metaTransformer);

  /**
   * Returns a new Record by applying meta [{@param Meta Transformer}] @ columnName
   * 
   * @param columnName
   * @param metaTransformer
   * @see {@link MetaTransformer}
   * @return a New Record
   * */
  public abstract AbstractRecord transform(String columnName, MetaTransformer metaTransformer);

  /**
   * Returns a Record by transforming the meta. 
   * 
   * @param MetaTransformer
   * @see {@link MetaTransformer}
   * @return Record
   * */
  public abstract AbstractRecord transform(MetaTransformer metaTransformer);

  /**
   * Returns a new Record by applying Value Transformer [{@param Value Transformer}] at columnIndex and renaming the column to newColumnName
   * 
   * @param columnIndex
   * @param valueTransformer.
   * @param newColumnName
   * @see {@link ValueTransformer}
   * @return Record
   * */
  public abstract <T, R> AbstractRecord transform(int columnIndex, ValueTransformer<T, R> valueTransformer,
      String newColumnName);

  /**
   * Returns a new Record by applying Value Transformer [{@param Value Transformer}] at columnName and renaming the column to newColumnName
   * 
   * @param columnName
   * @param valueTransformer.
   * @param newColumnName
   * @see {@link ValueTransformer}
   * @return Record
   * */
  public abstract <T, R> AbstractRecord transform(String columnName, ValueTransformer<T, R> valueTransformer,
      String newColumnName);

  /**
   * Returns a Record by transforming the meta,ColumnNames. 
   * 
   * @param MetaTransformer
   * @param ColumnNameTransformer
   * @return Record
   * */
  public abstract AbstractRecord transform(MetaTransformer metaTransformer, ColumnNameTransformer columnNameTransformer);

  /**
   * Returns a new Record by applying meta [{@param Meta Transformer}] @ColumnIndex. it also changes the ColumnName.
   * 
   * @param columnIndex
   * @param metaTransformer
   * @param newColumnName
   * @see {@link MetaTransformer}
   * @return a New Record
   * */
  public abstract AbstractRecord transform(int columnIndex, MetaTransformer metaTransformer, String newColumnName);

  /**
   * Returns a new Record by applying meta [{@param Meta Transformer}] @ColumnName. it also changes the ColumnName.
   * 
   * @param columnName
   * @param metaTransformer
   * @param newColumnName
   * @see {@link MetaTransformer}
   * @return a New Record
   * */
  public abstract AbstractRecord transform(String columnName, MetaTransformer metaTransformer, String newColumnName);

  /**
  * Returns a Record by transforming the cell value and meta.
  *
  * @param ValueTransformer 
  * @param metaTransformer
  * @see {@link ValueTransformer}.
  * @see {@link MetaTransformer}.
  * @return Record
  */
  public abstract <T, R> AbstractRecord transform(int columnIndex, ValueTransformer<T, R> valueTransformer,
      MetaTransformer metaTransformer);

  /**
   * Returns a Record by transforming the cell value and meta.
   *
   * @param ValueTransformer 
   * @param metaTransformer
   * @see {@link ValueTransformer}.
   * @see {@link MetaTransformer}.
   * @return Record
   */
  public abstract <T, R> AbstractRecord transform(String columnName, ValueTransformer<T, R> valueTransformer,
      MetaTransformer metaTransformer);

  /**  
   *  Get a New Record by transforming the Values
   *  @param {@link ValueTransformer }
   *  @return New Record
   * */
  @Override
  public <T, R> AbstractRecord transform(@NonNull ValueTransformer<T, R> valueTransformer) {
    List<Object> newValues = new ArrayList<>(getColumnCount());
    this.<T>forEach((columnIndex, columnName, meta, value) -> {
      R r = valueTransformer.transform(this, columnIndex, columnName, meta, value);
      newValues.add(r);
    });
    InMemoryRecord record = new InMemoryRecord(metas, columnNames, Collections.unmodifiableList(newValues));
    return record;
  }

  public <T, R> AbstractRecord transform(ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer) {
    int count = getColumnCount();
    List<Object> newValues = new ArrayList<>(count);
    List<Meta> newMetas = new ArrayList<>(count);
    this.<T>forEach((columnIndex, columnName, meta, value) -> {
      R r = valueTransformer.transform(this, columnIndex, columnName, meta, value);
      Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
      Utils.validate(newMeta);
      newValues.add(r);
      newMetas.add(newMeta);
    });
    InMemoryRecord record = new InMemoryRecord(Collections.unmodifiableList(newMetas),
        columnNames, Collections.unmodifiableList(newValues));
    return record;
  }

  public <T, R> AbstractRecord transform(ValueTransformer<T, R> valueTransformer,
      ColumnNameTransformer columnNameTransformer) {
    int count = getColumnCount();
    List<Object> newValues = new ArrayList<>(count);
    List<String> newColumnNames = new ArrayList<>(count);
    this.<T>forEach((columnIndex, columnName, meta, value) -> {
      R r = valueTransformer.transform(this, columnIndex, columnName, meta, value);
      String newColumnName = columnNameTransformer.transform(columnIndex, columnName);
      Utils.validate(newColumnName);
      newValues.add(r);
      newColumnNames.add(newColumnName);
    });
    InMemoryRecord record = new InMemoryRecord(metas,
        Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));
    return record;
  }

  @Override
  public <T, R> AbstractRecord transform(ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer,
      ColumnNameTransformer columnNameTransformer) {

    if (valueTransformer == null && metaTransformer == null && columnNameTransformer == null) {
      return this;
    }

    if (valueTransformer == null) {
      if (metaTransformer == null) {
        return (AbstractRecord) rename(columnNameTransformer);
      }

      if (columnNameTransformer == null) {
        return transform(metaTransformer);
      }

      return transform(metaTransformer, columnNameTransformer);
    }

    if (metaTransformer == null) {
      return columnNameTransformer == null ? transform(valueTransformer)
          : transform(valueTransformer, columnNameTransformer);
    }

    if (columnNameTransformer == null) {
      return transform(valueTransformer, metaTransformer);
    }

    int count = getColumnCount();
    List<Object> newValues = new ArrayList<>(count);
    List<Meta> newMetas = new ArrayList<>(count);
    List<String> newColumnNames = new ArrayList<>(count);
    this.<T>forEach((columnIndex, columnName, meta, value) -> {
      R r = valueTransformer.transform(this, columnIndex, columnName, meta, value);
      String newColumnName = columnNameTransformer.transform(columnIndex, columnName);
      Utils.validate(newColumnName);
      Meta newMeta = metaTransformer.transform(columnIndex, columnName, meta);
      Utils.validate(newMeta);
      newMetas.add(newMeta);
      newValues.add(r);
      newColumnNames.add(newColumnName);
    });
    InMemoryRecord record = new InMemoryRecord(Collections.unmodifiableList(newMetas),
        Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));
    return record;
  }

  /**
   * Returns a new Record by applying the @param  {@link ValueTransformer} to the Cell Values
   * whose {@link Meta} equals @param meta
   * 
   * @param meta The meta to for checking.
   * @param valueTransformer the ValueTransformer to be applied
   * @return a New Record
   */
  protected <T, R> Record transform(Meta meta, ValueTransformer<T, R> valueTransformer) {
    return transform(valueTransformer(meta, valueTransformer));
  }

  /**
   * Returns a new Record by applying the @param  {@link ValueTransformer} to the Cell Values and Meta  
   * whose {@link Meta} equals @param meta
   * 
   * @param meta The meta to for checking.
   * @param valueTransformer the ValueTransformer to be applied
   * @param newMeta the new meta to be applied
   * @return a New Record
   */
  @Override
  public <T, R> Record transform(@NonNull Meta meta, @NonNull ValueTransformer<T, R> valueTransformer, Meta newMeta) {
    if (newMeta == null) {
      return transform(meta, valueTransformer);
    }
    return transform(valueTransformer(meta, valueTransformer), (columnIndex, columnName, currmeta) -> {
      if (meta.equals(currmeta)) {
        return newMeta;
      }
      return currmeta;
    });
  }

  @Override
  public <T, R> Record transformChain(ColumnNameTransformer columnNameTransformer, MetaTransformer metaTransformer,
      ValueTransformer<T, R> valueTransformer) {

    columnNameTransformer = columnNameTransformer == null ? (columnIndex, columnName) -> columnName
        : columnNameTransformer;
    metaTransformer = metaTransformer == null ? (columnIndex, columnName, meta) -> meta : metaTransformer;
    valueTransformer = valueTransformer == null ? ValueTransformer.identity() : valueTransformer;

    return _transformChain(columnNameTransformer, metaTransformer, valueTransformer);
  }

  private <T, R> Record _transformChain(
      ColumnNameTransformer columnNameTransformer,
      MetaTransformer metaTransformer,
      ValueTransformer<T, R> valueTransformer) {

    int count = getColumnCount();
    List<String> newColumnNames = new ArrayList<>(count);
    List<Meta> newMetas = new ArrayList<>(count);
    List<Object> newValues = new ArrayList<>(count);

    this.<T>forEach((columnIndex, columnName, meta, value) -> {

      String newColumnName = columnNameTransformer.transform(columnIndex, columnName);
      Utils.validate(newColumnName);

      Meta newMeta = metaTransformer.transform(columnIndex, newColumnName, meta);
      Utils.validate(newMeta);

      R newValue = valueTransformer.transform(this, columnIndex, newColumnName, newMeta, value);

      newColumnNames.add(newColumnName);
      newMetas.add(newMeta);
      newValues.add(newValue);
    });

    InMemoryRecord record = new InMemoryRecord(Collections.unmodifiableList(newMetas), Collections.unmodifiableList(newColumnNames),
        Collections.unmodifiableList(newValues));

    return record;
  }

  /**
   * Applies @param {@link Function} on the Cell Value @param columnIndex
   * 
   * @param columnIndex
   * @param valueTransformer
   * @return a New Record containing the transformed value at @param columnIndex
   */
  @Override
  public <T, R> Record transform(int columnIndex, @NonNull Function<T, R> valueTransformer) {
    return transform(columnIndex, ValueTransformer.from(valueTransformer));
  }

  /**
   * Applies @param {@link Function} on the Cell Value @param columnName
   * 
   * @param columnName
   * @param valueTransformer
   * @return a New Record containing the transformed value at @param columnName
   */
  @Override
  public <T, R> Record transform(String columnName, @NonNull Function<T, R> valueTransformer) {
    return transform(columnName, ValueTransformer.from(valueTransformer));
  }
  /**
   * Returns a new Record by applying the {@link ValueTransformer} to the Cell Values and Meta  
   * whose {@link Meta} equals @param meta
   * 
   * @param meta The meta to for checking.
   * @param valueTransformer the Function to be applied
   * @param newMeta the new meta to be applied
   * @return a New Record
   */
  @Override
  public <T, R> Record transform(@NonNull Meta meta, @NonNull Function<T, R> valueTransformer, Meta newMeta) {
    return transform(meta, ValueTransformer.from(valueTransformer), newMeta);
  }

  /**
   * For the ColumnIndex transposes the changes to the Record by 
   * Applying the ValueTransformer to the Column. 
   * Applying the MetaTransformer to the Column.
   * New ColumnName to the Target Column.
   * 
   * @param columnIndex
   * @param ValueTransformer/Function 
   * @param MetaTransformer/Function
   * @param newColumnName
   * @return a New Record 
   */
  @Override
  public <T, R> Record transform(int columnIndex, Function<T, R> valueTransformer, Function<Meta, Meta> metaTransformer,
      String newColumnName) {

    ValueTransformer<T, R> newValueTransformer = (valueTransformer == null) ? null : ValueTransformer.from(valueTransformer);
    MetaTransformer newMetaTransformer = (metaTransformer == null) ? null : MetaTransformer.from(metaTransformer);
    return transform(columnIndex, newValueTransformer, newMetaTransformer, newColumnName);
  }

  /**
   * For the ColumnName transposes the changes to the Record by 
   * Applying the ValueTransformer to the Column. 
   * Applying the MetaTransformer to the Column.
   * New ColumnName to the Target Column.
   * 
   * @param ColumnName
   * @param ValueTransformer/Function 
   * @param MetaTransformer/Function
   * @param newColumnName
   * @return a New Record 
   */
  @Override
  public <T, R> Record transform(String columnName, Function<T, R> valueTransformer, Function<Meta, Meta> metaTransformer,
      String newColumnName) {

    ValueTransformer<T, R> newValueTransformer = (valueTransformer == null) ? null : ValueTransformer.from(valueTransformer);
    MetaTransformer newMetaTransformer = (metaTransformer == null) ? null : MetaTransformer.from(metaTransformer);
    return transform(columnName, newValueTransformer, newMetaTransformer, newColumnName);
  }

  /**
   * Applies @param {@link BiFunction} to this Record and @param recordToZipWith
   * 
   * @param recordToZipWith
   * @param recordZipper
   * @return a new Record
   */
  @Override
  public Record zip(@NonNull Record recordToZipWith, @NonNull BiFunction<Record, Record, Record> recordZipper) {
    Record newRecord = recordZipper.apply(this, recordToZipWith);
    newRecord = Utils.validateZipped(newRecord);
    return newRecord;
  }

  @SuppressWarnings("unchecked")
  private <T, R> ValueTransformer<T, R> valueTransformer(Meta meta, ValueTransformer<T, R> valueTransformer) {
    return (currentRecord, columnIndex, columnName, currentMeta, value) -> {
      if (meta.equals(currentMeta)) {
        return valueTransformer.transform(currentRecord, columnIndex, columnName, currentMeta, value);
      }
      return (R) value;
    };
  }

  @Override
  public AbstractRecord remove(@NonNull int... columnIndexes) {
    return remove(columnIndexes, ArrayUtils.EMPTY_STRING_ARRAY);
  }

  @Override
  public AbstractRecord remove(@NonNull String... columnNames) {
    return remove(ArrayUtils.EMPTY_INT_ARRAY, columnNames);
  }

  public abstract AbstractRecord remove(int[] columnIndexes, String[] columnNames);

  @Override
  public Record select(@NonNull int... columnIndexes) {
    return select(columnIndexes, ArrayUtils.EMPTY_STRING_ARRAY);
  }

  @Override
  public Record select(@NonNull String... columnNames) {
    return select(ArrayUtils.EMPTY_INT_ARRAY, columnNames);
  }

  /**
   * 
   * Selects the columns given by index and by name from this Record
   * and forms a new Record
   * 
   * @param columnIndexes
   * @param columnNames
   * @return New Record
   */
  public abstract AbstractRecord select(int[] columnIndexes, String[] columnNames);

  /**
   * 
   * joins the Records depending upon {@link com.zoho.mickey.ds.Record.Zip}
   * 
   * @param zip
   * @param records
   * @return New Record
   */
  @Override
  public Record zip(@NonNull Record.Zip zip, @NonNull Record... records) {
    switch (zip) {
    case FLAT:
      return zipFlat(records);
    case MERGE:
      return zipMerge(records);
    default:
      throw Utils.unknownZip(zip);
    }
  }

  private InMemoryRecord findInMemoryRecord(Record[] records) {
    for (Record r : records) {
      if (Objects.requireNonNull(r, "Record to be Zip cannot be null") instanceof InMemoryRecord) {
        return (InMemoryRecord) r;
      }
    }
    return null;
  }

  public AbstractRecord zipFlat(Record... records) {
    InMemoryRecord inMemoryRecord = findInMemoryRecord(records);
    Record[] newRecords = new Record[records.length + 1];
    newRecords[0] = this;
    System.arraycopy(records, 0, newRecords, 1, records.length);
    return inMemoryRecord == null ? _flatZip(newRecords) : inMemoryRecord._flatZip(newRecords);
  }

  protected abstract AbstractRecord _flatZip(Record... records);

  protected AbstractRecord zipMerge(Record... records) {
    int mergedCount = getColumnCount();
    for (Record r : records) {
      mergedCount = mergedCount + Objects.requireNonNull(r, "Record to be merge cannot be null").getColumnCount();
    }

    ArrayList<String> newColumnNames = new ArrayList<>(mergedCount);
    newColumnNames.addAll(this.columnNames);

    ArrayList<Meta> newMetas = new ArrayList<>(mergedCount);
    newMetas.addAll(this.metas);

    ArrayList<Object> newValues = new ArrayList<>(mergedCount);
    newValues.addAll(this.getValues());

    for (Record record : records) {
      record.forEach((columnIndex, columnName, meta, value) -> {
        int indexOf = newColumnNames.indexOf(columnName);
        if (indexOf < 0) {
          int tempIdx = Strings.indexOfIgnoreCase(newColumnNames, columnName);
          if (tempIdx >= 0) {
            String tempColumnName = newColumnNames.get(tempIdx);
            if (!record.getColumnNames().contains(tempColumnName)) {
              indexOf = tempIdx;
              columnName = tempColumnName; //Updating the name to maintain the case of the first instance.
            }
          }
        }

        if (indexOf >= 0) {
          newColumnNames.set(indexOf, columnName);
          newMetas.set(indexOf, meta);
          newValues.set(indexOf, value);
        } else {
          newColumnNames.add(columnName);
          newMetas.add(meta);
          newValues.add(value);
        }
      });
    }

    newMetas.trimToSize();
    newColumnNames.trimToSize();
    newValues.trimToSize();
    InMemoryRecord record = new InMemoryRecord(Collections.unmodifiableList(newMetas),
        Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));
    return record;
  }

  /**
  * The resultant Record will use the metas of the Current Record and New 
  * values in the place of old values.  
  * 
  * @param values
  * @return a New Record
  */
  @Override
  public Record with(@NonNull Object... values) {
    Utils.validateNumberOfValuesUnequal(getColumnCount(), values.length);
    return new ArrayedInMemoryRecord(getMeta(), getColumnNames(), Arrays.copyOf(values, values.length));
  }

  /**
   * The resultant Record will use the metas of the Current Record and New 
   * values in the place of old values.  
   * 
   * @param values
   * @return a New Record
   */
  @Override
  public Record with(@NonNull List<?> values) {
    Utils.validateNumberOfValuesUnequal(getColumnCount(), values.size());
    return new InMemoryRecord(getMeta(), getColumnNames(), UnmodifiableList.copyAsListIfNeeded(values, Object.class));
  }

  /**
   * Partitions this record into multiple small record on the basis of the container 
   * that is returned by the user defined partitioner as ${@link String} for each column.  
   * 
   * @param recordPartitioner
   * @return Map of container -> Record
   */
  @Override
  public Map<String, Record> partitioningBy(@NonNull RecordPartitioner recordPartitioner) {

    Map<String, Record.Builder> builderMap = new HashMap<>();

    forEach((columnIndex, columnName, meta, value) -> {

      String container = recordPartitioner.get(this, columnIndex, columnName, meta);
      Utils.validateContainer(container);

      Record.Builder builder = builderMap.computeIfAbsent(container, key -> Record.builder());
      builder.add(meta, columnName, value);
    });

    Map<String, Record> mapping = new HashMap<>(builderMap.size());

    builderMap.forEach((key, builder) -> {
      mapping.put(key, builder.build());
    });

    return Collections.unmodifiableMap(mapping);
  }

  /**
   * Joins the specified {@code referenceRecords} with this record based on the translator columns specified.
   * 
   * @param join
   * @param referenceRecords
   * @param baseColumnNames
   * @param referenceColumnNames
   * @return A List of Record containing matching records
   */
  @Override
  public List<Record> join(@NonNull Record.Join join, @NonNull Iterable<Record> referenceRecords,
      @NonNull String[] baseColumnNames, @NonNull String[] referenceColumnNames) {

    return Transformers.join(join, Stream.of(this), referenceRecords, baseColumnNames, referenceColumnNames)
        .collect(Collectors.toUnmodifiableList());
  }
  
  /**
   * Joins the specified {@code referenceRecords} with this record based on the translator columnIndexes specified.
   * 
   * @param join
   * @param referenceRecords
   * @param baseColumnIndexes
   * @param referenceColumnIndexes
   * @return A List of Record containing matching records
   */
  @Override
  public List<Record> join(@NonNull Record.Join join, @NonNull Iterable<Record> referenceRecords,
      @NonNull int[] baseColumnIndexes, @NonNull int[] referenceColumnIndexes) {

    return Transformers.join(join, Stream.of(this), referenceRecords, baseColumnIndexes, referenceColumnIndexes)
        .collect(Collectors.toUnmodifiableList());
  }

  /**
   * Joins the specified {@code referenceRecords} with this record based on the matching criterion specified with {@link BiPredicate} matcher.
   * 
   * @param join
   * @param referenceRecords
   * @param matcher
   * @return A List of Record containing matching records
   */
  @Override
  public List<Record> join(@NonNull Record.Join join, @NonNull Iterable<Record> referenceRecords,
      @NonNull BiPredicate<Record, Record> matcher) {

    return Transformers.join(join, Stream.of(this), referenceRecords, matcher)
        .collect(Collectors.toUnmodifiableList());
  }

  /**
  * Finds the diff between this Record and the provided Record from diff Method. 
  * The diff will be provided based on the provided reference
  * 
  * @param thatRecord the Record to be compared with 
  * @param reference Reference the basis of Match or comparison.
  * @see com.zoho.mickey.ds.CellDiff.Reference 
  * @return <ul>
   <li> empty List if both Records have no columns.</li>
   <li> List of CellDiff containing {@link CellDiff.Changed} <br/>
   		{@link CellDiff.Added} <br/>
   		{@link CellDiff.Deleted} <br/>
   		{@link CellDiff.Unchanged}</li>
   </ul>
  */
  @Override
  public List<CellDiff> diff(@NonNull Record thatRecord, @NonNull CellDiff.Reference reference) {
    return reference == CellDiff.Reference.COLUMN_NAME ? diffByColumnName(thatRecord) : diffByColumnIndex(thatRecord);
  }

  private int noOfDiff(int thisSize, int thatSize) {
    if (thisSize == thatSize) {
      return thisSize;
    }
    if (thisSize < thatSize) {
      return thatSize + (thatSize - thisSize);
    }
    return thisSize + (thisSize - thatSize);
  }

  private List<CellDiff> initCellDiffList(Record thisRecord, Record thatRecord) {
    int noOfDiff = noOfDiff(thisRecord.getColumnCount(), thatRecord.getColumnCount());
    return new ArrayList<>(noOfDiff);
  }

  private List<CellDiff> diffByColumnName(Record that) {

    List<CellDiff> diffs = initCellDiffList(this, that);

    AbstractRecord thatRecord = (AbstractRecord) that;
    BitSet selected = new BitSet(thatRecord.getColumnCount());
    List<CellDiff.Changed.Type> changes = new ArrayList<>(3);
    int thisSize = getColumnCount();

    for (int i = 0; i < thisSize; i++) {
      int thisIndex = i + 1;
      String thisColumnName = this.columnNames.get(i);
      Meta thisMeta = this.metas.get(i);
      Object thisValue = this.getObject(thisIndex);

      int j = Utils.columnIndexInList(thatRecord.columnNames, thisColumnName);
      if (j == -1) {
        diffs.add(new CellDiff.Deleted(thisIndex, thisColumnName, thisMeta, thisValue));
        continue;
      }

      selected.set(j);
      int thatIndex = j + 1;
      String thatColumnName = thatRecord.columnNames.get(j);
      Meta thatMeta = thatRecord.metas.get(j);
      Object thatValue = thatRecord.getObject(thatIndex);
      if (thisIndex != thatIndex) {
        changes.add(CellDiff.Changed.Type.POSITION);
      }
      if (!thisColumnName.equals(thatColumnName)) {
        changes.add(CellDiff.Changed.Type.RENAME);
      }
      if (!thisMeta.equals(thatMeta)) {
        changes.add(CellDiff.Changed.Type.META);
      }
      if (!Utils.valueEquals(thisValue, thatValue)) {
        changes.add(CellDiff.Changed.Type.VALUE);
      }
      if (changes.isEmpty()) {
        diffs.add(new CellDiff.Unchanged(thisIndex, thisColumnName, thisMeta, thisValue));
      }
      else {
        diffs.add(new CellDiff.Changed(
            thisColumnName,
            thatColumnName,
            thisIndex,
            thatIndex,
            thisMeta,
            thatMeta,
            thisValue,
            thatValue,
            Collections.unmodifiableSet(EnumSet.copyOf(changes))));
        changes.clear();
      }
    }

    for (int j = 0; j < thatRecord.getColumnCount(); j++) {
      if (!selected.get(j)) {
        int thatIndex = j + 1;
        String thatColumnName = thatRecord.columnNames.get(j);
        Meta thatMeta = thatRecord.metas.get(j);
        Object thatValue = thatRecord.getObject(thatIndex);
        diffs.add(new CellDiff.Added(thatIndex, thatColumnName, thatMeta, thatValue));
      }
    }

    return diffs.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(diffs);
  }

  private List<CellDiff> diffByColumnIndex(Record that) {

    List<CellDiff> diffs = initCellDiffList(this, that);

    AbstractRecord thatRecord = (AbstractRecord) that;
    List<String> thatColumnNames = new ArrayList<>(thatRecord.columnNames);
    int thisColumnCount = this.getColumnCount();
    int thatColumnCount = thatRecord.getColumnCount();
    int iterationCount = Math.min(thisColumnCount, thatColumnCount);
    List<CellDiff.Changed.Type> changes = new ArrayList<>(3);

    for (int i = 0; i < iterationCount; i++) {
      int index = i + 1;
      String thisColumnName = this.columnNames.get(i);
      Meta thisMeta = this.metas.get(i);
      Object thisValue = this.getObject(index);

      String thatColumnName = thatColumnNames.get(i);
      Meta thatMeta = thatRecord.metas.get(index - 1);
      Object thatValue = thatRecord.getObject(index);

      if (!thisColumnName.equals(thatColumnName)) {
        changes.add(CellDiff.Changed.Type.RENAME);
      }
      if (!thisMeta.equals(thatMeta)) {
        changes.add(CellDiff.Changed.Type.META);
      }
      if (!Utils.valueEquals(thisValue, thatValue)) {
        changes.add(CellDiff.Changed.Type.VALUE);
      }

      if (changes.isEmpty()) {
        diffs.add(new CellDiff.Unchanged(index, thisColumnName, thisMeta, thisValue));
      }
      else {
        diffs.add(new CellDiff.Changed(
            thisColumnName,
            thatColumnName,
            index,
            index,
            thisMeta,
            thatMeta,
            thisValue,
            thatValue,
            Collections.unmodifiableSet(EnumSet.copyOf(changes))));
        changes.clear();
      }

    }

    for (int i = iterationCount; i < thisColumnCount; i++) {
      int index = i + 1;
      String thisColumnName = this.columnNames.get(i);
      Meta thisMeta = this.metas.get(i);
      Object thisValue = this.getObject(index);
      diffs.add(new CellDiff.Deleted(index, thisColumnName, thisMeta, thisValue));
    }

    for (int i = iterationCount; i < thatColumnCount; i++) {
      int index = i + 1;
      String thatColumnName = thatRecord.columnNames.get(i);
      Meta thatMeta = thatRecord.metas.get(i);
      Object thatValue = thatRecord.getObject(index);
      diffs.add(new CellDiff.Added(index, thatColumnName, thatMeta, thatValue));
    }

    return diffs.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(diffs);
  }

}
