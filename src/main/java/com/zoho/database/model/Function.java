/*
 * Holds a database function's name, definition text, return type and parameters as immutable
 * AutoValue values, created through nested builders. Parameters go into the builder's list, either
 * all at once or one by one at their keySeq position. build() sorts that list by keySeq before
 * creating the Function, so parameters() and parameter(int) read it in ascending order. toString()
 * renders a signature line, then the definition and the return type.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

@AutoValue
public abstract class Function {
	
	public abstract String name();
	
	public abstract String definition();
	
	public abstract String returnType();
	
	abstract List<FunctionParameter> parameterList();
	
	/**
	 * Read-only view over the stored list, so mutation calls on it throw
	 * UnsupportedOperationException.
	 */
	public Collection<FunctionParameter> parameters() {
		return Collections.unmodifiableCollection(parameterList());
	}
	
	/**
	 * Matches on keySeq rather than list position, returning the first match or an empty Optional
	 * when no parameter has that sequence number.
	 */
	public Optional<FunctionParameter> parameter(int parameterIndex) {
		return parameterList().stream().filter(parameter -> parameter.keySeq() == parameterIndex).findFirst();
	}
	
	public static enum MetaDataLabel {
		
		FUNCTION_NAME,
		
		FUNCTION_DEFINITION,
		
		RETURN_TYPE,
		
		ARGUMENT_NAME,
		
		ARGUMENT_TYPE,
		
		PARAMETER_MODE,
		
		;
		
	}
	
	/**
	 * name may be null, and keySeq alone decides ordering.
	 */
	@AutoValue
	public abstract static class FunctionParameter implements Comparable<FunctionParameter> {
		
		@Nullable
		public abstract String name();
		
		public abstract String dataType();
		
		public abstract Integer keySeq();

		@Override
		public int compareTo(FunctionParameter o) {
			return keySeq().compareTo(o.keySeq());
		}
		
		public static Builder builder() {
			// keySeq starts at 0, so a parameter built without an explicit position sorts first.
			return new AutoValue_Function_FunctionParameter.Builder().keySeq(0);
		}
		
		@AutoValue.Builder
		public abstract static class Builder {
			
			public abstract Builder name(String name);
			
			public abstract Builder dataType(String dataType);
			
			public abstract Builder keySeq(Integer keySeq);
			
			public abstract FunctionParameter build();
			
		}
		
	}
	
	@AutoValue.Builder
	public abstract static class Builder {
		
		public abstract Builder name(String name);
		
		public abstract Builder definition(String definition);
		
		public abstract Builder returnType(String returnType);
		
		abstract Builder parameterList(List<FunctionParameter> parameterList);
		
		public abstract List<FunctionParameter>  parameterList();
		
		public abstract String  name();
		
		/**
		 * Stores the given list itself, which build() later sorts in place, so an unmodifiable
		 * list makes build() throw UnsupportedOperationException.
		 */
		public Builder parameters(List<FunctionParameter> parameters) {
			return parameterList(parameters);
		}
		
		public Builder parameter(FunctionParameter parameter) {
			// Inserts at index keySeq and shifts later entries right, so keySeq must lie between 0
			// and the current size. For example, with one parameter already added, keySeq 2 makes
			// List.add throw IndexOutOfBoundsException.
			parameterList().add(parameter.keySeq(), parameter);
			return this;	
		}
		
		abstract Function autoBuild();
		
		public Function build() {
			Collections.sort(parameterList());
			return autoBuild();
		}
		
	}
	
	public static Builder builder() {
		// Starts with an empty mutable list so parameter(FunctionParameter) works without a prior
		// parameters(List) call.
		return new AutoValue_Function.Builder().parameterList(new ArrayList<>());
	}
	
	@Override
	public String toString() {
		String format = "\n%-10s :: %-25s\n\n";
		StringBuilder buff = new StringBuilder();
		buff.append(String.format(format, "Function", getNameWithParameters()));
		buff.append("Definition: \n").append(definition()).append("\n");
		buff.append("\n");
		buff.append("Return Type : ").append(returnType()).append("\n");
		buff.append("\n");
		return buff.toString();
	}
	
	/**
	 * A parameter with no name contributes only a space, and a type containing a space is quoted.
	 * Parameters (a, integer) and (null, character varying) on f give: f( a integer,  "character
	 * varying" ).
	 */
	private String getNameWithParameters() {
		StringBuilder sb = new StringBuilder();
        sb.append(name());
        sb.append("( ");
        int i = 0;
        for (FunctionParameter parameter : parameters()) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(parameter.name() != null ? parameter.name() : "").append(" ");
            if (parameter.dataType().trim().contains(" ")) {
                sb.append("\"").append(parameter.dataType()).append("\"");
            } else {
                sb.append(parameter.dataType());
            }
            i++;
        }
        sb.append(" )");
        return sb.toString();
	}
	
}
