/*
 * Holds an immutable value made of a column, its list of values and a default flag, together with
 * a builder. isDefault is a primitive boolean, so its unset state cannot be told apart from false.
 * The builder therefore records in a bit flag whether it was assigned. build demands that flag
 * along with a non-null column and values.
 */
package com.zoho.database.model;

import java.util.List;

final class AutoValue_ListModel extends ListModel {

    private final  String column;

    /**
     * The list is kept by reference as it was given to the builder.
     */
    private final  List<String> values;

    private final  boolean isDefault;

    private AutoValue_ListModel(
            String column,
            List<String> values,
            boolean isDefault) {
        this.column = column;
        this.values = values;
        this.isDefault = isDefault;
    }

    @Override
    public  String column() {
        return column;
    }

    @Override
    public  List<String> values() {
        return values;
    }

    @Override
    public  boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ListModel) {
            ListModel that = (ListModel) o;
            // Values are compared with List.equals, so order matters. The flag is compared by
            // value with ==.
            return (this.column.equals(that.column()))
                    && (this.values.equals(that.values()))
                    && (this.isDefault == that.isDefault());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.column.hashCode();
        h$ *= 1000003;
        h$ ^= this.values.hashCode();
        h$ *= 1000003;
        // These two constants are the ones Boolean.hashCode returns for true and false.
        h$ ^= this.isDefault ? 1231 : 1237;
        return h$;
    }

    static final class Builder extends ListModel.Builder {
        private String column;
        private  List<String> values;
        private boolean isDefault;
        /**
         * Bit 1 records that isDefault was assigned. Without this bit, a flag that was never set
         * would silently build as false.
         */
        private byte set$0;
        Builder() {
        }

        @Override
        public ListModel.Builder column(String column) {
            if (column == null) {
                throw new NullPointerException("Null column");
            }
            this.column = column;
            return this;
        }

        @Override
        public ListModel.Builder values(List<String> values) {
            if (values == null) {
                throw new NullPointerException("Null values");
            }
            this.values = values;
            return this;
        }

        @Override
        public ListModel.Builder isDefault(boolean isDefault) {
            this.isDefault = isDefault;
            // The bit is set even when false is passed, because only the fact of the call matters.
            set$0 |= (byte) 1;
            return this;
        }

        @Override
        public ListModel build() {
            // set$0 must equal 1, the only bit used. For example, setting column and values but
            // never calling isDefault fails with "Missing required properties: isDefault".
            if (!(this.set$0 == (byte) 1
                    && this.column != null
                    && this.values != null)) {
                StringBuilder missing = new StringBuilder();
                if (this.column == null) {
                    missing.append(" column");
                }
                if (this.values == null) {
                    missing.append(" values");
                }
                if ((this.set$0 & (byte) 1) == 0) {
                    missing.append(" isDefault");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_ListModel(
                    this.column,
                    this.values,
                    this.isDefault);
        }
    }

}
