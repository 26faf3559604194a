package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Visual properties that choose a shape file for a node value. Equality, condition handling and
 * visualization lookup come from VisualProperties.
 */
public class ShapeProperties extends VisualProperties
{
	/**
	* Returns the name of the shape file
	* @param value A value of the node that might be used while
	* selecting an appropriate shape
	* @return shape file name
	*/
	public String getShape(Object value)
	{
		return getVisualization(value);
	}

	/**
	* Compares this ShapeProperties object with the Object passed to the function
	* @param another Object to compare this ShapeProperties to
	* @return <code>true</code> if the Object passed is ShapeProperties object
	* and all its fields are the same, <code>false</code> otherwise
	*/
	public boolean equals(Object another)
	{
		// Rejects null and non-ShapeProperties before the cast, so equals(Object) never throws for
		// a foreign type.
		if ((another==null) || !(another instanceof ShapeProperties))
			return false;
		return equals((ShapeProperties)another);
	}

	/**
	* Compares this ShapeProperties object with the object passed to the function
	* @param another ShapeProperties Object to compare this one to
	* @return <code>true</code> if the ShapeProperties object passed has all the same
	* fields with the this ShapeProperties, <code>false</code> otherwise
	*/
	public boolean equals(ShapeProperties another)
	{
		return super.equals(another);
	}

	/**
	 * This field is public and not final, so it can be reassigned and would change the root tag of
	 * all later output.
	 */
	public static String XML_ROOT = "SHAPE_PROPERTIES";
	public String toXmlString()
	{
		ArrayList attrs = new ArrayList();
		// Only the attribute name is written as an attribute; the conditions are written as nested
		// content.
		attrs.add(new Object[]{"ATTR_NAME", getAttributeName()});

		StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT, attrs));
		xml.append(buildConditionXml());
		xml.append(XmlHelper.closeElement(XML_ROOT));

		return xml.toString();
	}

	public static ShapeProperties parseXml(InputStream xmlStream) throws DortanorIllegalParameterException
	{
		return (ShapeProperties)BaseParser.parseXml( xmlStream );
	}

	public static ShapeProperties parseXml(String xmlString) throws DortanorIllegalParameterException
	{
		return (ShapeProperties)BaseParser.parseXml( xmlString );
	}
}
