/*
 * Holds a partition key as an immutable value, made up of its partition type, table name and
 * ordered list of partition columns, and built through the nested Builder. The Builder rejects
 * null for each property and throws IllegalStateException when a property is read before it is
 * set. build refuses to construct an instance until all three properties are present, so a built
 * key has no null field. equals and hashCode cover all three properties.
 */
package com.zoho.database.model;

import java.util.List;

final class AutoValue_PartitionKey extends PartitionKey {

  private final PartitionType partitionType;

  private final String tableName;

  private final List<String> partitionColumns;

  /**
   * Reachable only from Builder.build, which has already checked all three arguments for null, so
   * equals and hashCode can dereference the fields freely.
   */
  private AutoValue_PartitionKey(
      PartitionType partitionType,
      String tableName,
      List<String> partitionColumns) {
    this.partitionType = partitionType;
    this.tableName = tableName;
    this.partitionColumns = partitionColumns;
  }

  @Override
  public PartitionType partitionType() {
    return partitionType;
  }

  @Override
  public String tableName() {
    return tableName;
  }

  @Override
  public List<String> partitionColumns() {
    return partitionColumns;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PartitionKey) {
      PartitionKey that = (PartitionKey) o;
      // partitionColumns is compared as a List, so the same columns in a different order make two
      // keys unequal.
      return this.partitionType.equals(that.partitionType())
          && this.tableName.equals(that.tableName())
          && this.partitionColumns.equals(that.partitionColumns());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes each property in by multiplying by 1000003 and XORing its hash; because equals and
    // hashCode use the same three properties, equal keys always hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= partitionType.hashCode();
    h$ *= 1000003;
    h$ ^= tableName.hashCode();
    h$ *= 1000003;
    h$ ^= partitionColumns.hashCode();
    return h$;
  }

  static final class Builder extends PartitionKey.Builder {
    private PartitionType partitionType;
    private String tableName;
    private List<String> partitionColumns;

    @Override
    public PartitionKey.Builder partitionType(PartitionType partitionType) {
      if (partitionType == null) {
        throw new NullPointerException("Null partitionType");
      }
      this.partitionType = partitionType;
      return this;
    }

    @Override
    public PartitionType partitionType() {
      if (partitionType == null) {
        throw new IllegalStateException("Property \"partitionType\" has not been set");
      }
      return partitionType;
    }

    @Override
    public PartitionKey.Builder tableName(String tableName) {
      if (tableName == null) {
        throw new NullPointerException("Null tableName");
      }
      this.tableName = tableName;
      return this;
    }

    @Override
    public String tableName() {
      if (tableName == null) {
        throw new IllegalStateException("Property \"tableName\" has not been set");
      }
      return tableName;
    }

    @Override
    public PartitionKey.Builder partitionColumns(List<String> partitionColumns) {
      if (partitionColumns == null) {
        throw new NullPointerException("Null partitionColumns");
      }
      this.partitionColumns = partitionColumns;
      return this;
    }

    @Override
    public List<String> partitionColumns() {
      if (partitionColumns == null) {
        throw new IllegalStateException("Property \"partitionColumns\" has not been set");
      }
      return partitionColumns;
    }

    @Override
    public PartitionKey build() {
      // Each absent property is named in the message; if only partitionType was set, the message
      // reads "Missing required properties: tableName partitionColumns".
      if (this.partitionType == null
          || this.tableName == null
          || this.partitionColumns == null) {
        StringBuilder missing = new StringBuilder();
        if (this.partitionType == null) {
          missing.append(" partitionType");
        }
        if (this.tableName == null) {
          missing.append(" tableName");
        }
        if (this.partitionColumns == null) {
          missing.append(" partitionColumns");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PartitionKey(
          this.partitionType,
          this.tableName,
          this.partitionColumns);
    }
  }

}
