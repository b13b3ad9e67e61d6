package com.zoho.mickey.ds.internal.index.clustered;

/**
 * Single Tier Unique ClusteredIndex for unique indexes
 */
public interface SimpleUniqueIndex<T> extends SimpleEqualsIndex<T>, SingleEqualsIndex<T>, CollectionBackedIndex {

}
