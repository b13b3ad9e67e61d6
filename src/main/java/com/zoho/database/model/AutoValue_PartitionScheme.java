/*
 * Holds a partition scheme as an immutable value: its name, the PartitionFunction it applies, an
 * ordered list of FileGroup entries and a set of table names, assembled through the nested
 * Builder. Builder setters reject null and return the builder, and autoBuild checks all four
 * properties before it calls the private constructor, so a built scheme never holds null. Equality
 * and hashing delegate to the contained function and to the list and set elements, so two schemes
 * match only when those nested values match too.
 */
package com.zoho.database.model;

import java.util.List;
import java.util.Set;

final class AutoValue_PartitionScheme extends PartitionScheme {

  private final String name;

  private final PartitionFunction partitionFunction;

  private final List<FileGroup> fileGroups;

  private final Set<String> tables;

  private AutoValue_PartitionScheme(
      String name,
      PartitionFunction partitionFunction,
      List<FileGroup> fileGroups,
      Set<String> tables) {
    // Only Builder.autoBuild calls this, after its null checks; the collections are kept as the
    // references passed in.
    this.name = name;
    this.partitionFunction = partitionFunction;
    this.fileGroups = fileGroups;
    this.tables = tables;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public PartitionFunction partitionFunction() {
    return partitionFunction;
  }

  @Override
  public List<FileGroup> fileGroups() {
    return fileGroups;
  }

  @Override
  public Set<String> tables() {
    return tables;
  }

  @Override
  public String toString() {
    return "PartitionScheme{"
        + "name=" + name + ", "
        + "partitionFunction=" + partitionFunction + ", "
        + "fileGroups=" + fileGroups + ", "
        + "tables=" + tables
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PartitionScheme) {
      PartitionScheme that = (PartitionScheme) o;
      // fileGroups is compared as a List, so order matters; tables is compared as a Set, so the
      // same table names in any order match.
      return this.name.equals(that.name())
          && this.partitionFunction.equals(that.partitionFunction())
          && this.fileGroups.equals(that.fileGroups())
          && this.tables.equals(that.tables());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR mixing as the other model values; a Set's hash is
    // the sum of its element hashes, so the order of the tables leaves the result unchanged, in
    // line with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= partitionFunction.hashCode();
    h$ *= 1000003;
    h$ ^= fileGroups.hashCode();
    h$ *= 1000003;
    h$ ^= tables.hashCode();
    return h$;
  }

  static final class Builder extends PartitionScheme.Builder {
    private String name;
    private PartitionFunction partitionFunction;
    private List<FileGroup> fileGroups;
    private Set<String> tables;

    @Override
    public PartitionScheme.Builder name(String name) {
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
    public PartitionScheme.Builder partitionFunction(PartitionFunction partitionFunction) {
      if (partitionFunction == null) {
        throw new NullPointerException("Null partitionFunction");
      }
      this.partitionFunction = partitionFunction;
      return this;
    }

    /**
     * The fileGroups and tables setters and getters are package-private, so only code in
     * com.zoho.database.model can call them on this builder.
     */
    @Override
    PartitionScheme.Builder fileGroups(List<FileGroup> fileGroups) {
      if (fileGroups == null) {
        throw new NullPointerException("Null fileGroups");
      }
      this.fileGroups = fileGroups;
      return this;
    }

    @Override
    List<FileGroup> fileGroups() {
      if (fileGroups == null) {
        throw new IllegalStateException("Property \"fileGroups\" has not been set");
      }
      return fileGroups;
    }

    @Override
    PartitionScheme.Builder tables(Set<String> tables) {
      if (tables == null) {
        throw new NullPointerException("Null tables");
      }
      this.tables = tables;
      return this;
    }

    @Override
    Set<String> tables() {
      if (tables == null) {
        throw new IllegalStateException("Property \"tables\" has not been set");
      }
      return tables;
    }

    @Override
    PartitionScheme autoBuild() {
      // Failure lists every unset property in order; a builder given only name and
      // partitionFunction throws "Missing required properties: fileGroups tables".
      if (this.name == null
          || this.partitionFunction == null
          || this.fileGroups == null
          || this.tables == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.partitionFunction == null) {
          missing.append(" partitionFunction");
        }
        if (this.fileGroups == null) {
          missing.append(" fileGroups");
        }
        if (this.tables == null) {
          missing.append(" tables");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PartitionScheme(
          this.name,
          this.partitionFunction,
          this.fileGroups,
          this.tables);
    }
  }

}
