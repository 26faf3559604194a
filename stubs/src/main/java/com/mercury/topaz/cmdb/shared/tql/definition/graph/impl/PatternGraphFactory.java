// Stand-in for the outside CMDB API: creates TQL pattern graphs, nodes, links, sub-graph nodes and triples.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.impl;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternElement;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.ModifiablePatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeSubGraphParameter;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriple;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriplets;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

public class PatternGraphFactory {
	public static ModifiablePatternGraph createModifiableGraph() {
		return new Graph();
	}

	public static ModifiablePatternNode createModifiablePatternNode(PatternElementNumber number, ElementCondition condition, boolean visible,
			ModifiableNodeLinksCondition linksCondition, String description) {
		return new Node(number, condition, visible, linksCondition, description);
	}

	public static PatternNode createPatternNode(PatternElementNumber number, ElementCondition condition, boolean visible,
			ModifiableNodeLinksCondition linksCondition) {
		return new Node(number, condition, visible, linksCondition, "");
	}

	public static PatternNode createPatternNode(PatternElementNumber number, ElementCondition condition, boolean visible,
			ModifiableNodeLinksCondition linksCondition, String description) {
		return new Node(number, condition, visible, linksCondition, description);
	}

	public static PatternLink createPatternLink(PatternElementNumber number, PatternElementNumber end1, PatternElementNumber end2,
			ElementCondition condition, boolean visible) {
		return new Link(number, end1, end2, condition, visible, "");
	}

	public static PatternLink createPatternLink(PatternElementNumber number, PatternElementNumber end1, PatternElementNumber end2,
			ElementCondition condition, boolean visible, String description) {
		return new Link(number, end1, end2, condition, visible, description);
	}

	/** The last flag is taken as given; links are matched from end1 to end2 either way. */
	public static PatternLink createPatternLink(PatternElementNumber number, PatternElementNumber end1, PatternElementNumber end2,
			ElementCondition condition, boolean visible, boolean bidirectional) {
		return new Link(number, end1, end2, condition, visible, "");
	}

	/** A link of the given class (namespace ignored), its subclasses when derived, with the property condition (null for none). */
	public static PatternLink createPatternLink(int number, int end1, int end2, String classNamespace, String className, boolean derived,
			boolean visible, ElementPropertiesCondition properties) {
		ElementCondition condition = PatternConditionFactory.createElementCondition(
				PatternConditionFactory.createElementClassCondition(className, derived), properties);
		return new Link(PatternElementNumberFactory.createElementNumber(number), PatternElementNumberFactory.createElementNumber(end1),
				PatternElementNumberFactory.createElementNumber(end2), condition, visible, "");
	}

	public static PatternNodeSubGraphParameter createSubGraphParameter(String name, int depth, PatternTriplets triplets,
			PatternElementNumber innerObjects, PatternElementNumber innerLinks, PatternElementNumber fromRootLinks, PatternElementNumber toRootLinks) {
		return new SubGraphParameter(name, depth, triplets, innerObjects, innerLinks, fromRootLinks, toRootLinks);
	}

	public static PatternNodeWithSubGraph createSubGraphNode(PatternElementNumber number, ElementCondition condition, boolean visible,
			ModifiableNodeLinksCondition linksCondition, String description, PatternNodeSubGraphParameter parameter) {
		return new SubGraphNode(number, condition, visible, linksCondition, description, parameter);
	}

	public static ModifiablePatternNodeWithSubGraph createModifiablePatternNodeWithSubGraph(PatternElementNumber number, ElementCondition condition,
			boolean visible, ModifiableNodeLinksCondition linksCondition, String description, PatternNodeSubGraphParameter parameter) {
		return new SubGraphNode(number, condition, visible, linksCondition, description, parameter);
	}

	public static PatternTriplets createTriplets() {
		return new Triplets();
	}

	public static PatternTriple createTriple(PatternNode source, PatternLink link, PatternNode target) {
		return new Triple(source, link, target);
	}

	private abstract static class Element implements PatternElement {
		private final PatternElementNumber number;
		private final ElementCondition condition;
		private final boolean visible;
		private final String description;

		Element(PatternElementNumber number, ElementCondition condition, boolean visible, String description) {
			this.number = number;
			this.condition = condition;
			this.visible = visible;
			this.description = description;
		}

		public PatternElementNumber getElementNumber() {
			return number;
		}

		public ElementCondition getCondition() {
			return condition;
		}

		public boolean isVisible() {
			return visible;
		}

