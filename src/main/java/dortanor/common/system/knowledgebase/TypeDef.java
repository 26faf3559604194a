/*
 * Holds a named value type and its allowed values, stored according to an integer type code. Codes
 * 1 to 6 keep plain values in a set, and code 7 keeps EnumValue objects keyed by their integer
 * key. setType must come before addValue or setValues, because every add is cast according to the
 * current code. The same data can be written as TYPE_DEF XML or turned into an ObjectStateHolder
 * with a typed vector of values, and parsing is delegated to BaseParser.
 */
package dortanor.common.system.knowledgebase;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BooleanVector;
import dortanor.common.system.types.vectors.DateVector;
import dortanor.common.system.types.vectors.DoubleVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.LongVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.IDataToXml;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class TypeDef
	implements Serializable, IDataToXml
{
	/** Declaration of possible XML struct
		<TYPE_DEF name="type" type="1">
			<VALUE>1</VALUE>
			<VALUE>2</VALUE>
			<VALUE>3</VALUE>
		</TYPE_DEF>
	*/
	private String _name;
	/**
	 * Type code: addValue expects 1 Integer, 2 Long, 3 Double, 4 String, 5 Date, 6 Boolean and 7
	 * EnumValue, and any other code takes values unchecked.
	 */
	private int _type;
	/**
	 * Used for every type code except 7; the set drops duplicate values.
	 */
	private HashSet _values = new HashSet(0);
	/**
	 * Used only for code 7, mapping each EnumValue's key, as an Integer, to that EnumValue.
	 */
	private Hashtable _enumValues = new Hashtable(0);

	public static final String XML_ROOT = "TYPE_DEF";

	protected static final String XML_NAME = "NAME";
	protected static final String XML_TYPE = "TYPE";
	protected static final String XML_VALUE = "VALUE";

	public static final String OSH_CLASS = "type_def";
	public static final String OSH_NAME = "name";
	public static final String OSH_TYPE = "type";
	public static final String OSH_VALUES = "values";

	public String getName()
	{
		return _name;
	}

	protected void setName(String name)
	{
		_name = name;
	}

	public int getType()
	{
		return _type;
	}

	protected void setType(int type)
	{
		_type = type;
	}

	public Collection getValues()
	{
		// type 7 is an enumeration
		if(getType() == 7)
			return ((Hashtable)_enumValues.clone()).values();
		else
			return (Collection)_values.clone();
	}

	public Hashtable getEnumValues()
	{
		// Returns null for any type other than 7, as do the other enumeration getters.
		if(getType() == 7)
			return (Hashtable)_enumValues.clone();
		else
			return null;
		
	}

	public EnumValue getEnumValue(int key)
	{
		if(getType() == 7)
			return (EnumValue)_enumValues.get(new Integer(key));
		else
			return null;
	}
	
	public Hashtable getEnumStringValues()
	{
		if(getType() == 7)
		{
			// Builds pairs of key to EnumValue.getValue(); for example, key 1 maps to the value of
			// the EnumValue stored under 1.
			Hashtable enumStringValues = new Hashtable();
			Iterator iter = _enumValues.keySet().iterator();
			Object key;
			while(iter.hasNext())
				enumStringValues.put(key = iter.next(), ((EnumValue)_enumValues.get(key)).getValue());
			return enumStringValues;
		}
		else
			return null;
	}

	protected void setValues(Collection values)
	{
		// Both stores are emptied first, so setValues replaces rather than merges, and a null
		// collection just leaves the type with no values.
		_values.clear();
		_enumValues.clear();
		if( values != null )
		{
			Iterator iter = values.iterator();
			while( iter.hasNext() )
				addValue( iter.next() );
		}
	}

	protected boolean addValue(Object value)
	{
		boolean result = false;
		// Null values are ignored and report false.
		if( value != null )
		{
			switch(getType())
			{
				case 1: 	
					// Each cast throws ClassCastException when the value's class does not match
					// the type code.
					result = _values.add((Integer)value);
					break;
				case 2: 		
					result = _values.add((Long)value);
					break;
				case 3: 		
					result = _values.add((Double)value);
					break;
				case 4: 		
					result = _values.add((String)value);
					break;
				case 5: 		
					result = _values.add((Date)value);
					break;
				case 6:		
					result = _values.add((Boolean)value);
					break;
				case 7:		
					// A second EnumValue with the same key replaces the first, and true is
					// returned either way, unlike the set branches, which return false for a
					// duplicate.
					_enumValues.put(new Integer(((EnumValue)value).getKey()), value);
					result = true;
					break;
				default:	
					result = _values.add(value);
			}
		}
		return result;
	}

	protected boolean removeValue(Object value)
	{
		// Looks only in the set, so the enumeration table is left unchanged.
		return _values.remove(value);
	}

	public String toString()
	{
		return toXmlString();
	}

	public String toXmlString()
	{
		StringBuffer xml = new StringBuffer();
		LinkedList xmlAttrs = new LinkedList();
		xmlAttrs.add(new Object[]{XML_NAME, getName()});
		// Writes the type as the name that DortanorTypes maps the code to, not as the number.
		xmlAttrs.add(new Object[]{XML_TYPE, DortanorTypes.getType(getType())});
		xml.append(XmlHelper.openElement(XML_ROOT, xmlAttrs));
		// Element order follows hash iteration of the copied collection, not insertion order.
		Iterator iter = getValues().iterator();
		switch (getType())
		{
			// Dates are formatted through DateParser, and enumeration entries write their own XML.
			case 5:
				while (iter.hasNext())
					xml.append(XmlHelper.makeElement(XML_VALUE, DateParser.parse((Date)iter.next())));
				break;
			case 7:
				while (iter.hasNext())
					xml.append(((EnumValue)iter.next()).toXmlString());
				break;
			default:
				while (iter.hasNext())
					xml.append(XmlHelper.makeElement(XML_VALUE, iter.next()));
		}
		xml.append(XmlHelper.closeElement(XML_ROOT));

		return xml.toString();
	}

	public static TypeDef parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException
	{
		return (TypeDef)BaseParser.parseXml(xmlStream, isZipped);
	}

	public static TypeDef parseXml(InputStream xmlStream) throws DortanorIllegalParameterException
	{
		return (TypeDef)BaseParser.parseXml( xmlStream );
	}

	public static TypeDef parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException
	{
		return (TypeDef)BaseParser.parseXml(xmlString, isZipped);
	}

	public static TypeDef parseXml(String xmlString) throws DortanorIllegalParameterException
	{
		return (TypeDef)BaseParser.parseXml( xmlString );
	}

	public ObjectStateHolder toObjectStateHolder()
	{
		ObjectStateHolder result = null;
		try
		{
			// result is set before the attributes are added. If a later step throws, the method
			// prints the stack trace and returns this partly filled holder; it returns null only
			// if the constructor itself fails.
			result = new ObjectStateHolder(OSH_CLASS, 1);
			result.setAttribute(new AttributeStateHolder(OSH_NAME, getName()));
			result.setAttribute(new AttributeStateHolder(OSH_TYPE, DortanorTypes.getType(getType())));
			Object values = null;
			switch(getType())
			{
				case 1: 	
					// The typed toArray throws ArrayStoreException if a stored value has another
					// class, and the catch below handles it.
					values = new IntegerVector((Integer[])getValues().toArray(new Integer[0]));
					break;
				case 2: 		
					values = new LongVector((Long[])getValues().toArray(new Long[0]));
					break;
				case 3: 		
					values = new DoubleVector((Double[])getValues().toArray(new Double[0]));
					break;
				case 4: 		
					values = new StringVector((String[])getValues().toArray(new String[0]));
					break;
				case 5: 		
					values = new DateVector((Date[])getValues().toArray(new Date[0]));
					break;
				case 6:		
					values = new BooleanVector((Boolean[])getValues().toArray(new Boolean[0]));
					break;
				case 7:		
					// Each enumeration entry becomes its own ObjectStateHolder inside the vector.
					values = new ObjectStateHolderVector();
					Iterator iter = getEnumValues().values().iterator();
					while(iter.hasNext())
						((ObjectStateHolderVector)values).add(((EnumValue)iter.next()).toObjectStateHolder());
					break;
				default:	
					// Unknown codes leave values null, which is still set as the values attribute.
					;

			}
			result.setAttribute(new AttributeStateHolder(OSH_VALUES, values));	
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
}
