package dortanor.common.utils.tools;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.parser.DateParser;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for Some tool actions that are usefull in different event modules
 *
 */
public final class EventTools
{
	private static final String regExpWord = ".*";
	private static final String percentage = "%";

	/**
	 * Convert a String value to an Object value according to the given type name
	 * @param attrType
	 * @param value
	 * @return
	 */
    public static Object getObject(String attrType, Object value)
    {
    	Object object = value;
        int attrTypeInt = DortanorTypes.getType(attrType);
        try
        {
        	switch(attrTypeInt)
            {
            case 1:
                object = new Integer("" + value);
                break;
            case 3:
                object = new Double("" + value);
                break;
            case 4:
            	object = (value != null) ? value.toString() : null;
            	break;
        	//handle  date, optionally in long representation
            case 5:
        		// Strings are tried as epoch milliseconds first, then as a date format, else kept
        		// as text.
        		if(object instanceof String)
        		{
	        		String valueStr = (String)object;
	        		try
	        		{
	        			object = new Date(Long.parseLong(valueStr));
	        		}
	        		catch (Exception e)
	        		{
	        			if (DateParser.isDateFormat(value + ""))
	        				object = DateParser.parse(value + "");
	        			else
	        				object = value + "";
	        		}
        		}
        		else if(object instanceof Long)
        			object = new Date(((Long)object).longValue());
    			break;
    		case 6:
    			// Only exact lowercase "true" or "false" convert; anything else keeps the original
    			// value through the catch.
    			if(value.equals("false") || value.equals("true"))
    				object = Boolean.valueOf(value + "");
    			// if the value dont fit in boolean we will throw an exception
    			else
    				throw new Exception("");
    			break;
    		//when we get an enum type treat it as integers
            case 7:
                object = new Integer("" + value);
                break;
            default:
            	object = value;
            	break;
            }
        }
        catch (Exception e)
        {            
        	object = value;
        }
        return object;
    }
    
    /**
     * This method responsible to converth an xml representing state holder object to 
     * an object state holder type through the xml parser.
     * @param objectSHXml
     * @return
     * @throws DortanorEventException
     */
    public static ObjectStateHolder convertXmlToOSH(String objectSHXml)
        throws DortanorEventException
    {
    	ObjectStateHolder objectSH = null;
		if(objectSHXml != null){
	        try
	        {
	            objectSH = ObjectStateHolder.parseXml(objectSHXml);
	        }
	        catch (Exception ex)
	        {
	            throw new DortanorEventException("Failed to convertXmlToOSH" + ex, 40081);
	        }
		}
        return objectSH;
    }

    /**
     * This method convert string xml to an object state holder vector
     * @param objectSHVXml
     * @return
     * @throws DortanorEventException
     */
    public static ObjectStateHolderVector convertXmlToOSHV(String objectSHVXml)
        throws DortanorEventException
    {
    	ObjectStateHolderVector objectSHV;
        if(objectSHVXml != null){
	        try
	        {
	            objectSHV = ObjectStateHolderVector.parseXml(objectSHVXml, false);
	        }
	        catch (Exception ex)
	        {
	            throw new DortanorEventException("Failed to convertXmlToOSHV" + ex, 40081);
	        }
        }
        else
        	objectSHV = new ObjectStateHolderVector();
        return objectSHV;
    }

	/**
	 * this method checks if a given regular expression matches the given string
	 * true in case it matchs, false otherwise
	 * @param regex
	 * @param input
	 * @return
	 */
	public static boolean match(String regex, String input)
	{
		Pattern pattern = Pattern.compile(regex);
		boolean matches = pattern.matcher(input).matches();
		if(matches)
		{
			return true;
		}
		return false;
	}

	/**
	 * count number of instances of a given caharacter in a given string
	 * @param pattern
	 * @param str
	 * @return
	 */
	public static int countChar(String pattern,String str)
	{
		Pattern compiled = Pattern.compile( pattern );
		Matcher matcher = compiled.matcher( str );
		int counter = 0;
		while( matcher.find() )
		{
			counter ++;
		}
		return counter;
	}

	/**
	 * replace the % that is not a regular expression with a proper
	 * regular expression
	 * @param text
	 * @return
	 */
	public static String prepareToRegExp(String text)
	{
		int pos = text.indexOf(percentage);
		String result = text;
		while(pos != -1)
		{
			result = result.substring(0,pos) + regExpWord + result.substring(pos + 1);
			pos = result.indexOf(percentage);
		}
		return result;

	}
}
