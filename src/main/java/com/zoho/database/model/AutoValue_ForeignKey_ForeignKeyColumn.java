/*
 * Represents one column pair in a foreign key: the child column name, the parent column it
 * references, and its position in the key. The nested Builder requires all three values, and its
 * public build method constructs the immutable instance. toString, equals and hashCode use the
 * same three properties.
 */
package com.zoho.database.model;

import com.zoho.database.model.ForeignKey.ForeignKeyColumn;

final class AutoValue_ForeignKey_ForeignKeyColumn extends ForeignKeyColumn {

  private final String columnName;

  private final String parentColumnName;

  /**
   * A boxed Integer rather than an int, so "unset" can be stored as null in the builder; the
   * builder's null checks ensure a built instance never holds null here.
   */
  private final Integer keySeq;

  private AutoValue_ForeignKey_ForeignKeyColumn(
      String columnName,
      String parentColumnName,
      Integer keySeq) {
    this.columnName = columnName;
    this.parentColumnName = parentColumnName;
    this.keySeq = keySeq;
  }

  @Override
  public String columnName() {
    return columnName;
  }

  @Override
  public String parentColumnName() {
    return parentColumnName;
  }

  @Override
  public Integer keySeq() {
    return keySeq;
  }

  @Override
  public String toString() {
    return "ForeignKeyColumn{"
        + "columnName=" + columnName + ", "
        + "parentColumnName=" + parentColumnName + ", "
        + "keySeq=" + keySeq
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForeignKeyColumn) {
      ForeignKeyColumn that = (ForeignKeyColumn) o;
      // keySeq is compared with Integer.equals, which compares values, not references, so two
      // separately boxed equal numbers match.
      return this.columnName.equals(that.columnName())
          && this.parentColumnName.equals(that.parentColumnName())
          && this.keySeq.equals(that.keySeq());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= columnName.hashCode();
    h$ *= 1000003;
    h$ ^= parentColumnName.hashCode();
    h$ *= 1000003;
    h$ ^= keySeq.hashCode();
    return h$;
  }

  /**
   * This builder has setters only and no getters, so a value can be read back only from the built
   * object.
   */
  static final class Builder extends ForeignKeyColumn.Builder {
    private String columnName;
    private String parentColumnName;
    private Integer keySeq;
    Builder() {
    }
    @Override
    public ForeignKeyColumn.Builder columnName(String columnName) {
      if (columnName == null) {
        throw new NullPointerException("Null columnName");
      }
      this.columnName = columnName;
      return this;
    }
    @Override
    public ForeignKeyColumn.Builder parentColumnName(String parentColumnName) {
      if (parentColumnName == null) {
        throw new NullPointerException("Null parentColumnName");
      }
      this.parentColumnName = parentColumnName;
      return this;
    }
    @Override
    public ForeignKeyColumn.Builder keySeq(Integer keySeq) {
      if (keySeq == null) {
        throw new NullPointerException("Null keySeq");
      }
      this.keySeq = keySeq;
      return this;
    }
    /**
     * Public, unlike the autoBuild methods of the other builders, so callers outside the package
     * can construct column pairs directly. With keySeq alone unset, it throws "Missing required
     * properties: keySeq".
     */
    @Override
    public ForeignKeyColumn build() {
      if (this.columnName == null
          || this.parentColumnName == null
          || this.keySeq == null) {
        StringBuilder missing = new StringBuilder();
        if (columnName == null) {
          missing.append(" columnName");
        }
        if (parentColumnName == null) {
          missing.append(" parentColumnName");
        }
        if (keySeq == null) {
          missing.append(" keySeq");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ForeignKey_ForeignKeyColumn(
          this.columnName,
          this.parentColumnName,
          this.keySeq);
    }
  }

}
