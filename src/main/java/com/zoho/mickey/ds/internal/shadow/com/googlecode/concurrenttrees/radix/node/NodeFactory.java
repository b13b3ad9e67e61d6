package com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radix.node;

import java.io.Serializable;
import java.util.List;

public interface NodeFactory extends Serializable {

	/**
	 * Creates a new node representing an edge in a radix tree.
	 * 
	 * @param edgeCharacters
	 *            sequence of characters on the edge leading from parent to this
	 *            node
	 * @param value
	 *            value to be associated with this node
	 * @param childNodes
	 *            outgoing edges from this node
	 * @param isRoot
	 *            true if the resulting node will be the root node of the tree
	 * @return the new node
	 */
	public Node createNode(CharSequence edgeCharacters, Object value, List<Node> childNodes, boolean isRoot);

}
