/*
 * Carries the settings a table scan needs: a data source, database handler, executor service, two
 * feature switches, the identifier quote string, the catalog, and an optional partition scheme map
 * and schema. A Builder collects these values, and its build call creates the immutable instance
 * only when every required one has been given; otherwise it throws with a list of what is absent.
 * The builder can also return its data source before build, failing if none was set. Equality and
 * hashing cover all nine values.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.PartitionScheme;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;
import javax.sql.DataSource;

/**
 * Final with a private constructor, so Builder.build is the only way to get an instance.
 */
final class AutoValue_TableScannerProperties extends TableScannerProperties {

  private final DataSource dataSource;

  private final DBHandler dbHandler;

  private final ExecutorService executorService;

  private final boolean isCardinalityEnabled;

  private final boolean isCheckConstraintsEnabled;

  private final String identifierQuoteString;

  private final String catalog;

  /**
   * May be null; the map is kept as passed and counts as equal to another only when both are null
   * or the maps are equal.
   */
  private final @Nullable Map<String, PartitionScheme> partitionSchemeMap;

  private final @Nullable String schema;

  /**
   * Assigns without checks, relying on Builder.build to have refused nulls for the five required
   * reference values.
   */
  private AutoValue_TableScannerProperties(
      DataSource dataSource,
      DBHandler dbHandler,
      ExecutorService executorService,
      boolean isCardinalityEnabled,
      boolean isCheckConstraintsEnabled,
      String identifierQuoteString,
      String catalog,
      @Nullable Map<String, PartitionScheme> partitionSchemeMap,
      @Nullable String schema) {
    this.dataSource = dataSource;
    this.dbHandler = dbHandler;
    this.executorService = executorService;
    this.isCardinalityEnabled = isCardinalityEnabled;
    this.isCheckConstraintsEnabled = isCheckConstraintsEnabled;
    this.identifierQuoteString = identifierQuoteString;
    this.catalog = catalog;
    this.partitionSchemeMap = partitionSchemeMap;
    this.schema = schema;
  }

  @Override
  public DataSource dataSource() {
    return dataSource;
  }

  @Override
  public DBHandler dbHandler() {
    return dbHandler;
  }

