/*
 * Common type for partition bound models, where isDefault() is false unless overridden.
 */
package com.zoho.database.model;

public interface PartitionModel {

	default boolean isDefault() {
		return false;
	}

}
