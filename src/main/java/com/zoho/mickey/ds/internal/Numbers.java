/*
 * Compares, range-checks and converts boxed numbers of mixed types. One shared NumberComparator
 * orders any two numbers in a common form. Identical comparable classes use their own compareTo,
 * two integral types use long, and two floating types or a mixed integral/floating pair use
 * double. Everything else is compared as BigDecimal. The range predicates, equality checks and
 * toSafe conversions all go through that comparator, and conversions reject out-of-range values
 * with IllegalStateException.
 */
package com.zoho.mickey.ds.internal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class Numbers {
	private static final Comparator<Number> COMPARATOR = new NumberComparator();
	private static final Comparator<Number> NULLS_FIRST = Comparator.nullsFirst(COMPARATOR);
	/**
	 * Exact classes accepted by isComparable(Class); List.contains uses Class equality, so
	 * subclasses are not matched.
	 */
	private static final List<Class<?>> CLASSES = Arrays.asList(Integer.class, Long.class, Double.class, BigDecimal.class, Float.class, BigInteger.class, Short.class, Byte.class, AtomicInteger.class, AtomicLong.class);

	/**
	 * Hands out the shared comparator through an unchecked cast, so every caller gets the same
	 * instance whatever T is.
	 */
	public <T extends Number> Comparator<T> naturalOrdering() {
		return (Comparator<T>) COMPARATOR;
	}

	/**
	 * Nulls sort before every number, and two nulls compare equal.
	 */
	public <T extends Number> Comparator<T> nullsFirstNumberOrdering() {
		return (Comparator<T>) NULLS_FIRST;
	}

	/**
	 * Integer is matched before isLong so it uses the int constructor. Float and Double go through
	 * BigDecimal.valueOf, which reads the double's decimal string, so Float 0.1f becomes
	 * 0.10000000149011612. Types in no branch are parsed from toString.
	 */
	public BigDecimal toBigDecimal(Number number) {
		if (number instanceof BigDecimal) {
			return (BigDecimal) number;
		} else if (number instanceof BigInteger) {
			return new BigDecimal((BigInteger) number);
		} else if (number instanceof Integer) {
			return new BigDecimal((Integer) number);
		} else if (isLong(number)) {
			return BigDecimal.valueOf(number.longValue());
		} else if (isDouble(number)) {
			return BigDecimal.valueOf(number.doubleValue());
		} else {
			return new BigDecimal(number.toString());
		}
	}

	public boolean isLong(Number n) {
		return n instanceof Byte || n instanceof Short || n instanceof Integer || n instanceof Long || n instanceof AtomicInteger || n instanceof AtomicLong;
	}

	public boolean isDouble(Number n) {
		return n instanceof Float || n instanceof Double;
	}
	public <T> boolean isComparable(Class<T> clazz) {
		return CLASSES.contains(clazz);
	}

	/**
	 * Tests with instanceof rather than exact class, so subclasses of the listed types also
	 * qualify; null and non-Number values give false.
	 */
	public <T> boolean isComparable(T value) {
		if (value instanceof Number) {
			Number number = (Number) value;
			return isLong(number) || isDouble(number) || number instanceof BigDecimal || number instanceof BigInteger;
		} else {
			return false;
		}
	}

	/**
	 * A null value is never less, greater or equal under these four predicates; the bound goes
	 * straight to the comparator.
	 */
	public boolean lessThan(Number value, Number max) {
		return value != null && COMPARATOR.compare(value, max) < 0;
	}

	public boolean lessThanEqual(Number value, Number max) {
		return value != null && COMPARATOR.compare(value, max) <= 0;
	}

	public boolean greaterThan(Number value, Number min) {
		return value != null && COMPARATOR.compare(value, min) > 0;
	}

	public boolean greaterThanEqual(Number value, Number min) {
		return value != null && COMPARATOR.compare(value, min) >= 0;
	}

	public boolean between(Number value, Number min, Number max) {
		return greaterThanEqual(value, min) && lessThanEqual(value, max);
	}

	/**
	 * A null value gives false here and in between, so null lies in neither range.
	 */
	public boolean notBetween(Number value, Number min, Number max) {
		return lessThan(value, min) || greaterThan(value, max);
	}

	/**
	 * Each flag picks >= or > at its end; value 10 with max 10 passes only when maxInclusive is
	 * true.
	 */
	public boolean between(Number value, Number min, boolean minInclusive, Number max, boolean maxInclusive) {
		boolean check = minInclusive ? greaterThanEqual(value, min) : greaterThan(value, min);
		check = check && (maxInclusive ? lessThanEqual(value, max) : lessThan(value, max));
		return check;
	}

	/**
	 * An inclusive flag makes the bound itself count as outside: notBetween(5, 5, true, 10, false)
	 * is true because 5 <= 5.
	 */
	public boolean notBetween(Number value, Number min, boolean minInclusive, Number max, boolean maxInclusive) {
		boolean check = minInclusive ? lessThanEqual(value, min) : lessThan(value, min);
		check = check || (maxInclusive ? greaterThanEqual(value, max) : greaterThan(value, max));
		return check;
	}

	/**
	 * Two nulls are equal and one null is unequal; otherwise Integer 3 and Long 3 are equal via
	 * Long.compare.
	 */
	public boolean equal(Number value1, Number value2) {
		return value1 == null || value2 == null ? value1 == value2 : COMPARATOR.compare(value1, value2) == 0;
	}

	public boolean notEqual(Number value1, Number value2) {
		return !equal(value1, value2);
	}

	/**
	 * Only Integer, Long, Float, Double, Short and BigDecimal targets are handled; any other
	 * class, such as BigInteger, throws IllegalStateException.
	 */
	public <T> T convertValue(Number number, Class<T> tClass) {
		final Object value;
		if (tClass.equals(Integer.class)) {
			value = toSafeInt(number);
		} else if (tClass.equals(Long.class)) {
			value = toSafeLong(number);
		} else if (tClass.equals(Float.class)) {
			value = toSafeFloat(number);
		} else if (tClass.equals(Double.class)) {
			value = toSafeDouble(number);
		} else if (tClass.equals(Short.class)) {
			value = toSafeShort(number);
		} else if (tClass.equals(BigDecimal.class)) {
			value = toBigDecimal(number);
		} else {
			throw new IllegalStateException("Cannot convert value which is of type " + number.getClass().getName() + " to " + tClass + ".");
		}
		return tClass.cast(value);
	}

	public Integer toSafeInt(Number value) {
		return toSafe(value,
		              Integer.class,
		              Integer.MIN_VALUE,
		              Integer.MAX_VALUE,
		              Number::intValue);
	}

	public Long toSafeLong(Number value) {
		return toSafe(value,
		              Long.class,
		              Long.MIN_VALUE,
		              Long.MAX_VALUE,
		              Number::longValue);
	}

	public Double toSafeDouble(Number value) {
		return toSafe(value,
		              Double.class,
		              -Double.MAX_VALUE,
		              Double.MAX_VALUE,
		              Number::doubleValue);
	}

	public Float toSafeFloat(Number value) {
		return toSafe(value,
		              Float.class,
		              -Float.MAX_VALUE,
		              Float.MAX_VALUE,
		              Number::floatValue);
	}

	public Short toSafeShort(Number value) {
		return toSafe(value,
		              Short.class,
		              Short.MIN_VALUE,
		              Short.MAX_VALUE,
		              Number::shortValue);
	}

	/**
	 * A value already of the target class is returned unchanged. Otherwise it is range-checked
	 * against min and max with the shared comparator, where the cast to T only satisfies the
	 * signature, and then narrowed by the transformer. For example, toSafeInt(5L) returns 5, while
	 * toSafeInt(3000000000L) exceeds Integer.MAX_VALUE and throws.
	 */
	private <T extends Number & Comparable<T>> T toSafe(Number value, Class<T> clazz, T min, T max, Function<Number, T> transformer) {
		if (clazz.isInstance(value)) {
			return clazz.cast(value);
		} else if (greaterThanEqual((T) value, min) && lessThanEqual((T) value, max)) {
			return transformer.apply(value);
		} else {
			throw new IllegalStateException("Cannot convert value which is of type " + value.getClass().getName() + " to " + clazz + ".");
		}
	}

	private static class NumberComparator implements Comparator<Number> {
		@Override
		public int compare(Number n1, Number n2) {
			if (n1 == n2) {
				return 0;
			} else if (n1 instanceof Comparable && n1.getClass().equals(n2.getClass())) {
				return ((Comparable<Number>) n1).compareTo(n2);
			}

			boolean isN1Long = isLong(n1);
			boolean isN2Long = isLong(n2);
			if (isN1Long && isN2Long) {
				return Long.compare(n1.longValue(), n2.longValue());
			}

			boolean isN1Double = isDouble(n1);
			boolean isN2Double = isDouble(n2);
			if (isN1Double && isN2Double) {
				return Double.compare(n1.doubleValue(), n2.doubleValue());
			}

			// A mixed integral/floating pair compares as doubles, so Long 2 against Double 2.5
			// gives a negative result.
			if ((isN1Long && isN2Double) || (isN1Double && isN2Long)) {
				return Double.compare(n1.doubleValue(), n2.doubleValue());
			}
			// Pairs involving BigDecimal, BigInteger or other types land here; Double 2.5 against
			// BigInteger 2 compares 2.5 with 2 and is positive.
			return toBigDecimal(n1).compareTo(toBigDecimal(n2));
		}
	}

}
