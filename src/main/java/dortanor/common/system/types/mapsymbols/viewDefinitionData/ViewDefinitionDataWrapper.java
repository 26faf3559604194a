/*
 * Pairs a ViewDefinitionData with an int type and two Boolean flags, and converts them to and from
 * an ObjectStateHolder named viewDefinitionWrapper. toOsh writes type, myView and wantEvents as
 * attributes and the view as serialized bytes. parseFromObjectStateHolder reads them back and
 * skips absent values. Both methods print failures and carry on instead of throwing them.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.util.ObjectSerialization;

import java.io.IOException;

@SuppressWarnings("unchecked")
public class ViewDefinitionDataWrapper {
    /**
     * Left at 0 by the three-argument constructor and set to -100 by the no-argument one.
     */
    int type;
    ViewDefinitionData viewdefinition;
    /**
     * These boxed flags may be null; the two-argument constructor leaves both unset.
     */
    Boolean myView;
    Boolean wantevents;
    
    private static final String MY_VIEW = "myView";
    
    private static final String VIEW = "view";
    
    private static final String WANT_EVENTS = "wantEvents";
    
    public static final String VIEW_DEFINITION_WRAPPER = "viewDefinitionWrapper";
    
    
    
    public ViewDefinitionDataWrapper(ViewDefinitionData viewdefinition, Boolean myView, Boolean wantevents) {
	this.viewdefinition = viewdefinition;
	this.myView = myView;
	this.wantevents = wantevents;

    }
    

    public ViewDefinitionDataWrapper(int type, ViewDefinitionData viewdefinition) {
	this.type = type;
	this.viewdefinition = viewdefinition;
    }
    
    public ViewDefinitionDataWrapper() {
	type = -100;
    }
   
    public int getType() {
	return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ViewDefinitionData getViewdefinition() {
	return viewdefinition;
    }

    public void setViewdefinition(ViewDefinitionData viewdefinition) {
	this.viewdefinition = viewdefinition;
    }
    
    public ObjectStateHolder toOsh() throws DortanorException{
	ObjectStateHolder osh = new ObjectStateHolder(VIEW_DEFINITION_WRAPPER, 7);
	osh.setAttribute(new AttributeStateHolder("type", new Integer(type)));
	osh.setAttribute(new AttributeStateHolder(MY_VIEW, myView));
	osh.setAttribute(new AttributeStateHolder(WANT_EVENTS, wantevents));
	
	// The view attribute is set only after serialization succeeds, so an IOException leaves it out
	// of the holder.
	byte[] viewByte = new byte[0];
	 try {
	     viewByte = ObjectSerialization.objectToBytes(false, viewdefinition);
	 	osh.setAttribute(new AttributeStateHolder(VIEW, viewByte));
	     } catch (IOException e) {
	         e.printStackTrace();
	     }
	 
	return osh;
    }
    
    
    public static ViewDefinitionDataWrapper parseFromObjectStateHolder(ObjectStateHolder osh) {
	ViewDefinitionDataWrapper result = new ViewDefinitionDataWrapper();
	try {
	    
	    // The type, myView and wantEvents attributes are each optional: a missing attribute or
	    // null value keeps the field's default, such as type -100.
	    AttributeStateHolder attributeType = osh.getAttribute("type");
	    if (attributeType != null && attributeType.getValue() != null){
		result.setType(attributeType.getIntegerValue());
	    }
	    
	    AttributeStateHolder myType = osh.getAttribute(MY_VIEW);
	    if (myType != null && myType.getValue() != null){
		// A value that is not a Boolean throws ClassCastException, caught below, and the remaining
		// attributes are then skipped.
		result.setMyView((Boolean)myType.getValue());
	    }
	    
	    AttributeStateHolder eventType = osh.getAttribute(WANT_EVENTS);
	    if (eventType != null && eventType.getValue() != null){
		result.setWantevents((Boolean)eventType.getValue());
	    }
	    
	    AttributeStateHolder attribute = osh.getAttribute(VIEW);
	    // The view attribute is read last and without a null check; if it is missing, the
	    // exception is caught and the result keeps the fields set so far with a null view.
	    byte[] objectBytes = (byte[]) attribute.getValue();
	    ViewDefinitionData view = ((ViewDefinitionData)ObjectSerialization.BytesToObject(false, objectBytes));
	    result.setViewdefinition(view);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }


    public Boolean isMyView() {
	return myView;
    }


    public void setMyView(Boolean myView) {
	this.myView = myView;
    }

    public Boolean isWantevents() {
        return wantevents;
    }


    public void setWantevents(Boolean wantevents) {
        this.wantevents = wantevents;
    }

    public String toString() {
	// Requires viewdefinition to be set; a null one throws NullPointerException here.
	String s = "name : "+viewdefinition.getViewName()+ " type "+type+" is myView " + myView + " wantevents "+wantevents;
	return s;
    }
}
