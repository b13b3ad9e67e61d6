/*
 * Maps a column's existing metadata to new metadata, keyed by column index or column name. The
 * Builder keeps parallel lists of keys and transformers, where a second registration for the same
 * key replaces the first. build() returns a lambda that looks up the column index first, then the
 * name, and otherwise returns the metadata unchanged. That lambda reads the builder's lists when
 * it runs, so with(...) calls made after build() on a builder that already had registrations also
 * change the returned transformer.
 */
package com.zoho.mickey.ds;

import java.util.ArrayList;
import java.util.function.Function;

import lombok.NonNull;

/**
 * An {@link Extractor} to extract metadata for a field in a {@link TableData}.
 */
@FunctionalInterface
public interface MetaTransformer {

    /**
     * Extracts metadata for the given column in the {@link TableData}.
     * 
     * @param columnIndex column index
     * @param columnName column name (<i>alias</i> if the column was aliased)
     * @param tableDataMeta previous metadata of the column
     * @return the metadata of the column
     */
    Meta transform(int columnIndex, String columnName, Meta tableDataMeta);
    
    /**
     * Wraps a Function that sees only the previous metadata, ignoring column index and name.
     */
    static MetaTransformer from(@NonNull Function<Meta, Meta> metaTransformer) {
        return (columnIndex, columnName, tableDataMeta) -> metaTransformer.apply(tableDataMeta);
    }
    
    static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        
        /**
         * Position i in columnIndexes pairs with position i in columnIndexFunctions, and the same
         * holds for the name lists; each pair is created together on first use.
         */
        private ArrayList<Integer> columnIndexes;
        private ArrayList<MetaTransformer> columnIndexFunctions;
        private ArrayList<String> columnNames;
        private ArrayList<MetaTransformer> columnNameFunctions;
        
        public Builder with(int columnIndex, @NonNull MetaTransformer metaTransformer) {
            if(columnIndexes == null) {
                columnIndexes = new ArrayList<>();
                columnIndexFunctions = new ArrayList<>();
            }
            // Boxes columnIndex and compares by equals; e.g. with(3, a) then with(3, b) leaves one
            // entry for 3 holding b.
            final int index = columnIndexes.indexOf(columnIndex);
            if(index == -1) {
                columnIndexes.add(columnIndex);
                columnIndexFunctions.add(metaTransformer);
            }
            else {
                columnIndexFunctions.set(index, metaTransformer);
            }
            return this;
        }
        
        public Builder with(int columnIndex, @NonNull Function<Meta, Meta> metaTransformer) {
            return with(columnIndex, MetaTransformer.from(metaTransformer));
        }
        
        public Builder with(String columnName, @NonNull MetaTransformer metaTransformer) {
            if(columnNames == null) {
                columnNames = new ArrayList<>();
                columnNameFunctions = new ArrayList<>();
            }
            // A null columnName is a valid key here, matched only by a lookup with a null name.
            final int index = columnNames.indexOf(columnName);
            if(index == -1) {
                columnNames.add(columnName);
                columnNameFunctions.add(metaTransformer);
            }
            else {
                columnNameFunctions.set(index, metaTransformer);
            }
            return this;
        }
        
        public Builder with(String columnName, @NonNull Function<Meta, Meta> metaTransformer) {
            return with(columnName, MetaTransformer.from(metaTransformer));
        }
        
        /**
         * With nothing registered, the result is an identity transformer that holds no reference
         * to this builder.
         */
        public MetaTransformer build() {
            if(columnNames == null && columnIndexes == null) {
                return (columnIndex, columnName, tableDataMeta) -> tableDataMeta;
            }
            if(columnNames != null) {
                // Trims spare capacity of the list pairs before they are captured for lookups.
                columnNames.trimToSize();
                columnNameFunctions.trimToSize();
            }
            if(columnIndexes != null) {
                columnIndexes.trimToSize();
                columnIndexFunctions.trimToSize();
            }
            // An index match wins over a name match; with with(0, a) and with("id", b), column 0
            // named "id" is handled only by a. Each call runs a linear indexOf over the lists.
            return (columnIndex, columnName, tableDataTableMeta) -> {
                if(columnIndexes != null) {
                    final int index = columnIndexes.indexOf(columnIndex);
                    if(index >= 0) {
                        final MetaTransformer metaTransformer = columnIndexFunctions.get(index);
                        return metaTransformer.transform(columnIndex, columnName, tableDataTableMeta);
                    }
                }
                if(columnNames != null) {
                    final int index = columnNames.indexOf(columnName);
                    if(index >= 0) {
                        final MetaTransformer metaTransformer = columnNameFunctions.get(index);
                        return metaTransformer.transform(columnIndex, columnName, tableDataTableMeta);
                    }
                }
                // Columns matching neither key keep their previous metadata.
                return tableDataTableMeta;
            };
        }
    }
}
