/*
 * Pairs a meta object with a record stream. Closing shuts the stream first, then closes the meta
 * if it is AutoCloseable.
 */
package com.zoho.mickey.ds;

import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
class RecordsResultant<M> implements Resultant<M> {

	M meta;
	Stream<Record> stream;

	@Override
	public final void close() {
		this.stream.close();
		if (meta instanceof AutoCloseable ac) {
			try {
				ac.close();
			} catch (Exception e) {
				// Wraps the checked exception so that close can keep its signature without a
				// throws clause.
				throw new RuntimeException(e);
			}
		}
	}
	
}
