/*
 * Holds one immutable function parameter: an optional name, a required data type and a required
 * key sequence number, with its builder. Only build creates instances, and it checks dataType and
 * keySeq first while letting name stay null. So equals, hashCode and toString null-guard name
 * alone.
 */
package com.zoho.database.model;

import javax.annotation.Nullable;

final class AutoValue_Function_FunctionParameter extends Function.FunctionParameter {

    private final @Nullable String name;

    private final String dataType;

    /**
     * This is a boxed Integer, so equals below compares it with equals. == on two Integer objects
     * would test identity rather than value.
     */
    private final Integer keySeq;

    private AutoValue_Function_FunctionParameter(
            @Nullable String name,
            String dataType,
            Integer keySeq) {
        this.name = name;
        this.dataType = dataType;
        this.keySeq = keySeq;
    }

    @Override
    public @Nullable String name() {
        return name;
    }

    @Override
    public String dataType() {
        return dataType;
    }

    @Override
    public Integer keySeq() {
        return keySeq;
    }

    @Override
    public String toString() {
        // A null name prints as "name=null" through string concatenation, for example
        // FunctionParameter{name=null, dataType=int, keySeq=1}.
        return "FunctionParameter{"
                + "name=" + name + ", "
                + "dataType=" + dataType + ", "
                + "keySeq=" + keySeq
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Function.FunctionParameter) {
            Function.FunctionParameter that = (Function.FunctionParameter) o;
            // Two parameters that both lack a name count as equal on that field. A null on only
            // one side makes them unequal.
            return ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
                    && (this.dataType.equals(that.dataType()))
                    && (this.keySeq.equals(that.keySeq()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // A null name adds 0 to the hash, which keeps hashCode consistent with equals treating two
        // null names as equal.
        h$ ^= (name == null) ? 0 : this.name.hashCode();
        h$ *= 1000003;
        h$ ^= this.dataType.hashCode();
        h$ *= 1000003;
        h$ ^= this.keySeq.hashCode();
        return h$;
    }

    static final class Builder extends Function.FunctionParameter.Builder {
        private @Nullable String name;
        private String dataType;
        private Integer keySeq;
        Builder() {
        }

        @Override
        public Function.FunctionParameter.Builder name(@Nullable String name) {
            // There is no null check because name is optional, and setting it back to null is
            // allowed.
            this.name = name;
            return this;
        }

        @Override
        public Function.FunctionParameter.Builder dataType(String dataType) {
            if (dataType == null) {
                throw new NullPointerException("Null dataType");
            }
            this.dataType = dataType;
            return this;
        }

        @Override
        public Function.FunctionParameter.Builder keySeq(Integer keySeq) {
            if (keySeq == null) {
                throw new NullPointerException("Null keySeq");
            }
            this.keySeq = keySeq;
            return this;
        }

        @Override
        public Function.FunctionParameter build() {
            // name is left out of this check because it may be null. With neither required
            // property set, the message reads "Missing required properties: dataType keySeq".
            if (!(this.dataType != null
                    && this.keySeq != null)) {
                StringBuilder missing = new StringBuilder();
                if (this.dataType == null) {
                    missing.append(" dataType");
                }
                if (this.keySeq == null) {
                    missing.append(" keySeq");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Function_FunctionParameter(
                    this.name,
                    this.dataType,
                    this.keySeq);
        }
    }

}
