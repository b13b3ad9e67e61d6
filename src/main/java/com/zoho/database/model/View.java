/*
 * Holds a view's name and optional definition as an immutable AutoValue object, created through
 * the nested Builder and printed as a labelled text block.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/*******************************************************************************
 * 
 * Class that defines the structural details of a view.
 * 
 * 
 ******************************************************************************/

@AutoValue
public abstract class View {
	
	public static Builder builder() {
		return new AutoValue_View.Builder(); 
	}
	
    //-- common meta-data --
	//===========================================================================
 
	public abstract String name();
	
	/**
	 * The definition may be null, in which case toString prints the word null after the Definition
	 * heading.
	 */
	@Nullable
	public abstract String definition();
	
	public enum MetaDataLabel {
		VIEW_NAME,
		VIEW_DEFINITION
	}
	
	@AutoValue.Builder
	public static abstract class Builder {

		abstract View autoBuild();
		
		/**
		 * Calling build before setting name fails in the generated autoBuild, because name is not
		 * marked nullable.
		 */
		public View build() {
			return this.autoBuild();
		}
		
// -- name --
		public abstract Builder name(String name);

// -- definition --
		public abstract Builder definition(String definition);

	}


// -- object prototype --

	@Override
	public String toString() {	
		// Left-justifies the label in 10 columns and the name in 25, padding shorter values with
		// spaces.
		String format = "\n%-10s :: %-25s\n\n";		
		StringBuilder buff = new StringBuilder();
		
		buff.append(String.format(format, "View", this.name()));
		buff.append("Definition: \n").append(this.definition()).append("\n");
		
		buff.append("\n");
		return buff.toString();
	}
}
