/*
 * Holds a partition function's name, boundary-side flag, datatype, maxsize, precision and list of
 * values as one immutable value, which is assembled through the nested Builder. Each Builder
 * setter rejects null and returns the same builder for chaining. autoBuild checks that every
 * property has been supplied before it calls the private constructor, so a built instance never
 * holds a null field. equals and hashCode combine all six properties, so instances can serve as
 * map keys or set members alongside other PartitionFunction implementations.
 */
package com.zoho.database.model;

import java.util.List;

final class AutoValue_PartitionFunction extends PartitionFunction {

  private final String name;

  private final boolean isBoundaryRight;

  private final String datatype;

  private final Integer maxsize;

  private final Integer precision;

  private final List<String> values;

  /**
   * Private, so the only path to an instance is Builder.autoBuild, which has already rejected
   * nulls; the arguments are stored as passed, and the list is not copied here.
   */
  private AutoValue_PartitionFunction(
      String name,
      boolean isBoundaryRight,
      String datatype,
      Integer maxsize,
      Integer precision,
      List<String> values) {
    this.name = name;
    this.isBoundaryRight = isBoundaryRight;
    this.datatype = datatype;
    this.maxsize = maxsize;
    this.precision = precision;
    this.values = values;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public boolean isBoundaryRight() {
    return isBoundaryRight;
  }

  @Override
  public String datatype() {
    return datatype;
  }

  @Override
  public Integer maxsize() {
    return maxsize;
  }

  @Override
  public Integer precision() {
    return precision;
  }

  @Override
  public List<String> values() {
    return values;
  }

  @Override
  public String toString() {
    return "PartitionFunction{"
        + "name=" + name + ", "
        + "isBoundaryRight=" + isBoundaryRight + ", "
        + "datatype=" + datatype + ", "
        + "maxsize=" + maxsize + ", "
        + "precision=" + precision + ", "
        + "values=" + values
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PartitionFunction) {
      PartitionFunction that = (PartitionFunction) o;
      // Reads the other side through its accessors rather than its fields, so any
      // PartitionFunction with equal properties matches; this side's fields are dereferenced
      // without null checks because autoBuild guarantees none is null.
      return this.name.equals(that.name())
          && this.isBoundaryRight == that.isBoundaryRight()
          && this.datatype.equals(that.datatype())
          && this.maxsize.equals(that.maxsize())
          && this.precision.equals(that.precision())
          && this.values.equals(that.values());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in turn, multiplies by 1000003 and then XORs in that
    // property's hash, letting int overflow wrap; booleans contribute 1231 for true and 1237 for
    // false, the values Boolean.hashCode uses.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= isBoundaryRight ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= datatype.hashCode();
    h$ *= 1000003;
    h$ ^= maxsize.hashCode();
    h$ *= 1000003;
    h$ ^= precision.hashCode();
    h$ *= 1000003;
    h$ ^= values.hashCode();
    return h$;
  }

  static final class Builder extends PartitionFunction.Builder {
    private String name;
    private boolean isBoundaryRight;
    private String datatype;
    private Integer maxsize;
    private Integer precision;
    private List<String> values;
    /**
     * Bit 1 records that isBoundaryRight has been called; a primitive boolean cannot be null, so
     * this flag is how autoBuild tells an unset value from an explicit false.
     */
    private byte set$0;

    @Override
    public PartitionFunction.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    @Override
    public String name() {
      // Reading a property before it is set throws instead of returning null, so code that
      // inspects a half-filled builder learns at once which property is absent.
      if (name == null) {
        throw new IllegalStateException("Property \"name\" has not been set");
      }
      return name;
    }

    @Override
    public PartitionFunction.Builder isBoundaryRight(boolean isBoundaryRight) {
      this.isBoundaryRight = isBoundaryRight;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public PartitionFunction.Builder datatype(String datatype) {
      if (datatype == null) {
        throw new NullPointerException("Null datatype");
      }
      this.datatype = datatype;
      return this;
    }

    @Override
    public PartitionFunction.Builder maxsize(Integer maxsize) {
      if (maxsize == null) {
        throw new NullPointerException("Null maxsize");
      }
      this.maxsize = maxsize;
      return this;
    }

    @Override
    public PartitionFunction.Builder precision(Integer precision) {
      if (precision == null) {
        throw new NullPointerException("Null precision");
      }
      this.precision = precision;
      return this;
    }

    @Override
    PartitionFunction.Builder values(List<String> values) {
      if (values == null) {
        throw new NullPointerException("Null values");
      }
      this.values = values;
      return this;
    }

    @Override
    List<String> values() {
      if (values == null) {
        throw new IllegalStateException("Property \"values\" has not been set");
      }
      return values;
    }

    @Override
    PartitionFunction autoBuild() {
      // Any unset property sends the call down the failure path, which names each missing one in
      // property order; a builder with only name and datatype set throws "Missing required
      // properties: isBoundaryRight maxsize precision values".
      if (set$0 != (byte) 1
          || this.name == null
          || this.datatype == null
          || this.maxsize == null
          || this.precision == null
          || this.values == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" isBoundaryRight");
        }
        if (this.datatype == null) {
          missing.append(" datatype");
        }
        if (this.maxsize == null) {
          missing.append(" maxsize");
        }
        if (this.precision == null) {
          missing.append(" precision");
        }
        if (this.values == null) {
          missing.append(" values");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PartitionFunction(
          this.name,
          this.isBoundaryRight,
          this.datatype,
          this.maxsize,
          this.precision,
          this.values);
    }
  }

}
