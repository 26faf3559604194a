// Stand-in for the outside CMDB API: the XML form of classes, type definitions, valid links and whole class models (read and written with JDOM).
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItem;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnumEntry;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbListEntry;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * The format:
 * <pre>
 * &lt;Class class-name="host" super-class="node" display-name="Host" description="..."&gt;
 *   &lt;Class-Qualifiers&gt;&lt;Class-Qualifier name="ABSTRACT_CLASS"/&gt;&lt;/Class-Qualifiers&gt;
 *   &lt;Attributes&gt;
 *     &lt;Attribute name="host_key" type="string" display-name="Key" description="..." default-value="" size-limit="50"&gt;
 *       &lt;Attribute-Qualifiers&gt;
 *         &lt;Attribute-Qualifier name="ID_ATTRIBUTE"/&gt;
 *         &lt;Attribute-Qualifier name="PLACE_HOLDER"&gt;&lt;Data-Item name="class-name" type="string" value="ip"/&gt;&lt;/Attribute-Qualifier&gt;
 *       &lt;/Attribute-Qualifiers&gt;
 *     &lt;/Attribute&gt;
 *   &lt;/Attributes&gt;
 * &lt;/Class&gt;
 * &lt;Enum name="severity"&gt;&lt;Enum-Entry key="0" value="Normal"&gt;&lt;Data-Item name="RED" type="integer" value="0"/&gt;&lt;/Enum-Entry&gt;&lt;/Enum&gt;
 * &lt;List name="category_str" type="string"&gt;&lt;List-Entry value="Network"/&gt;&lt;/List&gt;
 * &lt;External-Resource name="..."/&gt;
 * &lt;Valid-Links&gt;&lt;Valid-Link link-class="contained" end1-class="host" end2-class="ip"/&gt;&lt;/Valid-Links&gt;
 * &lt;Class-Model&gt;&lt;Type-Definitions&gt;...&lt;/Type-Definitions&gt;&lt;Classes&gt;...&lt;/Classes&gt;&lt;Valid-Links&gt;...&lt;/Valid-Links&gt;&lt;/Class-Model&gt;
 * </pre>
 * A class without super-class derives from the root class. Data item and list values are typed by
 * their type (string when absent).
 */
public final class ClassModelXml {

	private ClassModelXml() {
	}

	// ---- reading ----

	public static CmdbClassDefinition parseClass(String xml) {
		return readClass(root(xml, "Class"));
	}

	public static CmdbTypeDef parseTypeDef(String xml) {
		return readTypeDef(root(xml, null));
	}

	/** a Valid-Links element, or a single Valid-Link */
	public static CmdbValidLinks parseValidLinks(String xml) {
		Element root = root(xml, null);
		CmdbValidLinksImpl validLinks = new CmdbValidLinksImpl();
		if (root.getName().equals("Valid-Link")) {
			validLinks.add(readValidLink(root));
		}
		else if (root.getName().equals("Valid-Links")) {
			for (Element element : children(root, "Valid-Link")) {
				validLinks.add(readValidLink(element));
			}
		}
		else {
			throw new CmdbException("expected Valid-Links, found <" + root.getName() + ">");
		}
		return validLinks;
	}

	private static Element root(String xml, String expected) {
		Document document;
		try {
			document = new SAXBuilder().build(new StringReader(xml));
		}
		catch (JDOMException e) {
			throw new CmdbException("malformed class model XML: " + e.getMessage(), e);
		}
		catch (IOException e) {
			throw new CmdbException("can't read class model XML", e);
		}
		Element root = document.getRootElement();
		if (expected != null && !root.getName().equals(expected)) {
			throw new CmdbException("expected <" + expected + ">, found <" + root.getName() + ">");
		}
		return root;
	}

	private static CmdbClassImpl readClass(Element element) {
		String name = required(element, "class-name");
		String superClass = element.getAttributeValue("super-class");
		if (superClass == null && !name.equals(CmdbClassModelImpl.ROOT_CLASS)) {
			superClass = CmdbClassModelImpl.ROOT_CLASS;
		}
		CmdbAttributesImpl attributes = new CmdbAttributesImpl();
		Element attributesElement = element.getChild("Attributes");
		if (attributesElement != null) {
			for (Element attribute : children(attributesElement, "Attribute")) {
				attributes.add(readAttribute(attribute));
			}
		}
		return new CmdbClassImpl(name, superClass, element.getAttributeValue("display-name"),
				element.getAttributeValue("description"), attributes,
				readQualifiers(element.getChild("Class-Qualifiers"), "Class-Qualifier"));
	}

