/*
 * Null-tolerant string helpers: code point length, toString with fallbacks, and case-insensitive
 * equality and lookup over single values, lists and arrays.
 */
package com.zoho.mickey.ds.internal;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class Strings {

	// A null value is rendered as "null", which is four code points long
	public int codePointLength(String value) {
		return value == null ? 4 : value.codePointCount(0, value.length());
	}

	public String toStringOrNull(Object value) {
		return toStringOrDefault(value, null);
	}

	/**
	 * When not case-sensitive, the text is lowercased using the default locale's rules.
	 */
	public String toStringOrNull(Object value, boolean caseSensitive) {
		return value == null ? null : (caseSensitive ? value.toString() : value.toString().toLowerCase());
	}

	public String toStringOrDefault(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * Sizes are checked first, then elements pairwise in order; two nulls at the same index match.
	 */
	public boolean equalsIgnoreCase(List<String> values1, List<String> values2) {
		if (values1.size() != values2.size()) {
			return false;
		}
		for (int i = 0; i < values1.size(); i++) {
			if (!equalsIgnoreCase(values1.get(i), values2.get(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsIgnoreCase(String[] values1, String[] values2) {
		if (values1.length != values2.length) {
			return false;
		}
		for (int i = 0; i < values1.length; i++) {
			if (!equalsIgnoreCase(values1[i], values2[i])) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsIgnoreCase(String value1, String value2) {
		return value1 == null ? value2 == null : value1.equalsIgnoreCase(value2);
	}

	/**
	 * Returns the index of the first case-insensitive match, or -1; a null value is found only as
	 * an exact null entry.
	 */
	public int indexOfIgnoreCase(List<String> values, String value) {
		if (value == null) {
			return values.indexOf(null);
		} else {
			int size = values.size();
			for (int i = 0; i < size; i++) {
				String iValue = values.get(i);
				if (value.equalsIgnoreCase(iValue)) {
					return i;
				}
			}
			return -1;
		}
	}

}
