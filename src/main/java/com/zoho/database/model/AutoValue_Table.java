/*
 * Holds one database table's definition as a value object. It stores the table name and string
 * properties. It stores name-keyed maps of columns, partitions, indexes, check constraints, unique
 * keys and foreign keys. It also holds an optional partition key and an optional primary key.
 * Instances come only from the nested Builder: callers set properties one at a time, then
 * autoBuild checks that the eight required ones are present and hands all ten to the private
 * constructor. The constructor stores the references it receives, and equals and hashCode cover
 * every property.
 */
package com.zoho.database.model;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * All fields are final; only the partition key and the primary key may be null.
 */
final class AutoValue_Table extends Table {

  private final String name;

  private final Map<String, Column> columnMap;

  /**
   * May be null; equals treats two nulls as equal, and hashCode folds null in as 0.
   */
  private final @Nullable PartitionKey _partitionKey;

  /**
   * May be null; handled in equals and hashCode in the same way as the partition key.
   */
  private final @Nullable PrimaryKey primaryKeyCopy;

  private final Map<String, Partition> partitionMap;

  private final Map<String, Index> indexMap;

  private final Map<String, CheckConstraint> checkConstraintMap;

  private final Map<String, UniqueKey> uniqueKeyMap;

  private final Map<String, ForeignKey> foreignKeyMap;

  private final Map<String, String> properties;

