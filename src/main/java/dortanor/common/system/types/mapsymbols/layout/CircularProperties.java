/*
 * Holds four circular layout settings, a double node spacing and three integers, and converts them
 * to and from an ObjectStateHolder named CIRCULAR, with one prefixed attribute per field. The
 * holder constructor reads the same keys that toObjectStateHolder writes. Both swallow any
 * exception after logging it at debug level, so the caller never learns that a read or write was
 * partial.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/** Holds properties for circular layout engine.
 */
public class CircularProperties {
	
	/**
	 * Class-wide logger, used only to record conversion exceptions and only when debug logging is
	 * on.
	 */
	static Category cat = Category.getInstance(CircularProperties.class.getName());	
	
	private double nodeSpacing = 2.5d;
	private int degree = 0;
	private int maxNodeInCluster = 0;
	private int minNodeInCluster = 0;
	
	private static final String CIRCULAR = "circularproperties";
	private static final String CIRCULAR_NODE_SPACING = "circularproperties_nodeSpacing";
	private static final String CIRCULAR_DEGREE = "circularproperties_degree";
	private static final String CIRCULAR_MAX_NODE_IN_CLUSTER = "circularproperties_maxNodeInCluster";
	private static final String CIRCULAR_MIN_NODE_IN_CLUSTER = "circularproperties_minNodeInCluster";
	
	/** Constructs new properties assigning default values.
	 */
	public CircularProperties() {
	}
	
	/** Constructs new properties from ObjectStateHolder.
	 */
	public CircularProperties(ObjectStateHolder objSH) {
		// Fields are read in the order below, and the first call that throws ends the read. For
		// example, a failure on the degree key keeps the loaded nodeSpacing but leaves degree and
		// both cluster counts at 0.
		try {
			nodeSpacing = 
				objSH.getAttribute(CIRCULAR_NODE_SPACING).getDoubleValue();			
			degree = 
				objSH.getAttribute(CIRCULAR_DEGREE).getIntegerValue();
			maxNodeInCluster = 
				objSH.getAttribute(CIRCULAR_MAX_NODE_IN_CLUSTER).getIntegerValue();
			minNodeInCluster = 
				objSH.getAttribute(CIRCULAR_MIN_NODE_IN_CLUSTER).getIntegerValue();			
		} catch(Exception exc) {
			if (cat.isDebugEnabled())
				cat.debug("circular from", exc);
		}
	}
	
	public void setNodeSpacing(double nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}
	
	public void setDegree(int degree) {
		this.degree = degree;
	}
	
	public void setMaxNodeInCluster(int maxNodeInCluster) {
		this.maxNodeInCluster = maxNodeInCluster;
	}
	
	public void setMinNodeInCluster(int minNodeInCluster) {
		this.minNodeInCluster = minNodeInCluster;
	}

	public double getNodeSpaing() {
		return nodeSpacing;
	}
	
	public int getDegree() {
		return degree;
	}
	
	public int getMaxNodeInCluster() {
		return maxNodeInCluster;
	}
	
	public int getMinNodeInCluster() {
		return minNodeInCluster;
	}	
	
	/** Converts this property into ObjectStatehHolder.
	 */
	public ObjectStateHolder toObjectStateHolder() {
		// create parent object holder
		ObjectStateHolder objSH = 
			new ObjectStateHolder(CIRCULAR, 7);

		// If a setAttribute call throws, the attributes added before it stay in the holder and the
		// holder is still returned.
		try {
			objSH.setAttribute(
				new AttributeStateHolder(CIRCULAR_NODE_SPACING, 
					new Double(nodeSpacing),
					0));

			objSH.setAttribute(
				new AttributeStateHolder(CIRCULAR_DEGREE, 
					new Integer(degree),
					0));

			objSH.setAttribute(
				new AttributeStateHolder(CIRCULAR_MAX_NODE_IN_CLUSTER, 
					new Integer(maxNodeInCluster),
					0));

			objSH.setAttribute(
				new AttributeStateHolder(CIRCULAR_MIN_NODE_IN_CLUSTER, 
					new Integer(minNodeInCluster),
					0));						
			
		} catch(Exception exc) {
			if (cat.isDebugEnabled())
				cat.debug("circular to", exc);
		}
		return objSH;
	}
	
	/** Compares for equality two property objects.
	 */
	public boolean equals(CircularProperties cp) {
		// The parameter type makes this an overload of Object.equals, so code calling
		// equals(Object) does not reach it. A null argument throws NullPointerException, and
		// nodeSpacing must match exactly because the doubles are compared with ==.
		return cp.degree == degree && 
			cp.maxNodeInCluster == maxNodeInCluster &&
			cp.minNodeInCluster == minNodeInCluster &&
			cp.nodeSpacing == nodeSpacing;
	}
}
