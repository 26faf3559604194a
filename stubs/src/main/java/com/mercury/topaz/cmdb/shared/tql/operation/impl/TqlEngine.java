// Stand-in for the outside CMDB server: evaluates TQL patterns on the objects and links of a customer's store.
package com.mercury.topaz.cmdb.shared.tql.operation.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeSubGraphParameter;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriple;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public final class TqlEngine {
	private TqlEngine() {
	}

	/** The objects and links a pattern matched, by element number, with all their properties. */
	public static final class Match {
		/** element number -> (object id -> object), nodes and sub-graph object parts, in pattern order */
		public final Map objects = new LinkedHashMap();
		/** element number -> (link id -> link), links and sub-graph link parts */
		public final Map links = new LinkedHashMap();
		/** element number -> pattern link (end numbers), for the pattern's own links */
		public final Map patternLinks = new HashMap();
		/** element numbers whose part is returned (visible nodes and links, sub-graph parts) */
		public final Set visible = new HashSet();

		public Map objectsOf(PatternElementNumber number) {
			Map map = (Map) objects.get(number);
			return map == null ? new LinkedHashMap() : map;
		}

		public Map linksOf(PatternElementNumber number) {
			Map map = (Map) links.get(number);
			return map == null ? new LinkedHashMap() : map;
		}

		public boolean containsObject(CmdbObjectID id) {
			for (Iterator it = objects.values().iterator(); it.hasNext();) {
				if (((Map) it.next()).containsKey(id)) {
					return true;
				}
			}
			return false;
		}
	}

	/** The objects and links a pattern is evaluated over. */
	public static final class Universe {
		public final Map objects;
		public final Map links;

		Universe(Map objects, Map links) {
			this.objects = objects;
			this.links = links;
		}

		public static Universe of(CmdbStore store) {
			synchronized (store.objects()) {
				synchronized (store.links()) {
					return new Universe(new LinkedHashMap(store.objects()), new LinkedHashMap(store.links()));
				}
			}
		}

		public static Universe of(Match match) {
			Map objects = new LinkedHashMap();
			Map links = new LinkedHashMap();
			for (Iterator it = match.objects.values().iterator(); it.hasNext();) {
				objects.putAll((Map) it.next());
			}
			for (Iterator it = match.links.values().iterator(); it.hasNext();) {
				links.putAll((Map) it.next());
			}
			return new Universe(objects, links);
		}
	}

	/** Evaluates the pattern over the universe. */
	public static Match evaluate(Pattern pattern, Universe universe, CmdbClassModel model) {
		PatternGraph graph = pattern.getPatternGraph();
		validate(graph);
		Match match = new Match();
		List nodes = list(graph.getNodesIterator());
		List links = list(graph.getLinksIterator());

		Map candidates = new LinkedHashMap();
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			PatternNode node = (PatternNode) it.next();
			Map matching = new LinkedHashMap();
			for (Iterator objects = universe.objects.values().iterator(); objects.hasNext();) {
				CmdbObject object = (CmdbObject) objects.next();
				if (matches(node.getCondition(), object, object.getID(), model)) {
					matching.put(object.getID(), object);
				}
			}
			candidates.put(node.getElementNumber(), matching);
		}
		Map linkCandidates = new LinkedHashMap();
		for (Iterator it = links.iterator(); it.hasNext();) {
			PatternLink link = (PatternLink) it.next();
			Map matching = new LinkedHashMap();
			for (Iterator all = universe.links.values().iterator(); all.hasNext();) {
				CmdbLink cmdbLink = (CmdbLink) all.next();
				if (matches(link.getCondition(), cmdbLink, null, model)) {
					matching.put(cmdbLink.getID(), cmdbLink);
				}
			}
			linkCandidates.put(link.getElementNumber(), matching);
			match.patternLinks.put(link.getElementNumber(), link);
		}

		// drop links whose ends are gone and objects whose links break their cardinalities, until nothing changes
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Iterator it = links.iterator(); it.hasNext();) {
				PatternLink link = (PatternLink) it.next();
				Map end1 = (Map) candidates.get(link.getEnd1Number());
				Map end2 = (Map) candidates.get(link.getEnd2Number());
				for (Iterator all = ((Map) linkCandidates.get(link.getElementNumber())).values().iterator(); all.hasNext();) {
					CmdbLink cmdbLink = (CmdbLink) all.next();
					if (!end1.containsKey(cmdbLink.getEnd1()) || !end2.containsKey(cmdbLink.getEnd2())) {
						all.remove();
						changed = true;
					}
				}
			}
			for (Iterator it = nodes.iterator(); it.hasNext();) {
				final PatternNode node = (PatternNode) it.next();
				if (node.getLinksCondition() == null) {
					continue;
				}
				final Map counts = countLinks(node.getElementNumber(), links, linkCandidates);
				for (Iterator objects = ((Map) candidates.get(node.getElementNumber())).keySet().iterator(); objects.hasNext();) {
					final CmdbObjectID id = (CmdbObjectID) objects.next();
					boolean holds = PatternConditionFactory.matches(node.getLinksCondition(), new Function() {
						public Object apply(Object linkNumber) {
							Map perObject = (Map) counts.get(linkNumber);
							Integer count = perObject == null ? null : (Integer) perObject.get(id);
							return new Integer(count == null ? 0 : count.intValue());
						}
					});
					if (!holds) {
						objects.remove();
						changed = true;
					}
				}
			}
		}

		for (Iterator it = nodes.iterator(); it.hasNext();) {
			PatternNode node = (PatternNode) it.next();
			match.objects.put(node.getElementNumber(), candidates.get(node.getElementNumber()));
			if (node.isVisible()) {
				match.visible.add(node.getElementNumber());
			}
		}
		for (Iterator it = links.iterator(); it.hasNext();) {
			PatternLink link = (PatternLink) it.next();
			match.links.put(link.getElementNumber(), linkCandidates.get(link.getElementNumber()));
			if (link.isVisible()) {
				match.visible.add(link.getElementNumber());
			}
		}
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			Object node = it.next();
			if (node instanceof PatternNodeWithSubGraph) {
				walkSubGraphs((PatternNodeWithSubGraph) node, match, universe, model);
			}
		}
		return match;
	}

	/** Pattern link number -> (object id -> number of that link's candidates at the node's end). */
	private static Map countLinks(PatternElementNumber nodeNumber, List links, Map linkCandidates) {
		Map counts = new HashMap();
		for (Iterator it = links.iterator(); it.hasNext();) {
			PatternLink link = (PatternLink) it.next();
			boolean atEnd1 = link.getEnd1Number().equals(nodeNumber);
			boolean atEnd2 = link.getEnd2Number().equals(nodeNumber);
			if (!atEnd1 && !atEnd2) {
				continue;
			}
			Map perObject = new HashMap();
			for (Iterator all = ((Map) linkCandidates.get(link.getElementNumber())).values().iterator(); all.hasNext();) {
				CmdbLink cmdbLink = (CmdbLink) all.next();
				if (atEnd1) {
					increment(perObject, cmdbLink.getEnd1());
				}
				if (atEnd2 && !(atEnd1 && cmdbLink.getEnd2().equals(cmdbLink.getEnd1()))) {
					increment(perObject, cmdbLink.getEnd2());
				}
			}
			counts.put(link.getElementNumber(), perObject);
		}
		return counts;
	}

	private static void increment(Map counts, Object key) {
		Integer count = (Integer) counts.get(key);
		counts.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
	}

	/**
	 * Every link's ends are nodes of the graph, and every cardinality of a node names a link of the
	 * graph at that node; a pattern that breaks this is refused.
	 */
	private static void validate(PatternGraph graph) {
		for (ReadOnlyIterator it = graph.getLinksIterator(); it.hasNext();) {
			PatternLink link = (PatternLink) it.next();
			if (!graph.isNode(link.getEnd1Number()) || !graph.isNode(link.getEnd2Number())) {
				throw new CmdbException("Invalid pattern: link " + link.getElementNumber() + " joins " + link.getEnd1Number() + " and "
						+ link.getEnd2Number() + ", which are not both nodes of the pattern");
			}
		}
		for (ReadOnlyIterator it = graph.getNodesIterator(); it.hasNext();) {
			PatternNode node = (PatternNode) it.next();
			if (node.getLinksCondition() == null) {
				continue;
			}
			for (Iterator cardinalities = node.getLinksCondition().getIterator(); cardinalities.hasNext();) {
				LinkCardinality cardinality = (LinkCardinality) cardinalities.next();
				PatternLink link = graph.getLink(cardinality.getLinkNumber());
				if (link == null || (!link.getEnd1Number().equals(node.getElementNumber()) && !link.getEnd2Number().equals(node.getElementNumber()))) {
					throw new CmdbException("Invalid pattern: node " + node.getElementNumber() + " has a cardinality on element "
							+ cardinality.getLinkNumber() + ", which is not a link of that node");
				}
			}
		}
	}

	/** Whether the object or link meets the element condition; ids restrict objects only. */
	public static boolean matches(ElementCondition condition, final CmdbData data, CmdbObjectID id, CmdbClassModel model) {
		if (condition == null) {
			return true;
		}
		ElementClassCondition classCondition = condition.getClassCondition();
		if (classCondition != null && classCondition.getClassName() != null) {
			String className = classCondition.getClassName();
			boolean ofClass = classCondition.isDerived() ? model.isTypeOf(className, data.getType()) : className.equals(data.getType());
			if (!ofClass) {
				return false;
			}
		}
		if (id != null && condition.getIdsCondition() != null && !condition.getIdsCondition().contains(id)) {
			return false;
		}
		return PatternConditionFactory.matches(condition.getPropertiesCondition(), new Function() {
			public Object apply(Object key) {
				CmdbProperty property = data.getProperty((String) key);
				return property == null ? null : property.getValue();
			}
		});
	}

	/**
	 * From each object of a sub-graph node, walks up to the depth in steps allowed by the triples
	 * (a link from an object meeting the source condition to one meeting the target condition) and
	 * files what it reaches under the sub-graph's element numbers.
	 */
	private static void walkSubGraphs(PatternNodeWithSubGraph node, Match match, Universe universe, CmdbClassModel model) {
		PatternNodeSubGraphParameter parameter = node.getSubGraphParameter();
		Map innerObjects = new LinkedHashMap();
		Map innerLinks = new LinkedHashMap();
		Map fromRoot = new LinkedHashMap();
		Map toRoot = new LinkedHashMap();
		Map linksByEnd1 = new HashMap();
		for (Iterator it = universe.links.values().iterator(); it.hasNext();) {
			CmdbLink link = (CmdbLink) it.next();
			List from = (List) linksByEnd1.get(link.getEnd1());
			if (from == null) {
				from = new ArrayList();
				linksByEnd1.put(link.getEnd1(), from);
			}
			from.add(link);
		}
		List triples = list(parameter.getTriplets().getIterator());
		for (Iterator roots = match.objectsOf(node.getElementNumber()).keySet().iterator(); roots.hasNext();) {
			CmdbObjectID root = (CmdbObjectID) roots.next();
			Set reached = new HashSet();
			reached.add(root);
			List level = new ArrayList();
			level.add(root);
			for (int depth = 0; depth < parameter.getDepth() && !level.isEmpty(); depth++) {
				List next = new ArrayList();
				for (Iterator it = level.iterator(); it.hasNext();) {
					CmdbObject source = (CmdbObject) universe.objects.get(it.next());
					List from = source == null ? null : (List) linksByEnd1.get(source.getID());
					if (from == null) {
						continue;
					}
					for (Iterator out = from.iterator(); out.hasNext();) {
						CmdbLink link = (CmdbLink) out.next();
						CmdbObject target = (CmdbObject) universe.objects.get(link.getEnd2());
						if (target == null || !isStep(triples, source, link, target, model)) {
							continue;
						}
						if (link.getEnd1().equals(root)) {
							fromRoot.put(link.getID(), link);
						}
						else if (link.getEnd2().equals(root)) {
							toRoot.put(link.getID(), link);
						}
						else {
							innerLinks.put(link.getID(), link);
						}
						if (reached.add(target.getID())) {
							innerObjects.put(target.getID(), target);
							next.add(target.getID());
						}
					}
				}
				level = next;
			}
		}
		match.objects.put(parameter.getInnerObjectsNumber(), innerObjects);
		match.links.put(parameter.getInnerLinksNumber(), innerLinks);
		match.links.put(parameter.getFromRootLinksNumber(), fromRoot);
		match.links.put(parameter.getToRootLinksNumber(), toRoot);
		match.visible.add(parameter.getInnerObjectsNumber());
		match.visible.add(parameter.getInnerLinksNumber());
		match.visible.add(parameter.getFromRootLinksNumber());
		match.visible.add(parameter.getToRootLinksNumber());
	}

	private static boolean isStep(List triples, CmdbObject source, CmdbLink link, CmdbObject target, CmdbClassModel model) {
		for (Iterator it = triples.iterator(); it.hasNext();) {
			PatternTriple triple = (PatternTriple) it.next();
			if (matches(triple.getSource().getCondition(), source, source.getID(), model) && matches(triple.getLink().getCondition(), link, null, model)
					&& matches(triple.getTarget().getCondition(), target, target.getID(), model)) {
				return true;
			}
		}
		return false;
	}

	/** The visible parts of the match as a result map, each element laid out by its layout. */
	public static TqlModifiableResultMap toResultMap(Match match, PatternLayout layout, CmdbClassModel model) {
		TqlModifiableResultMap result = TqlResultFactory.createModifiableResultMap();
		for (Iterator it = match.objects.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			PatternElementNumber number = (PatternElementNumber) entry.getKey();
			if (!match.visible.contains(number)) {
				continue;
			}
			ElementLayout elementLayout = layout == null ? null : layout.getElementLayout(number);
			for (Iterator objects = ((Map) entry.getValue()).values().iterator(); objects.hasNext();) {
				result.addObject(number, layOut((CmdbObject) objects.next(), elementLayout, model));
			}
		}
		for (Iterator it = match.links.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			PatternElementNumber number = (PatternElementNumber) entry.getKey();
			if (!match.visible.contains(number)) {
				continue;
			}
			ElementLayout elementLayout = layout == null ? null : layout.getElementLayout(number);
			for (Iterator links = ((Map) entry.getValue()).values().iterator(); links.hasNext();) {
				result.addLink(number, layOut((CmdbLink) links.next(), elementLayout, model));
			}
		}
		return result;
	}

	/** The visible parts of the match as one graph, each element laid out by its layout. */
	public static ModifiableCMDBGraph toGraph(Match match, PatternLayout layout, CmdbClassModel model) {
		ModifiableCMDBGraph graph = CmdbGraphFactory.createModifiableCMDBGraph();
		for (Iterator it = match.objects.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			PatternElementNumber number = (PatternElementNumber) entry.getKey();
			if (match.visible.contains(number)) {
				ElementLayout elementLayout = layout == null ? null : layout.getElementLayout(number);
				for (Iterator objects = ((Map) entry.getValue()).values().iterator(); objects.hasNext();) {
					graph.addObject(layOut((CmdbObject) objects.next(), elementLayout, model));
				}
			}
		}
		for (Iterator it = match.links.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			PatternElementNumber number = (PatternElementNumber) entry.getKey();
			if (match.visible.contains(number)) {
				ElementLayout elementLayout = layout == null ? null : layout.getElementLayout(number);
				for (Iterator links = ((Map) entry.getValue()).values().iterator(); links.hasNext();) {
					graph.addLink(layOut((CmdbLink) links.next(), elementLayout, model));
				}
			}
		}
		return graph;
	}

	/** A copy of the object with the properties the layout names (all for an all-layer layout, none without a layout). */
	public static CmdbObject layOut(CmdbObject object, ElementLayout layout, CmdbClassModel model) {
		return CmdbObjectFactory.createObject(object.getID(), object.getType(), properties(object, layout, model));
	}

	public static CmdbLink layOut(CmdbLink link, ElementLayout layout, CmdbClassModel model) {
		return CmdbLinkFactory.createLink(link.getID(), link.getEnd1(), link.getEnd2(), link.getType(), properties(link, layout, model));
	}

	private static CmdbProperties properties(CmdbData data, ElementLayout layout, CmdbClassModel model) {
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		if (layout == null) {
			return properties;
		}
		Set keys = layout.getKeys(data.getType(), model);
		for (ReadOnlyIterator it = data.getPropertiesIterator(); it.hasNext();) {
			CmdbProperty property = (CmdbProperty) it.next();
			if (keys == null || keys.contains(property.getKey())) {
				properties.add(property);
			}
		}
		return properties;
	}

	/**
	 * The part of the match connected to the object of the node through the matched links, without
	 * passing through other objects of that node: objects and links by element number.
	 */
	public static Match instanceOf(Match match, PatternElementNumber node, CmdbObjectID id) {
		Match instance = new Match();
		instance.visible.addAll(match.visible);
		instance.patternLinks.putAll(match.patternLinks);
		CmdbObject start = (CmdbObject) match.objectsOf(node).get(id);
		if (start == null) {
			return instance;
		}
		List queue = new ArrayList();
		add(instance.objects, node, id, start);
		queue.add(new Object[] {node, id});
		while (!queue.isEmpty()) {
			Object[] at = (Object[]) queue.remove(0);
			PatternElementNumber atNode = (PatternElementNumber) at[0];
			CmdbObjectID atId = (CmdbObjectID) at[1];
			for (Iterator it = match.patternLinks.values().iterator(); it.hasNext();) {
				PatternLink link = (PatternLink) it.next();
				for (Iterator links = match.linksOf(link.getElementNumber()).values().iterator(); links.hasNext();) {
					CmdbLink cmdbLink = (CmdbLink) links.next();
					PatternElementNumber otherNode = null;
					CmdbObjectID otherId = null;
					if (link.getEnd1Number().equals(atNode) && cmdbLink.getEnd1().equals(atId)) {
						otherNode = link.getEnd2Number();
						otherId = cmdbLink.getEnd2();
					}
					else if (link.getEnd2Number().equals(atNode) && cmdbLink.getEnd2().equals(atId)) {
						otherNode = link.getEnd1Number();
						otherId = cmdbLink.getEnd1();
					}
					if (otherNode == null || (otherNode.equals(node) && !otherId.equals(id))) {
						continue;
					}
					add(instance.links, link.getElementNumber(), cmdbLink.getID(), cmdbLink);
					CmdbObject other = (CmdbObject) match.objectsOf(otherNode).get(otherId);
					if (other != null && add(instance.objects, otherNode, otherId, other)) {
						queue.add(new Object[] {otherNode, otherId});
					}
				}
			}
		}
		return instance;
	}

	private static boolean add(Map byElement, Object number, Object id, Object element) {
		Map map = (Map) byElement.get(number);
		if (map == null) {
			map = new LinkedHashMap();
			byElement.put(number, map);
		}
		return map.put(id, element) == null;
	}

	/** The objects within the given number of link steps (either direction) of the object, with the links walked. */
	public static ModifiableCMDBGraph neighbours(Universe universe, CmdbObjectID id, int level, ElementLayout layout, CmdbClassModel model) {
		ModifiableCMDBGraph graph = CmdbGraphFactory.createModifiableCMDBGraph();
		CmdbObject start = (CmdbObject) universe.objects.get(id);
		if (start == null) {
			return graph;
		}
		Set reached = new HashSet();
		reached.add(id);
		graph.addObject(layOut(start, layout, model));
		Collection current = new ArrayList();
		current.add(id);
		Set walked = new HashSet();
		for (int step = 0; step < level && !current.isEmpty(); step++) {
			Collection next = new ArrayList();
			for (Iterator it = universe.links.values().iterator(); it.hasNext();) {
				CmdbLink link = (CmdbLink) it.next();
				CmdbObjectID other = current.contains(link.getEnd1()) ? link.getEnd2() : current.contains(link.getEnd2()) ? link.getEnd1() : null;
				CmdbObject otherObject = other == null ? null : (CmdbObject) universe.objects.get(other);
				if (otherObject == null || !walked.add(link.getID())) {
					continue;
				}
				if (reached.add(other)) {
					graph.addObject(layOut(otherObject, layout, model));
					next.add(other);
				}
				graph.addLink(layOut(link, layout, model));
			}
			current = next;
		}
		return graph;
	}

	/** Whether two objects (or links) carry the same type and properties. */
	public static boolean sameContent(CmdbData a, CmdbData b) {
		if (!Objects.equals(a.getType(), b.getType())) {
			return false;
		}
		Map left = propertyValues(a);
		return left.equals(propertyValues(b));
	}

	private static Map propertyValues(CmdbData data) {
		Map values = new HashMap();
		for (ReadOnlyIterator it = data.getPropertiesIterator(); it.hasNext();) {
			CmdbProperty property = (CmdbProperty) it.next();
			values.put(property.getKey(), property.getValue());
		}
		return values;
	}

	public static CmdbClassModel model(CmdbStore store) {
		return ClassModels.of(store);
	}

	public static List list(Iterator it) {
		List list = new ArrayList();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	public static List list(ReadOnlyIterator it) {
		List list = new ArrayList();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}
}
