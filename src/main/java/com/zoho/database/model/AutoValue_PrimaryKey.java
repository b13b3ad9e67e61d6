/*
 * Holds a primary key as an immutable value: an optional name, the table name, the ordered key
 * column names, a long cardinality and a map of MetaDataLabel properties, assembled through the
 * nested Builder. Only name may be null; autoBuild refuses to construct an instance until every
 * other property has been supplied. equals and hashCode treat a null name as an ordinary value, so
 * keys with no name can still be compared and hashed.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_PrimaryKey extends PrimaryKey {

  /**
   * The only property allowed to be null; equals and hashCode test for null before they use it.
   */
  private final @Nullable String name;

  private final String tableName;

  private final List<String> pkColumnNames;

  private final long cardinality;

  private final Map<MetaDataLabel, String> properties;

  private AutoValue_PrimaryKey(
      @Nullable String name,
      String tableName,
      List<String> pkColumnNames,
      long cardinality,
      Map<MetaDataLabel, String> properties) {
    this.name = name;
    this.tableName = tableName;
    this.pkColumnNames = pkColumnNames;
    this.cardinality = cardinality;
    this.properties = properties;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Override
  public String tableName() {
    return tableName;
  }

  @Override
  public List<String> pkColumnNames() {
    return pkColumnNames;
  }

  @Override
  public long cardinality() {
    return cardinality;
  }

  @Override
  public Map<MetaDataLabel, String> properties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrimaryKey) {
      PrimaryKey that = (PrimaryKey) o;
      // Two keys that both have a null name match on that property, while a null name on one side
      // and a non-null name on the other do not.
      return (this.name == null ? that.name() == null : this.name.equals(that.name()))
          && this.tableName.equals(that.tableName())
          && this.pkColumnNames.equals(that.pkColumnNames())
          && this.cardinality == that.cardinality()
          && this.properties.equals(that.properties());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name == null ? 0 : name.hashCode();
    h$ *= 1000003;
    h$ ^= tableName.hashCode();
    h$ *= 1000003;
    h$ ^= pkColumnNames.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit cardinality into an int by XORing its high and low halves, as Long.hashCode
    // does; for cardinality 4294967296 (1L << 32) the high half is 1 and the low half is 0, giving
    // 1.
    h$ ^= (int) ((cardinality >>> 32) ^ cardinality);
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

  static final class Builder extends PrimaryKey.Builder {
    private String name;
    private String tableName;
    private List<String> pkColumnNames;
    private long cardinality;
    private Map<MetaDataLabel, String> properties;
    /**
     * Bit 1 marks that cardinality has been called; a long field defaults to 0, so without this
     * bit autoBuild could not tell an unset value from an explicit 0.
     */
    private byte set$0;

    @Override
    public PrimaryKey.Builder name(String name) {
      // Unlike the other setters, this stores null without complaint, and name() below returns it
      // as is instead of throwing.
      this.name = name;
      return this;
    }

    @Nullable
    @Override
    public String name() {
      return name;
    }

    @Override
    public PrimaryKey.Builder tableName(String tableName) {
      if (tableName == null) {
        throw new NullPointerException("Null tableName");
      }
      this.tableName = tableName;
      return this;
    }

    @Override
    public PrimaryKey.Builder pkColumnNames(List<String> pkColumnNames) {
      if (pkColumnNames == null) {
        throw new NullPointerException("Null pkColumnNames");
      }
      this.pkColumnNames = pkColumnNames;
      return this;
    }

    @Override
    List<String> pkColumnNames() {
      if (pkColumnNames == null) {
        throw new IllegalStateException("Property \"pkColumnNames\" has not been set");
      }
      return pkColumnNames;
    }

    @Override
    public PrimaryKey.Builder cardinality(long cardinality) {
      this.cardinality = cardinality;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public PrimaryKey.Builder properties(Map<MetaDataLabel, String> properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }

    @Override
    public Map<MetaDataLabel, String> properties() {
      if (properties == null) {
        throw new IllegalStateException("Property \"properties\" has not been set");
      }
      return properties;
    }

    @Override
    PrimaryKey autoBuild() {
      // name is deliberately not checked; a builder given tableName, pkColumnNames and properties
      // but never cardinality throws "Missing required properties: cardinality".
      if (set$0 != (byte) 1
          || this.tableName == null
          || this.pkColumnNames == null
          || this.properties == null) {
        StringBuilder missing = new StringBuilder();
        if (this.tableName == null) {
          missing.append(" tableName");
        }
        if (this.pkColumnNames == null) {
          missing.append(" pkColumnNames");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" cardinality");
        }
        if (this.properties == null) {
          missing.append(" properties");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PrimaryKey(
          this.name,
          this.tableName,
          this.pkColumnNames,
          this.cardinality,
          this.properties);
    }
  }

}
