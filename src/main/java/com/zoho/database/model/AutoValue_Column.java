/*
 * Immutable record of one table column's metadata: names, SQL type code and type name, size,
 * precision, flags, default, key and index membership, position and a label-keyed property map. A
 * nested builder collects the values, and autoBuild checks that every required one was supplied
 * before calling the private constructor. The five primitive properties cannot signal "unset" with
 * null, so the builder records each one as a bit in set$0. Builder getters for name, foreignKeys,
 * indexes, uniqueKeys and properties let callers read back values before building, and throw
 * rather than return null when the value is unset. equals and hashCode cover all sixteen values.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_Column extends Column {

  private final String name;

  private final String tableName;

  private final int sqlType;

  private final String type;

  private final @Nullable String collation;

  private final int maxSize;

  private final int precision;

  private final boolean isNullable;

  private final boolean isAutoIncrement;

  private final @Nullable String defaultValue;

  private final @Nullable String primaryKeyName;

  private final List<String> foreignKeys;

  private final List<String> indexes;

  private final List<String> uniqueKeys;

  /**
   * Boxed Integer; equals and hashCode call methods on it directly, so the builder's null check is
   * what keeps it present.
   */
  private final Integer ordinalPosition;

  /**
   * Compared with Map.equals, so two columns with the same label-to-value entries are equal
   * regardless of insertion order.
   */
  private final Map<Column.MetaDataLabel, String> properties;

  private AutoValue_Column(
      String name,
      String tableName,
      int sqlType,
      String type,
      @Nullable String collation,
      int maxSize,
      int precision,
      boolean isNullable,
      boolean isAutoIncrement,
      @Nullable String defaultValue,
      @Nullable String primaryKeyName,
      List<String> foreignKeys,
      List<String> indexes,
      List<String> uniqueKeys,
      Integer ordinalPosition,
      Map<Column.MetaDataLabel, String> properties) {
    this.name = name;
    this.tableName = tableName;
    this.sqlType = sqlType;
    this.type = type;
    this.collation = collation;
    this.maxSize = maxSize;
    this.precision = precision;
    this.isNullable = isNullable;
    this.isAutoIncrement = isAutoIncrement;
    this.defaultValue = defaultValue;
    this.primaryKeyName = primaryKeyName;
    this.foreignKeys = foreignKeys;
    this.indexes = indexes;
    this.uniqueKeys = uniqueKeys;
    this.ordinalPosition = ordinalPosition;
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
  public int sqlType() {
    return sqlType;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public @Nullable String collation() {
    return collation;
  }

  @Override
  public int maxSize() {
    return maxSize;
  }

  @Override
  public int precision() {
    return precision;
  }

  @Override
  public boolean isNullable() {
    return isNullable;
  }

  @Override
  public boolean isAutoIncrement() {
    return isAutoIncrement;
  }

  @Override
  public @Nullable String defaultValue() {
    return defaultValue;
  }

  @Override
  public @Nullable String primaryKeyName() {
    return primaryKeyName;
  }

  @Override
  public List<String> foreignKeys() {
    return foreignKeys;
  }

  @Override
  public List<String> indexes() {
    return indexes;
  }

  @Override
  public List<String> uniqueKeys() {
    return uniqueKeys;
  }

  @Override
  public Integer ordinalPosition() {
    return ordinalPosition;
  }

  @Override
  public Map<Column.MetaDataLabel, String> properties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Column) {
      Column that = (Column) o;
      // Primitives compare with ==, the three nullable strings compare null-safely, and the lists
      // use List.equals, so the same key names in a different order make the columns unequal.
      return this.name.equals(that.name())
          && this.tableName.equals(that.tableName())
          && this.sqlType == that.sqlType()
          && this.type.equals(that.type())
          && (this.collation == null ? that.collation() == null : this.collation.equals(that.collation()))
          && this.maxSize == that.maxSize()
          && this.precision == that.precision()
          && this.isNullable == that.isNullable()
          && this.isAutoIncrement == that.isAutoIncrement()
          && (this.defaultValue == null ? that.defaultValue() == null : this.defaultValue.equals(that.defaultValue()))
          && (this.primaryKeyName == null ? that.primaryKeyName() == null : this.primaryKeyName.equals(that.primaryKeyName()))
          && this.foreignKeys.equals(that.foreignKeys())
          && this.indexes.equals(that.indexes())
          && this.uniqueKeys.equals(that.uniqueKeys())
          && this.ordinalPosition.equals(that.ordinalPosition())
          && this.properties.equals(that.properties());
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
    // Int fields are XORed in as-is, which matches Integer.hashCode, so boxing them would not
    // change the result.
    h$ ^= sqlType;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (collation == null) ? 0 : collation.hashCode();
    h$ *= 1000003;
    h$ ^= maxSize;
    h$ *= 1000003;
    h$ ^= precision;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= isNullable ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= isAutoIncrement ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (defaultValue == null) ? 0 : defaultValue.hashCode();
    h$ *= 1000003;
    h$ ^= (primaryKeyName == null) ? 0 : primaryKeyName.hashCode();
    h$ *= 1000003;
    h$ ^= foreignKeys.hashCode();
    h$ *= 1000003;
    h$ ^= indexes.hashCode();
    h$ *= 1000003;
    h$ ^= uniqueKeys.hashCode();
    h$ *= 1000003;
    h$ ^= ordinalPosition.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

  static final class Builder extends Column.Builder {
    private String name;
    private String tableName;
    private int sqlType;
    private String type;
    private String collation;
    private int maxSize;
    private int precision;
    private boolean isNullable;
    private boolean isAutoIncrement;
    private String defaultValue;
    private String primaryKeyName;
    private List<String> foreignKeys;
    private List<String> indexes;
    private List<String> uniqueKeys;
    private Integer ordinalPosition;
    private Map<Column.MetaDataLabel, String> properties;
    /**
     * Bit mask of which primitive setters have run: 1 sqlType, 2 maxSize, 4 precision, 8
     * isNullable, 16 isAutoIncrement. All five together give 31.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public Column.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    /**
     * Lets code read the name before autoBuild. An unset name raises IllegalStateException instead
     * of returning null.
     */
    @Override
    public String name() {
      if (name == null) {
        throw new IllegalStateException("Property \"name\" has not been set");
      }
      return name;
    }
    @Override
    Column.Builder tableName(String tableName) {
      if (tableName == null) {
        throw new NullPointerException("Null tableName");
      }
      this.tableName = tableName;
      return this;
    }
    @Override
    Column.Builder sqlType(int sqlType) {
      // Repeated calls overwrite the value and leave the bit set, so the last call wins.
      this.sqlType = sqlType;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    Column.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public Column.Builder collation(@Nullable String collation) {
      this.collation = collation;
      return this;
    }
    @Override
    Column.Builder maxSize(int maxSize) {
      this.maxSize = maxSize;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    Column.Builder precision(int precision) {
      this.precision = precision;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    Column.Builder isNullable(boolean isNullable) {
      this.isNullable = isNullable;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    Column.Builder isAutoIncrement(boolean isAutoIncrement) {
      this.isAutoIncrement = isAutoIncrement;
      set$0 |= (byte) 16;
      return this;
    }
    @Override
    Column.Builder defaultValue(@Nullable String defaultValue) {
      this.defaultValue = defaultValue;
      return this;
    }
    @Override
    public Column.Builder primaryKeyName(@Nullable String primaryKeyName) {
      this.primaryKeyName = primaryKeyName;
      return this;
    }
    @Override
    Column.Builder foreignKeys(List<String> foreignKeys) {
      if (foreignKeys == null) {
        throw new NullPointerException("Null foreignKeys");
      }
      this.foreignKeys = foreignKeys;
      return this;
    }
    /**
     * Builder-side read of the list. It throws when unset, so a caller cannot mistake an unset
     * list for an empty one.
     */
    @Override
    List<String> foreignKeys() {
      if (foreignKeys == null) {
        throw new IllegalStateException("Property \"foreignKeys\" has not been set");
      }
      return foreignKeys;
    }
    @Override
    Column.Builder indexes(List<String> indexes) {
      if (indexes == null) {
        throw new NullPointerException("Null indexes");
      }
      this.indexes = indexes;
      return this;
    }
    @Override
    List<String> indexes() {
      if (indexes == null) {
        throw new IllegalStateException("Property \"indexes\" has not been set");
      }
      return indexes;
    }
    @Override
    Column.Builder uniqueKeys(List<String> uniqueKeys) {
      if (uniqueKeys == null) {
        throw new NullPointerException("Null uniqueKeys");
      }
      this.uniqueKeys = uniqueKeys;
      return this;
    }
    @Override
    List<String> uniqueKeys() {
      if (uniqueKeys == null) {
        throw new IllegalStateException("Property \"uniqueKeys\" has not been set");
      }
      return uniqueKeys;
    }
    /**
     * The int argument is autoboxed, so after one call ordinalPosition is never null. Null alone
     * marks it unset, so it needs no bit.
     */
    @Override
    Column.Builder ordinalPosition(int ordinalPosition) {
      this.ordinalPosition = ordinalPosition;
      return this;
    }
    @Override
    public Column.Builder properties(Map<Column.MetaDataLabel, String> properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }
    @Override
    Map<Column.MetaDataLabel, String> properties() {
      if (properties == null) {
        throw new IllegalStateException("Property \"properties\" has not been set");
      }
      return properties;
    }
    @Override
    Column autoBuild() {
      // A builder that set only sqlType, maxSize and isNullable has set$0 = 1 + 2 + 8 = 11. That
      // is not 31, so the message lists precision and isAutoIncrement along with any unset
      // references.
      if (set$0 != (byte) 31
          || name == null
          || tableName == null
          || type == null
          || foreignKeys == null
          || indexes == null
          || uniqueKeys == null
          || ordinalPosition == null
          || properties == null) {
        StringBuilder missing = new StringBuilder();
        // Checks run in declaration order, so missing names appear in that order. collation,
        // defaultValue and primaryKeyName never appear because they may stay null.
        if (name == null) {
          missing.append(" name");
        }
        if (tableName == null) {
          missing.append(" tableName");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" sqlType");
        }
        if (type == null) {
          missing.append(" type");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" maxSize");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" precision");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" isNullable");
        }
        if ((set$0 & 16) == 0) {
          missing.append(" isAutoIncrement");
        }
        if (foreignKeys == null) {
          missing.append(" foreignKeys");
        }
        if (indexes == null) {
          missing.append(" indexes");
        }
        if (uniqueKeys == null) {
          missing.append(" uniqueKeys");
        }
        if (ordinalPosition == null) {
          missing.append(" ordinalPosition");
        }
        if (properties == null) {
          missing.append(" properties");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The list and map references are passed exactly as the builder holds them. If a caller
      // later changes those collections, the built Column's accessors, equals and hashCode reflect
      // the change.
      return new AutoValue_Column(
          this.name,
          this.tableName,
          this.sqlType,
          this.type,
          this.collation,
          this.maxSize,
          this.precision,
          this.isNullable,
          this.isAutoIncrement,
          this.defaultValue,
          this.primaryKeyName,
          this.foreignKeys,
          this.indexes,
          this.uniqueKeys,
          this.ordinalPosition,
          this.properties);
    }
  }

}
