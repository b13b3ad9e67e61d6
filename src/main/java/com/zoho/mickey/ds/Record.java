package com.zoho.mickey.ds;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.memory.ArrayedInMemoryRecord;
import com.zoho.mickey.ds.internal.records.memory.InMemoryRecord;
import com.zoho.mickey.util.function.IntObjConsumer;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.NonExtendable
public interface Record {

    enum Type {
        LITE, IN_MEMORY;
    }

    enum Zip {
        FLAT, MERGE;
    }

    enum Join {
        INNER_JOIN, LEFT_JOIN, RIGHT_JOIN, FULL_JOIN;
    }

    List<Meta> getMeta();

    Meta getMeta(String columnName);

    Meta getMeta(int columnIndex);

    /**
     * Returns the number of columns present in the record. Operation is guaranteed to run in <code>O(1)</code> time.
     *
     * @return the column count in the record
     * @implNote The implementation should run in constant time.
     */
    int getColumnCount();

    /**
     * Column index of the first occurrence.
     *
     * @implSpec The column index is resolved as named in exact match, ignore case and lowerCase
     */
    int getColumnIndex(String columnName);

    /**
     * Returns whether or not a column with the specified name exists.
     *
     * @param columnName columnName
     * @return true if column exists, otherwise false
     */
    boolean hasColumnName(String columnName);

    /**
     * Returns the column name of the specified column index. Valid column index for this method ranges between 1 and
     * {@code getColumnCount()} (inclusive). Implementation of this method is guaranteed to run in <code>O(1)</code>.
     * <b>The actual column name is also returned for the query aliases.</b>
     * <p>
     * For convenience, the methods, such as {@code getBoolean(int columnIndex)}, {@code getString(String columnName}),
     * ... supports column name in natural case, lower case, upper case. The lookup time in such methods are guaranteed
     * to run in <code>O(1)</code> time in average case.
     *
     * @param columnIndex the columnIndex
     * @return the column name
     * @throws IndexOutOfBoundsException if the params do not conform range
     *
     * @implNote The implementation should run in constant time.
     *
     * @see #getColumnNames()
     */
    String getColumnName(int columnIndex);

    String getActualColumnName(String columnName);

    Object getObject(int columnIndex);

    Object getObject(String columnName);

    boolean getBoolean(int columnIndex);

    boolean getBoolean(String columnName);

    short getShort(int columnIndex);

    short getShort(String columnName);

    int getInt(int columnIndex);

    int getInt(String columnName);

    /**
     * Returns the value of the column as a {@code long}.
     */
    long getLong(int columnIndex);

    /**
     * @return long
     * @see #getLong(int)
     */
    long getLong(String columnName);

    float getFloat(int columnIndex);

    float getFloat(String columnName);

    double getDouble(int columnIndex);

    double getDouble(String columnName);

    Boolean getAsBoolean(int columnIndex);

    Boolean getAsBoolean(String columnName);

    Short getAsShort(int columnIndex);

    Short getAsShort(String columnName);

    Integer getAsInt(int columnIndex);

    Integer getAsInt(String columnName);

    Long getAsLong(int columnIndex);

    Long getAsLong(String columnName);

    Float getAsFloat(int columnIndex);

    Float getAsFloat(String columnName);

    Double getAsDouble(int columnIndex);

    Double getAsDouble(String columnName);

    BigDecimal getBigDecimal(int columnIndex);

    BigDecimal getBigDecimal(String columnName);

    String getString(int columnIndex);

    String getString(String columnName);

    Date getDate(int columnIndex);

    Date getDate(String columnName);

    Time getTime(int columnIndex);

    Time getTime(String columnName);

    Timestamp getTimestamp(int columnIndex);

    Timestamp getTimestamp(String columnName);

    LocalTime getLocalTime(int columnIndex);

    LocalTime getLocalTime(String columnName);

    LocalDate getLocalDate(int columnIndex);

    LocalDate getLocalDate(String columnName);

    LocalDateTime getLocalDateTime(int columnIndex);

    LocalDateTime getLocalDateTime(String columnName);

