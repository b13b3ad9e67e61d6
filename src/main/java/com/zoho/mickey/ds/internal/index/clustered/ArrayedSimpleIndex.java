package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Numbers;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * {@link ArrayedIndex} over a single column, supporting range queries.
 *
 * @param <K> the type of the indexed column values
 */
abstract class ArrayedSimpleIndex<K extends Comparable<? super K>> extends ArrayedIndex implements SimpleRangedIndex<K> {

	protected ArrayedSimpleIndex(IndexComputer indexComputer) {super(indexComputer);}

	@Override
	protected <T extends Comparable<? super T>> Comparator<T> getComparator(T value) {
		return value instanceof Number ? (Comparator<T>) (Comparator) Numbers.naturalOrdering() : Comparator.naturalOrder();
	}

	@Override
	public Optional<Record> findFirstBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		var startIndex = startIndex(min, minInclusive);
		var endIndex = endIndex(max, maxInclusive);

		if (startIndex < 0)
			return Optional.empty();
		else
			return endIndex < startIndex ? Optional.empty() : Optional.of(indexedRecords.get(startIndex));
	}

	@Override
	public Optional<Record> findFirstBetween(K min, K max) {return findFirstBetween(min, true, max, true);}

	@Override
	public Optional<Record> findFirstNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		var endIndex = endIndex(min, minInclusive);
		if (endIndex >= 0)
			return Optional.of(indexedRecords.get(0));
		else {
			var startIndex = startIndex(max, maxInclusive);
			if (startIndex >= 0)
				return Optional.of(indexedRecords.get(startIndex));
		}
		return Optional.empty();
	}

	@Override
	public Optional<Record> findFirstNotBetween(K min, K max) {return findFirstNotBetween(min, false, max, false);}

	@Override
	public Optional<Record> findFirstGreaterThanEqual(K min) {return findFirstGreaterThan(min, true);}

	@Override
	public Optional<Record> findFirstGreaterThan(K min) {return findFirstGreaterThan(min, false);}

	private Optional<Record> findFirstGreaterThan(K min, boolean minInclusive) {
		var startIndex = startIndex(min, minInclusive);
		return startIndex >= 0 ? Optional.of(indexedRecords.get(startIndex)) : Optional.empty();
	}

	@Override
	public Optional<Record> findFirstLessThanEqual(K max) {return findFirstLessThan(max, true);}

	@Override
	public Optional<Record> findFirstLessThan(K max) {return findFirstLessThan(max, false);}

	private Optional<Record> findFirstLessThan(K max, boolean maxInclusive) {
		var endIndex = endIndex(max, maxInclusive);
		return endIndex >= 0 ? Optional.of(indexedRecords.get(0)) : Optional.empty();
	}

	@Override
	public Optional<Record> findLastBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		var startIndex = startIndex(min, minInclusive);
		var endIndex = endIndex(max, maxInclusive);

		if (startIndex < 0)
			return Optional.empty();
		else
			return endIndex < startIndex ? Optional.empty() : Optional.of(indexedRecords.get(endIndex));
	}

	@Override
	public Optional<Record> findLastBetween(K min, K max) {return findLastBetween(min, true, max, true);}

	@Override
	public Optional<Record> findLastNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		var endIndex = endIndex(min, minInclusive);
		if (endIndex >= 0)
			return Optional.of(indexedRecords.get(endIndex));
		else {
			var startIndex = startIndex(max, maxInclusive);
			if (startIndex >= 0)
				return Optional.of(indexedRecords.get(lastElementIndex()));
		}

		return Optional.empty();
	}

	@Override
	public Optional<Record> findLastNotBetween(K min, K max) {return findLastNotBetween(min, false, max, false);}

	@Override
	public Optional<Record> findLastGreaterThanEqual(K min) {return findLastGreaterThan(min, true);}

	@Override
	public Optional<Record> findLastGreaterThan(K min) {return findLastGreaterThan(min, false);}

	private Optional<Record> findLastGreaterThan(K min, boolean minInclusive) {
		var startIndex = startIndex(min, minInclusive);
		return startIndex >= 0 ? Optional.of(indexedRecords.get(lastElementIndex())) : Optional.empty();
	}

	@Override
	public Optional<Record> findLastLessThanEqual(K max) {return findLastLessThan(max, true);}

	@Override
	public Optional<Record> findLastLessThan(K max) {return findLastLessThan(max, false);}

	private Optional<Record> findLastLessThan(K max, boolean maxInclusive) {
		var endIndex = endIndex(max, maxInclusive);
		return endIndex >= 0 ? Optional.of(indexedRecords.get(endIndex)) : Optional.empty();
	}

	@Override
	public Stream<Record> findAllBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		var startIndex = startIndex(min, minInclusive);
		var endIndex = endIndex(max, maxInclusive);

		if (startIndex < 0)
			return Stream.empty();
		else
			return endIndex < startIndex ? Stream.<Record> empty()
					: inclusiveSubList(startIndex, endIndex).stream();
	}

	@Override
	public Stream<Record> findAllBetween(K min, K max) {return findAllBetween(min, true, max, true);}

	@Override
	public Stream<Record> findAllNotBetween(K min, boolean minInclusive, K max, boolean maxInclusive) {
		var endIndex = endIndex(min, minInclusive);
		var startStream = endIndex >= 0 ? subListTill(endIndex).stream() : Stream.<Record> empty();
		var startIndex = startIndex(max, maxInclusive);
		var endStream = startIndex >= 0 ? subListFrom(startIndex).stream() : Stream.<Record> empty();
		return Stream.concat(startStream, endStream);
	}

	@Override
	public Stream<Record> findAllNotBetween(K min, K max) {return findAllNotBetween(min, false, max, false);}

	@Override
	public Stream<Record> findAllGreaterThanEqual(K min) {return findAllGreaterThan(min, true);}

	@Override
	public Stream<Record> findAllGreaterThan(K min) {return findAllGreaterThan(min, false);}

	private Stream<Record> findAllGreaterThan(K min, boolean minInclusive) {
		var startIndex = startIndex(min, minInclusive);
		return startIndex < 0 ? Stream.empty() : subListFrom(startIndex).stream();
	}

	@Override
	public Stream<Record> findAllLessThanEqual(K max) {return findAllLessThan(max, true);}

	@Override
	public Stream<Record> findAllLessThan(K max) {return findAllLessThan(max, false);}

	private Stream<Record> findAllLessThan(K max, boolean maxInclusive) {
		var endIndex = endIndex(max, maxInclusive);
		return endIndex < 0 ? Stream.empty() : subListTill(endIndex).stream();
	}

	protected abstract int startIndex(K min, boolean minInclusive);

	protected abstract int endIndex(K max, boolean maxInclusive);
}