		public String getDescription() {
			return description;
		}

		boolean sameAs(Element other) {
			return other.number.equals(number) && Objects.equals(other.condition, condition) && other.visible == visible;
		}

		public int hashCode() {
			return number.hashCode();
		}
	}

	private static class Node extends Element implements ModifiablePatternNode {
		private ModifiableNodeLinksCondition linksCondition;

		Node(PatternElementNumber number, ElementCondition condition, boolean visible, ModifiableNodeLinksCondition linksCondition, String description) {
			super(number, condition, visible, description);
			this.linksCondition = linksCondition;
		}

		public ModifiableNodeLinksCondition getLinksCondition() {
			return linksCondition;
		}

		public ModifiableNodeLinksCondition getModifiableLinksCondition() {
			return linksCondition;
		}

		public void setLinksCondition(ModifiableNodeLinksCondition condition) {
			linksCondition = condition;
		}

		public boolean equals(Object o) {
			return o instanceof Node && o.getClass() == getClass() && sameAs((Node) o) && Objects.equals(((Node) o).linksCondition, linksCondition);
		}

		public String toString() {
			return "node " + getElementNumber() + " (" + getCondition() + ")" + (linksCondition == null ? "" : " links " + linksCondition);
		}
	}

	private static class SubGraphNode extends Node implements ModifiablePatternNodeWithSubGraph {
		private final PatternNodeSubGraphParameter parameter;

		SubGraphNode(PatternElementNumber number, ElementCondition condition, boolean visible, ModifiableNodeLinksCondition linksCondition,
				String description, PatternNodeSubGraphParameter parameter) {
			super(number, condition, visible, linksCondition, description);
			this.parameter = parameter;
		}

		public PatternNodeSubGraphParameter getSubGraphParameter() {
			return parameter;
		}

		public boolean equals(Object o) {
			return super.equals(o) && Objects.equals(((SubGraphNode) o).parameter, parameter);
		}

		public String toString() {
			return super.toString() + " sub-graph " + parameter;
		}
	}

	private static class Link extends Element implements PatternLink {
		private final PatternElementNumber end1;
		private final PatternElementNumber end2;

		Link(PatternElementNumber number, PatternElementNumber end1, PatternElementNumber end2, ElementCondition condition, boolean visible,
				String description) {
			super(number, condition, visible, description);
			this.end1 = end1;
			this.end2 = end2;
		}

		public PatternElementNumber getEnd1Number() {
			return end1;
		}

		public PatternElementNumber getEnd2Number() {
			return end2;
		}

		public boolean equals(Object o) {
			return o instanceof Link && sameAs((Link) o) && ((Link) o).end1.equals(end1) && ((Link) o).end2.equals(end2);
		}

		public String toString() {
			return "link " + getElementNumber() + " " + end1 + "->" + end2 + " (" + getCondition() + ")";
		}
	}

	/** A pseudo element standing for one of the parts of a sub-graph function. */
	private static class FunctionElement extends Element {
		FunctionElement(PatternElementNumber number) {
			super(number, null, true, "");
		}

		public boolean equals(Object o) {
			return o instanceof FunctionElement && ((FunctionElement) o).getElementNumber().equals(getElementNumber());
		}
	}

	private static class SubGraphParameter implements PatternNodeSubGraphParameter {
		private final String name;
		private final int depth;
		private final PatternTriplets triplets;
		private final PatternElementNumber innerObjects;
		private final PatternElementNumber innerLinks;
		private final PatternElementNumber fromRootLinks;
		private final PatternElementNumber toRootLinks;

		SubGraphParameter(String name, int depth, PatternTriplets triplets, PatternElementNumber innerObjects, PatternElementNumber innerLinks,
				PatternElementNumber fromRootLinks, PatternElementNumber toRootLinks) {
			this.name = name;
			this.depth = depth;
			this.triplets = triplets;
			this.innerObjects = innerObjects;
			this.innerLinks = innerLinks;
			this.fromRootLinks = fromRootLinks;
			this.toRootLinks = toRootLinks;
		}

		public String getName() {
			return name;
		}

		public int getDepth() {
			return depth;
		}

		public PatternTriplets getTriplets() {
			return triplets;
		}

		public PatternElementNumber getInnerObjectsNumber() {
			return innerObjects;
		}

		public PatternElementNumber getInnerLinksNumber() {
			return innerLinks;
		}

		public PatternElementNumber getFromRootLinksNumber() {
			return fromRootLinks;
		}