    InputStream getBlob(int columnIndex);

    InputStream getBlob(String columnName);

    <T> T getObject(int columnIndex, Class<T> type);

    <T> T getObject(String columnName, Class<T> type);

    /**
     * Returns all the column names including the query aliases.
     * <p>
     * The implementation of this method expected to run in <code>O(n)</code> and returns a modifiable list (a new list)
     * <p>
     * Use {@link #getColumnName(int)} for retrieving column name by index when possible. Because the implementation of
     * that method is having a constant time complexity for any implementation of Record interface.
     *
     * @return list of column names
     * @see #getColumnName(int)
     */
    List<String> getColumnNames();

    /**
     * Returns an unmodifiable list of values present in the records. If the record is a lite record then list elements
     * can be modified.
     *
     * @return the values present in the record
     * @implSpec Subsequent calls of the method can only return the same un-modifiable instance.
     * @apiNote To transform the values as per the given transformation function use
     * {@code transform(ValueTransformer<R, T> function)}
     *
     * @see #toMap()
     */
    List<Object> getValues();

    /**
     * Returns a new array containing all the values in this record.
     *
     * @return an array containing all the values in this record
     */
    Object[] getValuesAsArray();

    /**
     * Returns an unmodifiable map representation of the record.
     *
     * @return an unmodifiable map representation of the record.
     * @implNote In the case of Record with duplicate column names, the values with same key will be clobbered by the last
     * column
     */
    Map<String, Object> toMap();

    <T> void forEach(@NonNull RecordValuesConsumer<? super T> consumer);

    <T> void forEach(@NonNull Consumer<? super T> consumer);

    <T> void forEachColumnIndex(@NonNull IntObjConsumer<? super T> consumer);

    <T> void forEachColumnName(@NonNull BiConsumer<String, ? super T> consumer);

    /**
     * Returns the type of the record.
     *
     * @return type of the record
     */
    Type getType();

    /**
     * Converts the current record to the new type specified.
     *
     * @param type Converts the current record to the new type specified.
     * @return the converted record instance
     * @implNote If the given type is the current type, then the same instance of the record will be returned.
     */
    Record toType(@NonNull Type type);

    /**
     * Transforms the value of the column of value matching the given <b>column index</b> using the given value
     * transformer.
     *
     * @param columnIndex the column index
     * @param transformer value transformer
     * @return the new record containing the transformed value
     * @throws IndexOutOfBoundsException if the params do not conform range
     * @throws ClassCastException        if the transformer value type doesn't match the value type of the column
     */
    <T, R> Record transform(int columnIndex, @NonNull ValueTransformer<T, R> transformer);

    /**
     * Transforms the value of the column of value matching the given <b>column name</b> using the given value
     * transformer.
     *
     * @param columnName  the column name
     * @param transformer value transformer
     * @return the new record containing the transformed value
     * @throws NoSuchElementException if the column name not found
     * @throws ClassCastException     if the transformer value type doesn't match the value type of the column
     */
    <T, R> Record transform(String columnName, @NonNull ValueTransformer<T, R> transformer);

    <T, R> Record transform(int columnIndex, @NonNull Function<T, R> function);

    <T, R> Record transform(String columnName, @NonNull Function<T, R> function);

    <T, R> Record transform(@NonNull ValueTransformer<T, R> transformer);

    <T, R> Record transform(@NonNull Meta meta, @NonNull ValueTransformer<T, R> transformer, Meta targetMeta);

    <T, R> Record transform(@NonNull Meta meta, @NonNull Function<T, R> function, Meta targetMeta);

    Record rename(int columnIndex, @NonNull String newName);

    Record rename(String columnName, @NonNull String newName);

    Record rename(@NonNull ColumnNameTransformer transformer);

    <T, R> Record transform(int columnIndex, ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer, String newColumnName);

    <T, R> Record transform(String columnName, ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer, String newColumnName);

    <T, R> Record transform(int columnIndex, Function<T, R> function, Function<Meta, Meta> metaFunction, String newColumnName);

    <T, R> Record transform(String columnName, Function<T, R> function, Function<Meta, Meta> metaFunction, String newColumnName);

