/*
 * Declares an empty public class that has no fields or methods.
 */
package com.zoho.database.model.nontableobjects;

public class NonTableObjects {
	
}
