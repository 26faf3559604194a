/*
 * Holds an ordered list of SymbolAlert objects plus a category name, and converts them between an
 * ObjectStateHolder form (read by the holder constructor, written by toObjectStateHolder) and an
 * XML form through the JiBX marshal and unmarshal methods. The alert list is a raw Vector shared
 * by reference through setSymbolAlerts and getSymbolAlerts, so changes made to the returned Vector
 * change this object. In the holder form all alerts sit in one ObjectStateHolderVector attribute,
 * one nested holder per alert. In the XML form a "symbolAlerts" element holds the alerts first and
 * then a "categoryName" element.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_MungeAdapter;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SymbolAlertDefinition implements Serializable, IUnmarshallable, 
  IMarshallable  {
    
    /**
     * Used only to log failures while building the state holder.
     */
    protected static Category cat = Category.getInstance(SymbolAlertDefinition.class.getName());
    /** Holds all alerts defined for the symbol*/
    protected Vector allSymbolAlerts = new Vector();
    /** the name of the category for which this alert definition was
     * defined (filter)
     */
    String categoryName;
    
    
    public SymbolAlertDefinition() {
    }
    
 
    /**
     * Rebuilds the alerts from the "symbolAlertDef_alert" attribute. A missing or null attribute
     * leaves the list empty. The category name is read from "symbolAlertDef_categoryName" when
     * present.
     */
    public SymbolAlertDefinition(ObjectStateHolder osh) {
        AttributeStateHolder categoryAttr = 
                osh.getAttribute("symbolAlertDef_categoryName");
        if (categoryAttr != null) {
            categoryName = (String)categoryAttr.getValue();
        }
        AttributeStateHolder alertsAttr = 
                osh.getAttribute("symbolAlertDef_alert");
        if (alertsAttr != null && alertsAttr.getValue() != null) {
            ObjectStateHolderVector alerts = 
                    (ObjectStateHolderVector)alertsAttr.getValue();
            for (int i = 0; i < alerts.size() ; i++) {
                ObjectStateHolder curOSh = alerts.get(i);
                // Each nested holder becomes a SymbolAlert appended in vector order, so an alert's
                // index here matches its position in the stored list.
                SymbolAlert cur = new SymbolAlert(curOSh);
                addSymbolAlert(cur);
            }            
        }        
    }
    
    /** Adds an alert to this definition object*/
    public void addSymbolAlert(SymbolAlert alert) {
        // No duplicate check is made; adding the same alert twice stores it twice, and size counts
        // both.
        this.allSymbolAlerts.add(alert);
    }    
    
    /** Returns the number of alerts defined in this object*/
    public int size() {
        return allSymbolAlerts.size();
    }    
    
    /**
     * Casts the raw element, so an index outside 0..size()-1 throws
     * ArrayIndexOutOfBoundsException, and a non-SymbolAlert placed through setSymbolAlerts throws
     * ClassCastException.
     */
    public SymbolAlert get(int index) {
        SymbolAlert res = 
            (SymbolAlert)allSymbolAlerts.get(index);
        return res;
    }
    
     /**  Converts the current object a state holder format, so it can persist*/
    public ObjectStateHolder toObjectStateHolder () {
        ObjectStateHolder res = 
                new ObjectStateHolder("symbolAlertDef", 7);
        ObjectStateHolderVector alerts = new ObjectStateHolderVector();
        for (int i = 0; i < size(); i++) {
           SymbolAlert cur = get(i);
           alerts.add(cur.toObjectStateHolder());
        }
        // The alert attribute is written only when at least one alert exists; the holder
        // constructor treats the missing attribute as an empty list, so an empty definition
        // round-trips to an empty one.
        if (alerts.size() > 0) {
            try {
                res.setAttribute(new AttributeStateHolder("symbolAlertDef_alert", alerts));
            } catch (DortanorIllegalParameterException ex) {
                // On failure the error is logged and the holder is still returned, without its
                // alerts.
                cat.error("toObjectStateHolder failed ", ex);
            }
        }
        try {
              // Unlike the alerts, the category name is passed to setAttribute every time, even
              // when it is null.
              res.setAttribute(new AttributeStateHolder("symbolAlertDef_categoryName", categoryName));
        } catch (DortanorIllegalParameterException e) {
              cat.error("SymbolAlertDefinition:toObjectStateHolder: failed to add category name ", e);
        }        
        return res;
    }
    

    /**
     * Stores the caller's Vector itself, so later changes to it show here; get and
     * toObjectStateHolder cast its elements to SymbolAlert.
     */
    public void setSymbolAlerts(Vector alerts) {
        allSymbolAlerts = alerts;
    }
    
    public Vector getSymbolAlerts() {
        return allSymbolAlerts;
    }    
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Joins each alert's text with " , ", keeping a trailing separator: alerts A and B give "A , B
     * , ". An empty list returns a fixed message instead.
     */
    public String toString() {
        String res = "";
        if (allSymbolAlerts.size() == 0) {
            return "SymbolAlertDefinition is Empty";
        }
        for (int i = 0; i < size() ; i++) {
             res = res + allSymbolAlerts.get(i).toString() + " , ";   
        }
        return res;
    }

    public static SymbolAlertDefinition JiBX_XMLbindings_newinstance_1_0(UnmarshallingContext context) throws JiBXException {
        return new SymbolAlertDefinition();
    }
    
    /**
     * Pushes this object on the context, reads the alerts and then the category text inside
     * "symbolAlerts", and pops it again; the element order must match
     * JiBX_XMLbindings_marshal_1_0.
     */
    public final void JiBX_XMLbindings_unmarshal_1_0(final UnmarshallingContext context) throws JiBXException {
      
        // class check and setup
        context.pushObject(this);
        
        // direct unmarshalling of value
        context.parsePastStartTag(null, "symbolAlerts");
        Vector vector = JiBX_MungeAdapter.JiBX_XMLbindings_newinstance_1_0(context);
        JiBX_MungeAdapter.JiBX_XMLbindings_unmarshal_1_2(vector, context);
        // The parsed Vector replaces the current list, so alerts added before unmarshalling are
        // dropped.
        allSymbolAlerts = vector;
        setCategoryName(context.parseElementText(null, "categoryName"));
        context.parsePastEndTag(null, "symbolAlerts");

        // clear current object from stack
        context.popObject();
        
    }
    
    public void unmarshal(final IUnmarshallingContext context) throws JiBXException {
      // Looks up the unmarshaller at index 5, the same value JiBX_getIndex returns and marshal
      // uses.
      context.getUnmarshaller(5).unmarshal(this, context);
    }
    
    public final  void JiBX_XMLbindings_marshal_1_0(MarshallingContext ctx) throws JiBXException {

        // class check and setup
        ctx.pushObject(this);
        
        // direct marshalling of value
        ctx.startTag(0, "symbolAlerts");
        
        JiBX_MungeAdapter.JiBX_XMLbindings_marshal_1_2(allSymbolAlerts, ctx);
        
        // element returns the context, so the category element and the closing "symbolAlerts" tag
        // are written in one chain after the alerts.
        ctx.element(0, "categoryName", getCategoryName()).endTag(0, "symbolAlerts");

        // clear current object from stack
        ctx.popObject();
        
    }
    
    public void marshal(IMarshallingContext context) throws JiBXException {
      context.getMarshaller(5,"dortanor.common.system.types.mapsymbols.SymbolAlertDefinition").marshal(this, context);
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshallable#JiBX_getIndex()
     */
    public int JiBX_getIndex() {
        // Has to match the index 5 used in marshal and unmarshal.
        return 5;
    }
    
    public static final String JiBX_bindingList = "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";
}
