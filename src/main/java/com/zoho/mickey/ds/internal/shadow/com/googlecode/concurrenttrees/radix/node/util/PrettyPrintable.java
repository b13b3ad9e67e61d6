/*
 * Declares a single accessor that returns a Node from whatever implements it.
 */
package com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radix.node.util;

import com.zoho.mickey.ds.internal.shadow.com.googlecode.concurrenttrees.radix.node.Node;

public interface PrettyPrintable {

	Node getNode();
	
}