		public PatternElementNumber getToRootLinksNumber() {
			return toRootLinks;
		}

		public boolean equals(Object o) {
			if (!(o instanceof SubGraphParameter)) {
				return false;
			}
			SubGraphParameter other = (SubGraphParameter) o;
			return other.depth == depth && Objects.equals(other.triplets, triplets) && other.innerObjects.equals(innerObjects)
					&& other.innerLinks.equals(innerLinks) && other.fromRootLinks.equals(fromRootLinks) && other.toRootLinks.equals(toRootLinks);
		}

		public int hashCode() {
			return depth;
		}

		public String toString() {
			return "depth " + depth + " steps " + triplets + " inner objects " + innerObjects + " inner links " + innerLinks + " from root "
					+ fromRootLinks + " to root " + toRootLinks;
		}
	}

	private static class Triple implements PatternTriple {
		private final PatternNode source;
		private final PatternLink link;
		private final PatternNode target;

		Triple(PatternNode source, PatternLink link, PatternNode target) {
			this.source = source;
			this.link = link;
			this.target = target;
		}

		public PatternNode getSource() {
			return source;
		}

		public PatternLink getLink() {
			return link;
		}

		public PatternNode getTarget() {
			return target;
		}

		public boolean equals(Object o) {
			return o instanceof Triple && ((Triple) o).source.equals(source) && ((Triple) o).link.equals(link) && ((Triple) o).target.equals(target);
		}

		public int hashCode() {
			return link.hashCode();
		}

		public String toString() {
			return source + " " + link + " " + target;
		}
	}

	private static class Triplets implements PatternTriplets {
		private final List triples = new ArrayList();

		public void add(PatternTriple triple) {
			triples.add(triple);
		}

		public Iterator getIterator() {
			return new ArrayList(triples).iterator();
		}

		public boolean equals(Object o) {
			return o instanceof Triplets && ((Triplets) o).triples.equals(triples);
		}

		public int hashCode() {
			return triples.hashCode();
		}

		public String toString() {
			return triples.toString();
		}
	}

	private static class Graph implements ModifiablePatternGraph {
		private final Map nodes = new LinkedHashMap();
		private final Map links = new LinkedHashMap();

		/** Element numbers are unique over the nodes, links and sub-graph parts of one pattern. */
		private void checkFree(PatternElementNumber number) {
			if (nodes.containsKey(number) || links.containsKey(number) || functionNumbers().contains(number)) {
				throw new IllegalArgumentException("Pattern element number " + number + " is already used in the pattern graph");
			}
		}

		public void addNode(PatternNode node) {
			checkFree(node.getElementNumber());
			if (node instanceof PatternNodeWithSubGraph) {
				PatternNodeSubGraphParameter parameter = ((PatternNodeWithSubGraph) node).getSubGraphParameter();
				checkFree(parameter.getInnerObjectsNumber());
				checkFree(parameter.getInnerLinksNumber());
				checkFree(parameter.getFromRootLinksNumber());
				checkFree(parameter.getToRootLinksNumber());
			}
			nodes.put(node.getElementNumber(), node);
		}

		public void addLink(PatternLink link) {
			checkFree(link.getElementNumber());
			links.put(link.getElementNumber(), link);
		}

		public ModifiablePatternNode getModifiableNode(PatternElementNumber number) {
			return (ModifiablePatternNode) nodes.get(number);
		}

		public PatternNode getNode(PatternElementNumber number) {
			return (PatternNode) nodes.get(number);
		}

		public PatternLink getLink(PatternElementNumber number) {
			return (PatternLink) links.get(number);
		}

		public boolean isNode(PatternElementNumber number) {
			return nodes.containsKey(number);
		}

		public boolean isLink(PatternElementNumber number) {
			return links.containsKey(number);
		}

		public String getElementClass(PatternElementNumber number) {
			PatternElement element = (PatternElement) nodes.get(number);
			if (element == null) {
				element = (PatternElement) links.get(number);
			}
			if (element == null || element.getCondition() == null || element.getCondition().getClassCondition() == null) {
				return null;
			}
			return element.getCondition().getClassCondition().getClassName();
		}

		public ReadOnlyIterator getNodesIterator() {
			return ReadOnlyIteratorFactory.create(nodes.values());
		}

		public ReadOnlyIterator getLinksIterator() {
			return ReadOnlyIteratorFactory.create(links.values());
		}

