package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

@AutoValue
public abstract class Column implements Comparable<Column> {

    public static Builder builder() {
        return new AutoValue_Column.Builder().precision(0).maxSize(0)
                .uniqueKeys(new ArrayList<String>()).foreignKeys(new ArrayList<String>())
                .indexes(new ArrayList<String>()).properties(new HashMap<MetaDataLabel, String>());
    }


    /**
     * Return the column name.
     *
     * @return column name
     */
    public abstract String name();

    /**
     * Return the table name.
     *
     * @return table name
     */

    public abstract String tableName();


    /**
     * Return the SQL type code defined in {@link java.sql.Types}.
     * @return SQL type code
     */

    public abstract int sqlType();

    /**
     * Return the data type name.
     * @return data type name
     */
    public abstract String type();

    @Nullable
    public abstract String collation();

    /**
     * Return the column size.
     * @return length of the column
     */
    public abstract int maxSize();

    /**
     * Get the precision for this column.
     * @return precision
     */
    public abstract int precision();

    /**
     * Return whether the column is nullable.
     * @return boolean true if nullable, false otherwise.
     */

    public abstract boolean isNullable();

    /**
     * Return whether the column is auto incremented.
     * @return boolean true if auto incrementing, false otherwise.
     */
    public abstract boolean isAutoIncrement();

    /**
     * returns the default value of the column
     *
     * @return default value of this column
     */
    @Nullable
    public abstract String defaultValue();

    /**
     * returns the actual default value with the default value function applied if any
     * this will return the pure default value in case no default value function is set
     * @return default value
     */
    public String actualDefaultValue() {
        return defaultValueFunction != null ? defaultValueFunction.apply(defaultValue()) : defaultValue();
    }

    @Nullable
    public abstract String primaryKeyName();

    public abstract List<String> foreignKeys();

    public abstract List<String> indexes();

    public abstract List<String> uniqueKeys();

    /**
     * returns the position of the column
     *
     * @return position of the column
     */
    public abstract Integer ordinalPosition();

    /**
     * returns the map of column properties
     *
     * @return Map of columnproperties
     */
    public abstract Map<MetaDataLabel, String> properties();

    public enum MetaDataLabel {

        TABLE_NAME,
        COLUMN_NAME,
        DATA_TYPE,
        TYPE_NAME,
        COLUMN_SIZE,
        DECIMAL_DIGITS,
        COLUMN_DEF,
        ORDINAL_POSITION,
        IS_NULLABLE,
        IS_AUTOINCREMENT;
    }

    private static Function<String, String> defaultValueFunction = null;

    protected static void defaultValueFunction(Function<String, String> defaultValueFunction) {
        Column.defaultValueFunction = defaultValueFunction;
    }

    @AutoValue.Builder
    public abstract static class Builder {

        abstract Column autoBuild();

        public abstract Builder name(String name);

        public abstract String name();

        abstract Builder tableName(String tableName);


        abstract Builder sqlType(int dataType);

        abstract Builder type(String typeName);

        public abstract Builder collation(String collation);

        abstract Builder maxSize(int columnSize);

        abstract Builder precision(int precision);

        abstract Builder isNullable(boolean nullable);

        abstract Builder isAutoIncrement(boolean autoIncrement);


        abstract Builder defaultValue(String defaultValue);


        abstract Builder ordinalPosition(int ordinalPosition);

        public abstract Builder properties(Map<MetaDataLabel, String> properties);

        abstract Map<MetaDataLabel, String> properties();

        abstract Builder foreignKeys(List<String> foreignKeys);

        abstract Builder indexes(List<String> indexes);

        abstract Builder uniqueKeys(List<String> uniqueKeys);

        public abstract Builder primaryKeyName(String primaryKeyName);

        abstract List<String> indexes();

        abstract List<String> foreignKeys();

        abstract List<String> uniqueKeys();

        public Builder addForeignKey(String foreignKeyName) {
            foreignKeys().add(foreignKeyName);
            return this;
        }

        public Builder addUniqueKey(String uniqueKeyName) {
            uniqueKeys().add(uniqueKeyName);
            return this;
        }

        public Builder addIndex(String indexName) {
            indexes().add(indexName);
            return this;
        }

        public Column build() {
            for (MetaDataLabel label : properties().keySet()) {
                switch (label) {
                    case TABLE_NAME:
                        tableName(properties().get(label));
                        break;
                    case COLUMN_NAME:
                        name(properties().get(label));
                        break;
                    case DATA_TYPE:
                        sqlType(Integer.parseInt(properties().get(label)));
                        break;
                    case TYPE_NAME:
                        type(properties().get(label));
                        break;
                    case COLUMN_SIZE:
                        maxSize(Integer.parseInt(properties().get(label)));
                        break;
                    case DECIMAL_DIGITS:
                        precision(Integer.parseInt(properties().get(label)));
                        break;
                    case COLUMN_DEF:
                        defaultValue(properties().get(label));
                        break;
                    case ORDINAL_POSITION:
                        ordinalPosition(Integer.parseInt(properties().get(label)));
                        break;
                    case IS_NULLABLE:
                        isNullable("YES".equalsIgnoreCase(properties().get(label)));
                        break;
                    case IS_AUTOINCREMENT:
                        isAutoIncrement("YES".equalsIgnoreCase(properties().get(label)));
                        break;
                    default:
                        break;
                }
            }

            foreignKeys(Collections.unmodifiableList(foreignKeys()));
            indexes(Collections.unmodifiableList(indexes()));
            uniqueKeys(Collections.unmodifiableList(uniqueKeys()));
            properties(Collections.singletonMap(MetaDataLabel.IS_AUTOINCREMENT, properties().get(MetaDataLabel.IS_AUTOINCREMENT)));
            return autoBuild();
        }
    }

    @Override
    public String toString() {
        String format = "%-20s %-10s %-15s %-9s %-15s \n";
        return String.format(format, name(), type(), maxSize(), isNullable(), defaultValue() == null ? "" : defaultValue());
    }

    @Override
    public int compareTo(Column o) {
        return this.ordinalPosition().compareTo(o.ordinalPosition());
    }
}
