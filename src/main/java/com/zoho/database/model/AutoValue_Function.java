/*
 * Holds an immutable Function value: a name, a definition, a return type and a parameter list. It
 * also holds the builder that creates it. A caller fills the builder through setters that reject
 * null at once. autoBuild then checks that all four properties were set before calling the private
 * constructor, so every instance here has four non-null fields. For that reason equals and
 * hashCode read the fields without null checks. They compare against any Function through its
 * accessors, not only against this class.
 */
package com.zoho.database.model;

import java.util.List;

final class AutoValue_Function extends Function {

    private final  String name;

    private final  String definition;

    private final  String returnType;

    /**
     * The list reference is kept exactly as it was passed to the builder. Later changes the caller
     * makes to that list show through this value.
     */
    private final  List<FunctionParameter> parameterList;

    private AutoValue_Function(
            String name,
            String definition,
            String returnType,
            List<FunctionParameter> parameterList) {
        this.name = name;
        this.definition = definition;
        this.returnType = returnType;
        this.parameterList = parameterList;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String definition() {
        return definition;
    }

    @Override
    public  String returnType() {
        return returnType;
    }

    @Override
    List<FunctionParameter> parameterList() {
        return parameterList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The other side is read through its accessors, so any Function implementation with equal
        // values compares equal. Parameter lists are compared with List.equals, so the same
        // parameters in a different order are unequal.
        if (o instanceof Function) {
            Function that = (Function) o;
            return (this.name.equals(that.name()))
                    && (this.definition.equals(that.definition()))
                    && (this.returnType.equals(that.returnType()))
                    && (this.parameterList.equals(that.parameterList()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in one field's hash, so swapping two field
        // values changes the result. int overflow wraps silently and does no harm to the hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.name.hashCode();
        h$ *= 1000003;
        h$ ^= this.definition.hashCode();
        h$ *= 1000003;
        h$ ^= this.returnType.hashCode();
        h$ *= 1000003;
        h$ ^= this.parameterList.hashCode();
        return h$;
    }

    static final class Builder extends Function.Builder {
        private String name;
        private String definition;
        private String returnType;
        private List<FunctionParameter> parameterList;
        Builder() {
        }

        @Override
        public Function.Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public String name() {
            // A property that was never set throws IllegalStateException here instead of returning
            // null. Code that reads the builder before it is filled therefore fails at once.
            if (this.name == null) {
                throw new IllegalStateException("Property \"name\" has not been set");
            }
            return this.name;
        }

        @Override
        public Function.Builder definition(String definition) {
            if (definition == null) {
                throw new NullPointerException("Null definition");
            }
            this.definition = definition;
            return this;
        }

        @Override
        public Function.Builder returnType(String returnType) {
            if (returnType == null) {
                throw new NullPointerException("Null returnType");
            }
            this.returnType = returnType;
            return this;
        }

        @Override
        Function.Builder parameterList(List<FunctionParameter> parameterList) {
            if (parameterList == null) {
                throw new NullPointerException("Null parameterList");
            }
            this.parameterList = parameterList;
            return this;
        }

        @Override
        public  List<FunctionParameter> parameterList() {
            if (this.parameterList == null) {
                throw new IllegalStateException("Property \"parameterList\" has not been set");
            }
            return this.parameterList;
        }

        @Override
        Function autoBuild() {
            // All four properties are checked first, and only then are the missing ones named, in
            // declaration order. With only name set, the message reads "Missing required
            // properties: definition returnType parameterList".
            if (!(this.name != null
                    && this.definition != null
                    && this.returnType != null
                    && this.parameterList != null)) {
                StringBuilder missing = new StringBuilder();
                if (this.name == null) {
                    missing.append(" name");
                }
                if (this.definition == null) {
                    missing.append(" definition");
                }
                if (this.returnType == null) {
                    missing.append(" returnType");
                }
                if (this.parameterList == null) {
                    missing.append(" parameterList");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Function(
                    this.name,
                    this.definition,
                    this.returnType,
                    this.parameterList);
        }
    }

}
