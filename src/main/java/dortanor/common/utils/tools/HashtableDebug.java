/*
 * Writes every key and value of a Hashtable to the debug log when the object is constructed. The
 * header names the table with the given label. Nothing is logged unless debug output is enabled,
 * and the instance keeps no state.
 */
package dortanor.common.utils.tools;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * This class is used to dump an hashtable to the log
 */
public class HashtableDebug
{
    static Category cat = Category.getInstance(HashtableDebug.class.getName());

	/**
     * Constructor
     * @param ht
     */
    public HashtableDebug(Hashtable ht, String name)
    {
        if (cat.isDebugEnabled())
        	cat.debug("DEBUGGING HASHTABLE " + name);
       synchronized(this)           
                {                
                    // Logs each key on one line and its value, fetched with get, on the next.
                    Enumeration enumeration = ht.keys();                
                    while (enumeration.hasMoreElements())                                   
                    {
                        Object o = enumeration.nextElement();
                        if (cat.isDebugEnabled())                            
                            cat.debug("key   : " + o);                    
                        if (cat.isDebugEnabled())                            
                            cat.debug("value : " + ht.get(o));                                   
                    }                                
                }
    }
}
