/*
 * An immutable file group: a name, a default flag and its partition files. The builder starts with
 * an empty mutable list, files(PartitionFile) appends one file per call, and build wraps the list
 * as unmodifiable before AutoValue creates the value.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class FileGroup {
    public static FileGroup.Builder builder() {
        return new AutoValue_FileGroup.Builder()
                .files(new ArrayList<>());
    }

    public abstract String name();

    public abstract boolean isDefault();

    public abstract List<PartitionFile> files();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract String name();

        abstract List<PartitionFile> files();

        public abstract boolean isDefault();

        public abstract Builder name(String name);
        abstract Builder files(List<PartitionFile> files);

        public Builder files(PartitionFile file) {
            files().add(file);
            return this;
        }

        public abstract Builder isDefault(boolean isDefault);

        abstract FileGroup autoBuild();

        public FileGroup build() {
            // Wraps rather than copies, so the list is read-only through the built FileGroup.
            files(Collections.unmodifiableList(files()));
            return autoBuild();
        }
    }
}
