package com.zoho.mickey.ds;

import java.util.function.UnaryOperator;

import lombok.NonNull;

/**
 * Transformation applied to a whole record rather than to single column values
 * as done by {@link ValueTransformer}.
 */
@FunctionalInterface
public interface Transformer extends UnaryOperator<Record> {

	default Transformer andThen(@NonNull Transformer after) {
		return r -> {
			return after.apply(this.apply(r));
		};
	}

	default Transformer compose(@NonNull Transformer before) {
		return r -> {
			return this.apply(before.apply(r));
		};
	}

	static Transformer identity() {
		return r -> r;
	}
}
