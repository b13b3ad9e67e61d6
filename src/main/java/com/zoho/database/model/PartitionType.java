/*
 * Maps partition type names to RANGE, LIST or HASH.
 */
package com.zoho.database.model;

import java.util.Locale;

public enum PartitionType {

	RANGE,

	LIST,

	HASH,

	;

	public static PartitionType partitionType(String partitionType) {
		if (partitionType == null) {
			return null;
		}
		// Matching ignores case using English casing. "range columns" gives RANGE, while null or
		// any unlisted name gives null.
		switch (partitionType.toUpperCase(Locale.ENGLISH)) {
			case "RANGE" :
			case "RANGE COLUMNS" :
				return RANGE;
			case "LIST" :
			case "LIST COLUMNS" :
				return LIST;
			case "HASH" :
				return HASH;
		}
		return null;
	}

}
