/*
 * Holds an immutable Partition value with six fields: name, table name and partition model, an
 * optional position, an optional partitionKeyCopy, and a map from string keys to further Partition
 * values. Setters reject null for the four required properties and accept null for the two
 * optional ones. autoBuild checks the four required ones before calling the private constructor.
 * equals and hashCode cover all six fields and null-guard only position and partitionKeyCopy.
 * Because partitionMap holds Partition values, equality and hashing descend into nested partitions
 * through their own equals and hashCode.
 */
package com.zoho.database.model;

import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_Partition extends Partition {

    private final  String name;

    private final  String tableName;

    private final  com.zoho.database.model.PartitionModel partitionModel;

    private final @Nullable Integer position;

    /**
     * May be null, both in the builder and in the built value.
     */
    private final @Nullable com.zoho.database.model.PartitionKey partitionKeyCopy;

    /**
     * The values are themselves Partition objects, so one Partition can contain others. The map is
     * kept by reference exactly as it was passed in.
     */
    private final  Map<String, com.zoho.database.model.Partition> partitionMap;

    private AutoValue_Partition(
            String name,
            String tableName,
            com.zoho.database.model.PartitionModel partitionModel,
            @Nullable Integer position,
            @Nullable com.zoho.database.model.PartitionKey partitionKeyCopy,
            Map<String, com.zoho.database.model.Partition> partitionMap) {
        this.name = name;
        this.tableName = tableName;
        this.partitionModel = partitionModel;
        this.position = position;
        this.partitionKeyCopy = partitionKeyCopy;
        this.partitionMap = partitionMap;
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
    public  com.zoho.database.model.PartitionModel partitionModel() {
        return partitionModel;
    }

    @Override
    public @Nullable Integer position() {
        return position;
    }

    @Override
    @Nullable com.zoho.database.model.PartitionKey partitionKeyCopy() {
        return partitionKeyCopy;
    }

    @Override
    Map<String, com.zoho.database.model.Partition> partitionMap() {
        return partitionMap;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Partition) {
            Partition that = (Partition) o;
            // Required fields compare directly. The two nullable ones treat null on both sides as
            // equal and null on one side as unequal. Map equality ignores entry order.
            return (this.name.equals(that.name()))
                    && (this.tableName.equals(that.tableName()))
                    && (this.partitionModel.equals(that.partitionModel()))
                    && ((this.position == null) ? (that.position() == null) : this.position.equals(that.position()))
                    && ((this.partitionKeyCopy == null) ? (that.partitionKeyCopy() == null) : this.partitionKeyCopy.equals(that.partitionKeyCopy()))
                    && (this.partitionMap.equals(that.partitionMap()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.name.hashCode();
        h$ *= 1000003;
        h$ ^= this.tableName.hashCode();
        h$ *= 1000003;
        h$ ^= this.partitionModel.hashCode();
        h$ *= 1000003;
        // A null position or partitionKeyCopy adds 0, which keeps hashCode consistent with equals.
        h$ ^= (position == null) ? 0 : this.position.hashCode();
        h$ *= 1000003;
        h$ ^= (partitionKeyCopy == null) ? 0 : this.partitionKeyCopy.hashCode();
        h$ *= 1000003;
        // Hashing the map calls hashCode on each nested Partition, so the cost grows with the size
        // of the whole nested structure.
        h$ ^= this.partitionMap.hashCode();
        return h$;
    }

    /**
     * Holds each property until autoBuild copies the references into a new Partition. Getters are
     * offered for name, tableName, partitionKeyCopy and partitionMap so code in this package can
     * read them mid-construction.
     */
    static final class Builder extends Partition.Builder {
        private String name;
        private String tableName;
        private com.zoho.database.model.PartitionModel partitionModel;
        private @Nullable Integer position;
        private @Nullable com.zoho.database.model.PartitionKey partitionKeyCopy;
        private  Map<String, com.zoho.database.model.Partition> partitionMap;
        Builder() {
        }

        @Override
        public Partition.Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public String name() {
            if (this.name == null) {
                throw new IllegalStateException("Property \"name\" has not been set");
            }
            return this.name;
        }

        @Override
        public Partition.Builder tableName(String tableName) {
            if (tableName == null) {
                throw new NullPointerException("Null tableName");
            }
            this.tableName = tableName;
            return this;
        }

        @Override
        public String tableName() {
            if (this.tableName == null) {
                throw new IllegalStateException("Property \"tableName\" has not been set");
            }
            return this.tableName;
        }

        @Override
        public Partition.Builder partitionModel(com.zoho.database.model.PartitionModel partitionModel) {
            if (partitionModel == null) {
                throw new NullPointerException("Null partitionModel");
            }
            this.partitionModel = partitionModel;
            return this;
        }

        @Override
        public Partition.Builder position(@Nullable Integer position) {
            // There is no null check because position is optional and may be cleared back to null.
            this.position = position;
            return this;
        }

        @Override
        Partition.Builder partitionKeyCopy(@Nullable com.zoho.database.model.PartitionKey partitionKeyCopy) {
            this.partitionKeyCopy = partitionKeyCopy;
            return this;
        }

        @Override
        @Nullable com.zoho.database.model.PartitionKey partitionKeyCopy() {
            // Returns null both when the value was never set and when it was set to null. The two
            // cases cannot be told apart here.
            return this.partitionKeyCopy;
        }

        @Override
        Partition.Builder partitionMap(Map<String, com.zoho.database.model.Partition> partitionMap) {
            if (partitionMap == null) {
                throw new NullPointerException("Null partitionMap");
            }
            this.partitionMap = partitionMap;
            return this;
        }

        @Override
        Map<String, com.zoho.database.model.Partition> partitionMap() {
            // Throws when unset, so an absent map is never mistaken for an empty one.
            if (this.partitionMap == null) {
                throw new IllegalStateException("Property \"partitionMap\" has not been set");
            }
            return this.partitionMap;
        }

        @Override
        Partition autoBuild() {
            // position and partitionKeyCopy are left out of this check because they are optional.
            // With only name and tableName set, the message reads "Missing required properties:
            // partitionModel partitionMap".
            if (!(this.name != null
                    && this.tableName != null
                    && this.partitionModel != null
                    && this.partitionMap != null)) {
                StringBuilder missing = new StringBuilder();
                if (this.name == null) {
                    missing.append(" name");
                }
                if (this.tableName == null) {
                    missing.append(" tableName");
                }
                if (this.partitionModel == null) {
                    missing.append(" partitionModel");
                }
                if (this.partitionMap == null) {
                    missing.append(" partitionMap");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Partition(
                    this.name,
                    this.tableName,
                    this.partitionModel,
                    this.position,
                    this.partitionKeyCopy,
                    this.partitionMap);
        }
    }

}
