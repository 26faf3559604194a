/*
 * Holds hierarchical layout settings, nine integers and two flags, and converts them to and from
 * an ObjectStateHolder named HIERARCHICAL, with one prefixed attribute per field. The holder
 * constructor reads the keys in a fixed order and stops at the first exception, so later fields
 * keep their defaults. toObjectStateHolder adds the keys one by one and returns whatever it
 * managed to add. Both log failures only at debug level. style is meant to hold the CONSTANT,
 * ROUTING or MAGNIFIED values declared here, but neither it nor levelOrientation is range-checked
 * by its setter. equals compares every field.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/** Holds properties for hierarchical layout engine.
 */
public class HierarchicalProperties {
	
	/**
	 * Logger used only to record conversion exceptions at debug level.
	 */
	static Category cat = Category.getInstance(HierarchicalProperties.class.getName());	
		
	/**
	 * The defaults below are what a no-argument instance holds. They are also what any field keeps
	 * if the holder constructor throws before reaching it.
	 */
	private int minSlopePercent = 20;
	/**
	 * Defaults to the BOTTOM_TO_TOP code, 0x0010, which is 16.
	 */
	private int levelOrientation = HLevelOrientation.BOTTOM_TO_TOP; 
	private int framePercent = 60; 
	private int nodeFramePercent = 60; 
	private int levelSpacing = 120; 
	private int nodeSpacing = 24; 
	private int routeRowSpacing = 10; 
	private int routeColumnSpacing = 10; 
	/**
	 * Both flags default to true and are stored as Boolean attributes, which the constructor reads
	 * with getBooleanValue.
	 */
	private boolean isPortSharingEnabled = true;
	private boolean isMergingEnabled = true; 
	/**
	 * The default 0 equals CONSTANT. setStyle accepts any int, so a value outside 0 to 2 is stored
	 * and written unchanged.
	 */
	private int style = 0;
	
	/**
	 * Codes for the style field.
	 */
	public static final int CONSTANT = 0;
	public static final int ROUTING = 1;
	public static final int MAGNIFIED = 2;
	
	private static final String HIERARCHICAL = "hierarchicalproperties";
	private static final String HIERARCHICAL_FRAME_PERCENT = "hierarchicalproperties_framePercent";
	private static final String HIERARCHICAL_LEVEL_SPACING = "hierarchicalproperties_levelSpacing";
	private static final String HIERARCHICAL_MIN_SLOPE_PERCENT = "hierarchicalproperties_minSlopePercent";
	private static final String HIERARCHICAL_LEVEL_ORIENTATION = "hierarchicalproperties_levelOrientation";
	private static final String HIERARCHICAL_NODE_FRAME_PERCENT = "hierarchicalproperties_nodeFramePercent";
	private static final String HIERARCHICAL_NODE_SPACING = "hierarchicalproperties_nodeSpacing";
	private static final String HIERARCHICAL_ROUTE_ROW_SPACING = "hierarchicalproperties_routeRowSpacing";
	private static final String HIERARCHICAL_ROUTE_COLUMN_SPACING = "hierarchicalproperties_routeColumnSpacing";	
	private static final String HIERARCHICAL_IS_PORT_SHARING_ENABLED = "hierarchicalproperties_isPortSharingEnabled";
	private static final String HIERARCHICAL_IS_MERGING_ENABLED = "hierarchicalproperties_isMergingEnabled";
	private static final String HIERARCHICAL_STYLE = "hierarchicalproperties_style";
		
	/** Constructs new properties assigning default values.
	 */
	public HierarchicalProperties() {
	}
	
	/** Constructs new properties from ObjectStateHolder.
	 */
	public HierarchicalProperties(ObjectStateHolder objSH) {
		// Order matters on failure: the eight spacing and percent integers are read first, then
		// style, then the two flags. An exception on the style key, for example, leaves both flags
		// at their default true while every integer before it is already loaded.
		try {
			framePercent = 
				objSH.getAttribute(HIERARCHICAL_FRAME_PERCENT).getIntegerValue();
			levelSpacing = 
				objSH.getAttribute(HIERARCHICAL_LEVEL_SPACING).getIntegerValue();
			minSlopePercent =
				objSH.getAttribute(HIERARCHICAL_MIN_SLOPE_PERCENT).getIntegerValue();
			levelOrientation =
				objSH.getAttribute(HIERARCHICAL_LEVEL_ORIENTATION).getIntegerValue();
			nodeFramePercent =
				objSH.getAttribute(HIERARCHICAL_NODE_FRAME_PERCENT).getIntegerValue();
			nodeSpacing =
				objSH.getAttribute(HIERARCHICAL_NODE_SPACING).getIntegerValue();
			routeRowSpacing =
				objSH.getAttribute(HIERARCHICAL_ROUTE_ROW_SPACING).getIntegerValue();
			routeColumnSpacing =
				objSH.getAttribute(HIERARCHICAL_ROUTE_COLUMN_SPACING).getIntegerValue();
			style = 
				objSH.getAttribute(HIERARCHICAL_STYLE).getIntegerValue();
			isPortSharingEnabled =
				objSH.getAttribute(HIERARCHICAL_IS_PORT_SHARING_ENABLED).getBooleanValue();
			isMergingEnabled =
				objSH.getAttribute(HIERARCHICAL_IS_MERGING_ENABLED).getBooleanValue();
		} catch(Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("hierarchical from", ex);
		}
	}
		
