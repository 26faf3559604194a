/*
 * Holds one group-by setting (type, label, icon, params, minimum, notDirected flag, order) and
 * moves it between three forms: plain fields, an ObjectStateHolder and a CMDB graph object. The
 * holder and the graph use the same attribute names, each prefixed groupbyDefinition_, so toOSH
 * output is read back by the ObjectStateHolder constructor and toCmdbGraph writes the properties
 * the CmdbGraphIterator constructor reads. Fields not found in the source keep their initial
 * values, and clone gives an independent copy for editing.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;

import java.io.Serializable;

import org.apache.log4j.Category;

public class GroupByDefinition  implements Cloneable,Serializable {
    protected static Category cat = Category.getInstance  (GroupByDefinition.class.getName());

    
    private int type ;
    
    /**
     * Label, icon and params start as empty strings rather than null, so a definition read from a
     * holder without these attributes still returns non-null values.
     */
    private String label = ""; //$NON-NLS-1$
    private String icon = ""; //$NON-NLS-1$
    private String params = ""; //$NON-NLS-1$
    
    /**
     * minimum starts at 1 and is kept when the source carries no minimum; type, order and
     * notDirected start at 0, 0 and false.
     */
    private int minimum = 1 ;
    private boolean notDirected ;
    /**
     * order has package access, unlike the other fields, so classes in this package can read it
     * directly as well as through getOrder.
     */
    int order;
    
    
    public GroupByDefinition(){        
    }
    
    public GroupByDefinition(int type){
        this.type = type;
    }
    
    /**
     * The type attribute is required: it is dereferenced without a null check, so a holder lacking
     * it throws NullPointerException. Every other attribute is optional and applied only when
     * present with a non-null value.
     */
    public GroupByDefinition(ObjectStateHolder osh){
        
        AttributeStateHolder groupByTypeAttr     = osh.getAttribute("groupbyDefinition_groupbytype"); //$NON-NLS-1$
        AttributeStateHolder groupByParamsAttr   = osh.getAttribute("groupbyDefinition_groupbyparams"); //$NON-NLS-1$
        AttributeStateHolder groupByLabelAttr    = osh.getAttribute("groupbyDefinition_groupbylabel"); //$NON-NLS-1$
        AttributeStateHolder groupByIconAttr     = osh.getAttribute("groupbyDefinition_groupbyicon"); //$NON-NLS-1$
        AttributeStateHolder groupByMinimumAttr  = osh.getAttribute("groupbyDefinition_groupbyminimum"); //$NON-NLS-1$
        AttributeStateHolder groupByNotDirectedAttr  = osh.getAttribute("groupbyDefinition_groupbynotdirected"); //$NON-NLS-1$
        AttributeStateHolder groupByOrderAttr    = osh.getAttribute("groupbyDefinition_groupbyorder"); //$NON-NLS-1$
        
        // Fields are set in the order type, order, label, icon, minimum, notDirected, params; if a
        // getter throws DortanorIllegalParameterException the rest are skipped, so a failure on
        // the label leaves type and order set but icon, minimum, notDirected and params at their
        // initial values. The error is only logged and the partly filled object is still built.
        try {
            type =                 groupByTypeAttr.getIntegerValue();
            
            if (groupByOrderAttr != null && groupByOrderAttr.getValue() != null)
            {
            	order        = groupByOrderAttr.getIntegerValue();    
            }
            
            if (groupByLabelAttr != null && groupByLabelAttr.getValue() != null){
            	label =      groupByLabelAttr.getStringValue();    
            }
            if (groupByIconAttr != null && groupByIconAttr.getValue() != null){
            	icon =       groupByIconAttr.getStringValue(); 
            }
            if (groupByMinimumAttr != null && groupByMinimumAttr.getValue() != null){
            	minimum =    groupByMinimumAttr.getIntegerValue();          
            }
            if (groupByNotDirectedAttr != null && groupByNotDirectedAttr.getValue() != null){
            	notDirected =groupByNotDirectedAttr.getBooleanValue();      
            }
            if (groupByParamsAttr != null && groupByParamsAttr.getValue() != null){
            	params =     groupByParamsAttr.getStringValue();           
            }
        }
        catch (DortanorIllegalParameterException e) {
            cat.error("GroupByDefinition.GroupByDefinition failed !",e); //$NON-NLS-1$
        }
    }
    
    /**
     * Reads the object the iterator currently points at. All seven properties must exist on it,
     * since each is dereferenced; empty ones are skipped and leave the field's initial value.
     */
    public GroupByDefinition(CmdbGraphIterator  cmdbGraphIterator)
    {
    	CmdbObject data = cmdbGraphIterator.getCurrentObject();
    	
    	CmdbProperty propertyGroup = data.getProperty("groupbyDefinition_groupbytype"); //$NON-NLS-1$
    	CmdbProperty propertyParam = data.getProperty("groupbyDefinition_groupbyparams"); //$NON-NLS-1$
    	CmdbProperty propertyLabel = data.getProperty("groupbyDefinition_groupbylabel"); //$NON-NLS-1$
    	CmdbProperty propertyIcon = data.getProperty("groupbyDefinition_groupbyicon"); //$NON-NLS-1$
    	CmdbProperty propertyMin = data.getProperty("groupbyDefinition_groupbyminimum"); //$NON-NLS-1$
    	CmdbProperty propertyDirect = data.getProperty("groupbyDefinition_groupbynotdirected"); //$NON-NLS-1$
    	CmdbProperty propertyOrder = data.getProperty("groupbyDefinition_groupbyorder"); //$NON-NLS-1$
    	
    	
    	if(!propertyGroup.isValueEmpty()){
    		// The value is cast to Integer and unboxed; a property holding another type throws
    		// ClassCastException, and the same holds for the String and Boolean casts below.
    		type=(Integer)propertyGroup.getValue();
    	}
    	if(!propertyParam.isValueEmpty()){
    		params=(String)propertyParam.getValue();
    	}
    	if(!propertyLabel.isValueEmpty()){
    		label=(String)propertyLabel.getValue();
    	}
    	if(!propertyIcon.isValueEmpty()){
    		icon=(String)propertyIcon.getValue();
    	}
    	if(!propertyMin.isValueEmpty()){
    		minimum=(Integer)propertyMin.getValue();
    	}
    	if(!propertyDirect.isValueEmpty()){
    		notDirected = (Boolean)propertyDirect.getValue();
    	}
    	if(!propertyOrder.isValueEmpty()){    	
    		order=(Integer)propertyOrder.getValue();
    	}
    }
    
    /**
     * Writes type, minimum, notDirected and order always, but label, icon and params only when
     * non-empty. Round trip example: a label of "" is left out here, the holder constructor then
     * keeps its initial "", and the value comes back unchanged.
     */
    public ObjectStateHolder toOSH(){
        
        ObjectStateHolder osh = new ObjectStateHolder("groupbyDefinition",7); //$NON-NLS-1$
        
        try {
            osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbytype", new Integer(type))); //$NON-NLS-1$
            
            if (label != null && label.length() > 0){
            	osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbylabel",label)); //$NON-NLS-1$
            }
            if (icon != null && icon.length() > 0){
            	osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbyicon",icon)); //$NON-NLS-1$
            }
            if (params != null && params.length() > 0){
            	osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbyparams",params)); //$NON-NLS-1$
            }
            
           
            osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbyminimum",new Integer(minimum))); //$NON-NLS-1$
            osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbynotdirected",Boolean.valueOf(notDirected))); //$NON-NLS-1$
           
            osh.setAttribute(new AttributeStateHolder("groupbyDefinition_groupbyorder",new Integer(order))); //$NON-NLS-1$
            
            
            
        }
        catch (DortanorIllegalParameterException e) {
            // On failure the holder is returned with only the attributes set before the exception.
            cat.error("GroupByDefinition.toOSH failed !",e); //$NON-NLS-1$
        }
        return osh;
    }
    
    
    /**
     * Builds a graph with one object of class groupbyDefinition. Unlike toOSH, label, icon and
     * params are written whenever non-null, so empty strings are passed to createProperty too.
     */
    public CmdbGraph toCmdbGraph(CmdbClassModel schema){
    	
		ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();
		CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
		
    	CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbytype", new Integer(type)); //$NON-NLS-1$
    	cmdbProperties.add(cmdbProperty);
    	
        if(label!=null)
        {
        	cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbylabel", label); //$NON-NLS-1$
        	cmdbProperties.add(cmdbProperty);
        }
    	
        if(icon!=null)
        {
        	cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbyicon", icon); //$NON-NLS-1$
        	cmdbProperties.add(cmdbProperty);    
        }
        
        if(params!=null)
        {
        	cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbyparams", params); //$NON-NLS-1$
        	cmdbProperties.add(cmdbProperty);  
        }
        
        cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbyminimum",new Integer(minimum)); //$NON-NLS-1$
        cmdbProperties.add(cmdbProperty);  
        
        cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbynotdirected",Boolean.valueOf(notDirected)); //$NON-NLS-1$
        cmdbProperties.add(cmdbProperty); 

        cmdbProperty = CmdbPropertyFactory.createProperty("groupbyDefinition_groupbyorder",new Integer(order)); //$NON-NLS-1$
        cmdbProperties.add(cmdbProperty); 
        
        // The schema is used only here, to create the factory that turns the property set into a
        // CmdbObject.
        DataFactory dataFactory = DataFactoryCreator.create(schema);
        CmdbObject definitionData = dataFactory.createObject("groupbyDefinition", cmdbProperties); //$NON-NLS-1$
		
        cmdbGraph.addObject(definitionData);
		
		return cmdbGraph;
    }

    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getParams() {
        return params;
    }
    public void setParams(String parames) {
        this.params = parames;
    }
    public int getMinimum() {
        return minimum;
    }
    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }
    
    public boolean isNotDirected() {
        return notDirected;
    }
    public void setNotDirected(boolean notDirected) {
        this.notDirected = notDirected;
    }
    
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    
    
    /**
     * notDirected is not part of this text.
     */
    public String toString(){
      return "type = " + this.type + " order = " + this.order +
      " icon = " + this.icon +  " label = " + this.label + 
      " minimum  = " + this.minimum + " params = " + this.params;
    }
    
	
	/**
	 * super.clone already copies every field; the setter calls assign the same values again. All
	 * fields are primitives or immutable Strings, so the clone shares nothing that could change
	 * under the original.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		GroupByDefinition obj = (GroupByDefinition)super.clone();
		
		obj.setType(this.type);
		obj.setIcon(this.icon);
		obj.setLabel(this.label);
		obj.setParams(this.params);
		obj.setMinimum(this.minimum);
		obj.setNotDirected(this.notDirected);
		obj.setOrder(this.order);

		return obj;
	}
}
