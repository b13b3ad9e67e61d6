/*
 * Immutable value holding a check constraint's name, optional column name, table name and
 * definition text, made only through the nested builder. The builder's setters reject null for the
 * three required strings. build() then reports every required property still unset in a single
 * IllegalStateException, or passes the values to the private constructor. equals accepts any
 * CheckConstraint and compares through its accessors, and hashCode mixes the same four values, so
 * instances that are equal also hash alike.
 */
package com.zoho.database.model;

import javax.annotation.Nullable;

final class AutoValue_CheckConstraint extends CheckConstraint {

  private final String name;

  /**
   * The only field allowed to be null; equals treats two nulls as equal, and hashCode adds 0 for
   * null.
   */
  private final @Nullable String columnName;

  private final String tableName;

  private final String definition;

  private AutoValue_CheckConstraint(
      String name,
      @Nullable String columnName,
      String tableName,
      String definition) {
    this.name = name;
    this.columnName = columnName;
    this.tableName = tableName;
    this.definition = definition;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public @Nullable String columnName() {
    return columnName;
  }

  @Override
  public String tableName() {
    return tableName;
  }

  @Override
  public String definition() {
    return definition;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any CheckConstraint, not just this class, so another
    // implementation with the same four values compares equal.
    if (o instanceof CheckConstraint) {
      CheckConstraint that = (CheckConstraint) o;
      return this.name.equals(that.name())
          && (this.columnName == null ? that.columnName() == null : this.columnName.equals(that.columnName()))
          && this.tableName.equals(that.tableName())
          && this.definition.equals(that.definition());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 before the XOR, so field order matters: swapping the name
    // and tableName values changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (columnName == null) ? 0 : columnName.hashCode();
    h$ *= 1000003;
    h$ ^= tableName.hashCode();
    h$ *= 1000003;
    h$ ^= definition.hashCode();
    return h$;
  }

  static final class Builder extends CheckConstraint.Builder {
    private String name;
    private String columnName;
    private String tableName;
    private String definition;
    Builder() {
    }
    @Override
    public CheckConstraint.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public CheckConstraint.Builder columnName(@Nullable String columnName) {
      this.columnName = columnName;
      return this;
    }
    @Override
    public CheckConstraint.Builder tableName(String tableName) {
      if (tableName == null) {
        throw new NullPointerException("Null tableName");
      }
      this.tableName = tableName;
      return this;
    }
    @Override
    public CheckConstraint.Builder definition(String definition) {
      if (definition == null) {
        throw new NullPointerException("Null definition");
      }
      this.definition = definition;
      return this;
    }
    @Override
    public CheckConstraint build() {
      // Collects every missing name before throwing, e.g. a builder with only name set fails with
      // "Missing required properties: tableName definition".
      if (name == null
          || tableName == null
          || definition == null) {
        StringBuilder missing = new StringBuilder();
        if (name == null) {
          missing.append(" name");
        }
        if (tableName == null) {
          missing.append(" tableName");
        }
        if (definition == null) {
          missing.append(" definition");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CheckConstraint(
          this.name,
          this.columnName,
          this.tableName,
          this.definition);
    }
  }

}
