/*
 * Builds the ClusteredIndex implementation matching an IndexOptions, choosing by on-heap backend
 * and by whether exactly one column or several are indexed. Before constructing, it rejects option
 * combinations a backend cannot serve through three validate helpers, each throwing
 * IllegalArgumentException naming the backend and columns. Single-column indexes accept six
 * backends; composite indexes accept only SORTED_ARRAY and HASH_MAP.
 */
package com.zoho.mickey.ds.internal.index;

import com.zoho.mickey.ds.IndexOptions;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedCompositeNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedCompositeUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedSimpleNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedSimpleUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ClusteredIndex;
import com.zoho.mickey.ds.internal.index.clustered.HashedCompositeNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.HashedCompositeUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.HashedSimpleNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.HashedSimpleUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.PatriciaTrieIndex;
import com.zoho.mickey.ds.internal.index.clustered.RadixIndex;
import com.zoho.mickey.ds.internal.index.clustered.RangedNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.RangedUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.SuffixIndex;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Indexes {

	public static ClusteredIndex clusteredIndex(IndexOptions indexOptions) {

		var backend = indexOptions.onHeapBackend();
		var unique = indexOptions.unique();

		var columnNames = indexOptions.columnNames();
		// Only a one-element list takes the simple path; any other size, including zero, falls
		// through to the composite branch.
		if (columnNames.size() == 1) {
			var columnName = columnNames.get(0);
			switch (backend) {
			// Requires case-sensitive matching; the numeric flag is neither checked nor passed on
			// for this backend.
			case SORTED_ARRAY -> {
				validateCaseInSensitive(indexOptions);
				return unique ? ArrayedSimpleUniqueIndex.withColumn(columnName)
						: ArrayedSimpleNonUniqueIndex.withColumn(columnName);
			}
			// Hashing rejects both case-insensitive and numeric options, so only case-sensitive,
			// non-numeric keys reach these constructors.
			case HASH_MAP -> {
				validateCaseInSensitive(indexOptions);
				validateNumeric(indexOptions);
				return unique ? HashedSimpleUniqueIndex.withColumn(columnName)
						: HashedSimpleNonUniqueIndex.withColumn(columnName);
			}
			case TREE_MAP -> {
				validateCaseInSensitive(indexOptions);
				// TREE_MAP is the only backend here that builds a numeric variant when isNumeric
				// is set.
				if (indexOptions.isNumeric()) {
					return unique ? RangedUniqueIndex.withNumericColumn(columnName)
							: RangedNonUniqueIndex.withNumericColumn(columnName);
				}
				return unique ? RangedUniqueIndex.withColumn(columnName) : RangedNonUniqueIndex.withColumn(columnName);
			}
			// The three trie backends must be non-unique and non-numeric, but unlike the others
			// they accept either case setting and pass it to the index.
			case SUFFIX_TRIE -> {
				validateNonUnique(indexOptions);
				validateNumeric(indexOptions);
				return SuffixIndex.withColumn(columnName, indexOptions.caseSensitive());
			}
			case RADIX_TRIE -> {
				validateNonUnique(indexOptions);
				validateNumeric(indexOptions);
				return RadixIndex.withColumn(columnName, indexOptions.caseSensitive());
			}
			case PATRICIA_TRIE -> {
				validateNonUnique(indexOptions);
				validateNumeric(indexOptions);
				return PatriciaTrieIndex.withColumn(columnName, indexOptions.caseSensitive());
			}
			// Any backend value without a case above throws.
			default -> throw new IllegalArgumentException(backend + " is not supported for simple index");
			}
		}

		// Composite path, e.g. columns ["a","b"] with TREE_MAP reaches the default and throws
		// "TREE_MAP is not supported for composite index".
		var columnNameArray = columnNames.toArray(new String[0]);
		switch (backend) {
		case SORTED_ARRAY -> {
			validateCaseInSensitive(indexOptions);
			return unique ? ArrayedCompositeUniqueIndex.withColumns(columnNameArray)
					: ArrayedCompositeNonUniqueIndex.withColumns(columnNameArray);
		}
		case HASH_MAP -> {
			validateCaseInSensitive(indexOptions);
			validateNumeric(indexOptions);
			return unique ? HashedCompositeUniqueIndex.withColumns(columnNameArray)
					: HashedCompositeNonUniqueIndex.withColumns(columnNameArray);
		}
		default -> throw new IllegalArgumentException(backend + " is not supported for composite index");
		}

	}

	/**
	 * Used by backends that cannot build numeric keys.
	 */
	private static void validateNumeric(IndexOptions indexOptions) {
		if (indexOptions.isNumeric()) {
			throw new IllegalArgumentException("Numeric index is not supported for [" + indexOptions.onHeapBackend()
					+ "] with columns [" + indexOptions.columnNames() + "]");
		}
	}

	/**
	 * Used by backends that only compare values case-sensitively.
	 */
	private static void validateCaseInSensitive(IndexOptions indexOptions) {
		if (!indexOptions.caseSensitive()) {
			throw new IllegalArgumentException("Case insensitive index is not supported for ["
					+ indexOptions.onHeapBackend() + "] with columns [" + indexOptions.columnNames() + "]");
		}
	}

	/**
	 * Used by the trie backends, which only build non-unique indexes.
	 */
	private static void validateNonUnique(IndexOptions indexOptions) {
		if (indexOptions.unique()) {
			throw new IllegalArgumentException("Unique index is not supported for [" + indexOptions.onHeapBackend()
					+ "] with columns [" + indexOptions.columnNames() + "]");
		}
	}

}