  /**
   * Does no null checks of its own; it relies on Builder.autoBuild having rejected a missing value
   * for each required property.
   */
  private AutoValue_Table(
      String name,
      Map<String, Column> columnMap,
      @Nullable PartitionKey _partitionKey,
      @Nullable PrimaryKey primaryKeyCopy,
      Map<String, Partition> partitionMap,
      Map<String, Index> indexMap,
      Map<String, CheckConstraint> checkConstraintMap,
      Map<String, UniqueKey> uniqueKeyMap,
      Map<String, ForeignKey> foreignKeyMap,
      Map<String, String> properties) {
    this.name = name;
    this.columnMap = columnMap;
    this._partitionKey = _partitionKey;
    this.primaryKeyCopy = primaryKeyCopy;
    this.partitionMap = partitionMap;
    this.indexMap = indexMap;
    this.checkConstraintMap = checkConstraintMap;
    this.uniqueKeyMap = uniqueKeyMap;
    this.foreignKeyMap = foreignKeyMap;
    this.properties = properties;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  Map<String, Column> columnMap() {
    return columnMap;
  }

  @Override
  @Nullable PartitionKey _partitionKey() {
    return _partitionKey;
  }

  @Override
  @Nullable PrimaryKey primaryKeyCopy() {
    return primaryKeyCopy;
  }

  @Override
  Map<String, Partition> partitionMap() {
    return partitionMap;
  }

  @Override
  Map<String, Index> indexMap() {
    return indexMap;
  }

  @Override
  Map<String, CheckConstraint> checkConstraintMap() {
    return checkConstraintMap;
  }

  @Override
  Map<String, UniqueKey> uniqueKeyMap() {
    return uniqueKeyMap;
  }

  @Override
  Map<String, ForeignKey> foreignKeyMap() {
    return foreignKeyMap;
  }

  @Override
  public Map<String, String> properties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Table and reads the other side through its accessors, so a different Table
    // subclass holding equal values compares equal to this one.
    if (o instanceof Table) {
      Table that = (Table) o;
      // Map.equals compares key-value mappings regardless of iteration order, so two tables whose
      // maps were filled in different orders still match.
      return this.name.equals(that.name())
          && this.columnMap.equals(that.columnMap())
          && (this._partitionKey == null ? that._partitionKey() == null : this._partitionKey.equals(that._partitionKey()))
          && (this.primaryKeyCopy == null ? that.primaryKeyCopy() == null : this.primaryKeyCopy.equals(that.primaryKeyCopy()))
          && this.partitionMap.equals(that.partitionMap())
          && this.indexMap.equals(that.indexMap())
          && this.checkConstraintMap.equals(that.checkConstraintMap())
          && this.uniqueKeyMap.equals(that.uniqueKeyMap())
          && this.foreignKeyMap.equals(that.foreignKeyMap())
          && this.properties.equals(that.properties());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each property multiplies by 1000003 and XORs in that property's hash.
    // For name alone this gives 1000003 ^ name.hashCode(). The fixed order makes the result depend
    // on which property each value sits in, and int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= columnMap.hashCode();
    h$ *= 1000003;
    // Null maps to 0, so two tables equal under equals, including both having no partition key,
    // get the same hash.
    h$ ^= (_partitionKey == null) ? 0 : _partitionKey.hashCode();
    h$ *= 1000003;
    h$ ^= (primaryKeyCopy == null) ? 0 : primaryKeyCopy.hashCode();
    h$ *= 1000003;
    h$ ^= partitionMap.hashCode();
    h$ *= 1000003;
    h$ ^= indexMap.hashCode();
    h$ *= 1000003;
    h$ ^= checkConstraintMap.hashCode();
    h$ *= 1000003;
    h$ ^= uniqueKeyMap.hashCode();
    h$ *= 1000003;
    h$ ^= foreignKeyMap.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

  /**
   * Mutable holder for the values of a Table under construction; each setter returns this for
   * chaining, and calling a setter again replaces the earlier value.
   */
  static final class Builder extends Table.Builder {
    private String name;
    private Map<String, Column> columnMap;
    private PartitionKey _partitionKey;
    private PrimaryKey primaryKeyCopy;
    private Map<String, Partition> partitionMap;
    private Map<String, Index> indexMap;
    private Map<String, CheckConstraint> checkConstraintMap;
    private Map<String, UniqueKey> uniqueKeyMap;
    private Map<String, ForeignKey> foreignKeyMap;
    private Map<String, String> properties;

    @Override
    public Table.Builder name(String name) {
      // Rejecting null here makes the failure point at the faulty setter call instead of surfacing
      // later in autoBuild.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    @Override
    public String name() {
      // Throws rather than returning null, so reading a required value before it is set fails
      // loudly.
      if (this.name == null) {
        throw new IllegalStateException("Property \"name\" has not been set");
      }
      return this.name;
    }

    @Override
    Table.Builder columnMap(Map<String, Column> columnMap) {
      if (columnMap == null) {
        throw new NullPointerException("Null columnMap");
      }
      this.columnMap = columnMap;
      return this;
    }

    @Override
    Map<String, Column> columnMap() {
      if (this.columnMap == null) {
        throw new IllegalStateException("Property \"columnMap\" has not been set");
      }
      return this.columnMap;
    }

    @Override
    public Table.Builder _partitionKey(PartitionKey _partitionKey) {
      this._partitionKey = _partitionKey;
      return this;
    }

    @Override
    public @Nullable PartitionKey _partitionKey() {
      return _partitionKey;
    }

    @Override
    Table.Builder primaryKeyCopy(PrimaryKey primaryKeyCopy) {
      this.primaryKeyCopy = primaryKeyCopy;
      return this;
    }

    @Override
    @Nullable PrimaryKey primaryKeyCopy() {
      return primaryKeyCopy;
    }

    @Override
    Table.Builder partitionMap(Map<String, Partition> partitionMap) {
      if (partitionMap == null) {
        throw new NullPointerException("Null partitionMap");
      }
      this.partitionMap = partitionMap;
      return this;
    }

    @Override
    public Map<String, Partition> partitionMap() {
      if (this.partitionMap == null) {
        throw new IllegalStateException("Property \"partitionMap\" has not been set");
      }
      return this.partitionMap;
    }

    @Override
    Table.Builder indexMap(Map<String, Index> indexMap) {
      if (indexMap == null) {
        throw new NullPointerException("Null indexMap");
      }
      this.indexMap = indexMap;
      return this;
    }

    @Override
    Map<String, Index> indexMap() {
      if (this.indexMap == null) {
        throw new IllegalStateException("Property \"indexMap\" has not been set");
      }
      return this.indexMap;
    }

    @Override
    Table.Builder checkConstraintMap(Map<String, CheckConstraint> checkConstraintMap) {
      if (checkConstraintMap == null) {
        throw new NullPointerException("Null checkConstraintMap");
      }
      this.checkConstraintMap = checkConstraintMap;
      return this;
    }

    @Override
    Map<String, CheckConstraint> checkConstraintMap() {
      if (this.checkConstraintMap == null) {
        throw new IllegalStateException("Property \"checkConstraintMap\" has not been set");
      }
      return this.checkConstraintMap;
    }

    @Override
    Table.Builder uniqueKeyMap(Map<String, UniqueKey> uniqueKeyMap) {
      if (uniqueKeyMap == null) {
        throw new NullPointerException("Null uniqueKeyMap");
      }
      this.uniqueKeyMap = uniqueKeyMap;
      return this;
    }

    @Override
    Map<String, UniqueKey> uniqueKeyMap() {
      if (this.uniqueKeyMap == null) {
        throw new IllegalStateException("Property \"uniqueKeyMap\" has not been set");
      }
      return this.uniqueKeyMap;
    }

    @Override
    Table.Builder foreignKeyMap(Map<String, ForeignKey> foreignKeyMap) {
      if (foreignKeyMap == null) {
        throw new NullPointerException("Null foreignKeyMap");
      }
      this.foreignKeyMap = foreignKeyMap;
      return this;
    }

    @Override
    Map<String, ForeignKey> foreignKeyMap() {
      if (this.foreignKeyMap == null) {
        throw new IllegalStateException("Property \"foreignKeyMap\" has not been set");
      }
      return this.foreignKeyMap;
    }

    @Override
    public Table.Builder properties(Map<String, String> properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }

    @Override
    Map<String, String> properties() {
      if (this.properties == null) {
        throw new IllegalStateException("Property \"properties\" has not been set");
      }
      return this.properties;
    }

    @Override
    Table autoBuild() {
      // Only the eight required properties are checked; the partition key and primary key may
      // still be null here.
      if (this.name == null
          || this.columnMap == null
          || this.partitionMap == null
          || this.indexMap == null
          || this.checkConstraintMap == null
          || this.uniqueKeyMap == null
          || this.foreignKeyMap == null
          || this.properties == null) {
        // Gathers every missing name before throwing, so one exception reports them all. For
        // example, with only name and columnMap set, the message reads "Missing required
        // properties: partitionMap indexMap checkConstraintMap uniqueKeyMap foreignKeyMap
        // properties". The leading space in each append provides the separator.
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.columnMap == null) {
          missing.append(" columnMap");
        }
        if (this.partitionMap == null) {
          missing.append(" partitionMap");
        }
        if (this.indexMap == null) {
          missing.append(" indexMap");
        }
        if (this.checkConstraintMap == null) {
          missing.append(" checkConstraintMap");
        }
        if (this.uniqueKeyMap == null) {
          missing.append(" uniqueKeyMap");
        }
        if (this.foreignKeyMap == null) {
          missing.append(" foreignKeyMap");
        }
        if (this.properties == null) {
          missing.append(" properties");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder is not reset, so calling autoBuild again yields another Table holding the same
      // map references.
      return new AutoValue_Table(
          this.name,
          this.columnMap,
          this._partitionKey,
          this.primaryKeyCopy,
          this.partitionMap,
          this.indexMap,
          this.checkConstraintMap,
          this.uniqueKeyMap,
          this.foreignKeyMap,
          this.properties);
    }
  }

}
