/*
 * Holds four integer spacing settings for a disconnected layout and converts them to and from an
 * ObjectStateHolder named DISCONNECTED, with one prefixed attribute per field. The holder
 * constructor reads in the order constant row, constant column, magnified row, magnified column,
 * and toObjectStateHolder writes the same keys in the same order. Both catch any exception and
 * only log it at debug level, so callers get a partly filled object or holder without notice.
 * Setters store any int unchecked, and equals compares all four fields.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/** Holds properties for disconnected layout engine.
 */
public class DisconnectedProperties {
	
	/**
	 * Logger used only to record conversion exceptions at debug level.
	 */
	static Category cat = Category.getInstance(DisconnectedProperties.class.getName());	
		
	/**
	 * These defaults hold for objects built with the no-argument constructor. They also hold for
	 * any field the holder constructor fails to reach: 60 for both constant spacings and 10 for
	 * both magnified spacings.
	 */
	private int constantRowSpacing = 60;
	private int constantColumnSpacing = 60;
	private int magnifiedRowSpacing = 10;
	private int magnifiedColumnSpacing = 10;
	
	private static final String DISCONNECTED = "disconnectedproperties";
	private static final String DISCONNECTED_CONSTANT_ROW_SPACING = "disconnectedproperties_constantRowSpacing";
	private static final String DISCONNECTED_CONSTANT_COLUMN_SPACING = "disconnectedproperties_constantColumnSpacing";
	private static final String DISCONNECTED_MAGNIFIED_ROW_SPACING = "disconnectedproperties_magnifiedRowSpacing";
	private static final String DISCONNECTED_MAGNIFIED_COLUMN_SPACING = "disconnectedproperties_magnifiedColumnSpacing";
	
	/** Constructs new properties assigning default values.
	 */
	public DisconnectedProperties() {
	}
	
	/** Constructs new properties from ObjectStateHolder.
	 */
	public DisconnectedProperties(ObjectStateHolder objSH) {
		// Reading stops at the first exception. A throw on the magnified row key, for example,
		// leaves both constant spacings loaded and both magnified spacings at 10.
		try {
			constantRowSpacing = 
				objSH.getAttribute(DISCONNECTED_CONSTANT_ROW_SPACING).getIntegerValue();			
			constantColumnSpacing = 
				objSH.getAttribute(DISCONNECTED_CONSTANT_COLUMN_SPACING).getIntegerValue();
			magnifiedRowSpacing = 
				objSH.getAttribute(DISCONNECTED_MAGNIFIED_ROW_SPACING).getIntegerValue();
			magnifiedColumnSpacing =
				objSH.getAttribute(DISCONNECTED_MAGNIFIED_COLUMN_SPACING).getIntegerValue();			
		} catch(Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("disconnected from", ex);
		}
	}
		
	public int getConstantRowSpacing() {
		return constantRowSpacing;
	}
	
	public int getConstantColumnSpacing() {
		return constantColumnSpacing;
	}

	public int getMagnifiedColumnSpacing() {
		return magnifiedColumnSpacing;
	}

	public int getMagnifiedRowSpacing() {
		return magnifiedRowSpacing;
	}
	
	public void setConstantRowSpacing(int constantRowSpacing) {
		this.constantRowSpacing = constantRowSpacing;
	}
	
	public void setConstantColumnSpacing(int constantColumnSpacing) {
		this.constantColumnSpacing = constantColumnSpacing;
	}
	
	public void setMagnifiedColumnSpacing(int magnifiedColumnSpacing) {
		this.magnifiedColumnSpacing =  magnifiedColumnSpacing;
	}
	
	public void setMagnifiedRowSpacing(int magnifiedRowSpacing) {
		this.magnifiedRowSpacing = magnifiedRowSpacing;
	}
			
	/** Converts this property into ObjectStatehHolder.
	 */
	public ObjectStateHolder toObjectStateHolder() {
		// create parent object holder
		ObjectStateHolder objSH = 
			new ObjectStateHolder(DISCONNECTED, 7);

		// A partial failure returns the holder with only the attributes that were set before the
		// exception.
		try {
			objSH.setAttribute(
				new AttributeStateHolder(DISCONNECTED_CONSTANT_ROW_SPACING, 
					new Integer(constantRowSpacing),
					0));

			objSH.setAttribute(
				new AttributeStateHolder(DISCONNECTED_CONSTANT_COLUMN_SPACING, 
					new Integer(constantColumnSpacing),
					0));

			objSH.setAttribute(
				new AttributeStateHolder(DISCONNECTED_MAGNIFIED_ROW_SPACING, 
					new Integer(magnifiedRowSpacing),
					0));

			objSH.setAttribute(
				new AttributeStateHolder(DISCONNECTED_MAGNIFIED_COLUMN_SPACING, 
					new Integer(magnifiedColumnSpacing),
					0));						
			
		} catch(Exception exc) {
			if (cat.isDebugEnabled())
				cat.debug("disconnected to", exc);
		}
		return objSH;
	}
	
	/** Compares for equality two property objects.
	 */
	public boolean equals(DisconnectedProperties dp) {
		// Overloads rather than overrides Object.equals, and a null argument throws
		// NullPointerException.
		return dp.constantColumnSpacing == constantColumnSpacing && 
			dp.constantRowSpacing == constantRowSpacing &&
			dp.magnifiedColumnSpacing == magnifiedColumnSpacing &&
			dp.magnifiedRowSpacing == magnifiedRowSpacing;
	}
}
