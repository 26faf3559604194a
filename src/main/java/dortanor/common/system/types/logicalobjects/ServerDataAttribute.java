/*
 * Extends Param with a fixed-value flag, an optional source node number, and a Vector of
 * ClassAttr4ServerLogic parsed from the value through ActionUtil.splitMessage. Instances are built
 * from an ObjectStateHolder of class "serverdataattribute", or converted back to one. Each
 * construction and setValue re-parses the value, and that parse recomputes the fixed flag.
 * getValueForDialog derives a display string for non-fixed values by inserting "_" and the node
 * number before the delimiter, and caches it until the next successful setValue.
 */
package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Param;
import dortanor.common.utils.tools.ActionUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public final class ServerDataAttribute extends Param implements Cloneable{

    private static final org.apache.log4j.Category
             cat = org.apache.log4j.Category.getInstance(ServerDataAttribute.class.getName());

    /**
     * Defaults to true and is overwritten by every successful parse in getUsualAttrFormat.
     */
    private boolean fixedValue = true;
    private Integer getFromNode   = null;
    private Vector attributes = new Vector();
    public static final String DELIMETER = ".";
    /**
     * Display-string cache for getValueForDialog; null means it must be recomputed.
     */
    private Object valueForDialog = null;

    /**
     * Cloned so that the two names added in prepareLayouts extend only this class's layout, not
     * Param's. Static initializers run in textual order, so this field is set before the static
     * block uses it.
     */
    private static final ObjectLayout objectLayout = (ObjectLayout)Param.getLayout().clone();

    static {
        prepareLayouts();
    }

    public ServerDataAttribute() {}

    public ServerDataAttribute(ObjectStateHolder serverDataAttributeSH) throws DortanorException{
        super(serverDataAttributeSH);
        // init reads the value through getValue(), so it depends on whatever the Param constructor
        // stored.
        init(serverDataAttributeSH);
    }

    private void init(ObjectStateHolder serverDataAttributeSH) throws DortanorException{
        // Validation guarantees the fixedvalue holder exists before it is read. Its value is still
        // cast to Boolean and unboxed, outside any catch.
        checkValidity(serverDataAttributeSH);
        AttributeStateHolder attrSH  = serverDataAttributeSH.getAttribute("serverdataattribute_fixedvalue");
        setFixedValue((Boolean)attrSH.getValue());
        AttributeStateHolder nodeSH = serverDataAttributeSH.getAttribute("serverdataattribute_getfromnode");
        if(nodeSH != null){
            // getfromnode is optional and stays null when absent.
            setGetFromNode((Integer)nodeSH.getValue());
        }
        try{
        String value;

            // Integer and Boolean values are turned into strings. Any other non-String value fails
            // the cast again, and the outer catch then only prints the trace. In that case
            // attributes stays empty and the fixed flag keeps the holder's value.
            try{
                value = (String)getValue();
            }
            catch(ClassCastException ex){
                if(getValue() instanceof Integer){
                    value = getValue().toString();
                }
                else if(getValue() instanceof Boolean){
                    value = getValue().toString();
                }
                else{
                    value = (String)getValue();
                }
            }
            // Parsing here replaces the fixed flag just read from the holder with one derived from
            // the node numbers.
            attributes = getUsualAttrFormat(value);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private static void checkValidity(ObjectStateHolder serverDataAttributeSH) throws DortanorException{
        if(!serverDataAttributeSH.getObjectClass().equals("serverdataattribute")){
            throw new DortanorException("Wrong className: " + serverDataAttributeSH.getObjectClass());
        }
        if(serverDataAttributeSH.getAttribute("serverdataattribute_fixedvalue") == null){
            throw new DortanorException("Missing must attribute: serverdataattribute_fixedvalue");
        }
    }

    public final void setFixedValue(Boolean fixedValue){
         this.fixedValue = fixedValue;
    }

    public final boolean isFixedValue(){
        return fixedValue;
    }

    /**
     * The string form of value is parsed first, so a null becomes "null". If parsing throws, the
     * value is still stored, but the attributes and the cache are left as they were.
     */
    public final void setValue(Object value){
    try{
        attributes = getUsualAttrFormat(""+value);
        super.setValue(value);
        valueForDialog = null;
        }
        catch(Exception ex){
            super.setValue(value);
        }
    }

    public final void setGetFromNode(Integer getFromNode){
        this.getFromNode = getFromNode;
    }

    public final Integer getGetFromNode(){
        return getFromNode;
    }

    public final ObjectStateHolder toObjectStateHolder(){
        ObjectStateHolder serverDataAttributeSH = new ObjectStateHolder("serverdataattribute", 4);
        // A failure is only logged, and the partly filled holder is still returned. getfromnode is
        // written even when it is null.
        try{
            serverDataAttributeSH.setAttribute(new AttributeStateHolder("param_name", getName(), 0));
            serverDataAttributeSH.setAttribute(new AttributeStateHolder("param_type", getType(), 0));
            serverDataAttributeSH.setAttribute(new AttributeStateHolder("param_value", getValue(), 0));
            serverDataAttributeSH.setAttribute(new AttributeStateHolder("serverdataattribute_fixedvalue",
                                               Boolean.valueOf(isFixedValue()), 0));
            serverDataAttributeSH.setAttribute(new AttributeStateHolder("serverdataattribute_getfromnode", getGetFromNode(), 0));
        }
        catch(Exception ex){
            ex.printStackTrace();
            cat.error("ServerDataAttribute toObjectStateHolder() failed "+ ex);
        }
        return serverDataAttributeSH;
    }

    /**
     * If super.clone throws, the exception is swallowed and null is returned.
     */
    public Object clone(){
        ServerDataAttribute cloneClass = null;
        try{
            cloneClass = (ServerDataAttribute) super.clone();
        }
        catch(Exception ex){}
        return cloneClass;
    }

    /**
     * Every element from splitMessage is cast to ClassAttr4ServerLogic. As a side effect, the
     * instance's fixed flag is set to true unless some element has a non-zero node number.
     * Example: node numbers 0 and 3 give false, and an empty result gives true. The local
     * variables shadow the fields; callers assign the returned Vector.
     */
    public Vector getUsualAttrFormat(String attr){
        Vector attributes = new Vector();
        Collection allAttrs = ActionUtil.splitMessage(attr, true);
        Iterator iter = allAttrs.iterator();
        ClassAttr4ServerLogic classAttr = null;
        boolean fixedValue = true;

        while(iter.hasNext()){
            classAttr = (ClassAttr4ServerLogic)iter.next();
            attributes.add(classAttr);
            if(classAttr.getNodeNum() != 0){
                fixedValue = false;
            }
        }
        setFixedValue(fixedValue);
        return attributes;
    }

    /**
     * Requires a String value and, when no "_" is present, a non-null getFromNode. Example:
     * "&rea.address&" with node -2 is trimmed to "rea.address", and the text before the first "."
     * gets "_2", giving "rea_2.address".
     */
    public final Object getValueForDialog(){
    
        if(valueForDialog != null){
            return valueForDialog;
        }
    
        String value = null;
            
        if(isFixedValue()){
            // its fixed value, just return it.
            valueForDialog = getValue();
            
            return getValue();
        }
    
        String tempValue = (String) getValue(); // for example: &&rea.address&
        if(tempValue.startsWith("&")){
            tempValue = tempValue.substring(1);
        }
        if(tempValue.endsWith("&")){
            tempValue = tempValue.substring(0, tempValue.length()-1);
        }
        
        Integer getFromNode = getGetFromNode();
        
        if(tempValue != null){
    
            int index = tempValue.indexOf(this.DELIMETER);
            if(index != -1 && tempValue.indexOf("_") == -1){                
                value = tempValue.substring(0, index) + "_" + Math.abs(getFromNode.intValue()) + tempValue.substring(index);        
                valueForDialog = value;
                return value;
            } 
            
            // Used when there is no delimiter or a "_" is already present. tempValue's length
            // equals the value with both "&" removed, so the cut below drops exactly the trailing
            // "&".
            valueForDialog = getValue();
            if(((String)valueForDialog).startsWith("&")){
                valueForDialog = ((String)valueForDialog).substring(1);
            }
            if(((String)valueForDialog).endsWith("&")){
                valueForDialog = ((String)valueForDialog).substring(0, tempValue.length());
            }
            return valueForDialog;
            
        }
        valueForDialog = getValue();
        return getValue();

    }

    public final Object getValueAttrNameOnly(){
        String tempValue = (String) getValue();
        return getValueAttrNameOnly(tempValue);
    }

    /**
     * Returns the text after the first delimiter, or null if there is none. Example: "rea.address"
     * gives "address", and "a.b.c" gives "b.c".
     */
    public final static Object getValueAttrNameOnly(String tempValue){
    
           String value = null;
            int index = tempValue.indexOf(DELIMETER);
            if(index != -1){
                value = tempValue.substring(index+1, tempValue.length());
            } 
            return value;
    }

    private static void prepareLayouts(){
        objectLayout.add("serverdataattribute_fixedvalue");
        objectLayout.add("serverdataattribute_getfromnode");
    }

    public static ObjectLayout getLayout(){
        return objectLayout;
    }

    /**
     * Returns the internal Vector itself, so changes made by the caller affect this object.
     */
    public Vector getAttributesVector(){
        return attributes;
    }

}
