/*
 * Builds streams from collections, iterables and iterators, and adds small helpers that
 * concatenate, flatten, take the last element or inspect the first.
 */
package com.zoho.mickey.ds.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.tuple.ImmutablePair;

@UtilityClass
public final class Streams {
	/**
	 * An empty collection returns the given stream itself instead of wrapping it in a
	 * concatenation.
	 */
	public <T> Stream<T> merge(Collection<T> collection, Stream<T> stream) {
		return collection.isEmpty() ? stream : Stream.concat(collection.stream(), stream);
	}

	public <T> Stream<T> merge(Collection<T> collection1, Collection<T> collection2) {
		return collection1.isEmpty() ? collection2.stream() : Stream.concat(collection1.stream(), collection2.stream());
	}

	/**
	 * A null element is dropped rather than streamed.
	 */
	public <T> Stream<T> merge(T element, Collection<T> collection) {
		return element == null ? collection.stream() : Stream.concat(Stream.of(element), collection.stream());
	}

	public <T> Stream<T> stream(Iterable<T> iterable) {
		return iterable instanceof Collection ? ((Collection<T>) iterable).stream() : StreamSupport.stream(iterable.spliterator(), false);
	}

	public <T> Stream<T> stream(Iterator<T> iterator) {
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.NONNULL | Spliterator.IMMUTABLE), false);
	}

	/**
	 * A count of zero or less falls back to the unsized form; a positive count is reported as the
	 * exact size.
	 */
	public <T> Stream<T> stream(Iterator<T> iterator, long count) {
		if (count > 0) {
			return StreamSupport.stream(Spliterators.spliterator(iterator, count, Spliterator.NONNULL | Spliterator.IMMUTABLE), false);
		} else {
			return stream(iterator);
		}
	}

	/**
	 * Consumes the whole stream, keeping each later element; an empty stream gives Optional.empty.
	 */
	public <T> Optional<T> findLast(Stream<T> stream) {
		return stream.reduce((a, b) -> b);
	}

	public <T> Stream<T> nestedStream(Iterable<? extends Collection<T>> iterable) {
		return stream(iterable).flatMap(Collection::stream);
	}

	/**
	 * Consumes the given stream through its iterator, so callers must use the returned stream
	 * instead. The processor sees the untransformed first element, and its result is paired with a
	 * stream of the transformed first element followed by the rest. An empty stream yields an
	 * empty stream plus the processor's result for null.
	 */
	public <T, R> ImmutablePair<Stream<T>, R> peekFirst(Stream<T> stream, Function<T, R> elementProcessor, Function<T, T> transformer) {
		Iterator<T> iterator = stream.iterator();

		if (iterator.hasNext()) {
			T first = iterator.next();
			R element = elementProcessor.apply(first);
			first = transformer.apply(first);
			stream = Stream.concat(Stream.of(first), stream(iterator));
			return ImmutablePair.of(stream, element);
		} else {
			return ImmutablePair.of(Stream.empty(), elementProcessor.apply(null));
		}
	}
}
