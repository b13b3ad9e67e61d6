/*
 * Creates Index instances by choosing an internal index implementation from the column
 * specification and wrapping it in an IndexBridge. Unique and non-unique factories pick a simple
 * index for one column and a composite index for several. Prefix and suffix factories take a
 * case-sensitivity flag. The primary-key factory reads the key's column list from the table
 * definition looked up through MUtils.
 */
package com.zoho.mickey.ds;

import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.index.IndexBridge;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedCompositeNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedCompositeUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedSimpleNonUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.ArrayedSimpleUniqueIndex;
import com.zoho.mickey.ds.internal.index.clustered.RadixIndex;
import com.zoho.mickey.ds.internal.index.clustered.SuffixIndex;

import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A factory to create {@link Index}es.
 */
@UtilityClass
public class Indexes {

    public static Index createUniqueIndex(int columnIndex) {
        return new IndexBridge(ArrayedSimpleUniqueIndex.withColumn(columnIndex));
    }

    public static Index createUniqueIndex(String columnName) {
        return new IndexBridge(ArrayedSimpleUniqueIndex.withColumn(columnName));
    }

    /**
     * A call with a single plain int resolves to the int overload, so this one is reached with an
     * explicit array or several values; an array of length one, such as new int[]{2}, still gets
     * the simple index. A null array fails Lombok's null check with a NullPointerException.
     */
    public static Index createUniqueIndex(@NonNull int... columnIndexes) {
        return new IndexBridge((columnIndexes.length == 1) ? ArrayedSimpleUniqueIndex.withColumn(columnIndexes[0]) : ArrayedCompositeUniqueIndex.withColumns(columnIndexes));
    }

    public static Index createUniqueIndex(@NonNull String... columnNames) {
        return new IndexBridge((columnNames.length == 1) ? ArrayedSimpleUniqueIndex.withColumn(columnNames[0]) : ArrayedCompositeUniqueIndex.withColumns(columnNames));
    }

    public static Index createNonUniqueIndex(int columnIndex) {
        return new IndexBridge(ArrayedSimpleNonUniqueIndex.withColumn(columnIndex));
    }

    public static Index createNonUniqueIndex(String columnName) {
        return new IndexBridge(ArrayedSimpleNonUniqueIndex.withColumn(columnName));
    }

    public static Index createNonUniqueIndex(@NonNull int... columnIndexes) {
        return new IndexBridge((columnIndexes.length == 1) ? ArrayedSimpleNonUniqueIndex.withColumn(columnIndexes[0]) : ArrayedCompositeNonUniqueIndex.withColumns(columnIndexes));
    }

    public static Index createNonUniqueIndex(@NonNull String... columnNames) {
        return new IndexBridge((columnNames.length == 1) ? ArrayedSimpleNonUniqueIndex.withColumn(columnNames[0]) : ArrayedCompositeNonUniqueIndex.withColumns(columnNames));
    }

    /**
     * Case sensitivity is fixed when the index is built and passed unchanged to RadixIndex.
     */
    public static Index createPrefixIndex(int columnIndex, boolean caseSensitive) {
        return new IndexBridge(RadixIndex.withColumn(columnIndex, caseSensitive));
    }

    public static Index createPrefixIndex(String columnName, boolean caseSensitive) {
        return new IndexBridge(RadixIndex.withColumn(columnName, caseSensitive));
    }

    public static Index createSuffixIndex(int columnIndex, boolean caseSensitive) {
        return new IndexBridge(SuffixIndex.withColumn(columnIndex, caseSensitive));
    }

    public static Index createSuffixIndex(String columnName, boolean caseSensitive) {
        return new IndexBridge(SuffixIndex.withColumn(columnName, caseSensitive));
    }

    /**
     * The key's columns keep their definition order, so a key on (A, B) yields a composite index
     * over A then B; a one-column key gets the simple unique index instead.
     */
    public static Index createIndexOnPKColumns(@NonNull String tableName) {
        final List<String> columnNames = MUtils.getTableDefinitionByName(tableName).getPrimaryKey().getColumnList();
        return new IndexBridge((columnNames.size() == 1) ? ArrayedSimpleUniqueIndex.withColumn(columnNames.get(0)) : ArrayedCompositeUniqueIndex.withColumns(columnNames.toArray(ArrayUtils.EMPTY_STRING_ARRAY)));
    }
}
