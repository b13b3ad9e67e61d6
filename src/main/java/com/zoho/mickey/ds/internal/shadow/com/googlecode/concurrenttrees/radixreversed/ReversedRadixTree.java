package com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radixreversed;

import com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.common.KeyValuePair;

public interface ReversedRadixTree<O> {

	public O put(CharSequence key, O value);

	/**
	 * Conditionally inserts a key-value pair only if a value is not currently associated with the
	 * given key.
	 * 
	 * @param key
	 *            The sequence of Characters that identifies the edge leading to the given node
	 * @param newValue
	 *            The value to associate with the key
	 * @return The previous value associated with the key, or null if there was no mapping for the
	 *         key
	 */
	public O putIfAbsent(CharSequence key, O newValue);

	/**
	 * Removes the value associated with the given key.
	 * 
	 * @param key
	 *            The key of the value to remove
	 * @return true if a value was removed, or false if the key was not found
	 */
	public boolean remove(CharSequence key);
	
	/**
	 * @return the value associated with the exact given key, or null if the key was not found
	 *         in the tree
	 */
	public O getValueForExactKey(CharSequence key);	
	
	/**
	 * Gets the keys in this tree which end with the given suffix.
	 * 
	 * @param suffix
	 *            The suffix to match against
	 * @return A lazily-populated {@link Iterable} of {@link CharSequence} keys associated with
	 *         values in the tree which end with the given suffix
	 */
	public Iterable<CharSequence> getKeysEndingWith(CharSequence suffix);	
	
	/**
	 * Gets the lazily-populated values in the tree which have keys ending with the given suffix.
	 * 
	 * @param suffix
	 *            The suffix to match against
	 * @return A lazily-populated {@link Iterable} of values associated with keys in the tree which
	 *         end with the given suffix
	 */
	public Iterable<O> getValuesForKeysEndingWith(CharSequence suffix);	
	
	/**
	 * Gets the lazily-populated key-value pairs in the tree which have keys ending with the given
	 * suffix.
	 * 
	 * @param suffix
	 *            The suffix to match against
	 * @return A lazily-populated {@link Iterable} of key-value pairs in the tree which have keys
	 *         ending with the given suffix
	 */
	public Iterable<KeyValuePair<O>> getKeyValuePairsForKeysEndingWith(CharSequence suffix);	
	
	/**
	 * Returns the number of key-value pairs stored in the set
	 * 
	 * @return Size of the mapping
	 */
	public int size();

}
