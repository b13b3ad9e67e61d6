/*
 * Holds one immutable set of settings for a schema scan: a catalog, an optional schema and table
 * list, the database type and handler, the identifier quote string, a worker pool size and six
 * feature switches. Callers fill a Builder, and its build call creates an instance only after
 * checking that every required value was given. As a result, a built instance never has a null in
 * its required reference fields. Equality and hashing cover all thirteen values, and equality
 * accepts any SchemaScanner by reading its accessors.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.DBType;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Final, with only a private constructor, so every instance comes from Builder.build.
 */
final class AutoValue_SchemaScanner extends SchemaScanner {

  private final String catalog;

  /**
   * May be null, since the builder's schema setter does no null check; equals, hashCode and
   * toString each handle the null case.
   */
  private final @Nullable String schema;

  private final DBType dbType;

  private final DBHandler dbHandler;

  private final String identifierQuoteString;

  /**
   * May be null, which is distinct from an empty list; the list is kept as passed, and null
   * compares equal only to null.
   */
  private final @Nullable List<String> tableNames;

  /**
   * Primitive, so it cannot be checked for null; instead the builder records that it was set with
   * bit 1 of its mask.
   */
  private final int workerPoolSize;

  private final boolean isTablesEnabled;

  private final boolean isCardinalityEnabled;

  private final boolean isCheckConstraintsEnabled;

  private final boolean isFunctionsEnabled;

  private final boolean isViewsEnabled;

  private final boolean isMaterializedViewsEnabled;

  /**
   * Takes the values as they are with no checks; Builder.build has already rejected nulls for
   * catalog, dbType, dbHandler and identifierQuoteString.
   */
  private AutoValue_SchemaScanner(
      String catalog,
      @Nullable String schema,
      DBType dbType,
      DBHandler dbHandler,
      String identifierQuoteString,
      @Nullable List<String> tableNames,
      int workerPoolSize,
      boolean isTablesEnabled,
      boolean isCardinalityEnabled,
      boolean isCheckConstraintsEnabled,
      boolean isFunctionsEnabled,
      boolean isViewsEnabled,
      boolean isMaterializedViewsEnabled) {
    this.catalog = catalog;
    this.schema = schema;
    this.dbType = dbType;
    this.dbHandler = dbHandler;
    this.identifierQuoteString = identifierQuoteString;
    this.tableNames = tableNames;
    this.workerPoolSize = workerPoolSize;
    this.isTablesEnabled = isTablesEnabled;
    this.isCardinalityEnabled = isCardinalityEnabled;
    this.isCheckConstraintsEnabled = isCheckConstraintsEnabled;
    this.isFunctionsEnabled = isFunctionsEnabled;
    this.isViewsEnabled = isViewsEnabled;
    this.isMaterializedViewsEnabled = isMaterializedViewsEnabled;
  }

  @Override
  public String catalog() {
    return catalog;
  }

  @Override
  public @Nullable String schema() {
    return schema;
  }

  @Override
  public DBType dbType() {
    return dbType;
  }

  @Override
  public DBHandler dbHandler() {
    return dbHandler;
  }

  @Override
  public String identifierQuoteString() {
    return identifierQuoteString;
  }

  @Override
  public @Nullable List<String> tableNames() {
    return tableNames;
  }

  @Override
  public int workerPoolSize() {
    return workerPoolSize;
  }

  @Override
  public boolean isTablesEnabled() {
    return isTablesEnabled;
  }

  @Override
  public boolean isCardinalityEnabled() {
    return isCardinalityEnabled;
  }

  @Override
  public boolean isCheckConstraintsEnabled() {
    return isCheckConstraintsEnabled;
  }

  @Override
  public boolean isFunctionsEnabled() {
    return isFunctionsEnabled;
  }

  @Override
  public boolean isViewsEnabled() {
    return isViewsEnabled;
  }

  @Override
  public boolean isMaterializedViewsEnabled() {
    return isMaterializedViewsEnabled;
  }

