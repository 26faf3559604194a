/*
 * Builds display labels for world objects and for CMDB objects and links. For an
 * ObjectStateHolder, a label function, taken from the caller or else from the class model's label
 * pattern, is evaluated by LabelFunctionUtil against all of the class's attributes, and the result
 * is cut to MAX_LABEL_LENGTH. For CMDB objects and links, the "display_label" property is used,
 * with the class display name and then the raw type name as fallbacks. Each overload catches
 * exceptions and returns a fallback label instead of throwing.
 */
package dortanor.server.utils;

import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.tools.LabelFunctionUtil;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;

import org.apache.log4j.Category;

public class LabelFunction
{
    static Category cat = Category.getInstance(
            dortanor.server.utils.LabelFunction.class.getName());
    /**
     * Public and non-final, so it can be changed at runtime; only the ObjectStateHolder overload
     * applies it.
     */
    public static int MAX_LABEL_LENGTH = 50;

    /**
     * Created once when the class loads. If the constructor throws, the exception is dropped and
     * the field stays null; each later call then fails inside getLabel's try block and falls back
     * to defaultLabel.
     */
    static LabelFunctionUtil labelFunctionUtil = null;
    static {
        try { 
            labelFunctionUtil = new LabelFunctionUtil(null);
        } catch (Exception exception ) {  }
    }
    
    /**
     * get the label for one object
     * @param object the object to label
     * @param labelFunction- the function to create the label
     * @param defaultLabel	- the label to return in case the function fail
     * return the label for the object, cut to MAX_LABEL_LENGTH
     */
    public static String getLabel(ObjectStateHolder object, String labelFunction, String defaultLabel) {
	String label = defaultLabel;
	// A null or empty function is replaced by the class's label pattern; if that lookup fails, the
	// failure is only logged at debug level and the function keeps its given value.
	if( labelFunction  == null || labelFunction.length() < 1){
	    try{
		labelFunction  = CmdbModelAdapter.getLabelPattern(object.getObjectClass());
	    }catch (Exception ex){
		if(cat.isDebugEnabled())
		    cat.debug(" cant get defult label function for  " + object , ex);
	    }
	}
	try{
	    ArrayList attributesVector = new ArrayList();
	    // The class model is cast to CmdbClassModelQuery so that the object's class, and all its
	    // attributes, can be looked up by name.
	    CmdbAttributes attributes = ((CmdbClassModelQuery)CmdbFacade.getClassModel() ).getClass(object.getObjectClass()).getAllAttributes();
	    // A null default becomes the object's class name; this value is passed to
	    // LabelFunctionUtil and is also what the catch block falls back to.
	    if(defaultLabel == null)
		defaultLabel =object.getObjectClass();
	       // The attributes are copied into a plain list because LabelFunctionUtil takes them as
	       // an ArrayList.
	       ReadOnlyIterator it = attributes.getIterator();
	    while(it.hasNext())
	    {  
		attributesVector.add(it.next());
	    }
	    
	    label = labelFunctionUtil.getLabel(object,labelFunction,
						attributesVector, defaultLabel);
	}catch (Exception exception){
	    if(cat.isDebugEnabled())
		cat.debug("label function failed",exception);
	    label =defaultLabel;
	}
	// Truncates the label to the first MAX_LABEL_LENGTH characters; for example, a 60 character
	// label keeps characters 0 to 49.
	if(label.length() > MAX_LABEL_LENGTH)
	    label = label.substring(0,MAX_LABEL_LENGTH);
	
	return label;
    }
    
    
    // Returns the "display_label" property of the CMDB object,
    // or the display name of its class when the property is empty
    public static String getLabel(CmdbObject cmdbObject,CmdbClassModel classModel) {
	try {
	    String type = null;
	    CmdbProperty id=  cmdbObject.getProperty("display_label");
	    if (id != null  &&  ! id.isValueEmpty())
	    {
		// The value is cast to String; a property holding any other type throws
		// ClassCastException, which the catch turns into the type-name fallback.
		type = (String) id.getValue();
	    }	
	    
	    if (type != null) {
		return type;
	    }else {
		if (cat.isInfoEnabled()) cat.info("LabelFunction.getLabel: required attribute not found: display_label. returned class display name");
		String className = cmdbObject.getType();
		return ((CmdbClassModelQuery)classModel).getClass(className).getDisplayName();	
	    }		
	} catch(Exception e) {
	    // On any failure, including an unknown class in the class model, the raw type name is
	    // returned instead of a display name.
	    cat.error("LabelFunction.getLabel failed: " + e.getMessage() + ". returned className: " + e.getClass().getName());
	    return cmdbObject.getType();
	}
    }
    
    // Returns the "display_label" property of the CMDB link,
    // or the display name of its class when the property is empty
    public static String getLabel(CmdbLink cmdbLink,CmdbClassModel classModel) {
	try {
	    String type = null;
	    CmdbProperty id= cmdbLink.getProperty("display_label");
	    if (id != null  &&  ! id.isValueEmpty())
	    {
		// Same String cast as in the object overload; a non-String value ends in the type-name
		// fallback.
		type = (String) id.getValue();
	    }
	    
	    if (type != null) {
		return type;
	    }else {
		if (cat.isInfoEnabled()) cat.info("LabelFunction.getLabel: required attribute not found: display_label. returned class display name");
		String className = cmdbLink.getType();
		return ((CmdbClassModelQuery)classModel).getClass(className).getDisplayName();
	    }		
	} catch(Exception e) {
	    // As in the object overload, any exception yields the link's raw type name.
	    cat.error("LabelFunction.getLabel failed: " + e.getMessage() + ". returned className: " + e.getClass().getName());
	    return cmdbLink.getType();
	}
    }
}
