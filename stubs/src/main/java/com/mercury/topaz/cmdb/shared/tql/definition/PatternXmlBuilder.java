// Stand-in for the outside CMDB API: writes TQL patterns as XML and reads them back.
package com.mercury.topaz.cmdb.shared.tql.definition;

import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternElement;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.PropertyCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeSubGraphParameter;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.impl.PatternGroupFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementTypeLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriple;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriplets;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The form:
 * <pre>
 * &lt;pattern name="" description="" group="3" version="1"&gt;
 *   &lt;state persist="true" active="true" priority="MED_PRIORITY" notificationOnly="false"/&gt;
 *   &lt;dataSource pattern="other"/&gt;
 *   &lt;node number="1" visible="true" description=""&gt; condition, links condition, sub-graph &lt;/node&gt;
 *   &lt;link number="3" end1="1" end2="2" visible="true" description=""&gt; condition &lt;/link&gt;
 *   &lt;layout&gt;&lt;element number="1" kind="simple|type" all="false"&gt;&lt;key&gt;name&lt;/key&gt;...&lt;/element&gt;&lt;/layout&gt;
 * &lt;/pattern&gt;
 * </pre>
 * A condition is &lt;condition class="" derived=""&gt;&lt;properties&gt; tokens &lt;/properties&gt;&lt;ids&gt;&lt;id&gt;..&lt;/ids&gt;&lt;/condition&gt;,
 * tokens being &lt;property name="" operator="" negated=""&gt;value&lt;/property&gt;, &lt;operator&gt;AND&lt;/operator&gt;,
 * &lt;open/&gt; and &lt;close/&gt;; links conditions hold &lt;cardinality link="" min="" max=""/&gt; tokens.
 */
public class PatternXmlBuilder {
	public static String toXml(Pattern pattern) {
		try {
			Element root = new Element("pattern");
			Document document = new Document(root);
			root.setAttribute("name", pattern.getName());
			root.setAttribute("description", pattern.getDescription() == null ? "" : String.valueOf(pattern.getDescription().getDescription()));
			if (pattern.getGroupId() != null) {
				root.setAttribute("group", String.valueOf(pattern.getGroupId().getId()));
			}
			PatternState state = pattern.getState();
			if (state != null) {
				Element stateElement = child(root, "state");
				stateElement.setAttribute("persist", String.valueOf(state.isPresist()));
				stateElement.setAttribute("active", String.valueOf(state.isActive()));
				stateElement.setAttribute("priority", String.valueOf(state.getPriority()));
				stateElement.setAttribute("notificationOnly", String.valueOf(state.isNotificationOnly()));
			}
			if (pattern.getDataSource() != null && pattern.getDataSource().getPatternId() != null) {
				child(root, "dataSource").setAttribute("pattern", pattern.getDataSource().getPatternId().getPatternName());
			}
			writeGraph(root, pattern.getPatternGraph());
			if (pattern.getLayout() != null) {
				writeLayout(child(root, "layout"), pattern.getLayout());
			}
			return new XMLOutputter(Format.getPrettyFormat()).outputString(document);
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot write pattern " + pattern.getName() + " as XML", e);
		}
	}

	public static Pattern fromXml(String xml) {
		Element root;
		try {
			root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Not a pattern XML: " + e.getMessage(), e);
		}
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		readGraph(root, graph);
		String group = root.getAttributeValue("group");
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern(root.getAttributeValue("description"), root.getAttributeValue("name"),
				group == null || group.length() == 0 ? null : PatternGroupFactory.creteGroupId(Integer.parseInt(group)), graph);
		Element state = first(root, "state");
		if (state != null) {
			pattern.setState(PatternDefinitionFactory.createPatternState(bool(state, "persist"), bool(state, "active"),
					PatternPriorityType.valueOf(state.getAttributeValue("priority")), bool(state, "notificationOnly")));
		}
		Element dataSource = first(root, "dataSource");
		if (dataSource != null) {
			pattern.setDataSource(PatternDefinitionFactory.createDataSource(
					CmdbPatternIDFactory.createObjectID(dataSource.getAttributeValue("pattern"))));
		}
		Element layout = first(root, "layout");
		if (layout != null) {
			pattern.setDefaultLayout(readLayout(layout));
		}
		return pattern;
	}

	// ---------------- writing

	private static void writeGraph(Element parent, PatternGraph graph) {
		for (ReadOnlyIterator it = graph.getNodesIterator(); it.hasNext();) {
			writeNode(parent, (PatternNode) it.next());
		}
		for (ReadOnlyIterator it = graph.getLinksIterator(); it.hasNext();) {
			writeLink(parent, (PatternLink) it.next());
		}
	}

