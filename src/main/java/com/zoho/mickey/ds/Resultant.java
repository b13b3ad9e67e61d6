/*
 * A meta object plus a record stream that can be closed as one unit. Each default helper takes
 * stream(), passes it to a function, consumer or collector, and closes only that stream
 * afterwards. The meta is left open.
 */
package com.zoho.mickey.ds;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Stream;

import lombok.NonNull;

public interface Resultant<M> extends AutoCloseable {

	M meta();
	
	Stream<Record> stream();

	public void close();
	
	default <R> R forAllMap(@NonNull Function<Stream<Record>, R> function) {
		try (var rs = stream()) {
			return function.apply(rs);
		}
	}
	
	default void forAll(@NonNull Consumer<Stream<Record>> consumer) {
		try (var rs = stream()) {
			consumer.accept(rs);
		}
	}

	default void forEach(@NonNull Consumer<Record> consumer) {
		try (var rs = stream()) {
			rs.forEach(consumer);
		}
	}

	default <R> R collect(@NonNull Collector<Record, ?, R> collector) {
		try (var rs = stream()) {
			return rs.collect(collector);
		}
	}
	
	/**
	 * Rejects a null meta or stream and returns a RecordsResultant holding both.
	 */
	static <M> Resultant<M> of(@NonNull M meta, @NonNull Stream<Record> stream) {
		return new RecordsResultant<>(meta, stream);
	}
}
