/*
 * Holds an immutable index description: its name, its table name, the ordered list of indexed
 * column names and a map of properties keyed by MetaDataLabel. Each builder setter rejects null,
 * and autoBuild will not construct until all four are present, so instances never hold null.
 * equals and hashCode combine all four fields. List equality depends on column order, but map
 * equality ignores entry order.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Map;

final class AutoValue_Index extends Index {

    private final  String name;

    private final  String tableName;

    /**
     * The list and the map are both kept by reference exactly as they were given to the builder.
     */
    private final  List<String> indexColumnNames;

    private final  Map<MetaDataLabel, String> properties;

    private AutoValue_Index(
            String name,
            String tableName,
            List<String> indexColumnNames,
            Map<MetaDataLabel, String> properties) {
        this.name = name;
        this.tableName = tableName;
        this.indexColumnNames = indexColumnNames;
        this.properties = properties;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String tableName() {
        return tableName;
    }

    @Override
    public  List<String> indexColumnNames() {
        return indexColumnNames;
    }

    @Override
    public  Map<MetaDataLabel, String> properties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The other side is read through its accessors, so any Index implementation with the same
        // four values compares equal.
        if (o instanceof Index) {
            Index that = (Index) o;
            // Column lists compare element by element in order, so an index on (a, b) differs from
            // one on (b, a). Properties maps compare as sets of entries, so their iteration order
            // does not matter.
            return (this.name.equals(that.name()))
                    && (this.tableName.equals(that.tableName()))
                    && (this.indexColumnNames.equals(that.indexColumnNames()))
                    && (this.properties.equals(that.properties()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR chain as equals' four fields, so equal Index
        // values always produce equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.name.hashCode();
        h$ *= 1000003;
        h$ ^= this.tableName.hashCode();
        h$ *= 1000003;
        h$ ^= this.indexColumnNames.hashCode();
        h$ *= 1000003;
        h$ ^= this.properties.hashCode();
        return h$;
    }

    static final class Builder extends Index.Builder {
        private String name;
        private String tableName;
        private  List<String> indexColumnNames;
        private  Map<MetaDataLabel, String> properties;
        Builder() {
        }

        @Override
        public Index.Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public Index.Builder tableName(String tableName) {
            if (tableName == null) {
                throw new NullPointerException("Null tableName");
            }
            this.tableName = tableName;
            return this;
        }

        @Override
        public Index.Builder indexColumnNames(List<String> indexColumnNames) {
            if (indexColumnNames == null) {
                throw new NullPointerException("Null indexColumnNames");
            }
            this.indexColumnNames = indexColumnNames;
            return this;
        }

        /**
         * Package-private read access for code in this package that needs the column list before
         * the Index is built. It throws instead of returning null when the list is unset.
         */
        @Override
        List<String> indexColumnNames() {
            if (this.indexColumnNames == null) {
                throw new IllegalStateException("Property \"indexColumnNames\" has not been set");
            }
            return this.indexColumnNames;
        }

        @Override
        public Index.Builder properties(Map<MetaDataLabel, String> properties) {
            if (properties == null) {
                throw new NullPointerException("Null properties");
            }
            this.properties = properties;
            return this;
        }

        @Override
        Map<MetaDataLabel, String> properties() {
            if (this.properties == null) {
                throw new IllegalStateException("Property \"properties\" has not been set");
            }
            return this.properties;
        }

        @Override
        Index autoBuild() {
            // With only name set, the message reads "Missing required properties: tableName
            // indexColumnNames properties", listing the missing ones in declaration order.
            if (!(this.name != null
                    && this.tableName != null
                    && this.indexColumnNames != null
                    && this.properties != null)) {
                StringBuilder missing = new StringBuilder();
                if (this.name == null) {
                    missing.append(" name");
                }
                if (this.tableName == null) {
                    missing.append(" tableName");
                }
                if (this.indexColumnNames == null) {
                    missing.append(" indexColumnNames");
                }
                if (this.properties == null) {
                    missing.append(" properties");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Index(
                    this.name,
                    this.tableName,
                    this.indexColumnNames,
                    this.properties);
        }
    }

}
