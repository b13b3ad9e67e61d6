package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.filters.Ands;
import com.zoho.mickey.ds.internal.filters.EqualIndex;
import com.zoho.mickey.ds.internal.filters.EqualName;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * ClusteredIndex over several columns, answering equality on all of them: an {@link Ands} of
 * {@link EqualIndex}/{@link EqualName} filters (as built by {@code Filters.equalByColumns}) covering exactly the
 * indexed columns. The values are passed in the order of {@link #columnIndexes()} (ascending column position).
 */
public interface CompositeIndex extends ClusteredIndex {

	int[] columnIndexes();

	String[] columnNames();

	@Override
	default boolean canUseIndex(Filter filter) {
		return equalsValues(filter) != null;
	}

	@Override
	default Optional<Record> findFirst(Filter filter) {
		return findFirstEquals(equalsValuesOrThrow(filter));
	}

	@Override
	default Optional<Record> findLast(Filter filter) {
		return findLastEquals(equalsValuesOrThrow(filter));
	}

	@Override
	default Stream<Record> findAll(Filter filter) {
		return findAllEquals(equalsValuesOrThrow(filter));
	}

	Optional<Record> findFirstEquals(Object... values);

	Optional<Record> findLastEquals(Object... values);

	Stream<Record> findAllEquals(Object... values);

	private Object[] equalsValuesOrThrow(Filter filter) {
		Object[] values = equalsValues(filter);
		if (values == null) {
			throw Utils.unsupportedIndex(getClass(), filter);
		}
		return values;
	}

	/** @return the filter's values in indexed column order, or null if the filter is not an equality on exactly the indexed columns */
	private Object[] equalsValues(Filter filter) {
		Filter[] filters = filter instanceof Ands ? ((Ands) filter).filters() : new Filter[] { filter };
		int[] columnIndexes = columnIndexes();
		String[] columnNames = columnNames();
		int size = Math.max(columnIndexes.length, columnNames.length);
		if (filters.length != size) {
			return null;
		}
		Object[] values = new Object[size];
		boolean[] found = new boolean[size];
		for (Filter f : filters) {
			int position = -1;
			Object value = null;
			if (f instanceof EqualIndex) {
				EqualIndex<?> equal = (EqualIndex<?>) f;
				for (int i = 0; i < columnIndexes.length && position < 0; i++) {
					position = columnIndexes[i] == equal.columnIndex() ? i : -1;
				}
				value = equal.value();
			} else if (f instanceof EqualName) {
				EqualName<?> equal = (EqualName<?>) f;
				for (int i = 0; i < columnNames.length && position < 0; i++) {
					position = Strings.equalsIgnoreCase(columnNames[i], equal.columnName()) ? i : -1;
				}
				value = equal.value();
			}
			if (position < 0 || found[position]) {
				return null;
			}
			found[position] = true;
			values[position] = value;
		}
		return values;
	}
}
