package dortanor.common.utils.tools;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Helpers that turn attribute paths with list indexes like "a[2]" into layout names and values.
 */
public class CommandUtil
{
    static Category cat = Category.getInstance(CommandUtil.class.getName());
    
    /**
     * clear a name of an attribute that is a list from all traces that
     * showed on the attributes and leave only the name for the complex vector
     * @param attribute
     * @return
     */
    private static String clearAttribute(String attribute)
    {
    	int openedBracket = attribute.lastIndexOf('[');
    	int closedBracket = attribute.lastIndexOf(']');
	    if(openedBracket != -1 && closedBracket != -1)
	    {
	    	attribute = attribute.substring(0,openedBracket) + attribute.substring(closedBracket +1);
	    	attribute = clearAttribute(attribute);
	    }
	    return attribute;
    }
    
    /**
     * return an objectLayout according a given attributes of an used object
     * @param attributes
     * @return
     */
    public static ObjectLayout getObjectLayout(String[] attributes)
    {
    	
    	ObjectLayout objLayout = new ObjectLayout();
    	for(int i = 0; i < attributes.length ; i++)
    	{
    		String attribute = clearAttribute(attributes[i]);
    		objLayout.add(attribute);
    	}
    	return objLayout;
    }
    
    /**
     * return a string array of a values that corresbond to the given attributes in the given object
     * @param object
     * @param attributes
     * @return
     */
    public static String[] parameters(ObjectStateHolder object, String[] attributes)
    {
    	ArrayList parameters = new ArrayList();
    	for(int i = 0; i < attributes.length ; i++)
    	{
    		try
    		{
	    		// in case of a static attribute the previous clear will not be needed
	    		AttributeStateHolder attr = object.getAttribute(attributes[i]);
	    		if(!attr.isList())
	    		{
	    			parameters.add(""+attr.getValue());
	    		}
	    		else
	    		{
	    			// remove the index number
	    			int openedBracket = attributes[i].lastIndexOf('[');
	    			int closedBracket = attributes[i].lastIndexOf(']');
	    			// For list attributes the last bracket holds the index, e.g. "ips[2]" reads
	    			// element 2.
	    			int index = Integer.parseInt(attributes[i].substring(openedBracket +1,closedBracket));
	    			Vector list = new Vector(((BaseVector)attr.getValue()).values());
	    			parameters.add(""+list.get(index));
	    		}
	    	}
	    	catch(Exception exception)
	    	{
	    		cat.error("Could not read value of attribute " + attributes[i], exception);
	    		parameters.add(null);
	    		continue;
	    	}
    	}
    	return (String[])parameters.toArray(new String[parameters.size()]);
    }

}
