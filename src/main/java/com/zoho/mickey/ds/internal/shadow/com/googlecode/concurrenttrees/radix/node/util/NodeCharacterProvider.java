package com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radix.node.util;

public interface NodeCharacterProvider {

	/**
	 * @return the first character of the label of the incoming edge to this node, or -1 if this is the root node
	 */
	public Character getIncomingEdgeFirstCharacter();
	
}
