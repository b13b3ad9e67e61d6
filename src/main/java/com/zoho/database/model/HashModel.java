/*
 * Represents a hash partition bound as a nullable modulus and remainder, rendered as a partition
 * clause suffix.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class HashModel implements PartitionModel {

	@Nullable
	public abstract Integer modulus();

	@Nullable
	public abstract Integer remainder();

	public static Builder builder() {
		return new AutoValue_HashModel.Builder();
	}

	@Override
    public String toString() {
        // If either value is missing, the result is an empty string. Modulus 4 with remainder 1
        // gives " FOR VALUES WITH (modulus 4, remainder 1)".
        if (modulus() == null || remainder() == null) {
            return "";
        }
        String format = " FOR VALUES WITH (modulus %d, remainder %d)";
        return String.format(format, modulus(), remainder());
    }

	@AutoValue.Builder
	public abstract static class Builder {

		public abstract Integer modulus();

		public abstract Builder modulus(Integer modulus);

		public abstract Integer remainder();

		public abstract Builder remainder(Integer remainder);

		public abstract HashModel build();

	}

}
