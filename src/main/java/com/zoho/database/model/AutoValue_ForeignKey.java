/*
 * Models a foreign key: its name, the child table, the parent table it references, its column
 * pairs, a label-to-string property map and an int delete rule. The nested Builder enforces that
 * all six properties are set before autoBuild constructs the immutable instance. equals and
 * hashCode cover every property; a list of key columns with a different order makes two keys
 * unequal.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Map;

final class AutoValue_ForeignKey extends ForeignKey {

  private final String name;

  private final String tableName;

  private final String parentTableName;

  private final List<ForeignKeyColumn> fkColumns;

  private final Map<MetaDataLabel, String> properties;

  /**
   * Kept as a raw int with no range check anywhere in this class, so any value that was passed to
   * the builder is stored unchanged.
   */
  private final int deleteRule;

  private AutoValue_ForeignKey(
      String name,
      String tableName,
      String parentTableName,
      List<ForeignKeyColumn> fkColumns,
      Map<MetaDataLabel, String> properties,
      int deleteRule) {
    this.name = name;
    this.tableName = tableName;
    this.parentTableName = parentTableName;
    this.fkColumns = fkColumns;
    this.properties = properties;
    this.deleteRule = deleteRule;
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
  public String parentTableName() {
    return parentTableName;
  }

  @Override
  public List<ForeignKeyColumn> fkColumns() {
    return fkColumns;
  }

  @Override
  public Map<MetaDataLabel, String> properties() {
    return properties;
  }

  @Override
  public int deleteRule() {
    return deleteRule;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForeignKey) {
      ForeignKey that = (ForeignKey) o;
      // fkColumns is compared as a list, so the same column pairs in another order give false.
      // properties is compared by map entries.
      return this.name.equals(that.name())
          && this.tableName.equals(that.tableName())
          && this.parentTableName.equals(that.parentTableName())
          && this.fkColumns.equals(that.fkColumns())
          && this.properties.equals(that.properties())
          && this.deleteRule == that.deleteRule();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= tableName.hashCode();
    h$ *= 1000003;
    h$ ^= parentTableName.hashCode();
    h$ *= 1000003;
    h$ ^= fkColumns.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    h$ *= 1000003;
    // The int is XORed in directly as its own hash; a delete rule of 0 leaves the running value
    // unchanged at this step.
    h$ ^= deleteRule;
    return h$;
  }

  static final class Builder extends ForeignKey.Builder {
    private String name;
    private String tableName;
    private String parentTableName;
    private List<ForeignKeyColumn> fkColumns;
    private Map<MetaDataLabel, String> properties;
    private int deleteRule;
    /**
     * Bit 1 marks that deleteRule was called, because an int field holding 0 cannot tell an
     * explicit 0 from never set.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public ForeignKey.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public String name() {
      if (name == null) {
        throw new IllegalStateException("Property \"name\" has not been set");
      }
      return name;
    }
    @Override
    public ForeignKey.Builder tableName(String tableName) {
      if (tableName == null) {
        throw new NullPointerException("Null tableName");
      }
      this.tableName = tableName;
      return this;
    }
    @Override
    public ForeignKey.Builder parentTableName(String parentTableName) {
      if (parentTableName == null) {
        throw new NullPointerException("Null parentTableName");
      }
      this.parentTableName = parentTableName;
      return this;
    }
    @Override
    ForeignKey.Builder fkColumns(List<ForeignKeyColumn> fkColumns) {
      if (fkColumns == null) {
        throw new NullPointerException("Null fkColumns");
      }
      this.fkColumns = fkColumns;
      return this;
    }
    @Override
    List<ForeignKeyColumn> fkColumns() {
      if (fkColumns == null) {
        throw new IllegalStateException("Property \"fkColumns\" has not been set");
      }
      return fkColumns;
    }
    @Override
    public ForeignKey.Builder properties(Map<MetaDataLabel, String> properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }
    @Override
    Map<MetaDataLabel, String> properties() {
      if (properties == null) {
        throw new IllegalStateException("Property \"properties\" has not been set");
      }
      return properties;
    }
    /**
     * Any int is accepted, 0 included; setting the bit is what lets autoBuild accept the value.
     */
    @Override
    public ForeignKey.Builder deleteRule(int deleteRule) {
      this.deleteRule = deleteRule;
      set$0 |= 1;
      return this;
    }
    @Override
    ForeignKey autoBuild() {
      // All six properties are required. The tests that build the message list deleteRule last,
      // even though the check above tests it first. With only tableName and deleteRule unset, the
      // message is "Missing required properties: tableName deleteRule".
      if (set$0 != 1
          || this.name == null
          || this.tableName == null
          || this.parentTableName == null
          || this.fkColumns == null
          || this.properties == null) {
        StringBuilder missing = new StringBuilder();
        if (name == null) {
          missing.append(" name");
        }
        if (tableName == null) {
          missing.append(" tableName");
        }
        if (parentTableName == null) {
          missing.append(" parentTableName");
        }
        if (fkColumns == null) {
          missing.append(" fkColumns");
        }
        if (properties == null) {
          missing.append(" properties");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" deleteRule");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ForeignKey(
          this.name,
          this.tableName,
          this.parentTableName,
          this.fkColumns,
          this.properties,
          this.deleteRule);
    }
  }

}
