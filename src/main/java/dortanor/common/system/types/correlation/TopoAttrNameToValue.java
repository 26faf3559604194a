/*
 * Holds one attribute name and its value. The value can be read back only by giving a matching
 * name.
 */
package dortanor.common.system.types.correlation;

public class TopoAttrNameToValue
{
	String attrName;
	Object attrValue;
	
	public TopoAttrNameToValue(String attrName, Object attrValue)
	{
		setAttrName(attrName);
		setAttrValue(attrValue);
	}
 	
	private void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}
	
	public void setAttrValue(Object value)
	{
		this.attrValue = value;
	}
	
	public String getAttrName()
	{
		return this.attrName;
	}
	
	private Object getAttrValue()
	{
		return this.attrValue;
	}
	
	/**
	 * Returns null both when the name differs and when the stored value is null; a null argument
	 * throws NullPointerException.
	 */
	public Object getAttrValueByAttrName(String attrName)
	{
		if (attrName.equals(getAttrName()))
		{
			return getAttrValue();
		}
		return null;
	}
	
}
