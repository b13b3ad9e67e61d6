package com.zoho.mickey.ds.internal.index.clustered;

/**
 * Single Tier Unique ClusteredIndex for Filters
 */
public interface SimpleRangedUniqueIndex<T> extends SimpleRangedIndex<T>, SimpleUniqueIndex<T> {

}
