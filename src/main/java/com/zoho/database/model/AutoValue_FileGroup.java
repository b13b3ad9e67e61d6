/*
 * Describes a named file group: a flag saying whether it is the default group, and its list of
 * partition files. Instances are built through the nested Builder. Its autoBuild requires a name,
 * the files list and an explicit isDefault call. toString, equals and hashCode cover all three
 * properties.
 */
package com.zoho.database.model;

import java.util.List;

final class AutoValue_FileGroup extends FileGroup {

  private final String name;

  private final boolean isDefault;

  private final List<PartitionFile> files;

  private AutoValue_FileGroup(
      String name,
      boolean isDefault,
      List<PartitionFile> files) {
    this.name = name;
    this.isDefault = isDefault;
    this.files = files;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public List<PartitionFile> files() {
    return files;
  }

  @Override
  public String toString() {
    return "FileGroup{"
        + "name=" + name + ", "
        + "isDefault=" + isDefault + ", "
        + "files=" + files
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FileGroup) {
      FileGroup that = (FileGroup) o;
      return this.name.equals(that.name())
          && this.isDefault == that.isDefault()
          && this.files.equals(that.files());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    // Uses 1231 for true and 1237 for false, the same values Boolean.hashCode gives, so the flag
    // changes the hash by a fixed amount.
    h$ ^= isDefault ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= files.hashCode();
    return h$;
  }

  static final class Builder extends FileGroup.Builder {
    private String name;
    private boolean isDefault;
    private List<PartitionFile> files;
    /**
     * A primitive boolean defaults to false and cannot show whether it was set, so bit 1 of this
     * byte records that isDefault has been called.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public FileGroup.Builder name(String name) {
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
    public FileGroup.Builder isDefault(boolean isDefault) {
      this.isDefault = isDefault;
      // The bit is set even for isDefault(false), so a deliberate false counts as set; autoBuild
      // and the isDefault getter test only this bit.
      set$0 |= 1;
      return this;
    }
    @Override
    public boolean isDefault() {
      if ((set$0 & 1) == 0) {
        throw new IllegalStateException("Property \"isDefault\" has not been set");
      }
      return isDefault;
    }
    @Override
    FileGroup.Builder files(List<PartitionFile> files) {
      if (files == null) {
        throw new NullPointerException("Null files");
      }
      this.files = files;
      return this;
    }
    @Override
    List<PartitionFile> files() {
      if (files == null) {
        throw new IllegalStateException("Property \"files\" has not been set");
      }
      return files;
    }
    @Override
    FileGroup autoBuild() {
      // set$0 != 1 is true exactly when isDefault was never called, because 1 is the only bit this
      // builder uses. With name and isDefault both unset, the message is "Missing required
      // properties: name isDefault".
      if (set$0 != 1
          || this.name == null
          || this.files == null) {
        StringBuilder missing = new StringBuilder();
        if (name == null) {
          missing.append(" name");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" isDefault");
        }
        if (files == null) {
          missing.append(" files");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FileGroup(
          this.name,
          this.isDefault,
          this.files);
    }
  }

}