    <T, R> Record transform(ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer, ColumnNameTransformer columnNameTransformer);

    <T, R> Record transformChain(ColumnNameTransformer columnNameTransformer, MetaTransformer metaTransformer, ValueTransformer<T, R> valueTransformer);

    Record select(@NonNull int... columnIndexes);

    Record select(@NonNull String... columnNames);

    Record remove(@NonNull int... columnIndexes);

    Record remove(@NonNull String... columnNames);

    Record zip(@NonNull Zip zip, @NonNull Record... records);

    Record zip(@NonNull Record other, @NonNull BiFunction<Record, Record, Record> combiner);

    List<Record> join(@NonNull Join joinType, @NonNull Iterable<Record> records, @NonNull String[] leftColumnNames, @NonNull String[] rightColumnNames);

    List<Record> join(@NonNull Join joinType, @NonNull Iterable<Record> records, @NonNull int[] leftColumnIndexes, @NonNull int[] rightColumnIndexes);

    List<Record> join(@NonNull Join joinType, @NonNull Iterable<Record> records, @NonNull BiPredicate<Record, Record> predicate);

    Map<String, Record> partitioningBy(@NonNull RecordPartitioner partitioner);

    /**
     * Returns <code>true</code> if the records have same Meta, Column name and cell values. Otherwise returns <code>false</code>.
     *
     * @param other the record to be compared for equality with this record
     * @return <code>true</code> if the records have same Meta, Column name and value. Otherwise <code>false</code>.
     */
    @Override
    boolean equals(Object other);

    /**
     * Creates a <b>new</b> record with provided {@code values} in the same meta and column name as the current record.
     *
     * @param values the new values
     * @return the new record
     */
    Record with(@NonNull List<?> values);

    /**
     * Creates a <b>new</b> record with provided {@code values} in the same meta and column name as the current record.
     *
     * @param values the new values
     * @return the new record
     */
    Record with(@NonNull Object... values);

    /**
     * Given the Meta of the source records is same, returns the difference between the the current record and the given
     * other
     *
     * @param other     the record to be compared with
     * @return List of object {@code CellDiff}
     */
    List<CellDiff> diff(@NonNull Record other, @NonNull CellDiff.Reference reference);

