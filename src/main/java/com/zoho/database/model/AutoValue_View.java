/*
 * Immutable View value holding a required name and an optional definition. Instances come only
 * from Builder.autoBuild(), which rejects a missing name. Equality and hash use both fields, and
 * two null definitions count as equal.
 */
package com.zoho.database.model;

import javax.annotation.Nullable;

final class AutoValue_View extends View {

  private final String name;

  private final @Nullable String definition;

  private AutoValue_View(
      String name,
      @Nullable String definition) {
    this.name = name;
    this.definition = definition;
  }

  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String definition() {
    return definition;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any View implementation can be equal to this one, because the other side is read through its
    // accessors rather than its fields.
    if (o instanceof View) {
      View that = (View) o;
      return this.name.equals(that.name())
          && (this.definition == null ? that.definition() == null : this.definition.equals(that.definition()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (definition == null) ? 0 : definition.hashCode();
    return h$;
  }

  static final class Builder extends View.Builder {
    private String name;
    private String definition;
    Builder() {
    }
    @Override
    public View.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public View.Builder definition(@Nullable String definition) {
      this.definition = definition;
      return this;
    }
    @Override
    View autoBuild() {
      // name(String) already rejects null, so this only fires when name was never set; definition
      // may stay null.
      if (this.name == null) {
        String missing = " name";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_View(
          this.name,
          this.definition);
    }
  }

}
