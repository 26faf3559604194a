// Stand-in for the outside CMDB API: reads a graph written as XML.
package com.mercury.topaz.cmdb.shared.model.graph.impl;

import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbIntegerPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;

import java.io.StringReader;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The form read:
 * <pre>
 * &lt;graph&gt;
 *   &lt;object id="ID" class="host"&gt;
 *     &lt;property name="host_key" type="string"&gt;value&lt;/property&gt;
 *     &lt;property name="names" type="string_list"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/property&gt;
 *   &lt;/object&gt;
 *   &lt;link id="ID" class="contained" end1="ID" end2="ID"&gt; properties as above &lt;/link&gt;
 * &lt;/graph&gt;
 * </pre>
 * Ids are the strings the ids print as; a link without id gets the id of its class and ends. The type
 * names are those of the simple types (integer, long, float, double, boolean, date as milliseconds,
 * bytes as base64, string, xml, string_list, integer_list); a property without content holds no value.
 */
public class CmdbGraphXml {

	public static CmdbGraph read(String xml) {
		Element root;
		try {
			root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e) {
			throw new CmdbException("graph XML cannot be read: " + e.getMessage(), e);
		}
		ModifiableCMDBGraph graph = CmdbGraphFactory.createModifiableCMDBGraph();
		for (Element element : children(root, "object")) {
			graph.addObject(CmdbObjectFactory.createObject(CmdbObjectID.Factory.restoreObjectID(element.getAttribute("id")),
					element.getAttribute("class"), properties(element)));
		}
		for (Element element : children(root, "link")) {
			String type = element.getAttribute("class");
			CmdbObjectID end1 = CmdbObjectID.Factory.restoreObjectID(element.getAttribute("end1"));
			CmdbObjectID end2 = CmdbObjectID.Factory.restoreObjectID(element.getAttribute("end2"));
			CmdbLinkID id = element.hasAttribute("id") ? CmdbLinkID.Factory.restoreLinkID(element.getAttribute("id"))
					: CmdbLinkID.Factory.createLinkID(type, end1, end2);
			graph.addLink(CmdbLinkFactory.createLink(id, end1, end2, type, properties(element)));
		}
		return graph;
	}

	private static CmdbProperties properties(Element data) {
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		for (Element element : children(data, "property")) {
			String key = element.getAttribute("name");
			String typeName = element.getAttribute("type");
			CmdbType type = CmdbSimpleTypes.getTypeByName(typeName.length() == 0 ? "string" : typeName);
			if (type == null) {
				throw new CmdbException("graph XML: property " + key + " has an unknown type " + typeName);
			}
			java.util.List<Element> values = children(element, "value");
			String text = element.getTextContent().trim();
			if (values.isEmpty() && text.length() == 0) {
				properties.add(CmdbPropertyFactory.createEmptyProperty(key, type));
			}
			else if (type == CmdbSimpleTypes.CmdbStringList) {
				CmdbStringPropertyValues list = CmdbPropertyValuesFactory.createCmdbStringPropertyValues();
				for (Element value : values) {
					list.add(value.getTextContent());
				}
				properties.add(CmdbPropertyFactory.createProperty(key, type, list));
			}
			else if (type == CmdbSimpleTypes.CmdbIntegerList) {
				CmdbIntegerPropertyValues list = CmdbPropertyValuesFactory.createCmdbIntegerPropertyValues();
				for (Element value : values) {
					list.add(Integer.valueOf(value.getTextContent().trim()));
				}
				properties.add(CmdbPropertyFactory.createProperty(key, type, list));
			}
			else {
				properties.add(CmdbPropertyFactory.createProperty(key, type, value(type, element.getTextContent())));
			}
		}
		return properties;
	}

	private static Object value(CmdbType type, String text) {
		if (type == CmdbSimpleTypes.CmdbInteger) {
			return Integer.valueOf(text.trim());
		}
		if (type == CmdbSimpleTypes.CmdbLong) {
			return Long.valueOf(text.trim());
		}
		if (type == CmdbSimpleTypes.CmdbFloat) {
			return Float.valueOf(text.trim());
		}
		if (type == CmdbSimpleTypes.CmdbDouble) {
			return Double.valueOf(text.trim());
		}
		if (type == CmdbSimpleTypes.CmdbBoolean) {
			return Boolean.valueOf(text.trim());
		}
		if (type == CmdbSimpleTypes.CmdbDate) {
			return new Date(Long.parseLong(text.trim()));
		}
		if (type == CmdbSimpleTypes.CmdbBytes) {
			return Base64.getDecoder().decode(text.trim());
		}
		return text;
	}

	private static java.util.List<Element> children(Element parent, String name) {
		java.util.List<Element> children = new java.util.ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
