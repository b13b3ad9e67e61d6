package com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radix.node;

import com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radix.node.util.NodeCharacterProvider;

import java.io.Serializable;
import java.util.List;

public interface Node extends NodeCharacterProvider, Serializable {

	/**
	 * @return the first character of the label of the incoming edge to this node, or null if this is the root node
	 */
	@Override
	public Character getIncomingEdgeFirstCharacter();

	/**
	 * @return the sequence of characters representing the edge leading from the node's parent to this
	 *         node, or null if this is the root node
	 */
	public CharSequence getIncomingEdge();
	
	/**
	 * @return the value stored on this node, or null if no value is stored on this node
	 */
	public Object getValue();

	/**
	 * @return the node leading from this node via the given character, or null if no edge starting
	 *         with the given character exists
	 */
	public Node getOutgoingEdge(Character edgeChar);

	/**
	 * Updates an outgoing edge from this node.  The node identified is that where the first character of
	 * the edge's label is equal to the first character of the given edge.
	 */
	public void updateOutgoingEdge(Node childNode);

	public List<Node> getOutgoingEdges();
}
