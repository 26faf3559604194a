// Stand-in for the outside CMDB API: the nodes and links of a TQL pattern.
package com.mercury.topaz.cmdb.shared.tql.definition.graph;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public interface PatternGraph extends Serializable {
	PatternNode getNode(PatternElementNumber number);

	PatternLink getLink(PatternElementNumber number);

	boolean isNode(PatternElementNumber number);

	boolean isLink(PatternElementNumber number);

	/** The class name of the node's or link's class condition, null when it has none. */
	String getElementClass(PatternElementNumber number);

	/** The nodes; a node with a sub-graph stands for itself only. */
	ReadOnlyIterator getNodesIterator();

	ReadOnlyIterator getLinksIterator();

	/** The nodes together with the inner object elements of sub-graph functions. */
	ReadOnlyIterator getNodesIteratorIncludeFunction();

	/** The links together with the link elements of sub-graph functions. */
	ReadOnlyIterator getLinksIteratorIncludeFunction();

	ReadOnlyIterator getNodeNumbersIterator();

	ReadOnlyIterator getLinkNumbersIterator();

	/** The numbers of the nodes, links and sub-graph function elements. */
	ReadOnlyIterator getElementNumbersIterator();

	int getNodeAmount();

	int getLinkAmount();

	/** The links whose end1 is the given node. */
	Collection getLinksFromSource(PatternElementNumber number);

	/**
	 * Every simple path between the two nodes, each a Vector of the Integer link numbers from the first
	 * node on; with ignoreDirection links are walked either way, else from end1 to end2 only.
	 */
	Iterator findPath(PatternElementNumber from, PatternElementNumber to, boolean ignoreDirection);
}