		private List subGraphParameters() {
			List parameters = new ArrayList();
			for (Iterator it = nodes.values().iterator(); it.hasNext();) {
				Object node = it.next();
				if (node instanceof PatternNodeWithSubGraph) {
					parameters.add(((PatternNodeWithSubGraph) node).getSubGraphParameter());
				}
			}
			return parameters;
		}

		private Set functionNumbers() {
			Set numbers = new HashSet();
			for (Iterator it = subGraphParameters().iterator(); it.hasNext();) {
				PatternNodeSubGraphParameter parameter = (PatternNodeSubGraphParameter) it.next();
				numbers.add(parameter.getInnerObjectsNumber());
				numbers.add(parameter.getInnerLinksNumber());
				numbers.add(parameter.getFromRootLinksNumber());
				numbers.add(parameter.getToRootLinksNumber());
			}
			return numbers;
		}

		public ReadOnlyIterator getNodesIteratorIncludeFunction() {
			List elements = new ArrayList(nodes.values());
			for (Iterator it = subGraphParameters().iterator(); it.hasNext();) {
				elements.add(new FunctionElement(((PatternNodeSubGraphParameter) it.next()).getInnerObjectsNumber()));
			}
			return ReadOnlyIteratorFactory.create(elements);
		}

		public ReadOnlyIterator getLinksIteratorIncludeFunction() {
			List elements = new ArrayList(links.values());
			for (Iterator it = subGraphParameters().iterator(); it.hasNext();) {
				PatternNodeSubGraphParameter parameter = (PatternNodeSubGraphParameter) it.next();
				elements.add(new FunctionElement(parameter.getInnerLinksNumber()));
				elements.add(new FunctionElement(parameter.getFromRootLinksNumber()));
				elements.add(new FunctionElement(parameter.getToRootLinksNumber()));
			}
			return ReadOnlyIteratorFactory.create(elements);
		}

		public ReadOnlyIterator getNodeNumbersIterator() {
			return ReadOnlyIteratorFactory.create(nodes.keySet());
		}

		public ReadOnlyIterator getLinkNumbersIterator() {
			return ReadOnlyIteratorFactory.create(links.keySet());
		}

		public ReadOnlyIterator getElementNumbersIterator() {
			List numbers = new ArrayList(nodes.keySet());
			numbers.addAll(links.keySet());
			numbers.addAll(functionNumbers());
			return ReadOnlyIteratorFactory.create(numbers);
		}

		public int getNodeAmount() {
			return nodes.size();
		}

		public int getLinkAmount() {
			return links.size();
		}

		public Collection getLinksFromSource(PatternElementNumber number) {
			List result = new ArrayList();
			for (Iterator it = links.values().iterator(); it.hasNext();) {
				PatternLink link = (PatternLink) it.next();
				if (link.getEnd1Number().equals(number)) {
					result.add(link);
				}
			}
			return result;
		}

		public Iterator findPath(PatternElementNumber from, PatternElementNumber to, boolean ignoreDirection) {
			List paths = new ArrayList();
			Set visited = new HashSet();
			visited.add(from);
			walk(from, to, ignoreDirection, visited, new Vector(), paths);
			return paths.iterator();
		}

		private void walk(PatternElementNumber at, PatternElementNumber to, boolean ignoreDirection, Set visited, Vector path, List paths) {
			if (at.equals(to)) {
				paths.add(new Vector(path));
				return;
			}
			for (Iterator it = links.values().iterator(); it.hasNext();) {
				PatternLink link = (PatternLink) it.next();
				PatternElementNumber next = null;
				if (link.getEnd1Number().equals(at)) {
					next = link.getEnd2Number();
				}
				else if (ignoreDirection && link.getEnd2Number().equals(at)) {
					next = link.getEnd1Number();
				}
				if (next == null || (visited.contains(next) && !next.equals(to)) || (next.equals(to) && visited.contains(to))) {
					continue;
				}
				visited.add(next);
				path.add(new Integer(link.getElementNumber().getNumber()));
				walk(next, to, ignoreDirection, visited, path, paths);
				path.remove(path.size() - 1);
				visited.remove(next);
			}
		}

		public boolean equals(Object o) {
			return o instanceof Graph && ((Graph) o).nodes.equals(nodes) && ((Graph) o).links.equals(links);
		}

		public int hashCode() {
			return nodes.keySet().hashCode() + links.keySet().hashCode();
		}

		public String toString() {
			return "nodes " + nodes.values() + " links " + links.values();
		}
	}
}