	private static void writeElement(Element element, PatternElement patternElement) {
		element.setAttribute("number", String.valueOf(patternElement.getElementNumber().getNumber()));
		element.setAttribute("visible", String.valueOf(patternElement.isVisible()));
		element.setAttribute("description", patternElement.getDescription() == null ? "" : patternElement.getDescription());
		if (patternElement.getCondition() != null) {
			writeCondition(child(element, "condition"), patternElement.getCondition());
		}
	}

	private static void writeNode(Element parent, PatternNode node) {
		Element element = child(parent, "node");
		writeElement(element, node);
		if (node.getLinksCondition() != null) {
			Element links = child(element, "linksCondition");
			for (Iterator it = PatternConditionFactory.tokensOf(node.getLinksCondition()).iterator(); it.hasNext();) {
				Object token = it.next();
				if (token instanceof LinkCardinality) {
					LinkCardinality cardinality = (LinkCardinality) token;
					Element item = child(links, "cardinality");
					item.setAttribute("link", String.valueOf(cardinality.getLinkNumber().getNumber()));
					item.setAttribute("min", String.valueOf(cardinality.getMin()));
					item.setAttribute("max", String.valueOf(cardinality.getMax()));
				}
				else {
					writeToken(links, token);
				}
			}
		}
		if (node instanceof PatternNodeWithSubGraph) {
			PatternNodeSubGraphParameter parameter = ((PatternNodeWithSubGraph) node).getSubGraphParameter();
			Element subGraph = child(element, "subGraph");
			subGraph.setAttribute("name", parameter.getName() == null ? "" : parameter.getName());
			subGraph.setAttribute("depth", String.valueOf(parameter.getDepth()));
			subGraph.setAttribute("innerObjects", String.valueOf(parameter.getInnerObjectsNumber().getNumber()));
			subGraph.setAttribute("innerLinks", String.valueOf(parameter.getInnerLinksNumber().getNumber()));
			subGraph.setAttribute("fromRootLinks", String.valueOf(parameter.getFromRootLinksNumber().getNumber()));
			subGraph.setAttribute("toRootLinks", String.valueOf(parameter.getToRootLinksNumber().getNumber()));
			for (Iterator it = parameter.getTriplets().getIterator(); it.hasNext();) {
				PatternTriple triple = (PatternTriple) it.next();
				Element tripleElement = child(subGraph, "triple");
				writeNode(tripleElement, triple.getSource());
				writeLink(tripleElement, triple.getLink());
				writeNode(tripleElement, triple.getTarget());
			}
		}
	}

	private static void writeLink(Element parent, PatternLink link) {
		Element element = child(parent, "link");
		writeElement(element, link);
		element.setAttribute("end1", String.valueOf(link.getEnd1Number().getNumber()));
		element.setAttribute("end2", String.valueOf(link.getEnd2Number().getNumber()));
	}

	private static void writeCondition(Element element, ElementCondition condition) {
		ElementClassCondition classCondition = condition.getClassCondition();
		if (classCondition != null && classCondition.getClassName() != null) {
			element.setAttribute("class", classCondition.getClassName());
			element.setAttribute("derived", String.valueOf(classCondition.isDerived()));
		}
		if (condition.getPropertiesCondition() != null) {
			Element properties = child(element, "properties");
			for (Iterator it = PatternConditionFactory.tokensOf(condition.getPropertiesCondition()).iterator(); it.hasNext();) {
				Object token = it.next();
				if (token instanceof PropertyCondition) {
					PropertyCondition property = (PropertyCondition) token;
					Element item = child(properties, "property");
					item.setAttribute("name", property.getPropertyName());
					item.setAttribute("operator", property.getOperator().getName());
					writeValue(item, property.getPropertyValue());
				}
				else {
					writeToken(properties, token);
				}
			}
		}
		if (condition.getIdsCondition() != null) {
			Element ids = child(element, "ids");
			for (ReadOnlyIterator it = condition.getIdsCondition().getIdsIterator(); it.hasNext();) {
				child(ids, "id").setText(String.valueOf(it.next()));
			}
		}
	}

	private static void writeToken(Element parent, Object token) {
		if ("(".equals(token)) {
			child(parent, "open");
		}
		else if (")".equals(token)) {
			child(parent, "close");
		}
		else {
			child(parent, "operator").setText(((LogicalOperator) token).name());
		}
	}

