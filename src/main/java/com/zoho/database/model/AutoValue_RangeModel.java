/*
 * Holds a range as an immutable value: two String-to-String maps, from and to, plus the flags
 * isDefault and isBoundaryOnRight, built through the nested Builder. The Builder rejects null maps
 * and tracks the two booleans with a bitmask. build throws until both maps and both flags have
 * been set, so a built range never holds a null map. equals and hashCode compare the maps by
 * content.
 */
package com.zoho.database.model;

import java.util.Map;

final class AutoValue_RangeModel extends RangeModel {

  private final Map<String, String> from;

  private final Map<String, String> to;

  private final boolean isDefault;

  private final boolean isBoundaryOnRight;

  private AutoValue_RangeModel(
      Map<String, String> from,
      Map<String, String> to,
      boolean isDefault,
      boolean isBoundaryOnRight) {
    this.from = from;
    this.to = to;
    this.isDefault = isDefault;
    this.isBoundaryOnRight = isBoundaryOnRight;
  }

  @Override
  public Map<String, String> from() {
    return from;
  }

  @Override
  public Map<String, String> to() {
    return to;
  }

  @Override
  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public boolean isBoundaryOnRight() {
    return isBoundaryOnRight;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RangeModel) {
      RangeModel that = (RangeModel) o;
      // The maps are compared with Map.equals, which matches on entries and ignores insertion
      // order, so two ranges with the same keys and values are equal whatever map type holds them.
      return this.from.equals(that.from())
          && this.to.equals(that.to())
          && this.isDefault == that.isDefault()
          && this.isBoundaryOnRight == that.isBoundaryOnRight();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= from.hashCode();
    h$ *= 1000003;
    h$ ^= to.hashCode();
    h$ *= 1000003;
    h$ ^= isDefault ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= isBoundaryOnRight ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends RangeModel.Builder {
    private Map<String, String> from;
    private Map<String, String> to;
    private boolean isDefault;
    private boolean isBoundaryOnRight;
    /**
     * Bit 1 marks that isDefault was called and bit 2 marks isBoundaryOnRight; the bits record the
     * calls, not the values, so isDefault(false) still counts as set.
     */
    private byte set$0;

    @Override
    RangeModel.Builder from(Map<String, String> from) {
      if (from == null) {
        throw new NullPointerException("Null from");
      }
      this.from = from;
      return this;
    }

    @Override
    Map<String, String> from() {
      if (from == null) {
        throw new IllegalStateException("Property \"from\" has not been set");
      }
      return from;
    }

    @Override
    RangeModel.Builder to(Map<String, String> to) {
      if (to == null) {
        throw new NullPointerException("Null to");
      }
      this.to = to;
      return this;
    }

    @Override
    Map<String, String> to() {
      if (to == null) {
        throw new IllegalStateException("Property \"to\" has not been set");
      }
      return to;
    }

    @Override
    public RangeModel.Builder isDefault(boolean isDefault) {
      this.isDefault = isDefault;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public RangeModel.Builder isBoundaryOnRight(boolean isBoundaryOnRight) {
      this.isBoundaryOnRight = isBoundaryOnRight;
      set$0 |= (byte) 2;
      return this;
    }

    @Override
    public RangeModel build() {
      // Both bits must be present, giving 3; if only isDefault was called, set$0 is 1 and build
      // throws "Missing required properties: isBoundaryOnRight", with from and to listed first if
      // they are also unset.
      if (set$0 != (byte) 3
          || this.from == null
          || this.to == null) {
        StringBuilder missing = new StringBuilder();
        if (this.from == null) {
          missing.append(" from");
        }
        if (this.to == null) {
          missing.append(" to");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" isDefault");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" isBoundaryOnRight");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RangeModel(
          this.from,
          this.to,
          this.isDefault,
          this.isBoundaryOnRight);
    }
  }

}
