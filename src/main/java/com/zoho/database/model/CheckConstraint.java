package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class CheckConstraint {

    public static Builder builder() {
        return new AutoValue_CheckConstraint.Builder();
    }

    /**
     * Return the name of the constraint.
     * @return constraint name
     */
    public abstract String name();

    /**
     * Return the column name.
     * @return column name
     */
    @Nullable
    public abstract String columnName();

    /**
     * Return the name of the table.
     * @return table name
     */

    public abstract String tableName();

    /**
     * Return the definition of the constraint.
     * @return constraint definition
     */
    public abstract String definition();

    public enum MetaDataLabel {

        CONSTRAINT_NAME,
        TABLE_NAME,
        COLUMN_NAME,
        CONSTRAINT_DEFINITION;
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract CheckConstraint build();

        public abstract Builder name(String name);

        public abstract Builder tableName(String name);

        public abstract Builder columnName(String name);

        public abstract Builder definition(String name);
    }

    @Override
    public String toString() {
        return name() + " CHECK " + definition() + "\n";
    }
}