    /**
     * Creates a <b>new</b> builder with the values present in this object.
     *
     * @return new builder object
     */
    default Builder toBuilder() {
        return new Builder(getMeta(), getColumnNames(), getValues());
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder {
        private final ArrayList<Meta> metas;
        private final ArrayList<String> columnNames;
        private final ArrayList<Object> values;

        private Builder(List<Meta> metas, List<String> columnNames, List<Object> values) {
            this.metas = new ArrayList<>(metas);
            this.columnNames = new ArrayList<>(columnNames);
            this.values = new ArrayList<>(values);
        }

        private Builder() {
            this.metas = new ArrayList<>();
            this.columnNames = new ArrayList<>();
            this.values = new ArrayList<>();
        }

        /**
         * Removes the values against the given set of column indexes.
         *
         * @param columnIndexes column indexes
         * @return the latest builder instance
         * @throws IndexOutOfBoundsException if any one of the column index not exists
         */
        public Builder remove(@NonNull final int... columnIndexes) {
            // highest position first, so that each removal leaves the positions still to remove in place
            for (int columnIndex : Arrays.stream(columnIndexes).boxed().sorted(Collections.reverseOrder()).distinct().mapToInt(Integer::intValue).toArray()) {
                Utils.validateRange(columnIndex, metas.size());
                remove(columnIndex - 1);
            }

            return this;
        }

        /**
         * Removes the values against the given set of column names.
         *
         * @param columnNames column names
         * @return this object
         * @throws NoSuchElementException if any one of the column name not exists
         */
        public Builder remove(@NonNull final String... columnNames) {
            for (final String columnName : columnNames) {
                final int columnPos = Utils.validateAndGetColumnIndexInList(this.columnNames, columnName);
                remove(columnPos);
            }

            return this;
        }

        private void remove(final int columnPos) {
            this.metas.remove(columnPos);
            this.columnNames.remove(columnPos);
            this.values.remove(columnPos);
        }

        public Builder add(@NonNull final String columnName,
                           final Object value) {
            return add(Meta.UNKNOWN, columnName, value);
        }

        public Builder addNullValues(@NonNull final Iterable<String> columnNames) {
            columnNames.forEach(columnName -> add(Meta.UNKNOWN, columnName, null));
            return this;
        }

        public Builder add(@NonNull final Meta meta,
                           @NonNull final String columnName,
                           final Object value) {
            this.metas.add(meta);
            this.columnNames.add(columnName);
            this.values.add(value);

            return this;
        }

        /**
         * Builds an in-memory record only with the values configured in this builder.
         *
         * @return the built Record
         */
        public Record build() {
            this.metas.trimToSize();
            this.columnNames.trimToSize();
            this.values.trimToSize();

            return new InMemoryRecord(Collections.unmodifiableList(this.metas),
                    Collections.unmodifiableList(this.columnNames),
                    Collections.unmodifiableList(this.values));
        }

    }

    static Record from(@NonNull List<String> columnNames,
                       @NonNull List<?> values) {
        final int size = columnNames.size();
        Utils.validateNumberOfValuesUnequal(size, values.size());
        return new InMemoryRecord(Collections.nCopies(size, Meta.UNKNOWN),
                UnmodifiableList.copyAsListIfNeeded(columnNames, String.class),
                UnmodifiableList.copyAsListIfNeeded(values, Object.class));
    }

    static Record from(@NonNull List<String> columnNames,
                       @NonNull Object... values) {
        final int size = columnNames.size();
        Utils.validateNumberOfValuesUnequal(size, values.length);
        return new ArrayedInMemoryRecord(Collections.nCopies(size, Meta.UNKNOWN),
                UnmodifiableList.copyAsListIfNeeded(columnNames, String.class),
                Arrays.copyOf(values, values.length));
    }

    static Record from(@NonNull List<Meta> meta,
                       @NonNull List<String> columnNames,
                       @NonNull List<?> values) {
        Utils.validate(meta, columnNames, values);
        return new InMemoryRecord(UnmodifiableList.copyAsListIfNeeded(meta, Meta.class),
                UnmodifiableList.copyAsListIfNeeded(columnNames, String.class),
                UnmodifiableList.copyAsListIfNeeded(values, Object.class));
    }

    static Record from(@NonNull List<Meta> meta,
                       @NonNull List<String> columnNames,
                       @NonNull Object... values) {
        Utils.validate(meta, columnNames, values);
        return new ArrayedInMemoryRecord(UnmodifiableList.copyAsListIfNeeded(meta, Meta.class),
                UnmodifiableList.copyAsListIfNeeded(columnNames, String.class),
                Arrays.copyOf(values, values.length));
    }

    static Record fromTable(@NonNull String tableName,
                            @NonNull List<?> values) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);

        Utils.validateNumberOfValuesUnequal(td.getColumnList().size(), values.size());
        return new InMemoryRecord(MUtils.getMetasFromCD(td.getColumnList()),
                UnmodifiableList.copyAsListIfNeeded(td.getColumnNames(), String.class),
                UnmodifiableList.copyAsListIfNeeded(values, Object.class));
    }

    static Record fromTable(@NonNull String tableName,
                            @NonNull List<String> columnNames,
                            @NonNull List<?> values) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        Utils.validateNumberOfValuesUnequal(columnNames.size(), values.size());
        List<Meta> metas = new ArrayList<>(columnNames.size());
        for (String columnName : columnNames) {
            ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
            Objects.requireNonNull(cd, () -> "Column name [" + columnName + "] not found in table " + tableName);
            Meta meta = MUtils.getMeta(cd);
            metas.add(meta);
        }
        metas = Collections.unmodifiableList(metas);
        final List<Object> newValues = UnmodifiableList.copyAsListIfNeeded(values, Object.class);
        return new InMemoryRecord(metas, UnmodifiableList.copyAsListIfNeeded(columnNames, String.class), newValues);
    }
}
