/*
 * Holds two result grouping settings, an interval and a maximum object count, and converts them to
 * and from a resultGrouping XML element whose attributes carry both values as integers. Grouping
 * counts as active only when the interval is positive.
 */
package dortanor.common.collectors;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ResultGroupingInfo extends BaseData implements Cloneable{
	private int groupingInterval=0;	
	private int maxGroupObjects=0;
	public ResultGroupingInfo(int inetrval,int objects){
		super();
		setGroupingInterval(inetrval);
		setMaxGroupObjects(objects);
		
	}
	/**
	 * A null element, or a missing attribute, leaves that value at its default of 0. An attribute
	 * whose text is not an integer makes getIntValue throw DataConversionException out of the
	 * constructor.
	 */
	public ResultGroupingInfo(Element data) throws DataConversionException{
		super();
		
		if(data!=null){
			Attribute groupIntervalAttr = data.getAttribute(CollectorsConstants.ATTR_GROUPING_INTERVAL);
			Attribute groupMaxObjAttr = data.getAttribute(CollectorsConstants.ATTR_GROUPING_MAXOBJ);
			if(groupIntervalAttr!=null){
				groupingInterval=groupIntervalAttr.getIntValue();
			}
			if(groupMaxObjAttr!=null){
				maxGroupObjects=groupMaxObjAttr.getIntValue();
			}

		}
		
	}
	
	/**
	 * Returns null if the XML output throws, since the exception is swallowed.
	 */
	public String toString(){
		String ret = null;
		XMLOutputter outPut = new XMLOutputter();
		try {
			ret = outPut.outputString(toXml());
		} catch (Exception e1) {
		}

		return ret;
	}
	
	/**
	 * Always writes both attributes, even when they are zero; for example, an interval of 30 and a
	 * limit of 100 give resultGrouping with groupingInterval="30" and maxObjects="100". Passing
	 * that element back to the Element constructor restores the same two values.
	 */
	public Element toXml(){
		Element resGroupElement=null;
		
		
		resGroupElement = new Element(CollectorsConstants.TAG_RESGROUPING);
		Attribute groupIntervalAttr = new Attribute(CollectorsConstants.ATTR_GROUPING_INTERVAL,Integer.toString(getGroupingInterval()));
		Attribute groupMaxObjAttr = new Attribute(CollectorsConstants.ATTR_GROUPING_MAXOBJ,Integer.toString(getMaxGroupObjects()));
		resGroupElement.setAttribute(groupIntervalAttr);
		resGroupElement.setAttribute(groupMaxObjAttr);
		return resGroupElement;		
	}
	
	/**
	 * @return Returns the groupingInterval.
	 */
	public int getGroupingInterval() {
		return groupingInterval;
	}
	/**
	 * @param groupingInterval The groupingInterval to set.
	 */
	public void setGroupingInterval(int groupingInterval) {
		this.groupingInterval = groupingInterval;
	}
	/**
	 * @return Returns the maxGroupObjects.
	 */
	public int getMaxGroupObjects() {
		return maxGroupObjects;
	}
	/**
	 * @param maxGroupObjects The maxGroupObjects to set.
	 */
	public void setMaxGroupObjects(int maxGroupObjects) {
		this.maxGroupObjects = maxGroupObjects;
	}
	
	/**
	 * Only the interval is checked, so 0 or a negative interval returns false whatever
	 * maxGroupObjects holds.
	 */
	public boolean isResultGrouping(){
		return groupingInterval>0;
	}
	
	/**
	 * A field-by-field copy: the two ints are copied, and the inherited logger reference is shared
	 * with the original.
	 */
	public Object clone(){
		ResultGroupingInfo ret = null;
		try{
			ret = (ResultGroupingInfo)super.clone();
		}catch(CloneNotSupportedException ex){
			
		}
		return ret;
	
	}
	
}