	private static void writeValue(Element item, Object value) {
		if (value == null) {
			item.setAttribute("type", "null");
		}
		else if (value instanceof Collection || value instanceof Object[]) {
			item.setAttribute("type", "list");
			Collection values = value instanceof Collection ? (Collection) value : Arrays.asList((Object[]) value);
			for (Iterator it = values.iterator(); it.hasNext();) {
				writeValue(child(item, "value"), it.next());
			}
		}
		else {
			item.setAttribute("type", value instanceof Date ? "date" : value.getClass().getSimpleName());
			item.setText(value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value));
		}
	}

	private static void writeLayout(Element element, PatternLayout layout) {
		for (Iterator it = layout.getElementNumbers().iterator(); it.hasNext();) {
			PatternElementNumber number = (PatternElementNumber) it.next();
			ElementLayout elementLayout = layout.getElementLayout(number);
			if (elementLayout == null) {
				continue;
			}
			Element item = child(element, "element");
			item.setAttribute("number", String.valueOf(number.getNumber()));
			writeElementLayout(item, elementLayout);
		}
	}

	private static void writeElementLayout(Element item, ElementLayout layout) {
		item.setAttribute("kind", layout instanceof ElementTypeLayout ? "type" : "simple");
		Set keys = layout.getKeys(null, null);
		item.setAttribute("all", String.valueOf(keys == null));
		if (keys != null) {
			for (Iterator it = keys.iterator(); it.hasNext();) {
				child(item, "key").setText((String) it.next());
			}
		}
		if (layout instanceof ElementTypeLayout) {
			for (Iterator it = PatternLayoutFactory.classLayoutsOf((ElementTypeLayout) layout).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				Element classItem = child(item, "classLayout");
				classItem.setAttribute("class", (String) entry.getKey());
				writeElementLayout(classItem, (ElementLayout) entry.getValue());
			}
		}
	}

	// ---------------- reading

	private static void readGraph(Element parent, ModifiablePatternGraph graph) {
		for (Iterator it = children(parent, "node").iterator(); it.hasNext();) {
			graph.addNode(readNode((Element) it.next()));
		}
		for (Iterator it = children(parent, "link").iterator(); it.hasNext();) {
			graph.addLink(readLink((Element) it.next()));
		}
	}

	private static PatternNode readNode(Element element) {
		PatternElementNumber number = number(element, "number");
		ElementCondition condition = readCondition(first(element, "condition"));
		ModifiableNodeLinksCondition linksCondition = null;
		Element links = first(element, "linksCondition");
		if (links != null) {
			linksCondition = PatternConditionFactory.createNodeLinksCondition();
			for (Iterator it = elements(links).iterator(); it.hasNext();) {
				Element token = (Element) it.next();
				if (token.getName().equals("cardinality")) {
					linksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(Integer.parseInt(token.getAttributeValue("link")),
							Integer.parseInt(token.getAttributeValue("min")), Integer.parseInt(token.getAttributeValue("max"))));
				}
				else if (token.getName().equals("open")) {
					linksCondition.startSubExpression();
				}
				else if (token.getName().equals("close")) {
					linksCondition.endSubExpression();
				}
				else {
					linksCondition.addLogicalOperator(LogicalOperator.valueOf(token.getText().trim()));
				}
			}
		}
		Element subGraph = first(element, "subGraph");
		if (subGraph != null) {
			PatternTriplets triplets = PatternGraphFactory.createTriplets();
			for (Iterator it = children(subGraph, "triple").iterator(); it.hasNext();) {
				Element triple = (Element) it.next();
				List nodes = children(triple, "node");
				triplets.add(PatternGraphFactory.createTriple(readNode((Element) nodes.get(0)), readLink(first(triple, "link")),
						readNode((Element) nodes.get(1))));
			}
			PatternNodeSubGraphParameter parameter = PatternGraphFactory.createSubGraphParameter(subGraph.getAttributeValue("name"),
					Integer.parseInt(subGraph.getAttributeValue("depth")), triplets, number(subGraph, "innerObjects"), number(subGraph, "innerLinks"),
					number(subGraph, "fromRootLinks"), number(subGraph, "toRootLinks"));
			return PatternGraphFactory.createModifiablePatternNodeWithSubGraph(number, condition, bool(element, "visible"), linksCondition,
					element.getAttributeValue("description"), parameter);
		}
		return PatternGraphFactory.createModifiablePatternNode(number, condition, bool(element, "visible"), linksCondition,
				element.getAttributeValue("description"));
	}

	private static PatternLink readLink(Element element) {
		return PatternGraphFactory.createPatternLink(number(element, "number"), number(element, "end1"), number(element, "end2"),
				readCondition(first(element, "condition")), bool(element, "visible"), element.getAttributeValue("description"));
	}

	private static ElementCondition readCondition(Element element) {
		if (element == null) {
			return null;
		}
		ElementClassCondition classCondition = element.getAttributeValue("class") != null
				? PatternConditionFactory.createElementClassCondition(element.getAttributeValue("class"), bool(element, "derived"))
				: null;
		ModifiableElementPropertiesCondition properties = null;
		Element propertiesElement = first(element, "properties");
		if (propertiesElement != null) {
			properties = PatternConditionFactory.createElementPropertiesCondition();
			for (Iterator it = elements(propertiesElement).iterator(); it.hasNext();) {
				Element token = (Element) it.next();
				if (token.getName().equals("property")) {
					properties.addPropertyCondition(PatternConditionFactory.createPropertyCondition(token.getAttributeValue("name"),
							ConditionOperator.valueOf(token.getAttributeValue("operator")), readValue(token), false));
				}
				else if (token.getName().equals("open")) {
					properties.startSubExpression();
				}
				else if (token.getName().equals("close")) {
					properties.endSubExpression();
				}
				else {
					properties.addLogicalOperator(LogicalOperator.valueOf(token.getText().trim()));
				}
			}
		}
		CmdbObjectIds ids = null;
		Element idsElement = first(element, "ids");
		if (idsElement != null) {
			ids = CmdbObjectIdsFactory.create();
			for (Iterator it = children(idsElement, "id").iterator(); it.hasNext();) {
				ids.add(CmdbObjectID.Factory.restoreObjectID(((Element) it.next()).getText().trim()));
			}
		}
		return PatternConditionFactory.createElementCondition(classCondition, properties, ids);
	}

	private static Object readValue(Element item) {
		String type = String.valueOf(item.getAttributeValue("type"));
		String text = item.getText();
		if (type.equals("null")) {
			return null;
		}
		if (type.equals("list")) {
			List values = new ArrayList();
			for (Iterator it = children(item, "value").iterator(); it.hasNext();) {
				values.add(readValue((Element) it.next()));
			}
			return values;
		}
		if (type.equals("Integer")) {
			return Integer.valueOf(text.trim());
		}
		if (type.equals("Long")) {
			return Long.valueOf(text.trim());
		}
		if (type.equals("Double")) {
			return Double.valueOf(text.trim());
		}
		if (type.equals("Float")) {
			return Float.valueOf(text.trim());
		}
		if (type.equals("Boolean")) {
			return Boolean.valueOf(text.trim());
		}
		if (type.equals("date")) {
			return new Date(Long.parseLong(text.trim()));
		}
		return text;
	}

	private static PatternLayout readLayout(Element element) {
		PatternLayout layout = PatternLayoutFactory.createLayout();
		for (Iterator it = children(element, "element").iterator(); it.hasNext();) {
			Element item = (Element) it.next();
			layout.setElementLayout(number(item, "number"), readElementLayout(item));
		}
		return layout;
	}

	private static ElementLayout readElementLayout(Element item) {
		ElementLayout layout = "type".equals(item.getAttributeValue("kind")) ? (ElementLayout) PatternLayoutFactory.createTypeLayout()
				: PatternLayoutFactory.createElementSimpleLayout();
		layout.setAllLayer(bool(item, "all"));
		for (Iterator it = children(item, "key").iterator(); it.hasNext();) {
			layout.addKey(((Element) it.next()).getText());
		}
		for (Iterator it = children(item, "classLayout").iterator(); it.hasNext();) {
			Element classItem = (Element) it.next();
			((ElementTypeLayout) layout).addSimpleLayout(classItem.getAttributeValue("class"), (ElementSimpleLayout) readElementLayout(classItem));
		}
		return layout;
	}

	// ---------------- DOM helpers

	private static Element child(Element parent, String name) {
		Element child = new Element(name);
		parent.addContent(child);
		return child;
	}

	private static List elements(Element parent) {
		return new ArrayList(parent.getChildren());
	}

	private static List children(Element parent, String name) {
		List children = new ArrayList();
		for (Iterator it = elements(parent).iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			if (element.getName().equals(name)) {
				children.add(element);
			}
		}
		return children;
	}

	private static Element first(Element parent, String name) {
		List children = children(parent, name);
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	private static boolean bool(Element element, String attribute) {
		return Boolean.valueOf(element.getAttributeValue(attribute)).booleanValue();
	}

	private static PatternElementNumber number(Element element, String attribute) {
		return PatternElementNumberFactory.createElementNumber(Integer.parseInt(element.getAttributeValue(attribute)));
	}
}
