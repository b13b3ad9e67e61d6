/*
 * Holds a Meta predicate, a priority and a value supplier; Lombok generates the constructor,
 * equals, hashCode and fluent accessors like priority().
 */
package com.zoho.mickey.ds.internal;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.ValueSupplier;

import java.util.function.Predicate;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
public class SqlRegister {
	private final Predicate<Meta> matcher;
	private final int priority;
	private final ValueSupplier<?, ?> valueSupplier;
}
