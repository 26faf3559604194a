package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Method description. Equality, ordering and hashing use only the name, so two instances with the
 * same name are interchangeable in sets and maps.
 */
public class MethodInfo
	implements Comparable, Serializable
{
	public static final char NAME_DELIMETER = '_';

	private String _name, _description, _ownerClass, _type, _command;
	private boolean _confirmation;
	private StringVector _params = new StringVector();
	private boolean _isOverloaded = false;
	protected Hashtable overAttrs = null;

	public static final String XML_ROOT = "METHOD";
	protected static final String XML_ROOT_OVER = "METHOD_OVER";
	protected static final String XML_NAME = "NAME";
	protected static final String XML_TYPE = "TYPE";
	protected static final String XML_DESCRIPTION = "DESCRIPTION";
	protected static final String XML_CONFIRMATION = "CONFIRMATION";
	protected static final String XML_COMMAND = "COMMAND";
	protected static final String XML_PARAMS = "PARAMS";
	protected static final String XML_PARAM = "PARAM";

	/**
	* Returns method name
	* @return method name
	*/
	public String getName()
	{
		return _name;
	}

	protected void setName(String name)
	{
		_name = name;
	}

	/**
	* Returns description of the method
	* @return method description
	*/
	public String getDescription()
	{
		return _description;
	}

	protected void setDescription(String description)
	{
		_description = description;
	}

	/**
	* Returns owner (class name) for this method
	* @return method owner class name
	*/
	public String getOwnerClass()
	{
		return _ownerClass;
	}

	public void setOwnerClass(String ownerClass)
	{
		if( ownerClass != null )
		{
			_ownerClass = ownerClass;
			// Prefixes the name with the owner class and the delimiter unless it already carries
			// that prefix. For example, owner "Host" and name "ping" give "Host_ping", while
			// "Host_ping" is left unchanged. A name equal to just "Host_" is still prefixed and
			// becomes "Host_Host_". getName() must be non-null here.
			if((!getName().startsWith(getOwnerClass()+NAME_DELIMETER)) || getName().equals(getOwnerClass()+NAME_DELIMETER))
				setName(getOwnerClass()+NAME_DELIMETER+getName());
		}
	}

	/**
	* Returns type of the method in a knowledge base
	* @return method type
	*/
	public String getType()
	{
		return _type;
	}

	protected void setType(String type)
	{
		_type = type;
	}

	/**
	* Returns method command (method body)
	* @return method body
	*/
	public String getCommand()
	{
		return _command;
	}

	protected void setCommand(String command)
	{
		_command = command;
	}

	/**
	* Check is there any confirmation message while running a method
	* @return true if there is a confirmation message while method runs and false otherwise
	*/
	public boolean withConfirmation()
	{
		return _confirmation;
	}

	protected void setConfirmation(boolean confirmation)
	{
		_confirmation = confirmation;
	}

	/**
	* Returns method parameters
	* @return StringVector of method parameters
	*/
	public StringVector getParams()
	{
		// Callers get a copy, so changing it leaves this method's parameters untouched.
		return (StringVector)_params.clone();
	}

	protected void setParams(StringVector params)
	{
		// With null the current vector is emptied. Otherwise the passed vector is kept by
		// reference, with no copy.
		if (params == null)
			_params.clear();
		else
			_params = params;
	}

	protected void addParam(String param)
	{
		_params.add(param);
	}

	/**
	* Compares this method to another
	* @param another another MethodInfo object for comparing
	* @return int, value less then 0 if <b>this</b> method name less the one's of <b>another</b>,
	* 0 if they are equals and great then 0 otherwise.
	*/
	public int compareTo(Object another)
	{
		return compareTo((MethodInfo)another);
	}

	/**
	* Compares this method to another
	* @param another another MethodInfo object for comparing
	* @return int, value less then 0 if <b>this</b> method name less the one's of <b>another</b>,
	* 0 if they are equals and great then 0 otherwise.
	*/
	public int compareTo(MethodInfo another)
	{
		return getName().compareTo(another.getName());
	}

	public String toString()
	{
		return toXmlString();
	}

	public boolean isOverloaded()
	{
		return _isOverloaded;
	}

	protected void setOverloaded(boolean isOverloaded)
	{
		_isOverloaded = isOverloaded;
	}

	/**
	 * An instance is partial when it carries override attributes in overAttrs, keyed by the XML
	 * attribute names, instead of a full definition.
	 */
	boolean isPartial()
	{
		return overAttrs != null;
	}
	/**
	 * Merge rules: a full definition replaces all fields. Two partials merge their override maps,
	 * and later keys win. A partial applied to a full method changes only the description and
	 * params.
	 */
	void update(MethodInfo another)
	{
		if(!another.isPartial())	//another ! partial 
			copyObject(another);
		else if(isPartial())	//another & this partial
			overAttrs.putAll(another.overAttrs);
		else	//another partial
		{
			Object newValue;
			if((newValue = another.overAttrs.get(XML_DESCRIPTION)) != null)
				setDescription((String) newValue);
			if((newValue = another.overAttrs.get(XML_PARAMS)) != null)
				setParams((StringVector) newValue);
		}
	}
	/**
	 * Applies the collected overrides to the fields; only keys that have a value are applied.
	 */
	void completeUpdating()
	{
		if(overAttrs != null)
		{
			if(overAttrs.get(XML_TYPE) != null)
				setType((String) overAttrs.get(XML_TYPE));
			if(overAttrs.get(XML_CONFIRMATION) != null)
				setConfirmation(((Boolean) overAttrs.get(XML_CONFIRMATION)).booleanValue());
			if(overAttrs.get(XML_COMMAND) != null)
				setCommand((String) overAttrs.get(XML_COMMAND));
			if(overAttrs.get(XML_PARAMS) != null)
				setParams((StringVector) overAttrs.get(XML_PARAMS));
			if(overAttrs.get(XML_DESCRIPTION) != null)
				setDescription((String) overAttrs.get(XML_DESCRIPTION));
			
		}
	}
	
	/**
	 * The name must be non-null for hashCode, equals and compareTo.
	 */
	public int hashCode()
	{
		return getName().hashCode();
	}

	/**
	* function that copies values from one instance into another
	* @param another values resource.
	*/
	protected MethodInfo copyObject(MethodInfo another)
	{
		if (another != null)
		{
			setName(another.getName());
			// Called after setName, so the owner-class prefix rule is applied to the copied name.
			setOwnerClass(another.getOwnerClass()); 
			setType(another.getType());
			setConfirmation(another.withConfirmation());
			setDescription(another.getDescription());
			setCommand(another.getCommand());
			setParams(another.getParams());
		}
		return this;
	}

	public boolean equals(Object another)
	{
		return equals((MethodInfo) another);
	}

	public boolean equals(MethodInfo another)
	{
		// equality is defined only by names
		return getName().equals(another.getName());
	}

	private String _xmlRoot = XML_ROOT;
	protected void setXmlRoot(String xmlRoot)
	{
		_xmlRoot = xmlRoot;
	}
	public String toXmlString()
	{
		StringBuffer xml = new StringBuffer();
		ArrayList xmlAttrs = new ArrayList();
		xmlAttrs.add(new Object[]{XML_NAME, getName()});
		xmlAttrs.add(new Object[]{XML_TYPE, getType()});
    // Confirmation is written only when true; a missing attribute stands for false.
    if (withConfirmation())
      xmlAttrs.add(new Object[]{XML_CONFIRMATION, Boolean.valueOf(withConfirmation())});
		if (getDescription() != null)
			xmlAttrs.add(new Object[]{XML_DESCRIPTION, getDescription()});

		// The root tag can be changed through setXmlRoot, so the same body can be written under a
		// different element name.
		xml.append(XmlHelper.openElement(_xmlRoot, xmlAttrs));
    if(getCommand() != null)
      xml.append(XmlHelper.makeElement(XML_COMMAND, getCommand()));
    if(!_params.isEmpty())
    {
      xml.append(XmlHelper.openElement(XML_PARAMS));
      for(int i=0; i<_params.size(); i++)
        xml.append(XmlHelper.makeElement(XML_PARAM, _params.get(i)));
      xml.append(XmlHelper.closeElement(XML_PARAMS));
    }
    xml.append(XmlHelper.closeElement(_xmlRoot));

		return xml.toString();
	}

	public static MethodInfo parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException
	{
		return (MethodInfo)BaseParser.parseXml(xmlStream, isZipped);
	}
	public static MethodInfo parseXml(InputStream xmlStream) throws DortanorIllegalParameterException
	{
		return (MethodInfo)BaseParser.parseXml(xmlStream);
	}

	public static MethodInfo parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException
	{
		return (MethodInfo)BaseParser.parseXml(xmlString, isZipped);
	}
	public static MethodInfo parseXml(String xmlString) throws DortanorIllegalParameterException
	{
		return (MethodInfo)BaseParser.parseXml(xmlString);
	}
}
