package com.zoho.mickey.ds;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.db.persistence.metadata.extended.PiiValueHandler;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Query;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.zoho.mickey.api.DataTypeUtil;
import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.AbstractRecord;
import com.zoho.mickey.ds.internal.records.lite.ValueTransformedLiteRecord;
import com.zoho.mickey.ds.internal.records.memory.ArrayedInMemoryRecord;
import com.zoho.mickey.ds.internal.records.memory.InMemoryRecord;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Generated;
import lombok.NonNull;

import org.apache.commons.collections4.FluentIterable;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public final class Transformers {

    private static <T, R> R getValue(Record record, int columnIndex, String columnName, Meta meta,
            ValueTransformer<T, R> valueTransformer) {
        T value = Utils.get(record, columnIndex);
        R result = valueTransformer.transform(record, columnIndex, columnName, meta, value);
        return result;
    }

    public static <T, R> Transformer transform(int columnIndex, @NonNull ValueTransformer<T, R> valueTransformer) {

        final class StreamColumnIndexValueTransformer implements Transformer {

            private ValueTransformedLiteRecord prevRecord;

            private String columnName;
            private Meta meta;

            @Override
            public Record apply(Record record) {

                if (record.getType() == Record.Type.LITE) {

                    if (prevRecord == null) {
                        columnName = record.getColumnName(columnIndex);
                        meta = record.getMeta(columnIndex);
                        R result = getValue(record, columnIndex, columnName, meta, valueTransformer);
                        prevRecord = new ValueTransformedLiteRecord(record.getMeta(), record.getColumnNames(), record,
                                columnIndex, result);
                    } else {
                        prevRecord.newValue = getValue(record, columnIndex, columnName, meta, valueTransformer);
                    }

                    return prevRecord;
                }
                return record.transform(columnIndex, valueTransformer);
            }
        }

        return new StreamColumnIndexValueTransformer();
    }

    public static <T, R> Transformer transform(String columnName, @NonNull ValueTransformer<T, R> valueTransformer) {

        final class StreamColumnNameValueTransformer implements Transformer {

            private ValueTransformedLiteRecord prevRecord;
            private int columnIndex = 0;

            private Meta meta;

            @Override
            public Record apply(Record record) {

                if (record.getType() == Record.Type.LITE) {

                    if (prevRecord == null) {
                        columnIndex = record.getColumnIndex(columnName);
                        meta = record.getMeta(columnIndex);
                        R result = getValue(record, columnIndex, columnName, meta, valueTransformer);
                        prevRecord = new ValueTransformedLiteRecord(record.getMeta(), record.getColumnNames(), record,
                                columnIndex, result);
                    } else {
                        prevRecord.newValue = getValue(record, columnIndex, columnName, meta, valueTransformer);
                    }

                    return prevRecord;
                }
                if (columnIndex == 0) {
                    columnIndex = record.getColumnIndex(columnName);
                }
                return record.transform(columnIndex, valueTransformer);
            }
        }

        return new StreamColumnNameValueTransformer();

    }

    public static <T, R> Transformer transform(int columnIndex, @NonNull Function<T, R> valueTransformer) {
        return transform(columnIndex, ValueTransformer.from(valueTransformer));
    }

    public static <T, R> Transformer transform(String columnName, @NonNull Function<T, R> valueTransformer) {
        return transform(columnName, ValueTransformer.from(valueTransformer));
    }

    public static <T, R> Transformer transform(@NonNull ValueTransformer<T, R> valueTransformer) {
        return record -> record.transform(valueTransformer);
    }

    public static <T, R> Transformer transform(@NonNull Meta meta, @NonNull ValueTransformer<T, R> valueTransformer) {
        return transform(valueTransformer(meta, valueTransformer));
    }

    public static <T, R> Transformer transform(@NonNull Meta meta, @NonNull ValueTransformer<T, R> valueTransformer,
            @NonNull Meta newMeta) {
        return transform(valueTransformer(meta, valueTransformer),
                (columnIndex, columnName, currentMeta) -> meta.equals(currentMeta) ? newMeta : currentMeta);
    }

    public static <T, R> Transformer transform(@NonNull Meta meta, @NonNull Function<T, R> valueTransformer) {
        return transform(meta, ValueTransformer.from(valueTransformer));
    }

    public static <T, R> Transformer transform(@NonNull Meta meta, @NonNull Function<T, R> valueTransformer,
            @NonNull Meta newMeta) {
        return transform(meta, ValueTransformer.from(valueTransformer), newMeta);
    }

    private static <T, R> ValueTransformer<T, R> valueTransformer(Meta meta,
            ValueTransformer<T, R> valueTransformer) {
        return (currentRecord, columnIndex, columnName, currentMeta, value) -> {
            if (currentMeta.equals(meta)) {
                return valueTransformer.transform(currentRecord, columnIndex, columnName, currentMeta, value);
            }
            return (R) value;
        };
    }

    public static <T, R> Transformer transform(int columnIndex, ValueTransformer<T, R> valueTransformer,
            MetaTransformer metaTransformer, String newColumnName) {

        if (valueTransformer == null && metaTransformer == null && newColumnName == null) {
            return Transformer.identity();
        }
        if (valueTransformer == null) {
            if (metaTransformer == null) {
                return rename(columnIndex, newColumnName);
            }
            if (newColumnName == null) {
                return transform(columnIndex, metaTransformer);
            }
            return transform(columnIndex, metaTransformer, newColumnName);
        }
        if (metaTransformer == null) {
            return newColumnName == null ? transform(columnIndex, valueTransformer)
                    : transform(columnIndex, valueTransformer, newColumnName);
        }
        if (newColumnName == null) {
            return transform(columnIndex, valueTransformer, metaTransformer);
        }

        final class StreamColumnIndexTransformerMetaTransformerNewColumnName implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer, metaTransformer,
                            newColumnName);
                    return prevRecord;
                }
                AbstractRecord newRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer);
                newRecord.setMetasAndColumnNames(prevRecord.getMeta(), prevRecord.getColumnNames());
                return newRecord;
            }
        }
        return new StreamColumnIndexTransformerMetaTransformerNewColumnName();
    }

    public static <T, R> Transformer transform(String columnName, ValueTransformer<T, R> valueTransformer,
            MetaTransformer metaTransformer, String newColumnName) {

        if (valueTransformer == null && metaTransformer == null && newColumnName == null) {
            return Transformer.identity();
        }
        if (valueTransformer == null) {
            if (metaTransformer == null) {
                return rename(columnName, newColumnName);
            }
            if (newColumnName == null) {
                return transform(columnName, metaTransformer);
            }
            return transform(columnName, metaTransformer, newColumnName);
        }
        if (metaTransformer == null) {
            return newColumnName == null ? transform(columnName, valueTransformer)
                    : transform(columnName, valueTransformer, newColumnName);
        }
        if (newColumnName == null) {
            return transform(columnName, valueTransformer, metaTransformer);
        }

        final class StreamColumnNameTransformerMetaTransformerNewColumnName implements Transformer {

            private AbstractRecord prevRecord;
            private int columnIndex;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    columnIndex = record.getColumnIndex(columnName);
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer, metaTransformer,
                            newColumnName);
                    return prevRecord;
                }

                AbstractRecord newRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer);
                newRecord.setMetasAndColumnNames(prevRecord.getMeta(), prevRecord.getColumnNames());
                return newRecord;
            }
        }
        return new StreamColumnNameTransformerMetaTransformerNewColumnName();
    }

    public static <T, R> Transformer transform(int columnIndex, Function<T, R> valueTransformer,
            Function<Meta, Meta> metaTransformer, String newColumnName) {
        ValueTransformer<T, R> newValueTransformer = valueTransformer == null ? null
                : ValueTransformer.from(valueTransformer);

        MetaTransformer newMetaTransformer = metaTransformer == null ? null : MetaTransformer.from(metaTransformer);

        return transform(columnIndex, newValueTransformer, newMetaTransformer, newColumnName);
    }

    public static <T, R> Transformer transform(String columnName, Function<T, R> valueTransformer,
            Function<Meta, Meta> metaTransformer, String newColumnName) {
        ValueTransformer<T, R> newValueTransformer = valueTransformer == null ? null
                : ValueTransformer.from(valueTransformer);

        MetaTransformer newMetaTransformer = metaTransformer == null ? null : MetaTransformer.from(metaTransformer);

        return transform(columnName, newValueTransformer, newMetaTransformer, newColumnName);
    }

    public static <T, R> Transformer transform(ValueTransformer<T, R> valueTransformer, MetaTransformer metaTransformer,
            ColumnNameTransformer columnNameTransformer) {

        if (valueTransformer == null && metaTransformer == null && columnNameTransformer == null) {
            return Transformer.identity();
        }

        if (valueTransformer == null) {
            if (metaTransformer == null) {
                return rename(columnNameTransformer);
            }
            if (columnNameTransformer == null) {
                return transform(metaTransformer);
            }
            return transform(metaTransformer, columnNameTransformer);
        }

        final class StreamValueTransformerMetaTransformerColumnAliasTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {
                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(valueTransformer, metaTransformer,
                            columnNameTransformer);
                    return prevRecord;
                }

                InMemoryRecord inMemoryRecord = (InMemoryRecord) record.transform(valueTransformer);
                inMemoryRecord.setMetasAndColumnNames(prevRecord.getMeta(), prevRecord.getColumnNames());
                return inMemoryRecord;

            }

        }

        return new StreamValueTransformerMetaTransformerColumnAliasTransformer();
    }

    public static <T, R> Transformer transformChain(ColumnNameTransformer columnNameTransformer,
            MetaTransformer metaTransformer, ValueTransformer<T, R> valueTransformer) {

        final class StreamChainValueTransformerMetaTransformerColumnAliasTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = (AbstractRecord) record.transformChain(columnNameTransformer, metaTransformer,
                            valueTransformer);
                    return prevRecord;
                }

                List<Meta> metas = prevRecord.getMeta();
                List<String> columnNames = prevRecord.getColumnNames();
                List<Object> newValues;

                if (valueTransformer == null) {
                    newValues = record.getValues();
                } else {

                    int count = prevRecord.getColumnCount();
                    List<Object> values = new ArrayList<>(count);

                    record.forEachColumnIndex((columnIndex, value) -> {

                        String newColumnName = columnNames.get(columnIndex - 1);
                        Meta newMeta = metas.get(columnIndex - 1);

                        R result = valueTransformer.transform(record, columnIndex, newColumnName, newMeta,
                                (T) value);
                        values.add(result);

                    });

                    newValues = Collections.unmodifiableList(values);
                }

                InMemoryRecord newRecord = new InMemoryRecord(metas, columnNames, newValues);

                return newRecord;
            }

        }
        return new StreamChainValueTransformerMetaTransformerColumnAliasTransformer();
    }

    private static Transformer transform(int columnIndex, MetaTransformer metaTransformer) {

        final class StreamColumnIndexMetaTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {
                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, metaTransformer);
                    return prevRecord;
                }
                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }

                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), record.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }
        return new StreamColumnIndexMetaTransformer();
    }

    private static Transformer transform(String columnName, MetaTransformer metaTransformer) {

        final class StreamColumnNameMetaTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {
                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnName, metaTransformer);
                    return prevRecord;
                }

                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }
                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), record.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }
        return new StreamColumnNameMetaTransformer();
    }

    private static <T, R> Transformer transform(int columnIndex, ValueTransformer<T, R> valueTransformer,
            MetaTransformer metaTransformer) {

        final class StreamColumnIndexTransformerMetaTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer, metaTransformer);
                    return prevRecord;
                }

                AbstractRecord newRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer);
                newRecord.setMeta(prevRecord.getMeta());
                return newRecord;
            }

        }
        return new StreamColumnIndexTransformerMetaTransformer();
    }

    private static <T, R> Transformer transform(String columnName, ValueTransformer<T, R> valueTransformer,
            MetaTransformer metaTransformer) {
        final class StreamColumnNameTransformerMetaTransformer implements Transformer {

            private AbstractRecord prevRecord;
            private int columnIndex;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    columnIndex = record.getColumnIndex(columnName);
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer, metaTransformer);
                    return prevRecord;
                }

                AbstractRecord newRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer);
                newRecord.setMeta(prevRecord.getMeta());
                return newRecord;
            }

        }
        return new StreamColumnNameTransformerMetaTransformer();
    }

    private static Transformer transform(MetaTransformer metaTransformer) {

        final class StreamMetaTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(metaTransformer);
                    return prevRecord;
                }
                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }
                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), record.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }
        return new StreamMetaTransformer();
    }

    private static <T, R> Transformer transform(ValueTransformer<T, R> valueTransformer,
            MetaTransformer metaTransformer) {
        return transform(valueTransformer, metaTransformer, null);
    }

    public static Transformer rename(int columnIndex, @NonNull String newColumnName) {

        final class StreamColumnIndexNewColumnName implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {
                if (prevRecord == null) {
                    prevRecord = (AbstractRecord) record.rename(columnIndex, newColumnName);
                    return prevRecord;
                }
                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }
                InMemoryRecord newRecord = new InMemoryRecord(record.getMeta(), prevRecord.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }

        return new StreamColumnIndexNewColumnName();
    }

    public static Transformer rename(String columnName, @NonNull String newColumnName) {

        final class StreamColumnNameNewColumnName implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {
                if (prevRecord == null) {
                    prevRecord = (AbstractRecord) record.rename(columnName, newColumnName);
                    return prevRecord;
                }
                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }

                InMemoryRecord newRecord = new InMemoryRecord(record.getMeta(), prevRecord.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }
        return new StreamColumnNameNewColumnName();
    }

    private static <T, R> Transformer transform(int columnIndex, ValueTransformer<T, R> valueTransformer,
            String newColumnName) {

        final class StreamColumnIndexTransformerNewColumnName implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer, newColumnName);
                    return prevRecord;
                }

                AbstractRecord newRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer);
                newRecord.setColumnNames(prevRecord.getColumnNames());
                return newRecord;
            }

        }
        return new StreamColumnIndexTransformerNewColumnName();
    }

    private static <T, R> Transformer transform(String columnName, ValueTransformer<T, R> valueTransformer,
            String newColumnName) {

        final class StreamColumnNameTransformerNewColumnName implements Transformer {

            private AbstractRecord prevRecord;
            private int columnIndex;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    columnIndex = record.getColumnIndex(columnName);
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer, newColumnName);
                    return prevRecord;
                }

                AbstractRecord newRecord = ((AbstractRecord) record).transform(columnIndex, valueTransformer);
                newRecord.setColumnNames(prevRecord.getColumnNames());
                return newRecord;
            }

        }
        return new StreamColumnNameTransformerNewColumnName();
    }

    public static Transformer rename(@NonNull ColumnNameTransformer columnNameTransformer) {

        final class StreamColumnAliasTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = (AbstractRecord) record.rename(columnNameTransformer);
                    return prevRecord;
                }
                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }
                InMemoryRecord newRecord = new InMemoryRecord(record.getMeta(), prevRecord.getColumnNames(),
                        record.getValues());
                return newRecord;

            }
        }
        return new StreamColumnAliasTransformer();
    }

    private static Transformer transform(MetaTransformer metaTransformer, ColumnNameTransformer columnNameTransformer) {

        final class StreamMetaTransformerColumnAliasTransformer implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(metaTransformer, columnNameTransformer);
                    return prevRecord;
                }

                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }

                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }
        return new StreamMetaTransformerColumnAliasTransformer();
    }

    private static Transformer transform(int columnIndex, MetaTransformer metaTransformer, String newColumnName) {

        final class StreamColumnIndexMetaTransformerNewColumnName implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnIndex, metaTransformer, newColumnName);
                    return prevRecord;
                }

                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }

                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        record.getValues());
                return newRecord;

            }

        }
        return new StreamColumnIndexMetaTransformerNewColumnName();
    }

    private static Transformer transform(String columnName, MetaTransformer metaTransformer, String newColumnName) {

        final class StreamColumnNameMetaTransformerNewColumnName implements Transformer {

            private AbstractRecord prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).transform(columnName, metaTransformer, newColumnName);
                    return prevRecord;
                }

                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }

                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        record.getValues());
                return newRecord;
            }
        }
        return new StreamColumnNameMetaTransformerNewColumnName();
    }

    public static Transformer remove(@NonNull int... columnIndexes) {
        return remove(columnIndexes, ArrayUtils.EMPTY_STRING_ARRAY);
    }

    public static Transformer remove(@NonNull String... columnNames) {
        return remove(ArrayUtils.EMPTY_INT_ARRAY, columnNames);
    }

    private static Transformer remove(int[] columnIndexes, String[] columnNames) {

        final class StreamRemove implements Transformer {

            private AbstractRecord prevRecord;

            private int[] indexesToGet;
            private int newCount;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).remove(columnIndexes, columnNames);

                    if (prevRecord.getType() == Record.Type.IN_MEMORY) {
                        // Since it is remove immutable Record will be in-memory
                        int size = columnIndexes.length + columnNames.length;
                        int[] newColumnIndexes = Utils.sortedNewColumnIndexes(record, size, columnIndexes, columnNames);
                        newCount = prevRecord.getColumnCount();
                        indexesToGet = new int[newCount];
                        int newArrayIndex = 0;
                        for (int i = 1; i <= record.getColumnCount(); i++) {
                            if (!ArrayUtils.contains(newColumnIndexes, i)) {
                                indexesToGet[newArrayIndex++] = i - 1;
                            }
                        }
                    }

                    return prevRecord;
                }

                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }

                List<Object> values = record.getValues();

                List<Object> newValues = new ArrayList<>(newCount);
                for (int index : indexesToGet) {
                    newValues.add(values.get(index));
                }

                newValues = Collections.unmodifiableList(newValues);

                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        newValues);
                return newRecord;
            }
        }
        return new StreamRemove();
    }

    public static Transformer select(@NonNull int... columnIndexes) {
        return select(columnIndexes, ArrayUtils.EMPTY_STRING_ARRAY);
    }

    public static Transformer select(@NonNull String... columnNames) {
        return select(ArrayUtils.EMPTY_INT_ARRAY, columnNames);
    }

    private static Transformer select(int[] columnIndexes, String[] columnNames) {

        final class StreamSelect implements Transformer {

            private AbstractRecord prevRecord;

            private int[] indexesToGet;
            private int newCount;

            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) record).select(columnIndexes, columnNames);
                    if (prevRecord.getType() == Record.Type.IN_MEMORY) {
                        // Since it is select immutable Record will be in-memory
                        int size = columnIndexes.length + columnNames.length;
                        int[] newColumnIndexes = Utils.sortedNewColumnIndexes(record, size, columnIndexes, columnNames);
                        newCount = prevRecord.getColumnCount();
                        indexesToGet = new int[newCount];
                        int newArrayIndex = 0;
                        for (int i = 1; i <= record.getColumnCount(); i++) {
                            if (ArrayUtils.contains(newColumnIndexes, i)) {
                                indexesToGet[newArrayIndex++] = i - 1;
                            }
                        }
                    }
                    return prevRecord;
                }
                if (record.getType() == Record.Type.LITE) {
                    return prevRecord;
                }
                List<Object> values = record.getValues();
                List<Object> newValues = new ArrayList<>(newCount);
                for (int index : indexesToGet) {
                    newValues.add(values.get(index));
                }

                newValues = Collections.unmodifiableList(newValues);

                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        newValues);

                return newRecord;
            }
        }

        return new StreamSelect();
    }

    public static <T, R> Transformer transform(@NonNull Filter filter, String columnName,
            @NonNull ValueTransformer<T, R> valueTransformer) {
        Transformer transformer = transform(columnName, valueTransformer);
        Transformer filterBasedValueTransformer = record -> filter.test(record) ? transformer.apply(record) : record;
        return filterBasedValueTransformer.andThen(validateValueClass(columnName));
    }

    public static <T, R> Transformer transform(@NonNull Filter filter, String columnName,
            @NonNull Function<T, R> valueTransformer) {
        return transform(filter, columnName, ValueTransformer.from(valueTransformer));
    }

    public static <T, R> Transformer transform(@NonNull Filter filter, int columnIndex,
            @NonNull ValueTransformer<T, R> valueTransformer) {
        Transformer transformer = transform(columnIndex, valueTransformer);
        Transformer filterBasedValueTransformer = record -> filter.test(record) ? transformer.apply(record) : record;
        return filterBasedValueTransformer.andThen(validateValueClass(columnIndex));
    }

    public static <T, R> Transformer transform(@NonNull Filter filter, int columnIndex,
            @NonNull Function<T, R> valueTransformer) {
        return transform(filter, columnIndex, ValueTransformer.from(valueTransformer));
    }

    private static Transformer validateValueClass(String columnName) {
        return new Transformer() {
            Class<?> aClass;

            @Override
            public Record apply(Record record) {
                if (aClass == null) {
                    aClass = Utils.getBaseClassOrNull(record.getObject(columnName));
                } else {
                    Class<?> bClass = Utils.getBaseClassOrNull(record.getObject(columnName));
                    if (bClass != null && !aClass.equals(bClass)) {
                        throw Utils.missMatchTypes(aClass, bClass);
                    }
                }
                return record;
            }
        };
    }

    private static Transformer validateValueClass(int columnIndex) {
        return new Transformer() {
            Class<?> aClass;

            @Override
            public Record apply(Record record) {
                if (aClass == null) {
                    aClass = Utils.getBaseClassOrNull(record.getObject(columnIndex));
                } else {
                    Class<?> bClass = Utils.getBaseClassOrNull(record.getObject(columnIndex));
                    if (bClass != null && !aClass.equals(bClass)) {
                        throw Utils.missMatchTypes(aClass, bClass);
                    }
                }
                return record;
            }
        };
    }

    public static <T, R> Transformer transform(@NonNull Filter filter,
            @NonNull ValueTransformer<T, R> valueTransformer) {
        Transformer transformer = transform(valueTransformer);
        return record -> filter.test(record) ? transformer.apply(record) : record.toType(Record.Type.IN_MEMORY);
    }

    private static void addRecordValuesForZipMerge(Record secondRecord, List<String> newColumnNames,
            List<Integer> newIndexesForRecord, List<Meta> newMetas, List<Object> newValues) {
        secondRecord.forEach((columnIndex, columnName, meta, value) -> {
            int indexOf = newColumnNames.indexOf(columnName);
            if (indexOf < 0) {
                int tempIdx = Strings.indexOfIgnoreCase(newColumnNames, columnName);
                if (tempIdx >= 0) {
                    String tempColumnName = newColumnNames.get(tempIdx);
                    if (!secondRecord.getColumnNames().contains(tempColumnName)) {
                        indexOf = tempIdx;
                        columnName = tempColumnName;
                    }
                }
            }
            if (indexOf >= 0) {
                newIndexesForRecord.add(indexOf);
                newColumnNames.set(indexOf, columnName);
                newMetas.set(indexOf, meta);
                newValues.set(indexOf, value);
            } else {
                newIndexesForRecord.add(newColumnNames.size());
                newColumnNames.add(columnName);
                newMetas.add(meta);
                newValues.add(value);
            }
        });
    }

    @SafeVarargs
    public static Stream<Record> zip(@NonNull Record.Zip zip, @NonNull Stream<Record> primaryStream,
            @NonNull Stream<Record>... streams) {

        abstract class AbstractStreamTrimmedZip extends Spliterators.AbstractSpliterator<Record> {

            final int noOfRecords = streams.length;
            final Iterator<Record> firstIterator = primaryStream.iterator();

            final Iterator<Record> iterators[] = new Iterator[noOfRecords];

            Record records[] = new Record[noOfRecords];
            final Record newRecords[] = new Record[noOfRecords + 1];

            AbstractRecord prevRecord;

            protected AbstractStreamTrimmedZip() {
                super(Long.MAX_VALUE, Spliterator.NONNULL | Spliterator.IMMUTABLE);
                for (int i = 0; i < noOfRecords; i++) {
                    iterators[i] = Objects.requireNonNull(streams[i], "Stream to be Zip cannot be null").iterator();
                }
            }

            public boolean hasNext() {
                if (!firstIterator.hasNext()) {
                    return false;
                }
                for (Iterator<Record> iterator : iterators) {
                    if (!iterator.hasNext()) {
                        return false;
                    }
                }
                return true;
            }

            public Record[] next() {
                for (int i = 0; i < noOfRecords; i++) {
                    records[i] = iterators[i].next();
                }
                return records;
            }
        }

        Objects.requireNonNull(zip, "zip is marked non-null but is null");
        Objects.requireNonNull(primaryStream, "primaryStream is marked non-null but is null");
        Objects.requireNonNull(streams, "streams is marked non-null but is null");

        Runnable close = () -> {
            Utils.close(primaryStream);
            Utils.close(streams);
        };

        switch (zip) {
            case FLAT:
                final class StreamTrimmedFlatZip extends AbstractStreamTrimmedZip {

                    StreamTrimmedFlatZip() {
                        super();
                    }

                    public boolean tryAdvance(Consumer<? super Record> action) {

                        if (!hasNext()) {
                            return false;
                        }

                        Record record = firstIterator.next();

                        if (prevRecord == null) {
                            records = next();
                            prevRecord = ((AbstractRecord) record).zipFlat(records);
                            action.accept(prevRecord);
                        } else {
                            Record[] records = next();
                            newRecords[0] = record;
                            System.arraycopy(records, 0, newRecords, 1, noOfRecords);
                            if (prevRecord.getType() == Record.Type.IN_MEMORY) {
                                // Flat zip will construct immutable values
                                List<Object> valuesArrays[] = new List[newRecords.length];
                                for (int i = 0; i < newRecords.length; i++) {
                                    valuesArrays[i] = newRecords[i].getValues();
                                }
                                List<Object> newValues = UnmodifiableList.flatZipList(valuesArrays);
                                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(),
                                        prevRecord.getColumnNames(), newValues);
                                action.accept(newRecord);
                            } else {
                                action.accept(prevRecord);
                            }
                        }
                        return true;
                    }
                }
                return StreamSupport.stream(new StreamTrimmedFlatZip(), false).onClose(close);

            case MERGE:
                final class StreamTrimmedMergeZip extends AbstractStreamTrimmedZip {

                    private final List<List<Integer>> newIndexesForRecords = new ArrayList<>(noOfRecords);

                    protected StreamTrimmedMergeZip() {
                        super();
                        for (int i = 0; i < noOfRecords; i++) {
                            newIndexesForRecords.add(new ArrayList<>());
                        }
                    }

                    private AbstractRecord zipMerge(Record record1, Record[] otherRecords) {

                        int mergedCount = record1.getColumnCount();
                        for (Record record : otherRecords) {
                            mergedCount += Objects.requireNonNull(record, "Record to be merge cannot be null")
                                    .getColumnCount();
                        }

                        ArrayList<String> newColumnNames = new ArrayList<>(mergedCount);
                        newColumnNames.addAll(record1.getColumnNames());
                        ArrayList<Meta> newMetas = new ArrayList<>(mergedCount);
                        newMetas.addAll(record1.getMeta());
                        ArrayList<Object> newValues = new ArrayList<>(mergedCount);
                        newValues.addAll(record1.getValues());

                        for (int j = 0; j < noOfRecords; j++) {
                            Record record = otherRecords[j];
                            List<Integer> newIndexesForRecord = newIndexesForRecords.get(j);
                            addRecordValuesForZipMerge(record, newColumnNames, newIndexesForRecord, newMetas,
                                    newValues);
                        }

                        newMetas.trimToSize();
                        newColumnNames.trimToSize();
                        newValues.trimToSize();

                        InMemoryRecord newRecord = new InMemoryRecord(Collections.unmodifiableList(newMetas),
                                Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));
                        return newRecord;
                    }

                    public boolean tryAdvance(Consumer<? super Record> action) {

                        if (!hasNext()) {
                            return false;
                        }

                        Record record = firstIterator.next();

                        if (prevRecord == null) {
                            records = next();
                            prevRecord = zipMerge(record, records);
                            action.accept(prevRecord);
                        } else {
                            List<Object> newValues = Utils.newFilledList(prevRecord.getColumnCount(), record.getValues());
                            records = next();
                            for (int j = 0; j < noOfRecords; j++) {
                                Record recordToMerge = records[j];
                                List<Integer> newIndexesForRecord = newIndexesForRecords.get(j);
                                for (int i = 0; i < recordToMerge.getColumnCount(); i++) {
                                    int index = newIndexesForRecord.get(i);
                                    newValues.set(index, recordToMerge.getObject(i + 1));
                                }
                            }

                            newValues = Collections.unmodifiableList(newValues);

                            InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(),
                                    prevRecord.getColumnNames(), newValues);
                            action.accept(newRecord);
                        }

                        return true;
                    }
                }
                return StreamSupport.stream(new StreamTrimmedMergeZip(), false).onClose(close);

            default:
                throw Utils.unknownZip(zip);
        }
    }

    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    private static abstract class AbstractStreamZipper {

        Record defaultRecord;

        final void validateWithDefault(Record recordToZip) {
            if (defaultRecord == null) {
                defaultRecord = constructDefaultRecord(recordToZip);
            } else {
                Utils.validateStructure(recordToZip, defaultRecord);
            }
        }
    }

    private static InMemoryRecord constructDefaultRecord(Record baseRecord) {
        return new InMemoryRecord(baseRecord.getMeta(), baseRecord.getColumnNames(),
                Collections.nCopies(baseRecord.getColumnCount(), null));
    }

    public static Transformer zip(@NonNull Record.Zip zip, @NonNull Record defaultRecord) {

        Objects.requireNonNull(zip, "zip is marked non-null but is null");
        Objects.requireNonNull(defaultRecord, "defaultRecord is marked non-null but is null");

        switch (zip) {
            case FLAT:
                final class StreamFlatZipper extends AbstractStreamZipper implements Transformer {

                    private AbstractRecord prevRecord;

                    private StreamFlatZipper(Record defaultRecord) {
                        super(defaultRecord);
                    }

                    @Override
                    public Record apply(Record record) {
                        if (prevRecord == null) {
                            prevRecord = ((AbstractRecord) record).zipFlat(this.defaultRecord);
                            return prevRecord;
                        }
                        // Flat zip will construct immutable values
                        List<Object> newValues = UnmodifiableList.flatZipList(record.getValues(),
                                this.defaultRecord.getValues());
                        InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                                newValues);
                        return newRecord;
                    }
                }
                return new StreamFlatZipper(defaultRecord);

            case MERGE:
                final class StreamMergeZipper extends AbstractStreamZipper implements Transformer {

                    private final StreamZipMergeDelegate mergeDeligate = new StreamZipMergeDelegate();

                    private AbstractRecord prevRecord;

                    private StreamMergeZipper(Record defaultRecord) {
                        super(defaultRecord);
                    }

                    @Override
                    public Record apply(Record record) {
                        if (prevRecord == null) {
                            prevRecord = mergeDeligate.zipMerge(record, this.defaultRecord);
                            return prevRecord;
                        }
                        return mergeDeligate.zipMerge(prevRecord, record, this.defaultRecord);
                    }
                }
                return new StreamMergeZipper(defaultRecord);

            default:
                throw Utils.unknownZip(zip);
        }
    }

    public static Transformer zip(@NonNull Record.Zip zip, @NonNull Stream<Record> recordStream, Record defaultRecord) {

        Objects.requireNonNull(zip, "zip is marked non-null but is null");
        Objects.requireNonNull(recordStream, "recordStream is marked non-null but is null");

        switch (zip) {
            case FLAT:
                final class StreamFlatZipper extends AbstractStreamZipper implements Transformer {

                    private final Iterator<Record> iterator = recordStream.iterator();

                    private AbstractRecord prevRecord;

                    private StreamFlatZipper(Record defaultRecord) {
                        super(defaultRecord);
                    }

                    @Override
                    public Record apply(Record record) {

                        if (prevRecord == null) {
                            if (iterator.hasNext()) {
                                Record recordToZip = iterator.next();
                                validateWithDefault(recordToZip);
                                prevRecord = ((AbstractRecord) record).zipFlat(recordToZip);
                                return prevRecord;
                            } else {
                                if (this.defaultRecord == null) {
                                    return record;
                                } else {
                                    prevRecord = ((AbstractRecord) record).zipFlat(this.defaultRecord);
                                    return prevRecord;
                                }
                            }

                        }
                        if (iterator.hasNext()) {
                            Record recordToMerge = iterator.next();
                            if (prevRecord.getType() == Record.Type.IN_MEMORY) {
                                // Flat zip will construct immutable values
                                List<Object> newValues = UnmodifiableList.flatZipList(record.getValues(),
                                        recordToMerge.getValues());
                                InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(),
                                        prevRecord.getColumnNames(), newValues);
                                return newRecord;
                            } else {
                                return prevRecord;
                            }
                        } else {
                            List<Object> newValues = UnmodifiableList.flatZipList(record.getValues(),
                                    this.defaultRecord.getValues());
                            InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(),
                                    prevRecord.getColumnNames(), newValues);
                            return newRecord;
                        }
                    }
                }
                return new StreamFlatZipper(defaultRecord);

            case MERGE:
                final class StreamMergeZipper extends AbstractStreamZipper implements Transformer {

                    private final Iterator<Record> iterator = recordStream.iterator();
                    private final StreamZipMergeDelegate mergeDeligate = new StreamZipMergeDelegate();
                    private AbstractRecord prevRecord;

                    private StreamMergeZipper(Record defaultRecord) {
                        super(defaultRecord);
                    }

                    @Override
                    public Record apply(Record record) {

                        if (prevRecord == null) {
                            if (iterator.hasNext()) {
                                Record recordToZip = iterator.next();
                                validateWithDefault(recordToZip);
                                prevRecord = mergeDeligate.zipMerge(record, recordToZip);
                                return prevRecord;
                            } else {
                                if (this.defaultRecord == null) {
                                    return record;
                                } else {
                                    prevRecord = mergeDeligate.zipMerge(record, this.defaultRecord);
                                    return prevRecord;
                                }
                            }
                        }

                        return mergeDeligate.zipMerge(prevRecord, record, next());
                    }

                    private Record next() {
                        return iterator.hasNext() ? iterator.next() : this.defaultRecord;
                    }
                }
                return new StreamMergeZipper(defaultRecord);

            default:
                throw Utils.unknownZip(zip);
        }

    }

    public static Transformer zip(@NonNull Record.Zip zip, @NonNull List<Record> recordList, Record defaultRecord,
            @NonNull int[] streamColumnIndexes, @NonNull int[] listColumnIndexes) {

        Objects.requireNonNull(zip, "zip is marked non-null but is null");
        Objects.requireNonNull(recordList, "recordList is marked non-null but is null");
        Objects.requireNonNull(streamColumnIndexes, "streamColumnIndexes is marked non-null but is null");
        Objects.requireNonNull(listColumnIndexes, "listColumnIndexes is marked non-null but is null");

        return _zip(zip, recordList, defaultRecord, Utils.valueEquals(streamColumnIndexes, listColumnIndexes));
    }

    public static Transformer zip(@NonNull Record.Zip zip, @NonNull List<Record> recordList, Record defaultRecord,
            @NonNull String[] streamColumnNames, @NonNull String[] listColumnNames) {
        Objects.requireNonNull(zip, "zip is marked non-null but is null");
        Objects.requireNonNull(recordList, "recordList is marked non-null but is null");
        Objects.requireNonNull(streamColumnNames, "streamColumnNames is marked non-null but is null");
        Objects.requireNonNull(listColumnNames, "listColumnNames is marked non-null but is null");

        return _zip(zip, recordList, defaultRecord, Utils.valueEquals(streamColumnNames, listColumnNames));
    }

    public static Transformer zip(@NonNull Record.Zip zip, @NonNull List<Record> recordList, Record defaultRecord,
            @NonNull BiPredicate<Record, Record> matcher) {
        Objects.requireNonNull(zip, "zip is marked non-null but is null");
        Objects.requireNonNull(recordList, "recordList is marked non-null but is null");
        Objects.requireNonNull(matcher, "matcher is marked non-null but is null");

        return _zip(zip, recordList, defaultRecord, matcher);
    }

    private static Transformer _zip(Record.Zip zip, List<Record> recordList, Record defaultRecord,
            BiPredicate<Record, Record> matcher) {
        switch (zip) {
            case FLAT:
                final class StreamFlatZipRecordListMatches extends AbstractStreamZipper implements Transformer {

                    private final List<Record> recordList;
                    private AbstractRecord prevRecord;

                    private StreamFlatZipRecordListMatches(List<Record> recordList, Record defaultRecord) {
                        super(defaultRecord);
                        this.recordList = new ArrayList<>(recordList);
                    }

                    @Override
                    public Record apply(Record record) {

                        if (prevRecord == null) {
                            if (!recordList.isEmpty()) {
                                validateWithDefault(recordList.get(0));
                                Record recordToZip = getRecordToZipWith(record);
                                prevRecord = ((AbstractRecord) record).zipFlat(recordToZip);

                                return prevRecord;
                            } else {
                                if (this.defaultRecord == null) {
                                    return record;
                                } else {
                                    prevRecord = ((AbstractRecord) record).zipFlat(this.defaultRecord);
                                    return prevRecord;
                                }
                            }

                        }

                        if (prevRecord.getType() == Record.Type.LITE && record.getType() == Record.Type.LITE) {
                            return ((AbstractRecord) record).zipFlat(getRecordToZipWith(record));
                        }
                        Record recordToMerge = getRecordToZipWith(record);

                        // Flat zip will construct immutable values
                        List<Object> newValues = UnmodifiableList.flatZipList(record.getValues(),
                                recordToMerge.getValues());

                        InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                                newValues);
                        return newRecord;
                    }

                    private Record getRecordToZipWith(Record record) {
                        Record recordToZipWith;
                        boolean matched;

                        for (int i = 0; i < recordList.size(); i++) {
                            recordToZipWith = recordList.get(i);
                            matched = matcher.test(record, recordToZipWith);
                            if (matched) {
                                recordList.remove(i);
                                return recordToZipWith;
                            }
                        }

                        return this.defaultRecord;
                    }
                }
                return new StreamFlatZipRecordListMatches(recordList, defaultRecord);

            case MERGE:
                final class StreamMergeZipRecordListMatches extends AbstractStreamZipper implements Transformer {

                    private final List<Record> recordList;
                    private final StreamZipMergeDelegate mergeDeligate = new StreamZipMergeDelegate();
                    private AbstractRecord prevRecord;

                    private StreamMergeZipRecordListMatches(List<Record> recordList, Record defaultRecord) {
                        super(defaultRecord);
                        this.recordList = new ArrayList<>(recordList);
                    }

                    @Override
                    public Record apply(Record record) {

                        if (prevRecord == null) {
                            if (!recordList.isEmpty()) {
                                validateWithDefault(recordList.get(0));
                                Record recordToZip = getRecordToZipWith(record);
                                prevRecord = mergeDeligate.zipMerge(record, recordToZip);
                                return prevRecord;
                            } else {
                                if (this.defaultRecord == null) {
                                    return record;
                                } else {
                                    prevRecord = mergeDeligate.zipMerge(record, this.defaultRecord);
                                    return prevRecord;
                                }
                            }
                        }

                        return mergeDeligate.zipMerge(prevRecord, record, getRecordToZipWith(record));
                    }

                    private Record getRecordToZipWith(Record record) {
                        Record recordToZipWith;
                        boolean matched;

                        for (int i = 0; i < recordList.size(); i++) {
                            recordToZipWith = recordList.get(i);
                            matched = matcher.test(record, recordToZipWith);
                            if (matched) {
                                recordList.remove(i);
                                return recordToZipWith;
                            }
                        }

                        return this.defaultRecord;
                    }

                }
                return new StreamMergeZipRecordListMatches(recordList, defaultRecord);

            default:
                throw Utils.unknownZip(zip);
        }
    }

    public static Transformer zip(@NonNull Stream<Record> recordStream, Record defaultRecord,
            @NonNull BiFunction<Record, Record, Record> recordZipper) {

        Objects.requireNonNull(recordStream, "recordStream is marked non-null but is null");
        Objects.requireNonNull(recordZipper, "recordZipper is marked non-null but is null");

        final class StreamZipperRecordZipper implements Transformer {

            private final Iterator<Record> iterator = recordStream.iterator();

            private boolean isFirst = true;

            @Override
            public Record apply(Record record) {
                if (isFirst) {
                    isFirst = false;
                    if (iterator.hasNext()) {
                        Record recordToZip = iterator.next();
                        validateWithDefault(recordToZip);
                        Record newRecord = recordZipper.apply(record, recordToZip);
                        return Utils.validateZipped(newRecord);
                    } else {
                        Record newRecord = recordZipper.apply(record, defaultRecord);
                        return Utils.validateZipped(newRecord);
                    }
                }
                Record recordToZip = next();
                Record newRecord = recordZipper.apply(record, recordToZip);
                return Utils.validateZipped(newRecord);
            }

            private Record next() {
                return iterator.hasNext() ? iterator.next() : defaultRecord;
            }

            private void validateWithDefault(Record recordToZip) {
                if (defaultRecord != null) {
                    Utils.validateStructure(recordToZip, defaultRecord);
                }
            }

        }

        return new StreamZipperRecordZipper().andThen(validateStructure());
    }

    public static Transformer zip(@NonNull List<Record> recordList, Record defaultRecord,
            @NonNull BiFunction<Record, Record, Record> recordZipper, @NonNull int[] streamColumnIndexes,
            @NonNull int[] listColumnIndexes) {
        Objects.requireNonNull(recordList, "recordList is marked non-null but is null");
        Objects.requireNonNull(recordZipper, "recordZipper is marked non-null but is null");
        Objects.requireNonNull(streamColumnIndexes, "streamColumnIndexes is marked non-null but is null");
        Objects.requireNonNull(listColumnIndexes, "listColumnIndexes is marked non-null but is null");
        return _zip(recordList, defaultRecord, recordZipper, Utils.valueEquals(streamColumnIndexes, listColumnIndexes));
    }

    public static Transformer zip(@NonNull List<Record> recordList, Record defaultRecord,
            @NonNull BiFunction<Record, Record, Record> recordZipper, @NonNull String[] streamColumnNames,
            @NonNull String[] listColumnNames) {
        Objects.requireNonNull(recordList, "recordList is marked non-null but is null");
        Objects.requireNonNull(recordZipper, "recordZipper is marked non-null but is null");
        Objects.requireNonNull(streamColumnNames, "streamColumnNames is marked non-null but is null");
        Objects.requireNonNull(listColumnNames, "listColumnNames is marked non-null but is null");
        return _zip(recordList, defaultRecord, recordZipper, Utils.valueEquals(streamColumnNames, listColumnNames));
    }

    public static Transformer zip(@NonNull List<Record> recordList, Record defaultRecord,
            @NonNull BiFunction<Record, Record, Record> recordZipper, @NonNull BiPredicate<Record, Record> matcher) {
        Objects.requireNonNull(recordList, "recordList is marked non-null but is null");
        Objects.requireNonNull(recordZipper, "recordZipper is marked non-null but is null");
        Objects.requireNonNull(matcher, "matcher is marked non-null but is null");
        return _zip(recordList, defaultRecord, recordZipper, matcher);
    }

    private static Transformer _zip(List<Record> recordList, Record defaultRecord,
            BiFunction<Record, Record, Record> recordZipper, BiPredicate<Record, Record> matcher) {
        final class StreamRecordListRecordMatcher implements Transformer {

            private final List<Record> recordList;
            private boolean isFirst = true;

            private StreamRecordListRecordMatcher(List<Record> recordList) {
                this.recordList = new ArrayList<>(recordList);
            }

            @Override
            public Record apply(Record record) {
                if (isFirst) {
                    isFirst = false;
                    if (!recordList.isEmpty()) {
                        validateWithDefault(recordList.get(0));
                        Record recordToZip = getRecordToZipWith(record);
                        Record newRecord = recordZipper.apply(record, recordToZip);
                        return Utils.validateZipped(newRecord);
                    } else {
                        Record newRecord = recordZipper.apply(record, defaultRecord);
                        return Utils.validateZipped(newRecord);
                    }
                }

                Record recordToMerge = getRecordToZipWith(record);
                Record newRecord = recordZipper.apply(record, recordToMerge);
                return Utils.validateZipped(newRecord);
            }

            private Record getRecordToZipWith(Record record) {
                Record recordToZipWith;
                boolean matched;

                for (int i = 0; i < recordList.size(); i++) {
                    recordToZipWith = recordList.get(i);
                    matched = matcher.test(record, recordToZipWith);
                    if (matched) {
                        recordList.remove(i);
                        return recordToZipWith;
                    }
                }

                return defaultRecord;
            }

            private void validateWithDefault(Record recordToZip) {
                if (defaultRecord != null) {
                    Utils.validateStructure(recordToZip, defaultRecord);
                }
            }

        }
        return new StreamRecordListRecordMatcher(recordList).andThen(validateStructure());
    }

    private static Transformer validateStructure() {
        RecordConsumer consumer = Consumers.validateStructure();
        return record -> {
            consumer.accept(record);
            return record;
        };
    }

    private static final class StreamZipMergeDelegate {

        private final List<Integer> indexesForZippedRecord = new ArrayList<>();

        AbstractRecord zipMerge(Record record1, Record record2) {

            int mergedCount = record1.getColumnCount() + record2.getColumnCount();

            ArrayList<String> newColumnNames = new ArrayList<>(mergedCount);
            newColumnNames.addAll(record1.getColumnNames());
            ArrayList<Meta> newMetas = new ArrayList<>(mergedCount);
            newMetas.addAll(record1.getMeta());
            ArrayList<Object> newValues = new ArrayList<>(mergedCount);
            newValues.addAll(record1.getValues());

            addRecordValuesForZipMerge(record2, newColumnNames, indexesForZippedRecord, newMetas, newValues);

            newMetas.trimToSize();
            newColumnNames.trimToSize();
            newValues.trimToSize();

            InMemoryRecord newRecord = new InMemoryRecord(Collections.unmodifiableList(newMetas),
                    Collections.unmodifiableList(newColumnNames), Collections.unmodifiableList(newValues));

            return newRecord;
        }

        AbstractRecord zipMerge(Record prevRecord, Record record, Record recordToMerge) {
            List<Object> newValues = Utils.newFilledList(prevRecord.getColumnCount(), record.getValues());
            if (recordToMerge != null) {
                for (int i = 0; i < recordToMerge.getColumnCount(); i++) {
                    int index = indexesForZippedRecord.get(i);
                    newValues.set(index, recordToMerge.getObject(i + 1));
                }
            }

            newValues = Collections.unmodifiableList(newValues);

            InMemoryRecord newRecord = new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(), newValues);
            return newRecord;
        }
    }

    public static MetaTransformer columnIndexMetaTransformer(@NonNull String tableName) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        return (columnIndex, columnName, meta) -> MUtils.getMeta(td, columnIndex);
    }

    public static MetaTransformer columnNameMetaTransformer(@NonNull String tableName) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        return (columnIndex, columnName, meta) -> MUtils.getMeta(td, columnName);
    }

    public static ColumnNameTransformer columnNameTransformer(@NonNull String tableName) {
        List<String> columnNames = MUtils.getTableDefinitionByName(tableName).getColumnNames();
        return (columnIndex, columnName) -> columnNames.get(columnIndex - 1);
    }

    public static ValueTransformer<Object, Object> metaBasedValueTransformer() {
        return (currentRecord, columnIndex, columnName, meta, value) -> {
            String dataType = meta.dataType();
            if (StringUtils.isEmpty(dataType)) {
                return value;
            }
            if (DataTypeUtil.isDataTypeSupported(dataType)) {
                return MUtils.valueFromMickeyDateType(dataType, Strings.toStringOrNull(value));
            }
            return Utils.valueFromSQLType(dataType, meta.type(), Strings.toStringOrNull(value));
        };
    }

    public static ValueTransformer<Object, Object> mickeyMetaBasedValueTransformer() {
        return (currentRecord, columnIndex, columnName, meta, value) -> MUtils.valueFromMickeyDateType(meta.dataType(),
                Strings.toStringOrNull(value));
    }

    public static ValueTransformer<Object, Object> sqlMetaBasedValueTransformer() {
        return (currentRecord, columnIndex, columnName, meta, value) -> Utils.valueFromSQLType(meta.dataType(),
                meta.type(), Strings.toStringOrNull(value));
    }

    public static Transformer transformColumnNameMetaAndValueUsingColumnIndex(@NonNull String tableName) {
        return Transformers.transformChain(columnNameTransformer(tableName), columnIndexMetaTransformer(tableName),
                mickeyMetaBasedValueTransformer());
    }

    public static Transformer transformMetaAndValueUsingColumnName(@NonNull String tableName) {
        return Transformers.transformChain(ColumnNameTransformer.fromName(Function.identity()),
                columnNameMetaTransformer(tableName), mickeyMetaBasedValueTransformer());
    }

    public static ValueSupplier<String, Object> metaBasedValueSupplier() {
        return (columnIndex, columnName, meta, value) -> {
            String dataType = meta.dataType();
            if (StringUtils.isEmpty(dataType)) {
                return value;
            }
            if (DataTypeUtil.isDataTypeSupported(dataType)) {
                return MUtils.valueFromMickeyDateType(dataType, value);
            }
            return Utils.valueFromSQLType(dataType, meta.type(), value);
        };
    }

    public static ValueSupplier<String, Object> mickeyMetaBasedValueSupplier() {
        return (columnIndex, columnName, meta, value) -> MUtils.valueFromMickeyDateType(meta.dataType(), value);
    }

    public static ValueSupplier<String, Object> sqlMetaBasedValueSupplier() {
        return (columnIndex, columnName, meta, value) -> Utils.valueFromSQLType(meta.dataType(), meta.type(), value);
    }

    public static ColumnNameTransformer columnNameCaseRectifier(@NonNull String tableName) {
        List<String> columnNames = MUtils.getTableDefinitionByName(tableName).getColumnNames();
        return (columnIndex, columnName) -> {
            int index = Strings.indexOfIgnoreCase(columnNames, columnName);
            if (index < 0) {
                throw new IllegalStateException(
                        "Column [" + columnName + "] is not present in the columns " + columnNames
                                + "for table [" + tableName + "]");
            }
            return columnNames.get(index);
        };
    }

    public static Transformer toInMemory() {
        return record -> record.toType(Record.Type.IN_MEMORY);
    }

    public static Transformer toNewInMemory() {

        final class StreamNewRecordTransformer implements Transformer {

            private Record prevRecord;

            @Override
            public Record apply(Record record) {

                if (prevRecord == null) {
                    prevRecord = new ArrayedInMemoryRecord(
                            UnmodifiableList.copyAsList(record.getMeta(), Meta.class),
                            UnmodifiableList.copyAsList(record.getColumnNames(), String.class),
                            record.getValuesAsArray());
                    return prevRecord;
                }

                return new ArrayedInMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        record.getValuesAsArray());
            }
        }
        return new StreamNewRecordTransformer();
    }

    public static Function<Record, JSONObject> toJSONObject() {
        return (record) -> {
            JSONObject jsonObject = new JSONObject();
            record.forEachColumnName((columnName, value) -> jsonObject.put(columnName, value == null ? JSONObject.NULL : value));
            return jsonObject;
        };
    }

    public static Function<JSONObject, Record> jsonToRecordFromMickeyTable(@NonNull String tableName) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        return jsonToRecordFromMickeyTable(td.getColumnList());
    }

    public static Function<JSONObject, Record> jsonToRecordFromMickeyTable(@NonNull String tableName,
            @NonNull List<String> columns) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        List<ColumnDefinition> cds = columns.stream().map(td::getColumnDefinitionByName).collect(Collectors.toList());
        return jsonToRecordFromMickeyTable(cds);
    }

    private static Function<JSONObject, Record> jsonToRecordFromMickeyTable(List<ColumnDefinition> cds) {

        final class StreamJsonToRecordFromMickeyTale implements Function<JSONObject, Record> {

            private Record prevRecord;

            @Override
            public Record apply(JSONObject jsonObject) {

                if (prevRecord == null) {
                    List<Meta> metas = new ArrayList<>(cds.size());
                    List<String> columns = new ArrayList<>(cds.size());
                    List<Object> values = new ArrayList<>(cds.size());
                    for (ColumnDefinition cd : cds) {
                        metas.add(MUtils.getMeta(cd));
                        String columnName = cd.getColumnName();
                        columns.add(columnName);
                        values.add(MUtils.convert(jsonObject.get(columnName), cd.getDataType()));
                    }
                    prevRecord = new InMemoryRecord(Collections.unmodifiableList(metas),
                            Collections.unmodifiableList(columns), Collections.unmodifiableList(values));
                    return prevRecord;
                }
                List<Object> values = new ArrayList<>(cds.size());
                cds.forEach(cd -> values.add(MUtils.convert(jsonObject.get(cd.getColumnName()), cd.getDataType())));
                return new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(),
                        Collections.unmodifiableList(values));
            }

        }

        return new StreamJsonToRecordFromMickeyTale();
    }

    public static Function<JSONObject, Record> jsonToRecordFromColumns(@NonNull List<String> columns) {

        final class StreamJsonObjectToRecordFromColumns implements Function<JSONObject, Record> {

            private Record prevRecord;

            @Override
            public Record apply(JSONObject jsonObject) {

                if (prevRecord == null) {
                    List<Object> values = new ArrayList<>(columns.size());
                    columns.forEach((column) -> values.add(jsonObject.get(column)));
                    prevRecord = new InMemoryRecord(Collections.nCopies(columns.size(), Meta.UNKNOWN),
                            UnmodifiableList.copyAsListIfNeeded(columns, String.class),
                            Collections.unmodifiableList(values));
                    return prevRecord;
                }

                List<Object> values = new ArrayList<>(columns.size());
                columns.forEach((column) -> values.add(jsonObject.get(column)));
                return prevRecord.with(Collections.unmodifiableList(values));
            }

        }

        return new StreamJsonObjectToRecordFromColumns();
    }

    public static Function<Record, Row> recordToRow(@NonNull String tableName) {
        return recordToRowWithColumnName(tableName);
    }

    public static Function<Record, Row> recordToRowWithColumnName(@NonNull String tableName) {
        return (record) -> {
            Row row = new Row(tableName);
            record.forEachColumnName(row::set);
            try {
                row.validate();
                return row;
            } catch (Exception e) {
                throw MUtils.createRuntimeException(e);
            }
        };
    }

    public static Function<Record, Row> recordToRowWithColumnIndex(@NonNull String tableName) {
        return (record) -> {
            Row row = new Row(tableName);
            record.forEachColumnIndex(row::set);
            try {
                row.validate();
                return row;
            } catch (Exception e) {
                throw MUtils.createRuntimeException(e);
            }
        };
    }

    public static Function<Row, Record> rowToRecord() {

        final class StreamRowToRecord implements Function<Row, Record> {

            private Record prevRecord;

            @Override
            public Record apply(Row row) {

                if (prevRecord == null) {
                    List<String> columnNames = Collections.unmodifiableList(row.getColumns());
                    int size = columnNames.size();
                    List<Meta> metas = new ArrayList<>(size);
                    for (int i = 1; i <= size; i++) {
                        Meta meta = Meta.of(row.getColumnType(i), row.getSQLType(i));
                        metas.add(meta);
                    }
                    metas = Collections.unmodifiableList(metas);
                    Object[] values = row.getValues().toArray();
                    prevRecord = new ArrayedInMemoryRecord(metas, columnNames, values);

                    return prevRecord;
                }

                Object[] values = row.getValues().toArray();
                ArrayedInMemoryRecord record = new ArrayedInMemoryRecord(prevRecord.getMeta(),
                        prevRecord.getColumnNames(), values);
                return record;
            }
        }

        return new StreamRowToRecord();
    }

    public static <T> ValueTransformer<T, String> maskValuesByPII(@NonNull String tableName) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        PiiValueHandler handler = MetaDataUtil.getPiiValueHandler();
        return (currentRecord, columnIndex, columnName, meta, value) -> {
            ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
            if (cd.isEncryptedColumn()) {
                return "*****";
            }
            String piiKey;
            try {
                piiKey = MetaDataUtil.getAttribute(cd.getPiiKey());
            } catch (Exception e) {
                throw MUtils.createRuntimeException(e);
            }
            return piiKey == null ? Strings.toStringOrNull(value) : handler.getMaskedValue(value, piiKey);
        };
    }

    public static <T> ValueTransformer<T, String> maskValuesByPII(@NonNull Map<String, String> columnVsPiiKey) {
        PiiValueHandler handler = MetaDataUtil.getPiiValueHandler();
        return (currentRecord, columnIndex, columnName, meta, value) -> {
            String piiKey = columnVsPiiKey.get(columnName);
            return piiKey == null ? Strings.toStringOrNull(value) : handler.getMaskedValue(value, piiKey);
        };
    }

    public static Transformer addUVGColumnAtStart(@NonNull String columnNameToAdd, @NonNull String tableName,
            @NonNull String columnNameOfTable) {
        TableDefinition td = MUtils.getTableDefinitionByName(tableName);
        ColumnDefinition cd = td.getColumnDefinitionByName(columnNameOfTable);
        if (cd == null) {
            throw MUtils.providedColumnNotExistsInTable(columnNameOfTable, tableName);
        }
        UniqueValueGeneration uniqueValueGeneration = cd.getUniqueValueGeneration();
        if (uniqueValueGeneration == null) {
            throw new IllegalStateException("Unique Value Generation is not enabled for column ["
                    + columnNameOfTable + "] of table [" + tableName + "]");
        }
        SequenceGenerator sequenceGenerator = SequenceGeneratorRepository.get(uniqueValueGeneration.getGeneratorName());
        if (sequenceGenerator == null) {
            try {
                SequenceGeneratorRepository.initGeneratorValues(td);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            sequenceGenerator = SequenceGeneratorRepository.get(uniqueValueGeneration.getGeneratorName());
        }
        return addUVGColumnAtStart(columnNameToAdd, MUtils.getMeta(cd), sequenceGenerator);
    }

    public static Transformer addUVGColumnAtStart(@NonNull String columnName, @NonNull Meta meta,
            @NonNull SequenceGenerator sequenceGenerator) {

        return new Transformer() {
            InMemoryRecord prevRecord;

            public Record apply(Record record) {

                if (prevRecord == null) {

                    List<Meta> metas = contact(meta, record.getMeta());

                    List<String> columnNames = contact(columnName, record.getColumnNames());

                    List<Object> values = contact(sequenceGenerator.nextValue(), record.getValues());

                    prevRecord = new InMemoryRecord(metas, columnNames, values);

                    return prevRecord;
                }

                List<Object> values = contact(sequenceGenerator.nextValue(), record.getValues());

                return prevRecord.with(values);
            }

            private <T> List<T> contact(T element, List<T> elements) {
                return UnmodifiableList.flatZipList(Collections.singletonList(element), elements);
            }
        };
    }

    public static RecordPartitioner tableRecordPartitioner(@NonNull Query query) {
        Query newQuery = MUtils.processedQuery(query);
        return (record, columnIndex, columnName, meta) -> MUtils.tableName(newQuery, columnIndex);
    }

    public static Stream<Record> join(@NonNull Record.Join join, @NonNull Stream<Record> baseRecords,
            @NonNull Iterable<Record> referenceRecords, @NonNull String[] baseColumnNames,
            @NonNull String[] referenceColumnNames) {
        return join(join, baseRecords, referenceRecords,
                Utils.columnMetaAndValueEquals(baseColumnNames, referenceColumnNames));
    }

    public static Stream<Record> join(@NonNull Record.Join join, @NonNull Stream<Record> baseRecords,
            @NonNull Iterable<Record> referenceRecords, @NonNull int[] baseColumnIndexes,
            @NonNull int[] referenceColumnIndexes) {
        return join(join, baseRecords, referenceRecords,
                Utils.columnMetaAndValueEquals(baseColumnIndexes, referenceColumnIndexes));
    }

    public static Stream<Record> join(@NonNull Record.Join join, @NonNull Stream<Record> baseRecords,
            @NonNull Iterable<Record> referenceRecords, @NonNull BiPredicate<Record, Record> matcher) {

        abstract class JoinSpliterator extends Spliterators.AbstractSpliterator<Record> {

            private AbstractRecord prevRecord;
            private final Deque<Record> pending = new ArrayDeque<>();

            protected JoinSpliterator() {
                super(Long.MAX_VALUE, Spliterator.NONNULL | Spliterator.IMMUTABLE);
            }

            // A base record gives none, one or several joined records: they are handed on one at a time
            @Override
            public boolean tryAdvance(Consumer<? super Record> action) {
                while (pending.isEmpty()) {
                    if (!advance(pending::add)) {
                        break;
                    }
                }
                Record next = pending.poll();
                if (next == null) {
                    return false;
                }
                action.accept(next);
                return true;
            }

            abstract boolean advance(Consumer<? super Record> action);

            Record join(Record currentRecord, Record otherRecord) {
                if (prevRecord == null) {
                    prevRecord = ((AbstractRecord) currentRecord).zipFlat(otherRecord);
                    return prevRecord;
                }
                List<Object> newValues = UnmodifiableList.flatZipList(currentRecord.getValues(),
                        otherRecord.getValues());
                return new InMemoryRecord(prevRecord.getMeta(), prevRecord.getColumnNames(), newValues);
            }
        }

        Objects.requireNonNull(join, "join is marked non-null but is null");
        Objects.requireNonNull(baseRecords, "baseRecords is marked non-null but is null");
        Objects.requireNonNull(referenceRecords, "referenceRecords is marked non-null but is null");
        Objects.requireNonNull(matcher, "matcher is marked non-null but is null");

        if (IterableUtils.isEmpty(referenceRecords)) {
            return join == Record.Join.INNER_JOIN || join == Record.Join.RIGHT_JOIN
                    ? Stream.<Record>empty().onClose(baseRecords::close) : baseRecords;
        }

        Iterator<Record> iterator = baseRecords.iterator();
        if (!iterator.hasNext()) {
            return Stream.<Record>empty().onClose(baseRecords::close);
        }

        Spliterator<Record> spliterator;
        switch (join) {
            case INNER_JOIN -> {
                final class InnerJoinSpliterator extends JoinSpliterator {

                    @Override
                    boolean advance(Consumer<? super Record> action) {
                        if (!iterator.hasNext()) {
                            return false;
                        }
                        Record record = iterator.next();
                        FluentIterable.of(referenceRecords)
                                .filter(otherRecord -> matcher.test(record, otherRecord))
                                .transform(otherRecord -> join(record, otherRecord))
                                .forEach(action);
                        return true;
                    }
                }
                spliterator = new InnerJoinSpliterator();
            }
            case LEFT_JOIN -> {
                final class LeftJoinSpliterator extends JoinSpliterator {

                    private final InMemoryRecord rightDefaultRecord;

                    protected LeftJoinSpliterator() {
                        rightDefaultRecord = constructDefaultRecord(IterableUtils.first(referenceRecords));
                    }

                    @Override
                    boolean advance(Consumer<? super Record> action) {
                        if (!iterator.hasNext()) {
                            return false;
                        }
                        Record record = iterator.next();

                        boolean joined = false;
                        for (Record otherRecord : referenceRecords) {
                            if (matcher.test(record, otherRecord)) {
                                joined = true;
                                Record newRecord = join(record, otherRecord);
                                action.accept(newRecord);
                            }
                        }
                        if (!joined) {
                            Record newRecord = join(record, rightDefaultRecord);
                            action.accept(newRecord);
                        }

                        return true;
                    }
                }
                spliterator = new LeftJoinSpliterator();
            }
            case RIGHT_JOIN -> {
                final class RightJoinSpliterator extends JoinSpliterator {

                    private final List<Record> otherRecords = IterableUtils.toList(referenceRecords);
                    private final BitSet leftBitSet = new BitSet(otherRecords.size());

                    private InMemoryRecord leftDefaultRecord;

                    protected RightJoinSpliterator() {
                        leftBitSet.set(0, otherRecords.size(), true);
                    }

                    @Override
                    boolean advance(Consumer<? super Record> action) {
                        if (!iterator.hasNext()) {
                            if (leftBitSet.cardinality() > 0) {
                                // We use bit set index values to get
                                // correct records without the need to filter
                                leftBitSet.stream()
                                        .mapToObj(otherRecords::get)
                                        .map(otherRecord -> join(leftDefaultRecord, otherRecord))
                                        .forEach(action);
                                leftBitSet.clear();
                            }
                            return false;
                        }
                        Record record = iterator.next();
                        initializeLeftDefaultRecord(record);

                        for (int i = 0; i < otherRecords.size(); i++) {
                            Record otherRecord = otherRecords.get(i);
                            if (matcher.test(record, otherRecord)) {
                                leftBitSet.set(i, false);
                                Record newRecord = join(record, otherRecord);
                                action.accept(newRecord);
                            }
                        }

                        return true;
                    }

                    private void initializeLeftDefaultRecord(Record record) {
                        if (leftDefaultRecord == null) {
                            leftDefaultRecord = constructDefaultRecord(record);
                        }
                    }

                }
                spliterator = new RightJoinSpliterator();
            }
            case FULL_JOIN -> {
                final class FullJoinSpliterator extends JoinSpliterator {

                    private final List<Record> otherRecords = IterableUtils.toList(referenceRecords);
                    private final InMemoryRecord rightDefaultRecord = constructDefaultRecord(otherRecords.get(0));

                    private InMemoryRecord leftDefaultRecord;

                    private final BitSet leftBitSet = new BitSet(otherRecords.size());

                    protected FullJoinSpliterator() {
                        leftBitSet.set(0, otherRecords.size(), true);
                    }

                    @Override
                    boolean advance(Consumer<? super Record> action) {
                        if (!iterator.hasNext()) {
                            if (leftBitSet.cardinality() > 0) {
                                // We use bit set index values to get
                                // correct records without the need to filter
                                leftBitSet.stream()
                                        .mapToObj(otherRecords::get)
                                        .map(otherRecord -> join(leftDefaultRecord, otherRecord))
                                        .forEach(action);
                                leftBitSet.clear();
                            }
                            return false;
                        }
                        Record record = iterator.next();
                        initializeLeftDefaultRecord(record);
                        boolean joined = false;
                        for (int i = 0; i < otherRecords.size(); i++) {
                            Record otherRecord = otherRecords.get(i);
                            if (matcher.test(record, otherRecord)) {
                                joined = true;
                                leftBitSet.set(i, false);
                                Record newRecord = join(record, otherRecord);
                                action.accept(newRecord);
                            }
                        }
                        if (!joined) {
                            Record newRecord = join(record, rightDefaultRecord);
                            action.accept(newRecord);
                        }

                        return true;
                    }

                    private void initializeLeftDefaultRecord(Record record) {
                        if (leftDefaultRecord == null) {
                            leftDefaultRecord = constructDefaultRecord(record);
                        }
                    }

                }
                spliterator = new FullJoinSpliterator();
            }
            default -> throw new UnsupportedOperationException();
        }

        return StreamSupport.stream(spliterator, false).onClose(baseRecords::close);
    }

    @Generated
    private Transformers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