	private static CmdbAttributeImpl readAttribute(Element element) {
		String name = required(element, "name");
		String sizeLimit = element.getAttributeValue("size-limit");
		return new CmdbAttributeImpl(name, required(element, "type"), element.getAttributeValue("display-name"),
				element.getAttributeValue("description"), element.getAttributeValue("default-value"),
				sizeLimit == null ? 0 : number(sizeLimit, "size-limit of attribute " + name),
				readQualifiers(element.getChild("Attribute-Qualifiers"), "Attribute-Qualifier"));
	}

	private static QualifiersImpl readQualifiers(Element element, String childName) {
		QualifiersImpl qualifiers = new QualifiersImpl();
		if (element != null) {
			for (Element qualifier : children(element, childName)) {
				qualifiers.add(new QualifierImpl(required(qualifier, "name"), readDataItems(qualifier)));
			}
		}
		return qualifiers;
	}

	private static DataItemsImpl readDataItems(Element element) {
		DataItemsImpl dataItems = new DataItemsImpl();
		for (Element item : children(element, "Data-Item")) {
			String name = required(item, "name");
			dataItems.add(new DataItemImpl(name, value(item.getAttributeValue("type"), required(item, "value"),
					"data item " + name)));
		}
		return dataItems;
	}

	private static CmdbTypeDef readTypeDef(Element element) {
		String name = required(element, "name");
		if (element.getName().equals("Enum")) {
			CmdbEnumImpl cmdbEnum = new CmdbEnumImpl(name);
			for (Element entry : children(element, "Enum-Entry")) {
				cmdbEnum.add(new CmdbEnumEntryImpl(number(required(entry, "key"), "key of enum " + name),
						required(entry, "value"), readDataItems(entry)));
			}
			return cmdbEnum;
		}
		if (element.getName().equals("List")) {
			String typeName = element.getAttributeValue("type");
			CmdbSimpleType type = typeName == null ? CmdbSimpleTypes.CmdbString : CmdbSimpleTypes.getTypeByName(typeName);
			if (type == null) {
				throw new CmdbException("list " + name + " has the unknown type [" + typeName + "]");
			}
			CmdbListImpl list = new CmdbListImpl(name, type);
			for (Element entry : children(element, "List-Entry")) {
				list.add(new CmdbListEntryImpl(value(type.getName(), required(entry, "value"), "value of list " + name)));
			}
			return list;
		}
		if (element.getName().equals("External-Resource")) {
			return new CmdbExternalResourceImpl(name);
		}
		throw new CmdbException("expected a type definition (Enum, List, External-Resource), found <"
				+ element.getName() + ">");
	}

	private static CmdbValidLinkImpl readValidLink(Element element) {
		return new CmdbValidLinkImpl(required(element, "link-class"), required(element, "end1-class"),
				required(element, "end2-class"));
	}

	private static String required(Element element, String attribute) {
		String value = element.getAttributeValue(attribute);
		if (value == null) {
			throw new CmdbException("<" + element.getName() + "> lacks the attribute " + attribute);
		}
		return value;
	}

	private static int number(String text, String what) {
		try {
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e) {
			throw new CmdbException(what + " is no number: " + text);
		}
	}

	static Object value(String type, String text, String what) {
		try {
			if (type == null || type.equals("string")) {
				return text;
			}
			if (type.equals("integer")) {
				return Integer.valueOf(text.trim());
			}
			if (type.equals("long")) {
				return Long.valueOf(text.trim());
			}
			if (type.equals("double")) {
				return Double.valueOf(text.trim());
			}
			if (type.equals("float")) {
				return Float.valueOf(text.trim());
			}
			if (type.equals("boolean")) {
				return Boolean.valueOf(text.trim());
			}
		}
		catch (NumberFormatException e) {
			throw new CmdbException(what + " is no " + type + ": " + text);
		}
		throw new CmdbException(what + " has the unsupported type [" + type + "]");
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element element, String name) {
		return element.getChildren(name);
	}

	// ---- writing ----

