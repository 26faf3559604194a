/*
 * Holds the settings of one map layer: the parent container ID, view ID, background image, current
 * layout and maximum label size. The ObjectStateHolder constructor reads these from attributes,
 * and toOSH writes them back into a new "maplayer" holder, so the two act as a load/save pair. A
 * copy constructor and plain getters and setters sit beside them. Unset values are marked by
 * CURRENT_LAYOUT_NOT_SET or by the Layout default label size.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.defines.Layout;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

import org.apache.log4j.Category;

public class SymbolLayer implements Serializable  {
	/**
	 * Shared log4j category. Both OSH conversions log a DortanorIllegalParameterException here
	 * instead of throwing it.
	 */
	protected static Category cat = 
		Category.getInstance(SymbolLayer.class.getName()); 	
	

	public static final int CURRENT_LAYOUT_NOT_SET=-1;
	
	public static final int LAYER_PROPERTIES_NOT_SET=-1;
	
	
	protected CmdbObjectID parentId;
	protected String backgroundImage;
	/**
	 * Stays -1 until set, and toOSH then omits the "maplayer_curlayout" attribute, so a layout
	 * that was never set is still absent after a save and reload.
	 */
	protected int currentLayout=CURRENT_LAYOUT_NOT_SET;
	protected CmdbObjectID viewid=null;
	protected int maxLabelSize=Layout.LAYOUT_LABEL_DEFAULT_SIZE;
	

	public SymbolLayer() {
	}
	
	/**
	 * @param osh object state holder of the map layer, from which this layer 
	 * 		  Symbol will be constructed.
	 */
	public SymbolLayer(ObjectStateHolder osh) {
	    // Each attribute is read only when it is present with a non-null value, so a missing one
	    // leaves the field default in place. If an accessor throws, the fields read so far stay
	    // set, the rest keep their defaults, and the object is still built.
	    try {       
	    	AttributeStateHolder par = osh.getAttribute("root_container");
			if (par != null && par.getValue()!= null ) {
				parentId =(CmdbObjectID)par.getValue();
			}

			AttributeStateHolder vid = osh.getAttribute("maplayer_viewID");
			if  (vid!= null && vid.getValue()!= null ) {
				viewid=(CmdbObjectID)vid.getValue();
			}
			AttributeStateHolder background = osh.getAttribute("maplayer_bg_image");
			if (background!= null && background.getValue()!=null ) {
				setBackgroundImage(background.getStringValue());
			}
			AttributeStateHolder cur = osh.getAttribute("maplayer_curlayout");
			if (cur!= null && cur.getValue()!=null) {
				currentLayout=cur.getIntegerValue();
			}
			AttributeStateHolder labelSize = osh.getAttribute("maplayer_maxLabelLength");
			if (labelSize!= null && labelSize.getValue()!=null ) {
				maxLabelSize=labelSize.getIntegerValue();
			}
	    }
	    catch (DortanorIllegalParameterException e) {
	    	cat.error("SymbolLayer.SymbolLayer failed !",e);
	    }
	}
	
	/**
	 * Copies field by field, so the ID objects and the image string are shared with the source,
	 * not duplicated.
	 */
	public SymbolLayer(SymbolLayer symbolLayer) {
		viewid= symbolLayer.viewid;
		backgroundImage=symbolLayer.backgroundImage;
		currentLayout=symbolLayer.currentLayout;
		parentId= symbolLayer.parentId;
		maxLabelSize=symbolLayer.maxLabelSize;
	}

	public ObjectStateHolder toOSH() {
		ObjectStateHolder osh=new ObjectStateHolder("maplayer",7);
		try {
			// View and parent IDs are written even when null. The background image and current
			// layout are skipped when unset, while the label size is always written.
			osh.setAttribute(new AttributeStateHolder("maplayer_viewID",viewid));
			osh.setAttribute(new AttributeStateHolder("root_container",parentId));
			if(backgroundImage!=null) osh.setAttribute(
					new AttributeStateHolder("maplayer_bg_image",backgroundImage));
			if (currentLayout!=CURRENT_LAYOUT_NOT_SET) 
				osh.setAttribute(new AttributeStateHolder("maplayer_curlayout",new Integer(currentLayout)));
			
			osh.setAttribute(new AttributeStateHolder("maplayer_maxLabelLength",new Integer(maxLabelSize)));
			
		}
		catch (DortanorIllegalParameterException e) {
        	cat.error("SymbolLayer.toOSH failed !",e);
        }
		
		return osh;
	}
	//	 getters /setters
	public CmdbObjectID getParentId() {
		return parentId;
	}
	
	public void setParentId(CmdbObjectID parentId) {
		this.parentId = parentId;
	}
	
	public int getCurrentLayout() {
		return currentLayout;
	}
	
	public void setCurrentLayout(int currentLayout) {
		this.currentLayout = currentLayout;
	}
	
	public CmdbObjectID getViewid() {
		return viewid;
	}
	
	public void setViewid(CmdbObjectID viewid) {
		this.viewid = viewid;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}
	
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	public int getMaxLabelSize() {
		return maxLabelSize;
	}
	
	public void setMaxLabelSize(int maxLabelSize) {
		this.maxLabelSize = maxLabelSize;
	}
	
	public String toString() {
		String st="";
		 st+="[class = layer ";
		 st+="[current layout ="+currentLayout+"]";
		 st+="[max label  "+this.maxLabelSize+"]";
		 st+="[parentId = "+parentId+"]";
		 st+="[current layout = "+currentLayout+"]";
		return st;
	}
}
