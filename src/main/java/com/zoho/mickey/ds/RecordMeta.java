package com.zoho.mickey.ds;

/**
 * Value implementation of {@link Meta}.
 */
record RecordMeta(String dataType, int type, String format) implements Meta {
}