  @Override
  public ExecutorService executorService() {
    return executorService;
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
  public String identifierQuoteString() {
    return identifierQuoteString;
  }

  @Override
  public String catalog() {
    return catalog;
  }

  @Override
  public @Nullable Map<String, PartitionScheme> partitionSchemeMap() {
    return partitionSchemeMap;
  }

  @Override
  public @Nullable String schema() {
    return schema;
  }

  @Override
  public String toString() {
    // Prints every value in declaration order; a null map or schema appears as "null".
    return "TableScannerProperties{"
         + "dataSource=" + dataSource + ", "
         + "dbHandler=" + dbHandler + ", "
         + "executorService=" + executorService + ", "
         + "isCardinalityEnabled=" + isCardinalityEnabled + ", "
         + "isCheckConstraintsEnabled=" + isCheckConstraintsEnabled + ", "
         + "identifierQuoteString=" + identifierQuoteString + ", "
         + "catalog=" + catalog + ", "
         + "partitionSchemeMap=" + partitionSchemeMap + ", "
         + "schema=" + schema
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TableScannerProperties implementation and reads the other side only through its
    // accessors.
    if (o instanceof TableScannerProperties) {
      TableScannerProperties that = (TableScannerProperties) o;
      // The five non-null references use equals directly, so dataSource and executorService match
      // by whatever equals those objects define.
      return this.dataSource.equals(that.dataSource())
          && this.dbHandler.equals(that.dbHandler())
          && this.executorService.equals(that.executorService())
          && this.isCardinalityEnabled == that.isCardinalityEnabled()
          && this.isCheckConstraintsEnabled == that.isCheckConstraintsEnabled()
          && this.identifierQuoteString.equals(that.identifierQuoteString())
          && this.catalog.equals(that.catalog())
          && (this.partitionSchemeMap == null ? that.partitionSchemeMap() == null : this.partitionSchemeMap.equals(that.partitionSchemeMap()))
          && (this.schema == null ? that.schema() == null : this.schema.equals(that.schema()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Follows the same field order as equals: each step multiplies the running value by 1000003
    // and XORs in the next field's hash, using 0 for a null and 1231 or 1237 for true or false.
    // Objects that are equal therefore get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.dataSource.hashCode();
    h$ *= 1000003;
    h$ ^= this.dbHandler.hashCode();
    h$ *= 1000003;
    h$ ^= this.executorService.hashCode();
    h$ *= 1000003;
    h$ ^= this.isCardinalityEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.isCheckConstraintsEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.identifierQuoteString.hashCode();
    h$ *= 1000003;
    h$ ^= this.catalog.hashCode();
    h$ *= 1000003;
    h$ ^= (partitionSchemeMap == null) ? 0 : this.partitionSchemeMap.hashCode();
    h$ *= 1000003;
    h$ ^= (schema == null) ? 0 : this.schema.hashCode();
    return h$;
  }

  static final class Builder extends TableScannerProperties.Builder {
    private DataSource dataSource;
    private DBHandler dbHandler;
    private ExecutorService executorService;
    private boolean isCardinalityEnabled;
    private boolean isCheckConstraintsEnabled;
    private String identifierQuoteString;
    private String catalog;
    private Map<String, PartitionScheme> partitionSchemeMap;
    private String schema;
    /**
     * Bit 1 records that isCardinalityEnabled was set and bit 2 that isCheckConstraintsEnabled
     * was, since a boolean field's default false cannot show whether its setter ran.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public TableScannerProperties.Builder dataSource(DataSource dataSource) {
      if (dataSource == null) {
        throw new NullPointerException("Null dataSource");
      }
      this.dataSource = dataSource;
      return this;
    }
    @Override
    public DataSource dataSource() {
      if (dataSource == null) {
        throw new IllegalStateException("Property \"dataSource\" has not been set");
      }
      return dataSource;
    }
    @Override
    public TableScannerProperties.Builder dbHandler(DBHandler dbHandler) {
      if (dbHandler == null) {
        throw new NullPointerException("Null dbHandler");
      }
      this.dbHandler = dbHandler;
      return this;
    }
    @Override
    public TableScannerProperties.Builder executorService(ExecutorService executorService) {
      if (executorService == null) {
        throw new NullPointerException("Null executorService");
      }
      this.executorService = executorService;
      return this;
    }
    @Override
    public TableScannerProperties.Builder isCardinalityEnabled(boolean isCardinalityEnabled) {
      this.isCardinalityEnabled = isCardinalityEnabled;
      // Repeated calls keep bit 1 set, and only the last value is stored.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public TableScannerProperties.Builder isCheckConstraintsEnabled(boolean isCheckConstraintsEnabled) {
      this.isCheckConstraintsEnabled = isCheckConstraintsEnabled;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public TableScannerProperties.Builder identifierQuoteString(String identifierQuoteString) {
      if (identifierQuoteString == null) {
        throw new NullPointerException("Null identifierQuoteString");
      }
      this.identifierQuoteString = identifierQuoteString;
      return this;
    }
    @Override
    public TableScannerProperties.Builder catalog(String catalog) {
      if (catalog == null) {
        throw new NullPointerException("Null catalog");
      }
      this.catalog = catalog;
      return this;
    }
    @Override
    public TableScannerProperties.Builder partitionSchemeMap(Map<String, PartitionScheme> partitionSchemeMap) {
      this.partitionSchemeMap = partitionSchemeMap;
      return this;
    }
    @Override
    public TableScannerProperties.Builder schema(String schema) {
      this.schema = schema;
      return this;
    }
    @Override
    public TableScannerProperties build() {
      // 3 means both boolean bits are set. For example, after only isCardinalityEnabled is called
      // the mask is 1, and build goes on to the error path even if all references are present.
      if (set$0 == 3
          && this.dataSource != null
          && this.dbHandler != null
          && this.executorService != null
          && this.identifierQuoteString != null
          && this.catalog != null) {
        return new AutoValue_TableScannerProperties(
            this.dataSource,
            this.dbHandler,
            this.executorService,
            this.isCardinalityEnabled,
            this.isCheckConstraintsEnabled,
            this.identifierQuoteString,
            this.catalog,
            this.partitionSchemeMap,
            this.schema);
      }
      // Names absent properties in declaration order, booleans included, each after a space. With
      // executorService and isCheckConstraintsEnabled missing, the message reads "Missing required
      // properties: executorService isCheckConstraintsEnabled".
      StringBuilder missing = new StringBuilder();
      if (this.dataSource == null) {
        missing.append(" dataSource");
      }
      if (this.dbHandler == null) {
        missing.append(" dbHandler");
      }
      if (this.executorService == null) {
        missing.append(" executorService");
      }
      if ((set$0 & 1) == 0) {
        missing.append(" isCardinalityEnabled");
      }
      if ((set$0 & 2) == 0) {
        missing.append(" isCheckConstraintsEnabled");
      }
      if (this.identifierQuoteString == null) {
        missing.append(" identifierQuoteString");
      }
      if (this.catalog == null) {
        missing.append(" catalog");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
