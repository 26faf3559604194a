/*
 * Represents a map view as a node symbol of class mapview on the regular layer and ties it to its
 * MapView. It carries day, week and month availability figures and adds the view name when turned
 * into an object state holder. It can also build a reduced holder for web use with only the label
 * and child count.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

public class SymbolView extends MapSymbolNode implements Serializable {
    
   
    /**
     * The view reference is transient, so it is not written when the symbol is serialized.
     */
    private transient MapView myView;
       
    double availabilityDay;
    double availabilityWeek;
    double availabilityMonth;
    /**
     * Filled from the fields' values at construction (all 0.0); it is a separate array, so
     * setAvailability writes both it and the matching day, week or month field.
     */
    transient double [] availabilities= {availabilityDay,availabilityWeek,availabilityMonth};
	
	public SymbolView(SymbolView other, MapView view){
        super(other);
        myView =view;
    }
    
    /**
     * Builds the view's own symbol, using the view's id as the symbol id; this constructor sets no
     * state rule or categories.
     */
    public SymbolView(MapView view){
        super(view.getId());
		setClassName("mapview");
		setNodeClass("mapview");
		setLayer(new MapLayer("regular"));
        myView=view;
    }
    /**
     * Sets up categories from the view's state rule, adding a default category when the view asks
     * for one, and puts the layer under the view's id.
     */
    public SymbolView(MapView view,ObjectStateHolder viewdef,CmdbObjectID symbolId){
        super(symbolId);
        this.stateRule = view.getStateRule();
		boolean needDefaultCategory = false;
		if(view != null){
			needDefaultCategory = view.doesViewNeedDefaultCategory();
		}
		
	    setSymbolBaseCommonByCategories(this.stateRule, needDefaultCategory);
	   
	    myView = view;
		setLayer(new MapLayer("regular"));
		layer.setParentId(view.getId());
		setClassName("mapview");
		setNodeClass("mapview");
		setLabel(view.getViewName());
		String icon = null;
	    	icon="mapview";
	    setIconName(icon);
	    if(cat.isDebugEnabled()) cat.debug(new StringBuffer().append("sets view icon ").append(icon).toString());
    }
    
    public double getAvailabilityDay() {
		return availabilityDay;
	}

	/**
	 * Changes only the field; the availabilities array keeps its earlier value.
	 */
	public void setAvailabilityDay(double availabilityDay) {
		this.availabilityDay = availabilityDay;
	}

	public double getAvailabilityWeek() {
		return availabilityWeek;
	}

	public void setAvailabilityWeek(double availabilityWeek) {
		this.availabilityWeek = availabilityWeek;
	}

	public double getAvailabilityMonth() {
		return availabilityMonth;
	}

	public void setAvailabilityMonth(double availabilityMonth) {
		this.availabilityMonth = availabilityMonth;
	}

	public ObjectStateHolder toOSH(){
        ObjectStateHolder osh = super.toOSH();
        try{
            if(myView != null){
                osh.setAttribute(new AttributeStateHolder("mapview_name", myView.getViewName()));
            }
        }catch(Exception e){
            // A failure is logged and the holder is still returned, just without the view name.
            cat.error("toOSH failed cant put view name.",e);
        }
        return osh;
    }
    
    /**
     * Index 0 is day, 1 is week and 2 is month. The array is written first, so an index outside 0
     * to 2 throws before any field changes.
     */
    public void setAvailability(int indx,double availability){
		this.availabilities[indx]=availability;
		if(indx==0) availabilityDay=availability;
		else if(indx==1) availabilityWeek=availability;
		else if(indx==2) availabilityMonth=availability;
	}
    public MapView getMyview() {
        return myView;
    }
    
    public void setMyview(MapView myview) {
        myView = myview;
    }
    
    public Object clone()  throws CloneNotSupportedException{
       SymbolView sn = (SymbolView)super.clone();
       sn.setMyview(myView);
	   return(sn);
    }
    
	public ObjectStateHolder toWebOsh(){
		// Starts a fresh holder instead of calling toOSH, so no inherited attributes are included.
		ObjectStateHolder osh = new ObjectStateHolder(nodeClass, 7, this.getSymbolId());
		try{
			// The child count is added only together with a label.
			if(this.label != null){
				osh.setAttribute(new AttributeStateHolder("mapnode_label", label));
				osh.setAttribute(new AttributeStateHolder("mapnode_sonsNumber", new Integer(sonsSymbolCount)));
				
			}
		}catch (DortanorIllegalParameterException e){
			cat.error("toWebOsh failed.",e);
		}
		return osh;
	}

}
