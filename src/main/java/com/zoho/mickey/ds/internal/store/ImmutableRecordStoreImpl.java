/*
 * Answers read-only queries over a list of records passed to the constructor: first and last
 * elements, filter searches, sorting, membership and match tests. Searches walk the list in its
 * order, either through commons-collections IterableUtils or through a Java stream, and no method
 * here changes the list.
 */
package com.zoho.mickey.ds.internal.store;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.ImmutableRecordStore;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.Records;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.IteratorUtils;

@RequiredArgsConstructor
public class ImmutableRecordStoreImpl implements ImmutableRecordStore {

	/**
	 * The generated constructor stores this reference without copying it, so later changes made
	 * through another reference to the list show up in every query.
	 */
	protected final List<Record> records;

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
		// IterableUtils.find gives null when no record passes, and that null becomes an empty
		// Optional.
		Record record = IterableUtils.find(records, filter::test);
		return Optional.ofNullable(record);
	}

	@Override
	public Optional<Record> findLast(@NonNull Filter filter) {
		return Streams.findLast(records.stream().filter(filter));
	}

	@Override
	public Stream<Record> findAll(@NonNull Filter filter) {
		return stream().filter(filter);
	}

	@Override
	public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
		return records.stream().sorted(recordComparator);
	}

	@Override
	public boolean contains(@NonNull Record record) {
		// Membership is decided by Records.equals, not by the list's own equals-based contains.
		return IterableUtils.find(records, r -> Records.equals(r, record)) != null;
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
		// indexOf returns -1 only when no record passes the filter, so that value is read as none
		// matching.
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
	public List<Record> records() {
		return Collections.unmodifiableList(records);
	}

	@Override
	public Stream<Record> stream() {
		return records.stream();
	}

	@Override
	public Iterator<Record> iterator() {
		return IteratorUtils.unmodifiableIterator(records.iterator());
	}

}
