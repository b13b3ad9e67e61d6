package com.zoho.mickey.ds;

import java.util.function.Consumer;

/**
 * A {@link Consumer} of {@link Record}s, as made by {@link Consumers}.
 */
@FunctionalInterface
public interface RecordConsumer extends Consumer<Record> {

	@Override
	void accept(Record record);
}
