/*
 * Holds a unique key as a value object: its name, owning table name, ordered column names, and
 * properties keyed by Index.MetaDataLabel. All four are required. The nested Builder rejects null
 * in each setter, and autoBuild reports every unset one before calling the private constructor.
 * equals and hashCode use all four values.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Map;

final class AutoValue_UniqueKey extends UniqueKey {

  private final String name;

  private final String tableName;

  /**
   * List equality depends on order, so keys over the same columns listed in a different order are
   * not equal.
   */
  private final List<String> ukColumnNames;

  private final Map<Index.MetaDataLabel, String> properties;

  /**
   * Performs no null checks; autoBuild guarantees each argument is non-null.
   */
  private AutoValue_UniqueKey(
      String name,
      String tableName,
      List<String> ukColumnNames,
      Map<Index.MetaDataLabel, String> properties) {
    this.name = name;
    this.tableName = tableName;
    this.ukColumnNames = ukColumnNames;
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
   public List<String> ukColumnNames() {
    return ukColumnNames;
  }

  @Override
   public Map<Index.MetaDataLabel, String> properties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UniqueKey) {
      UniqueKey that = (UniqueKey) o;
      // Compares through the UniqueKey accessors, so any UniqueKey subclass with equal values
      // matches.
      return this.name.equals(that.name())
          && this.tableName.equals(that.tableName())
          && this.ukColumnNames.equals(that.ukColumnNames())
          && this.properties.equals(that.properties());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR scheme as equals' property order. With name alone this
    // gives 1000003 ^ name.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= tableName.hashCode();
    h$ *= 1000003;
    h$ ^= ukColumnNames.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

  static final class Builder extends UniqueKey.Builder {
    private String name;
    private String tableName;
    private List<String> ukColumnNames;
    private Map<Index.MetaDataLabel, String> properties;
    /**
     * This Builder overrides getters only for ukColumnNames and properties; name and tableName can
     * only be set here.
     */
    @Override
     public UniqueKey.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    @Override
     public UniqueKey.Builder tableName(String tableName) {
      if (tableName == null) {
        throw new NullPointerException("Null tableName");
      }
      this.tableName = tableName;
      return this;
    }

    @Override
     public UniqueKey.Builder ukColumnNames(List<String> ukColumnNames) {
      if (ukColumnNames == null) {
        throw new NullPointerException("Null ukColumnNames");
      }
      this.ukColumnNames = ukColumnNames;
      return this;
    }

    @Override
    List<String> ukColumnNames() {
      if (this.ukColumnNames == null) {
        throw new IllegalStateException("Property \"ukColumnNames\" has not been set");
      }
      return this.ukColumnNames;
    }

    @Override
     public UniqueKey.Builder properties(Map<Index.MetaDataLabel, String> properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }

    @Override
     Map<Index.MetaDataLabel, String> properties() {
      if (this.properties == null) {
        throw new IllegalStateException("Property \"properties\" has not been set");
      }
      return this.properties;
    }

    @Override
    UniqueKey autoBuild() {
      // Gathers all missing names into one message. For example, with only name set, it reads
      // "Missing required properties: tableName ukColumnNames properties".
      if (this.name == null
          || this.tableName == null
          || this.ukColumnNames == null
          || this.properties == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.tableName == null) {
          missing.append(" tableName");
        }
        if (this.ukColumnNames == null) {
          missing.append(" ukColumnNames");
        }
        if (this.properties == null) {
          missing.append(" properties");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UniqueKey(
          this.name,
          this.tableName,
          this.ukColumnNames,
          this.properties);
    }
  }

}