  @Override
  public String toString() {
    // Renders every field in declaration order, e.g. SchemaScanner{catalog=c, schema=null, ...}; a
    // null schema or tableNames prints as "null".
    return "SchemaScanner{"
         + "catalog=" + catalog + ", "
         + "schema=" + schema + ", "
         + "dbType=" + dbType + ", "
         + "dbHandler=" + dbHandler + ", "
         + "identifierQuoteString=" + identifierQuoteString + ", "
         + "tableNames=" + tableNames + ", "
         + "workerPoolSize=" + workerPoolSize + ", "
         + "isTablesEnabled=" + isTablesEnabled + ", "
         + "isCardinalityEnabled=" + isCardinalityEnabled + ", "
         + "isCheckConstraintsEnabled=" + isCheckConstraintsEnabled + ", "
         + "isFunctionsEnabled=" + isFunctionsEnabled + ", "
         + "isViewsEnabled=" + isViewsEnabled + ", "
         + "isMaterializedViewsEnabled=" + isMaterializedViewsEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SchemaScanner subtype may match, and its values are read through accessors rather than
    // fields, so the other object's accessor results decide equality.
    if (o instanceof SchemaScanner) {
      SchemaScanner that = (SchemaScanner) o;
      // Required fields are compared with equals directly because they are never null here; the
      // two nullable ones match when both are null or when equals holds.
      return this.catalog.equals(that.catalog())
          && (this.schema == null ? that.schema() == null : this.schema.equals(that.schema()))
          && this.dbType.equals(that.dbType())
          && this.dbHandler.equals(that.dbHandler())
          && this.identifierQuoteString.equals(that.identifierQuoteString())
          && (this.tableNames == null ? that.tableNames() == null : this.tableNames.equals(that.tableNames()))
          && this.workerPoolSize == that.workerPoolSize()
          && this.isTablesEnabled == that.isTablesEnabled()
          && this.isCardinalityEnabled == that.isCardinalityEnabled()
          && this.isCheckConstraintsEnabled == that.isCheckConstraintsEnabled()
          && this.isFunctionsEnabled == that.isFunctionsEnabled()
          && this.isViewsEnabled == that.isViewsEnabled()
          && this.isMaterializedViewsEnabled == that.isMaterializedViewsEnabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
    // field's hash, so objects that are equal hash alike; int overflow wraps silently. Null fields
    // add 0, booleans add 1231 for true and 1237 for false (as Boolean.hashCode does), and
    // workerPoolSize is XORed in as its raw value. Changing the field order or list changes every
    // hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.catalog.hashCode();
    h$ *= 1000003;
    h$ ^= (schema == null) ? 0 : this.schema.hashCode();
    h$ *= 1000003;
    h$ ^= this.dbType.hashCode();
    h$ *= 1000003;
    h$ ^= this.dbHandler.hashCode();
    h$ *= 1000003;
    h$ ^= this.identifierQuoteString.hashCode();
    h$ *= 1000003;
    h$ ^= (tableNames == null) ? 0 : this.tableNames.hashCode();
    h$ *= 1000003;
    h$ ^= this.workerPoolSize;
    h$ *= 1000003;
    h$ ^= this.isTablesEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isCardinalityEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isCheckConstraintsEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isFunctionsEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isViewsEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isMaterializedViewsEnabled ? 1231 : 1237;
    return h$;
  }

  /**
   * Mutable; one instance gathers values through chained setters, and nothing is reset by build,
   * so build may be called on it more than once.
   */
  static final class Builder extends SchemaScanner.Builder {
    private String catalog;
    private String schema;
    private DBType dbType;
    private DBHandler dbHandler;
    private String identifierQuoteString;
    private List<String> tableNames;
    private int workerPoolSize;
    private boolean isTablesEnabled;
    private boolean isCardinalityEnabled;
    private boolean isCheckConstraintsEnabled;
    private boolean isFunctionsEnabled;
    private boolean isViewsEnabled;
    private boolean isMaterializedViewsEnabled;
    /**
     * One bit per primitive property, set when its setter runs: workerPoolSize 1, isTablesEnabled
     * 2, isCardinalityEnabled 4, isCheckConstraintsEnabled 8, isFunctionsEnabled 16,
     * isViewsEnabled 32, isMaterializedViewsEnabled 64. A default 0 or false cannot show whether a
     * setter ran, hence the mask.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public SchemaScanner.Builder catalog(String catalog) {
      // Rejects null at set time, so the exception points at the caller that passed it rather than
      // surfacing later in build.
      if (catalog == null) {
        throw new NullPointerException("Null catalog");
      }
      this.catalog = catalog;
      return this;
    }
    @Override
    public SchemaScanner.Builder schema(String schema) {
      this.schema = schema;
      return this;
    }
    @Override
    public SchemaScanner.Builder dbType(DBType dbType) {
      if (dbType == null) {
        throw new NullPointerException("Null dbType");
      }
      this.dbType = dbType;
      return this;
    }
    @Override
    public SchemaScanner.Builder dbHandler(DBHandler dbHandler) {
      if (dbHandler == null) {
        throw new NullPointerException("Null dbHandler");
      }
      this.dbHandler = dbHandler;
      return this;
    }
    @Override
    public SchemaScanner.Builder identifierQuoteString(String identifierQuoteString) {
      if (identifierQuoteString == null) {
        throw new NullPointerException("Null identifierQuoteString");
      }
      this.identifierQuoteString = identifierQuoteString;
      return this;
    }
    @Override
    public SchemaScanner.Builder tableNames(List<String> tableNames) {
      this.tableNames = tableNames;
      return this;
    }
    @Override
    public SchemaScanner.Builder workerPoolSize(int workerPoolSize) {
      this.workerPoolSize = workerPoolSize;
      // Calling the setter again keeps the bit set, and the last value given wins.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public SchemaScanner.Builder isTablesEnabled(boolean isTablesEnabled) {
      this.isTablesEnabled = isTablesEnabled;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public SchemaScanner.Builder isCardinalityEnabled(boolean isCardinalityEnabled) {
      this.isCardinalityEnabled = isCardinalityEnabled;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public SchemaScanner.Builder isCheckConstraintsEnabled(boolean isCheckConstraintsEnabled) {
      this.isCheckConstraintsEnabled = isCheckConstraintsEnabled;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public SchemaScanner.Builder isFunctionsEnabled(boolean isFunctionsEnabled) {
      this.isFunctionsEnabled = isFunctionsEnabled;
      set$0 |= (byte) 16;
      return this;
    }
    @Override
    public SchemaScanner.Builder isViewsEnabled(boolean isViewsEnabled) {
      this.isViewsEnabled = isViewsEnabled;
      set$0 |= (byte) 32;
      return this;
    }
    @Override
    public SchemaScanner.Builder isMaterializedViewsEnabled(boolean isMaterializedViewsEnabled) {
      this.isMaterializedViewsEnabled = isMaterializedViewsEnabled;
      set$0 |= (byte) 64;
      return this;
    }
    @Override
    public SchemaScanner build() {
      // 127 is 1+2+4+8+16+32+64, so the test passes only when all seven primitive setters have
      // run. For example, setting only workerPoolSize and isTablesEnabled leaves the mask at 3,
      // and build falls through to the error path.
      if (set$0 == 127
          && this.catalog != null
          && this.dbType != null
          && this.dbHandler != null
          && this.identifierQuoteString != null) {
        return new AutoValue_SchemaScanner(
            this.catalog,
            this.schema,
            this.dbType,
            this.dbHandler,
            this.identifierQuoteString,
            this.tableNames,
            this.workerPoolSize,
            this.isTablesEnabled,
            this.isCardinalityEnabled,
            this.isCheckConstraintsEnabled,
            this.isFunctionsEnabled,
            this.isViewsEnabled,
            this.isMaterializedViewsEnabled);
      }
      // Lists each absent property after a leading space, reference fields first and then the
      // masked primitives. With catalog and isViewsEnabled unset, the message is "Missing required
      // properties: catalog isViewsEnabled".
      StringBuilder missing = new StringBuilder();
      if (this.catalog == null) {
        missing.append(" catalog");
      }
      if (this.dbType == null) {
        missing.append(" dbType");
      }
      if (this.dbHandler == null) {
        missing.append(" dbHandler");
      }
      if (this.identifierQuoteString == null) {
        missing.append(" identifierQuoteString");
      }
      if ((set$0 & 1) == 0) {
        missing.append(" workerPoolSize");
      }
      if ((set$0 & 2) == 0) {
        missing.append(" isTablesEnabled");
      }
      if ((set$0 & 4) == 0) {
        missing.append(" isCardinalityEnabled");
      }
      if ((set$0 & 8) == 0) {
        missing.append(" isCheckConstraintsEnabled");
      }
      if ((set$0 & 16) == 0) {
        missing.append(" isFunctionsEnabled");
      }
      if ((set$0 & 32) == 0) {
        missing.append(" isViewsEnabled");
      }
      if ((set$0 & 64) == 0) {
        missing.append(" isMaterializedViewsEnabled");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