	public void setFramePercent(int framePercent) {
		this.framePercent = framePercent;
	}
	
	public void setLevelSpacing(int levelSpacing) {
		this.levelSpacing = levelSpacing;
	}
	
	public void setMinSlopePercent(int minSlopePercent) {
		this.minSlopePercent = minSlopePercent;
	}
	
	public void setLevelOrientation(int levelOrientation) {
		this.levelOrientation = levelOrientation;
	}
	
	public void setNodeFramePercent(int nodeFramePercent) {
		this.nodeFramePercent = nodeFramePercent;
	}
	
	public void setNodeSpacing(int nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}

	public void setRouteRowSpacing(int routeRowSpacing) {
		this.routeRowSpacing = routeRowSpacing;
	}	

	public void setRouteColumnSpacing(int routeColumnSpacing) {
		this.routeColumnSpacing = routeColumnSpacing;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	public void setPortSharingEnabled(boolean isPortSharingEnabled) {
		this.isPortSharingEnabled = isPortSharingEnabled;
	}
	
	public void setMergingEnabled(boolean isMergingEnabled) {
		this.isMergingEnabled = isMergingEnabled;
	}

	public int getFramePercent() {
		return framePercent;
	}
	
	public int getLevelSpacing() {
		return levelSpacing;
	}
	
	public int getMinSlopePercent() {
		return minSlopePercent;
	}
	
	public int getLevelOrientation() {
		return levelOrientation;
	}
	
	public int getNodeFramePercent() {
		return nodeFramePercent;
	}
	
	public int getNodeSpacing() {
		return nodeSpacing;
	}
	
	public int getRouteRowSpacing() {
		return routeRowSpacing;
	}	

	public int getRouteColumnSpacing() {
		return routeColumnSpacing;
	}
	
	public int getStyle() {
		return style;
	}	
		
	public boolean isPortSharingEnabled() {
		return isPortSharingEnabled;
	}
	
	public boolean isMergingEnabled() {
		return isMergingEnabled;
	}
		
	/** Converts this property into ObjectStatehHolder.
	 */
	public ObjectStateHolder toObjectStateHolder() {
		// create parent object holder
		ObjectStateHolder objSH = 
			new ObjectStateHolder(HIERARCHICAL, 7);

		// Each attribute wraps its field boxed as Integer or Boolean, with a trailing 0. An
		// exception stops the sequence, leaving only the attributes already set in the returned
		// holder.
		try {
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_FRAME_PERCENT, 
					new Integer(framePercent),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_LEVEL_SPACING, 
					new Integer(levelSpacing),
					0));		
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_MIN_SLOPE_PERCENT, 
					new Integer(minSlopePercent),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_LEVEL_ORIENTATION, 
					new Integer(levelOrientation),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_NODE_FRAME_PERCENT, 
					new Integer(nodeFramePercent),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_NODE_SPACING, 
					new Integer(nodeSpacing),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_ROUTE_ROW_SPACING, 
					new Integer(routeRowSpacing),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_ROUTE_COLUMN_SPACING, 
                      new Integer(routeColumnSpacing),
					0));			
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_ROUTE_COLUMN_SPACING, 
					new Integer(routeColumnSpacing),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_STYLE, 
					new Integer(style),
					0));
			// The flags are boxed with Boolean.valueOf. The constructor reads them back in this
			// same order, port sharing before merging.
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_IS_PORT_SHARING_ENABLED, 
					Boolean.valueOf(isPortSharingEnabled),
					0));
			objSH.setAttribute(
				new AttributeStateHolder(HIERARCHICAL_IS_MERGING_ENABLED, 
					Boolean.valueOf(isMergingEnabled),
					0));			
		} catch(Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("hierarchical to", ex);
		}
		return objSH;
	}
	
	/** Compares for equality two property objects.
	 */
	public boolean equals(HierarchicalProperties hp) {
		// Overloads rather than overrides Object.equals. All eleven fields must match, and a null
		// argument throws NullPointerException.
		return hp.framePercent == framePercent && 
				      hp.isMergingEnabled == isMergingEnabled &&
				      hp.isPortSharingEnabled == isPortSharingEnabled &&
				      hp.levelOrientation == levelOrientation &&
				      hp.levelSpacing == levelSpacing &&
				      hp.minSlopePercent == minSlopePercent &&
				      hp.nodeFramePercent == nodeFramePercent &&
				      hp.nodeSpacing == nodeSpacing &&
				      hp.routeColumnSpacing == routeColumnSpacing &&
				      hp.routeRowSpacing == routeRowSpacing &&
				      hp.style == style;
	}
}
