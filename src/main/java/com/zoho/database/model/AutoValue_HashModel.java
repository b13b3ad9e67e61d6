/*
 * Holds an optional modulus and remainder pair as an immutable value. Its builder accepts null for
 * both and never rejects a build. Because every field may be null, equals and hashCode null-guard
 * each one.
 */
package com.zoho.database.model;

import javax.annotation.Nullable;

final class AutoValue_HashModel extends HashModel {

    private final @Nullable Integer modulus;

    private final @Nullable Integer remainder;

    private AutoValue_HashModel(
            @Nullable Integer modulus,
            @Nullable Integer remainder) {
        this.modulus = modulus;
        this.remainder = remainder;
    }

    @Override
    public @Nullable Integer modulus() {
        return modulus;
    }

    @Override
    public @Nullable Integer remainder() {
        return remainder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof HashModel) {
            HashModel that = (HashModel) o;
            return ((this.modulus == null) ? (that.modulus() == null) : this.modulus.equals(that.modulus()))
                    && ((this.remainder == null) ? (that.remainder() == null) : this.remainder.equals(that.remainder()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // A null field adds 0. So with both null the hash is 1 multiplied by 1000003 twice, which
        // is 1000006000009 wrapped to int, giving -721379959.
        h$ ^= (modulus == null) ? 0 : this.modulus.hashCode();
        h$ *= 1000003;
        h$ ^= (remainder == null) ? 0 : this.remainder.hashCode();
        return h$;
    }

    static final class Builder extends HashModel.Builder {
        private @Nullable Integer modulus;
        private @Nullable Integer remainder;
        Builder() {
        }

        @Override
        public HashModel.Builder modulus(@Nullable Integer modulus) {
            this.modulus = modulus;
            return this;
        }

        @Override
        public @Nullable Integer modulus() {
            // Returns null when the value is unset instead of throwing, since null is an allowed
            // value here.
            return this.modulus;
        }

        @Override
        public HashModel.Builder remainder(@Nullable Integer remainder) {
            this.remainder = remainder;
            return this;
        }

        @Override
        public @Nullable Integer remainder() {
            return this.remainder;
        }

        @Override
        public HashModel build() {
            // There is no validation, so an untouched builder yields a HashModel whose modulus and
            // remainder are both null.
            return new AutoValue_HashModel(
                    this.modulus,
                    this.remainder);
        }
    }

}
