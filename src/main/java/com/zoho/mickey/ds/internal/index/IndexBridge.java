/*
 * Adapts a ClusteredIndex to the public Index interface by forwarding each call to the wrapped
 * index. Where the two interfaces differ it renames or converts: remove becomes removeIf,
 * canFilter and canSort both go to canUseIndex overloads, and the varargs isIndexed forms are
 * turned into lists. The bridge keeps no state besides the wrapped index, so all storage, ordering
 * and mutation rules are those of the ClusteredIndex it was built with.
 */
package com.zoho.mickey.ds.internal.index;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Index;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.internal.index.clustered.ClusteredIndex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class IndexBridge implements Index {

	/**
	 * Sole state; supplied through the Lombok-generated constructor and never replaced.
	 */
	private final ClusteredIndex index;

	@Override
	public boolean canAdd(@NonNull Record record) {
		return this.index.canAdd(record);
	}

	@Override
	public boolean checkAndAdd(@NonNull Record record) {
		return this.index.checkAndAdd(record);
	}

	@Override
	public void add(@NonNull Record record) {
		this.index.add(record);
	}

	@Override
	public void remove(@NonNull Filter filter) {
		this.index.removeIf(filter);
	}

	@Override
	public boolean canFilter(@NonNull Filter filter) {
		return this.index.canUseIndex(filter);
	}

	@Override
	public Optional<Record> findFirst(@NonNull Filter filter) {
		return this.index.findFirst(filter);
	}

	@Override
	public Optional<Record> findLast(@NonNull Filter filter) {
		return this.index.findLast(filter);
	}

	@Override
	public Stream<Record> findAll(@NonNull Filter filter) {
		return this.index.findAll(filter);
	}

	@Override
	public Stream<Record> stream() {
		return this.index.stream();
	}

	@Override
	public int size() {
		return this.index.size();
	}

	@Override
	public boolean isEmpty() {
		return this.index.isEmpty();
	}

	@Override
	public boolean isIndexed(@NonNull int... columnIndexes) {
		// Boxes the primitive positions so they match the List<Integer> overload, e.g.
		// isIndexed(0, 2) asks about [0, 2].
		return this.index.isColumnIndexesIndexed(Arrays.stream(columnIndexes).boxed().collect(Collectors.toList()));
	}

	@Override
	public boolean isIndexed(@NonNull String... columnNames) {
		// Arrays.asList wraps the varargs array as a fixed-size list without copying it.
		return this.index.isColumnNamesIndexed(Arrays.asList(columnNames));
	}

	@Override
	public void compact() {
		this.index.compact();
	}

	@Override
	public Iterator<Record> iterator() {
		return this.index.iterator();
	}

	@Override
	public boolean canSort(@NonNull RecordComparator recordComparator) {
		return this.index.canUseIndex(recordComparator);
	}

	@Override
	public Stream<Record> sorted(@NonNull RecordComparator recordComparator) {
		return this.index.sorted(recordComparator);
	}

}
