package com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.common;

public interface KeyValuePair<O> {

	/**
	 * @return a sequence which was used as a key to find this key-value pair.
	 *          NOTE: This may *not* be the same object that was used to find the pair,
	 *          it may be a *different* {@link CharSequence} representing the same sequence of
	 *          characters.
	 */
	public CharSequence getKey();

	/**
	 * @return the value associated with the find key
	 */
	public O getValue();

	/**
	 * Note that in order to satisfy certain thread-safety properties, this class must implement the
	 * equals() method and use it for comparison operations.
	 * <p>
	 * Implementations typically must implement this method to also return true if
	 * their {@link #getKey()}.{@link Object#equals(Object) equals(...)} and {@link #getValue()}.{@link Object#equals(Object) equals(...)}
	 * are both equal to the other value, or
	 * {@link #getKey()}.{@link Object#equals(Object) equals(...)} and getValue() both return
	 * {@code null}.
	 *
	 * @param other The item to check for equality.
	 */
	@Override
	public boolean equals(Object other);

	@Override
	public int hashCode();

	@Override
	public String toString();

}