	public static String toXml(CmdbClassModel model) {
		Element root = new Element("Class-Model");
		Element typeDefs = new Element("Type-Definitions");
		for (ReadOnlyIterator it = model.getAllTypeDefs().getIterator(); it.hasNext();) {
			typeDefs.addContent(writeTypeDef((CmdbTypeDef) it.next()));
		}
		root.addContent(typeDefs);
		Element classes = new Element("Classes");
		for (ReadOnlyIterator it = model.getAllClasses().getIterator(); it.hasNext();) {
			classes.addContent(writeClass((CmdbClass) it.next()));
		}
		root.addContent(classes);
		Element validLinks = new Element("Valid-Links");
		for (CmdbValidLink validLink : ((CmdbClassModelImpl) model).validLinks().list()) {
			validLinks.addContent(new Element("Valid-Link").setAttribute("link-class", validLink.getLinkClassName())
					.setAttribute("end1-class", validLink.getEnd1ClassName())
					.setAttribute("end2-class", validLink.getEnd2ClassName()));
		}
		root.addContent(validLinks);
		return new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(root));
	}

	private static Element writeClass(CmdbClassDefinition definition) {
		CmdbClassImpl cmdbClass = (CmdbClassImpl) definition;
		Element element = new Element("Class");
		element.setAttribute("class-name", cmdbClass.getName());
		set(element, "super-class", cmdbClass.getSuperClass());
		set(element, "display-name", cmdbClass.getDisplayName());
		set(element, "description", cmdbClass.getDescription());
		if (!cmdbClass.qualifiers().list().isEmpty()) {
			element.addContent(writeQualifiers(cmdbClass.qualifiers(), "Class-Qualifiers", "Class-Qualifier"));
		}
		Element attributes = new Element("Attributes");
		for (CmdbAttribute attribute : cmdbClass.attributes().list()) {
			CmdbAttributeImpl impl = (CmdbAttributeImpl) attribute;
			Element attributeElement = new Element("Attribute");
			attributeElement.setAttribute("name", impl.getName());
			attributeElement.setAttribute("type", impl.getType());
			set(attributeElement, "display-name", impl.getDisplayName());
			set(attributeElement, "description", impl.getDescription());
			set(attributeElement, "default-value", impl.getDefaultValue());
			set(attributeElement, "size-limit", impl.getSizeLimit() > 0 ? String.valueOf(impl.getSizeLimit()) : null);
			if (!impl.qualifiers().list().isEmpty()) {
				attributeElement.addContent(writeQualifiers(impl.qualifiers(), "Attribute-Qualifiers", "Attribute-Qualifier"));
			}
			attributes.addContent(attributeElement);
		}
		element.addContent(attributes);
		return element;
	}

	private static Element writeQualifiers(QualifiersImpl qualifiers, String name, String childName) {
		Element element = new Element(name);
		for (QualifierImpl qualifier : qualifiers.list()) {
			Element qualifierElement = new Element(childName).setAttribute("name", qualifier.getName());
			writeDataItems(qualifierElement, qualifier.dataItems());
			element.addContent(qualifierElement);
		}
		return element;
	}

	private static void writeDataItems(Element parent, DataItemsImpl dataItems) {
		for (DataItem item : dataItems.list()) {
			parent.addContent(new Element("Data-Item").setAttribute("name", item.getName())
					.setAttribute("type", typeOf(item.getValue())).setAttribute("value", String.valueOf(item.getValue())));
		}
	}

	private static Element writeTypeDef(CmdbTypeDef typeDef) {
		if (typeDef instanceof CmdbEnumImpl) {
			Element element = new Element("Enum").setAttribute("name", typeDef.getName());
			for (CmdbEnumEntry entry : ((CmdbEnumImpl) typeDef).list()) {
				Element entryElement = new Element("Enum-Entry").setAttribute("key", String.valueOf(entry.getEnumKey()))
						.setAttribute("value", entry.getEnumValue());
				writeDataItems(entryElement, ((CmdbEnumEntryImpl) entry).dataItems());
				element.addContent(entryElement);
			}
			return element;
		}
		if (typeDef instanceof CmdbListImpl) {
			CmdbListImpl list = (CmdbListImpl) typeDef;
			Element element = new Element("List").setAttribute("name", list.getName())
					.setAttribute("type", list.getType().getName());
			for (CmdbListEntry entry : list.list()) {
				element.addContent(new Element("List-Entry").setAttribute("value", String.valueOf(entry.getListValue())));
			}
			return element;
		}
		return new Element("External-Resource").setAttribute("name", typeDef.getName());
	}

	private static void set(Element element, String attribute, String value) {
		if (value != null) {
			element.setAttribute(attribute, value);
		}
	}

	private static String typeOf(Object value) {
		if (value instanceof Integer) {
			return "integer";
		}
		if (value instanceof Long) {
			return "long";
		}
		if (value instanceof Double) {
			return "double";
		}
		if (value instanceof Float) {
			return "float";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}
}
