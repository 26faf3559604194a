package dortanor.common.system.types.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/**
 * This class is represents the InternalId object from CMDB database, the
 * objectclass is 'internalid'.
 */
public final class InternalId implements Cloneable {

	/**
	 * Shared logger; toOSH failures are only logged here.
	 */
	private static final Category cat = Category.getInstance(InternalId.class
			.getName());

	/**
	 * One layout shared by all instances, filled once at class load.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();
	/** the internalId */
	private String internalId;

	/** the isInternal */
	private boolean isInternal;

	/** repository object layouts */
	private static void prepareLayouts() {
		// These keys must match those read in init and written in toOSH.
		objectLayout.add("internalid_isinternal");
		objectLayout.add("internalid_internalid");
	} // end prepareLayouts

	/** prepare the layouts */
	static {
		// Runs once at class load, before getLayout can be called.
		prepareLayouts();
	} // end static

	/**
	 * get the layout of query.
	 * 
	 * @return the layout of query.
	 */

	public static ObjectLayout getLayout() {
		return objectLayout;
	} // end getLayout

	/** default constructor */
	private InternalId() {
	} // end InternalId

	/**
	 * constructor.
	 * 
	 * @param internalId
	 *            the internalId of the InternalId.
	 */
	public InternalId(String internalId) throws DortanorException {
		setInternalId(internalId);
	} // end InternalId(String internalId)

	/**
	 * constructor.
	 * 
	 * @param internalIdSH
	 *            the internalIdSH of the InternalId.
	 */
	public InternalId(ObjectStateHolder internalIdSH) throws DortanorException {
		init(internalIdSH);
	} // end InternalId(ObjectStateHolder internalIdSH)

	/**
	 * init the InternalId with the CMDB ObjectStateHolder object.
	 * 
	 * @param internalIdSH
	 *            the internalIdSH of the InternalId.
	 */
	private void init(ObjectStateHolder internalIdSH) throws DortanorException {
		// A holder of another object class is rejected before any field is set.
		checkValidity(internalIdSH);

		AttributeStateHolder attrSH;
		attrSH = internalIdSH.getAttribute("internalid_internalid");
		if (attrSH != null)
			setInternalId((String) attrSH.getValue());

		attrSH = internalIdSH.getAttribute("internalid_isinternal");
		if (attrSH != null)
			setIsInternal(((Boolean) attrSH.getValue()).booleanValue());
	}

	/**
	 * check the validity of the InternalId.
	 * 
	 * @param internalIdSH
	 *            the internalIdSH of the InternalId.
	 */
	private static void checkValidity(ObjectStateHolder internalIdSH)
			throws DortanorException {
		// Throws NullPointerException when the holder has no object class.
		if (!(internalIdSH.getObjectClass().equals("internalid")))
			throw new DortanorException("Wrong className: "
					+ internalIdSH.getObjectClass());
	}

	/**
	 * implements the clone function.
	 * 
	 * @return the cloned object.
	 */
	public final Object clone() throws CloneNotSupportedException {
		// Shallow copy; the id string is shared, and being immutable it is not affected by that.
		InternalId internalId = (InternalId) super.clone();
		return internalId;
	} // end clone

	/**
	 * get the string representation of InternalId.
	 * 
	 * @return the string representation of InternalId.
	 */
	public final String toString() {
		String text = "[InternalId: internalId=" + getInternalId() + ']';
		return text;
	} // end toString

	/**
	 * get the CMDB ObjectStateHolder of this InternalId.
	 * 
	 * @return the CMDB ObjectStateHolder of this InternalId.
	 */
	public final ObjectStateHolder toOSH() {
		// No object id is passed here, unlike EventTimeRule.toObjectStateHolder.
		ObjectStateHolder internalIdSH = new ObjectStateHolder("internalid",
				4);

		try {
			internalIdSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("internalid_internalid",
							getInternalId()));
			internalIdSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("internalid_isinternal",
							Boolean.valueOf(getIsInternal())));
		}

		catch (Exception ex) {
			// On failure the holder is returned with whatever attributes were already set.
			cat.error("InternalId toOSH() failed " + ex);
		}
		return internalIdSH;
	} // end toOSH

	/**
	 * set the internalId of the InternalId.
	 * 
	 * @param internalId
	 *            the internalId of the InternalId.
	 */
	public final void setInternalId(String internalId) throws DortanorException {
		// Null is rejected, but an empty string is accepted.
		if (internalId == null)
			throw new DortanorException("Missing must attribute: "
					+ "internalid_internalid");
		else
			this.internalId = internalId;
	} // end setInternalId

	/**
	 * get the internalId of the InternalId.
	 * 
	 * @return the internalId of the InternalId.
	 */
	public final String getInternalId() {
		return internalId;
	} // end getInternalId

	/**
	 * set if the InternalId is internal.
	 * 
	 * @param isInternal
	 *            the isInternal of the InternalId.
	 */
	public final void setIsInternal(boolean isInternal) {
		this.isInternal = isInternal;
	} // end setIsInternal

	/**
	 * get if the InternalId is internal.
	 * 
	 * @return the isInternal of the InternalId.
	 */
	public final boolean getIsInternal() {
		return isInternal;
	} // end getIsInternal

} // end class InternalId
