/*
 * Holds one immutable snapshot of a database's metadata: product name, type, tables, partition
 * schemes and functions, file groups, functions, views, materialized views, and optional quoting,
 * catalog and schema strings. The nested Builder collects values through setters, and autoBuild
 * checks that all nine required properties are set before calling the private constructor. A built
 * instance only hands out the references it was given. equals and hashCode use every property, so
 * two instances built from equal inputs compare equal and hash the same.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_DataBase extends DataBase {

  private final String dbProductName;

  private final DBType dbType;

  /**
   * This map and the eight properties around it are required: the builder rejects null for each,
   * and autoBuild will not construct an instance while any is unset. That is why equals and
   * hashCode dereference them without null checks.
   */
  private final Map<String, Table> tableMap;

  private final Map<String, PartitionScheme> partitionSchemesMap;

  private final Map<String, PartitionFunction> partitionFunctionsMap;

  private final Map<String, FileGroup> fileGroupsMap;

  private final List<Function> functionList;

  private final Map<String, View> viewsMap;

  private final Map<String, View> materializedViewsMap;

  /**
   * identifierQuoteString, catalog and schema are the only optional properties; they may be null,
   * and equals and hashCode handle that case explicitly.
   */
  @Nullable
  private final String identifierQuoteString;

  @Nullable
  private final String catalog;

  @Nullable
  private final String schema;

  /**
   * Private, so instances come only from Builder.autoBuild, which has already rejected a null in
   * any required argument; the fields keep the exact references passed in.
   */
  private AutoValue_DataBase(
      String dbProductName,
      DBType dbType,
      Map<String, Table> tableMap,
      Map<String, PartitionScheme> partitionSchemesMap,
      Map<String, PartitionFunction> partitionFunctionsMap,
      Map<String, FileGroup> fileGroupsMap,
      List<Function> functionList,
      Map<String, View> viewsMap,
      Map<String, View> materializedViewsMap,
      @Nullable String identifierQuoteString,
      @Nullable String catalog,
      @Nullable String schema) {
    this.dbProductName = dbProductName;
    this.dbType = dbType;
    this.tableMap = tableMap;
    this.partitionSchemesMap = partitionSchemesMap;
    this.partitionFunctionsMap = partitionFunctionsMap;
    this.fileGroupsMap = fileGroupsMap;
    this.functionList = functionList;
    this.viewsMap = viewsMap;
    this.materializedViewsMap = materializedViewsMap;
    this.identifierQuoteString = identifierQuoteString;
    this.catalog = catalog;
    this.schema = schema;
  }

  @Override
  public String dbProductName() {
    return dbProductName;
  }

  @Override
  public DBType dbType() {
    return dbType;
  }

  /**
   * Unlike dbProductName and dbType, this accessor and the other collection accessors below are
   * package-private, so only code in this package can reach the underlying maps and list.
   */
  @Override
  Map<String, Table> tableMap() {
    return tableMap;
  }

  @Override
  Map<String, PartitionScheme> partitionSchemesMap() {
    return partitionSchemesMap;
  }

  @Override
  Map<String, PartitionFunction> partitionFunctionsMap() {
    return partitionFunctionsMap;
  }

  @Override
  Map<String, FileGroup> fileGroupsMap() {
    return fileGroupsMap;
  }

  @Override
  List<Function> functionList() {
    return functionList;
  }

  @Override
  Map<String, View> viewsMap() {
    return viewsMap;
  }

  @Override
  Map<String, View> materializedViewsMap() {
    return materializedViewsMap;
  }

  @Nullable
  @Override
  public String identifierQuoteString() {
    return identifierQuoteString;
  }

  @Nullable
  @Override
  public String catalog() {
    return catalog;
  }

  @Nullable
  @Override
  public String schema() {
    return schema;
  }

  /**
   * Accepts any DataBase, not just this class, and reads the other side through its accessors; a
   * null argument fails the instanceof test and returns false.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DataBase) {
      DataBase that = (DataBase) o;
      // Collections are compared with their own equals, so maps match by entries and the function
      // list matches by element order. Each nullable string is equal only if both sides are null
      // or both hold equal text.
      return this.dbProductName.equals(that.dbProductName())
          && this.dbType.equals(that.dbType())
          && this.tableMap.equals(that.tableMap())
          && this.partitionSchemesMap.equals(that.partitionSchemesMap())
          && this.partitionFunctionsMap.equals(that.partitionFunctionsMap())
          && this.fileGroupsMap.equals(that.fileGroupsMap())
          && this.functionList.equals(that.functionList())
          && this.viewsMap.equals(that.viewsMap())
          && this.materializedViewsMap.equals(that.materializedViewsMap())
          && (this.identifierQuoteString == null ? that.identifierQuoteString() == null : this.identifierQuoteString.equals(that.identifierQuoteString()))
          && (this.catalog == null ? that.catalog() == null : this.catalog.equals(that.catalog()))
          && (this.schema == null ? that.schema() == null : this.schema.equals(that.schema()));
    }
    return false;
  }

  /**
   * Starts at 1, then for each property in declaration order multiplies by 1000003 and XORs in
   * that property's hash; int overflow simply wraps. It uses the same properties as equals, so
   * equal instances always get equal hashes.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= dbProductName.hashCode();
    h$ *= 1000003;
    h$ ^= dbType.hashCode();
    h$ *= 1000003;
    h$ ^= tableMap.hashCode();
    h$ *= 1000003;
    h$ ^= partitionSchemesMap.hashCode();
    h$ *= 1000003;
    h$ ^= partitionFunctionsMap.hashCode();
    h$ *= 1000003;
    h$ ^= fileGroupsMap.hashCode();
    h$ *= 1000003;
    h$ ^= functionList.hashCode();
    h$ *= 1000003;
    h$ ^= viewsMap.hashCode();
    h$ *= 1000003;
    h$ ^= materializedViewsMap.hashCode();
    h$ *= 1000003;
    // A null optional string contributes 0, so null and any string whose hashCode is 0 are
    // indistinguishable here but still unequal in equals.
    h$ ^= (identifierQuoteString == null) ? 0 : this.identifierQuoteString.hashCode();
    h$ *= 1000003;
    h$ ^= (catalog == null) ? 0 : this.catalog.hashCode();
    h$ *= 1000003;
    h$ ^= (schema == null) ? 0 : this.schema.hashCode();
    return h$;
  }

  /**
   * Mutable and not thread-safe; each field stays null until its setter runs, and that null is how
   * both the getters and autoBuild detect a property that has not been set.
   */
  static final class Builder extends DataBase.Builder {
    private String dbProductName;
    private DBType dbType;
    private Map<String, Table> tableMap;
    private Map<String, PartitionScheme> partitionSchemesMap;
    private Map<String, PartitionFunction> partitionFunctionsMap;
    private Map<String, FileGroup> fileGroupsMap;
    private List<Function> functionList;
    private Map<String, View> viewsMap;
    private Map<String, View> materializedViewsMap;
    private String identifierQuoteString;
    private String catalog;
    private String schema;
    Builder() {
    }
    /**
     * Required setters throw NullPointerException at once rather than storing null, so a bad value
     * is reported where it is passed and not later at build time.
     */
    @Override
    DataBase.Builder dbProductName(String dbProductName) {
      if (dbProductName == null) {
        throw new NullPointerException("Null dbProductName");
      }
      this.dbProductName = dbProductName;
      return this;
    }
    /**
     * Builder getters for required properties throw IllegalStateException instead of returning
     * null, so code that reads back a value before setting it fails fast.
     */
    @Override
    String dbProductName() {
      if (dbProductName == null) {
        throw new IllegalStateException("Property \"dbProductName\" has not been set");
      }
      return dbProductName;
    }
    @Override
    DataBase.Builder dbType(DBType dbType) {
      if (dbType == null) {
        throw new NullPointerException("Null dbType");
      }
      this.dbType = dbType;
      return this;
    }
    @Override
    DBType dbType() {
      if (dbType == null) {
        throw new IllegalStateException("Property \"dbType\" has not been set");
      }
      return dbType;
    }
    @Override
    DataBase.Builder tableMap(Map<String, Table> tableMap) {
      if (tableMap == null) {
        throw new NullPointerException("Null tableMap");
      }
      this.tableMap = tableMap;
      return this;
    }
    @Override
    Map<String, Table> tableMap() {
      if (tableMap == null) {
        throw new IllegalStateException("Property \"tableMap\" has not been set");
      }
      return tableMap;
    }
    @Override
    DataBase.Builder partitionSchemesMap(Map<String, PartitionScheme> partitionSchemesMap) {
      if (partitionSchemesMap == null) {
        throw new NullPointerException("Null partitionSchemesMap");
      }
      this.partitionSchemesMap = partitionSchemesMap;
      return this;
    }
    @Override
    Map<String, PartitionScheme> partitionSchemesMap() {
      if (partitionSchemesMap == null) {
        throw new IllegalStateException("Property \"partitionSchemesMap\" has not been set");
      }
      return partitionSchemesMap;
    }
    @Override
    DataBase.Builder partitionFunctionsMap(Map<String, PartitionFunction> partitionFunctionsMap) {
      if (partitionFunctionsMap == null) {
        throw new NullPointerException("Null partitionFunctionsMap");
      }
      this.partitionFunctionsMap = partitionFunctionsMap;
      return this;
    }
    @Override
    Map<String, PartitionFunction> partitionFunctionsMap() {
      if (partitionFunctionsMap == null) {
        throw new IllegalStateException("Property \"partitionFunctionsMap\" has not been set");
      }
      return partitionFunctionsMap;
    }
    @Override
    DataBase.Builder fileGroupsMap(Map<String, FileGroup> fileGroupsMap) {
      if (fileGroupsMap == null) {
        throw new NullPointerException("Null fileGroupsMap");
      }
      this.fileGroupsMap = fileGroupsMap;
      return this;
    }
    @Override
    Map<String, FileGroup> fileGroupsMap() {
      if (fileGroupsMap == null) {
        throw new IllegalStateException("Property \"fileGroupsMap\" has not been set");
      }
      return fileGroupsMap;
    }
    @Override
    DataBase.Builder functionList(List<Function> functionList) {
      if (functionList == null) {
        throw new NullPointerException("Null functionList");
      }
      this.functionList = functionList;
      return this;
    }
    @Override
    List<Function> functionList() {
      if (functionList == null) {
        throw new IllegalStateException("Property \"functionList\" has not been set");
      }
      return functionList;
    }
    @Override
    DataBase.Builder viewsMap(Map<String, View> viewsMap) {
      if (viewsMap == null) {
        throw new NullPointerException("Null viewsMap");
      }
      this.viewsMap = viewsMap;
      return this;
    }
    @Override
    Map<String, View> viewsMap() {
      if (viewsMap == null) {
        throw new IllegalStateException("Property \"viewsMap\" has not been set");
      }
      return viewsMap;
    }
    @Override
    DataBase.Builder materializedViewsMap(Map<String, View> materializedViewsMap) {
      if (materializedViewsMap == null) {
        throw new NullPointerException("Null materializedViewsMap");
      }
      this.materializedViewsMap = materializedViewsMap;
      return this;
    }
    @Override
    Map<String, View> materializedViewsMap() {
      if (materializedViewsMap == null) {
        throw new IllegalStateException("Property \"materializedViewsMap\" has not been set");
      }
      return materializedViewsMap;
    }
    /**
     * Optional setters accept null with no check; passing null clears any value set earlier and
     * leaves the property absent in the built object.
     */
    @Override
    DataBase.Builder identifierQuoteString(String identifierQuoteString) {
      this.identifierQuoteString = identifierQuoteString;
      return this;
    }
    @Nullable
    @Override
    String identifierQuoteString() {
      return identifierQuoteString;
    }
    @Override
    DataBase.Builder catalog(String catalog) {
      this.catalog = catalog;
      return this;
    }
    @Nullable
    @Override
    String catalog() {
      return catalog;
    }
    /**
     * Of the three optional setters, only this one is public; identifierQuoteString and catalog
     * can be set only from within the package.
     */
    @Override
    public DataBase.Builder schema(String schema) {
      this.schema = schema;
      return this;
    }
    @Nullable
    @Override
    String schema() {
      return schema;
    }
    /**
     * Checks all nine required fields in one condition so the common case costs a single test.
     * Only on failure does it walk them again to name every missing one. The builder is not reset,
     * so calling it again builds another instance from the same references.
     */
    @Override
    DataBase autoBuild() {
      if (this.dbProductName == null
          || this.dbType == null
          || this.tableMap == null
          || this.partitionSchemesMap == null
          || this.partitionFunctionsMap == null
          || this.fileGroupsMap == null
          || this.functionList == null
          || this.viewsMap == null
          || this.materializedViewsMap == null) {
        // Each missing name is prefixed with a space. If only dbType and viewsMap are unset, the
        // exception message is "Missing required properties: dbType viewsMap".
        StringBuilder missing = new StringBuilder();
        if (dbProductName == null) {
          missing.append(" dbProductName");
        }
        if (dbType == null) {
          missing.append(" dbType");
        }
        if (tableMap == null) {
          missing.append(" tableMap");
        }
        if (partitionSchemesMap == null) {
          missing.append(" partitionSchemesMap");
        }
        if (partitionFunctionsMap == null) {
          missing.append(" partitionFunctionsMap");
        }
        if (fileGroupsMap == null) {
          missing.append(" fileGroupsMap");
        }
        if (functionList == null) {
          missing.append(" functionList");
        }
        if (viewsMap == null) {
          missing.append(" viewsMap");
        }
        if (materializedViewsMap == null) {
          missing.append(" materializedViewsMap");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Optional fields are passed through as they are, possibly null; the arguments follow the
      // constructor's parameter order.
      return new AutoValue_DataBase(
          this.dbProductName,
          this.dbType,
          this.tableMap,
          this.partitionSchemesMap,
          this.partitionFunctionsMap,
          this.fileGroupsMap,
          this.functionList,
          this.viewsMap,
          this.materializedViewsMap,
          this.identifierQuoteString,
          this.catalog,
          this.schema);
    }
  }

}
