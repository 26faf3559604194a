/*
 * Holds nine numeric settings (seed, shrinkage, spring constant, epsilon, iteration limits and
 * spacings), each with a built-in default. It copies them to and from an ObjectStateHolder of
 * class symmetricproperties. The reading constructor and toObjectStateHolder share the attribute
 * keys below, so stored data only round-trips while both use the same names. Errors in either
 * direction are logged at debug level only and never reach the caller.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

public class SymmetricProperties {
	static Category cat = Category.getInstance(SymmetricProperties.symmetricPropertiesClass == null ? (symmetricPropertiesClass = classForName("dortanor.common.system.types.mapsymbols.layout.SymmetricProperties"))
			.getName()
			: SymmetricProperties.symmetricPropertiesClass.getName());

	/**
	 * These defaults are what a no-argument instance has. They also remain on any field that a
	 * failed holder read did not reach.
	 */
	private int randomSeed = 1;

	private int shrinkagePercent = 0;

	private double springConstant = 1.0;

	private double epsilon = 1.0;

	private int maxMoveIterators = 10;

	private int maxNodeIterators = 20;

	private int maxNodesMoved = 20;

	private int nodeSpacing = 240;

	private int dummyNodeSpacing = 25;

	/**
	 * This is the object class name of the holder built by toObjectStateHolder. Each attribute key
	 * below is this name plus an underscore and the field name.
	 */
	private static final String SYMMETRIC = "symmetricproperties";

	private static final String SYMMETRIC_RANDOM_SEED = "symmetricproperties_randomSeed";

	private static final String SYMMETRIC_SHRINKAGE_PERCENT = "symmetricproperties_shrinkagePercent";

	private static final String SYMMETRIC_SPRING_CONSTANT = "symmetricproperties_springConstant";

	private static final String SYMMETRIC_EPSILON = "symmetricproperties_epsilon";

	private static final String SYMMETRIC_MAX_MOVE_ITERATORS = "symmetricproperties_maxMoveIterators";

	private static final String SYMMETRIC_MAX_NODE_ITERATORS = "symmetricproperties_maxNodeIterators";

	private static final String SYMMETRIC_MAX_NODES_MOVED = "symmetricproperties_maxNodesMoved";

	private static final String SYMMETRIC_NODE_SPACING = "symmetricproperties_nodeSpacing";

	private static final String SYMMETRIC_DUMMY_NODE_SPACING = "symmetricproperties_dummyNodeSpacing";

	public SymmetricProperties() {

	}

	/**
	 * The nine attributes are read in declaration order, and the first read that throws ends the
	 * sequence. Fields before it keep the values read; the rest keep their defaults. For example,
	 * if reading springConstant throws, randomSeed and shrinkagePercent come from the holder,
	 * while springConstant and the six after it stay at 1.0, 1.0, 10, 20, 20, 240 and 25.
	 */
	public SymmetricProperties(ObjectStateHolder objSH) {

		try {
			randomSeed = objSH.getAttribute(SYMMETRIC_RANDOM_SEED).getIntegerValue();
			shrinkagePercent = objSH.getAttribute(SYMMETRIC_SHRINKAGE_PERCENT).getIntegerValue();
			springConstant = objSH.getAttribute(SYMMETRIC_SPRING_CONSTANT).getDoubleValue();
			epsilon = objSH.getAttribute(SYMMETRIC_EPSILON).getDoubleValue();
			maxMoveIterators = objSH.getAttribute(SYMMETRIC_MAX_MOVE_ITERATORS).getIntegerValue();
			maxNodeIterators = objSH.getAttribute(SYMMETRIC_MAX_NODE_ITERATORS).getIntegerValue();
			maxNodesMoved = objSH.getAttribute(SYMMETRIC_MAX_NODES_MOVED).getIntegerValue();
			nodeSpacing = objSH.getAttribute(SYMMETRIC_NODE_SPACING).getIntegerValue();
			dummyNodeSpacing = objSH.getAttribute(SYMMETRIC_DUMMY_NODE_SPACING).getIntegerValue();
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("symmetric from", ex);
			}
		}
	}

	/**
	 * The setters store any value without range checks, so for example a negative shrinkagePercent
	 * is accepted.
	 */
	public void setRandomSeed(int randomSeed) {
		this.randomSeed = randomSeed;
	}

	public void setShrinkagePercent(int shrinkagePercent) {
		this.shrinkagePercent = shrinkagePercent;
	}

	public void setSpringConstant(double springConstant) {
		this.springConstant = springConstant;
	}

	public void setEpsilon(double epsilon) {
		this.epsilon = epsilon;
	}

	public void setMaxMoveIterators(int maxMoveIterators) {
		this.maxMoveIterators = maxMoveIterators;
	}

	public void setMaxNodeIterators(int maxNodeIterators) {
		this.maxNodeIterators = maxNodeIterators;
	}

	public void setMaxNodesMoved(int maxNodesMoved) {
		this.maxNodesMoved = maxNodesMoved;
	}

	public void setNodeSpacing(int nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}

	public void setDummyNodeSpacing(int dummyNodeSpacing) {
		this.dummyNodeSpacing = dummyNodeSpacing;
	}

	public int getRandomSeed() {
		return randomSeed;
	}

	public int getShrinkagePercent() {
		return shrinkagePercent;
	}

	public double getSpringConstant() {
		return springConstant;
	}

	public double getEpsilon() {
		return epsilon;
	}

	public int getMaxMoveIterators() {
		return maxMoveIterators;
	}

	public int getMaxNodeIterators() {
		return maxNodeIterators;
	}

	public int getMaxNodesMoved() {
		return maxNodesMoved;
	}

	public int getNodeSpacing() {
		return nodeSpacing;
	}

	public int getDummyNodeSpacing() {
		return dummyNodeSpacing;
	}

	/**
	 * All nine values are written, ints as Integer and doubles as Double, each with flag 0. If
	 * setting one attribute throws, the remaining ones are skipped and the partly filled holder is
	 * returned.
	 */
	public ObjectStateHolder toObjectStateHolder() {

		ObjectStateHolder objSH = new ObjectStateHolder(SYMMETRIC, 7);
		try {

			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_RANDOM_SEED, new Integer(randomSeed), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_SHRINKAGE_PERCENT,
					new Integer(shrinkagePercent), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_SPRING_CONSTANT,
					new Double(springConstant), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_EPSILON, new Double(epsilon), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_MAX_MOVE_ITERATORS,
					new Integer(maxMoveIterators), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_MAX_NODE_ITERATORS,
					new Integer(maxNodeIterators), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_MAX_NODES_MOVED,
					new Integer(maxNodesMoved), 0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_NODE_SPACING, new Integer(nodeSpacing),
					0));
			objSH.setAttribute(new AttributeStateHolder(SYMMETRIC_DUMMY_NODE_SPACING, new Integer(
					dummyNodeSpacing), 0));

		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("symmetric to", ex);
			}
		}

		return objSH;
	}

	/**
	 * Matches when seven settings are equal; shrinkagePercent and springConstant are not compared.
	 * Doubles are compared with ==, so an epsilon of 1.0 and one of 1.0000001 differ. sp must be
	 * non-null.
	 */
	public boolean equals(SymmetricProperties sp) {

		return sp.dummyNodeSpacing == this.dummyNodeSpacing && sp.epsilon == this.epsilon
				&& sp.maxMoveIterators == this.maxMoveIterators
				&& sp.maxNodeIterators == this.maxNodeIterators && sp.maxNodesMoved == this.maxNodesMoved
				&& sp.nodeSpacing == this.nodeSpacing && sp.randomSeed == this.randomSeed;
	}
	/**
	 * This field has no initializer. The cat initializer above assigns it first, and an explicit
	 * "= null" here would run later and clear it.
	 */
	static Class symmetricPropertiesClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
