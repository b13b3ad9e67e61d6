/*
 * Holds a data frame as a plain list of records, together with its column meta and column names,
 * and answers every query by scanning or streaming that list. No index is ever built, which is why
 * characteristics() reports only NON_INDEXABLE. The three fields are set once by the generated
 * constructor and are read by every method. toBuilder() is the route to a changed frame.
 */
package com.zoho.mickey.ds.internal.dataframe;

import com.zoho.mickey.ds.DataFrame;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.Records;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.commons.collections4.IterableUtils;

/**
 * Lombok generates the constructor with its parameters in field declaration order: meta, column
 * names, records.
 */
@AllArgsConstructor
public class NonIndexableDataFrameImpl implements NonIndexableDataFrame {

    public static final EnumSet<Characteristics> CHARACTERISTICS = EnumSet.of(Characteristics.NON_INDEXABLE);

    final List<Meta> meta;

    final List<String> columnNames;

    final List<Record> records;

    @Override
    public List<Meta> getMeta() {
        return meta;
    }

    @Override
    public List<String> getColumnNames() {
        return columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public Record first() {
        return Utils.getFirstOrThrow(records);
    }

    @Override
    public Record last() {
        return Utils.getLastOrThrow(records);
    }

    @Override
    public Optional<Record> findFirst(@NonNull Filter filter) {
        // IterableUtils.find returns null when no record matches, and Optional.ofNullable turns
        // that into an empty Optional; the scan stops at the first hit.
        Record record = IterableUtils.find(records, filter::test);
        return Optional.ofNullable(record);
    }

    @Override
    public Optional<Record> findLast(@NonNull Filter filter) {
        // The filtered stream runs front to back, and picking its final element is left to
        // Streams.findLast.
        return Streams.findLast(records.stream().filter(filter));
    }

    @Override
    public Stream<Record> findAll(@NonNull Filter filter) {
        return stream().filter(filter);
    }

    @Override
    public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
        return stream().sorted(recordComparator);
    }

    @Override
    public Stream<Record> stream() {
        return records.stream();
    }

    @Override
    public Collection<Record> records() {
        // Callers get a read-only view over the same list rather than a copy, so they cannot add
        // or remove records through it.
        return Collections.unmodifiableList(records);
    }

    @Override
    public boolean contains(@NonNull Record record) {
        // Matching uses Records.equals on each element instead of the record's own equals, and it
        // stops at the first hit.
        return IterableUtils.find(records, e -> Records.equals(e, record)) != null;
    }

    @Override
    public boolean anyMatch(@NonNull Filter filter) {
        return IterableUtils.matchesAny(records, filter::test);
    }

    @Override
    public boolean allMatch(@NonNull Filter filter) {
        return IterableUtils.matchesAll(records, filter::test);
    }

    @Override
    public boolean noneMatch(@NonNull Filter filter) {
        // indexOf yields -1 only when no record passes the filter, so an empty frame gives true.
        return IterableUtils.indexOf(records, filter::test) == -1;
    }

    @Override
    public int size() {
        return records.size();
    }

    @Override
    public boolean isEmpty() {
        return records.isEmpty();
    }

    @Override
    public Set<Characteristics> characteristics() {
        return CHARACTERISTICS;
    }

    @Override
    public Iterator<Record> iterator() {
        return records.iterator();
    }

    @Override
    public Builder toBuilder() {
        // Seeds a fresh builder with this frame's meta and column names, then adds every record in
        // list order.
        return DataFrame.newBuilder().metaAndColumnNames(meta, columnNames).addAll(records);
    }

    @Override
    public void close() {
        // Nothing to do as of now
    }
}
