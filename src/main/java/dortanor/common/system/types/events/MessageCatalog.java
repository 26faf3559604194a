package dortanor.common.system.types.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/**
 * This class is represents the MessageCatalog object from CMDB database, the
 * objectclass is 'messagecatalog'.
 */
public final class MessageCatalog implements Cloneable {

	/**
	 * Shared logger; toObjectSH failures are only logged here.
	 */
	private static final Category cat = Category
			.getInstance(MessageCatalog.class.getName());

	/**
	 * One layout shared by all instances, filled once at class load.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();
	/** the name */
	private String name;

	/** the isActive */
	private boolean isActive;

	/** the InternalId */
	private InternalId internalId;

	/** the className */
	private String className;

	/** the severity of the MessageCatalog */
	private int severity;

	/** the description */
	private String description;

	/** format */
	private String format;

	/**
	 * prepare the layout of query.
	 */
	private static void prepareLayouts() {
		// These keys must match those read in init and written in toObjectSH.
		objectLayout.add("messagecatalog_name");
		objectLayout.add("messagecatalog_isactive");
		objectLayout.add("messagecatalog_internalid");
		objectLayout.add("messagecatalog_classname");
		objectLayout.add("messagecatalog_severity");
		objectLayout.add("messagecatalog_description");
		objectLayout.add("messagecatalog_format");
	} // end prepareLayout

	/** initialize the layout query */
	static {
		// Runs once at class load, before getLayout can be called.
		prepareLayouts();
	} // end static

	/**
	 * get the layout of query.
	 */
	public static ObjectLayout getLayout() {
		return objectLayout;
	} // end getLayout

	/** default constructor */
	private MessageCatalog() {
	} // end MessageCatalog

	/**
	 * constructor
	 * 
	 * @param name
	 *            the name of the MessageCatalog.
	 * @param internalId
	 *            the InternalId of the MessageCatalog internalId.
	 * @param className
	 *            the class name of the MessageCatalog.
	 * @param severity
	 *            the severity of the MessageCatalog.
	 * 
	 * @throws DortanorException
	 */
	public MessageCatalog(String name, InternalId internalId, String className,
			int severity) throws DortanorException {
		setName(name);
		setInternalId(internalId);
		setClassName(className);
		setSeverity(severity);
	} // end MessageCatalog(String name,InternalId internalId,String
		// className,int severity)

	/**
	 * constructor.
	 * 
	 * @param messageCatalogSH
	 *            the MessageCatalog SH.
	 */
	public MessageCatalog(ObjectStateHolder messageCatalogSH)
			throws DortanorException {
		init(messageCatalogSH);
	} // end MessageCatalog(ObjectStateHolder messageCatalogSH)

	/**
	 * init the MessageCatalog.
	 * 
	 * @param messageCatalogSH
	 *            the MessageCatalog SH.
	 */
	private void init(ObjectStateHolder messageCatalogSH)
			throws DortanorException {
		// A holder of another object class is rejected before any field is set.
		checkValidity(messageCatalogSH);
		// Stays null when the attribute is absent, which makes the InternalId constructor throw
		// below; the internal id is therefore required when reading from a holder.
		String internalId = null;
		AttributeStateHolder attrSH;

		attrSH = messageCatalogSH.getAttribute("messagecatalog_name");
		if (attrSH != null)
			setName((String) attrSH.getValue());

		attrSH = messageCatalogSH.getAttribute("messagecatalog_isactive");
		// The stored value must be a Boolean; a null value throws NullPointerException on
		// unboxing.
		if (attrSH != null)
			setIsActive(((Boolean) attrSH.getValue()).booleanValue());

		attrSH = messageCatalogSH.getAttribute("messagecatalog_internalid");
		if (attrSH != null)
			internalId = (String) attrSH.getValue();

		// The field is set directly, not through setInternalId; the InternalId constructor
		// performs the null check instead.
		this.internalId = new InternalId(internalId);

		attrSH = messageCatalogSH.getAttribute("messagecatalog_classname");
		if (attrSH != null)
			setClassName((String) attrSH.getValue());

		attrSH = messageCatalogSH.getAttribute("messagecatalog_severity");
		// The stored value must be an Integer; a null value throws NullPointerException on
		// unboxing.
		if (attrSH != null)
			setSeverity(((Integer) attrSH.getValue()).intValue());

		attrSH = messageCatalogSH.getAttribute("messagecatalog_description");
		if (attrSH != null)
			setDescription((String) attrSH.getValue());

		attrSH = messageCatalogSH.getAttribute("messagecatalog_format");
		if (attrSH != null)
			setFormat((String) attrSH.getValue());
	} // end init

	/**
	 * check the validity of the MessageCatalog.
	 * 
	 * @param messageCatalogSH
	 *            the MessageCatalog SH.
	 */
	private static void checkValidity(ObjectStateHolder messageCatalogSH)
			throws DortanorException {
		// Throws NullPointerException when the holder has no object class.
		if (!(messageCatalogSH.getObjectClass().equals("messagecatalog")))
			throw new DortanorException("Wrong className: "
					+ messageCatalogSH.getObjectClass());
	} // end checkValidity

	/**
	 * implements the clone.
	 * 
	 * @return the MessageCatalog cloned.
	 * 
	 * @throws CloneNotSupportedException
	 */
	public final Object clone() throws CloneNotSupportedException {
		// Shallow copy; the clone shares the same InternalId object as the original.
		MessageCatalog messageCatalog = (MessageCatalog) super.clone();
		return messageCatalog;
	} // end clone

	/**
	 * get the String representation of the MessageCatalog.
	 * 
	 * @return the String representation of the MessageCatalog.
	 */
	public final String toString() {
		String text = "[MessageCatalog: " + "name=" + getName()
				+ ", internalId=" + getInternalId() + " className="
				+ getClassName() + " severity=" + getSeverity() + ']';
		return text;
	} // end toString

	/**
	 * get the MessageCatalog SH object.
	 * 
	 * 
	 * @return the MessageCatalog SH object.
	 */
	public final ObjectStateHolder toObjectSH() {
		ObjectStateHolder messageCatalogSH = new ObjectStateHolder(
				"messagecatalog", 4);

		try {
			messageCatalogSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("messagecatalog_name",
							getName(), 0));
			messageCatalogSH
					.setAttribute(AttributeSHFactory
							.createAttributeStateHolder(
									"messagecatalog_isactive",
									Boolean.valueOf(getIsActive()), 0));
			// Only the id string is written; the isInternal flag of the InternalId is not stored
			// with the catalog. A null InternalId throws here and is caught and logged below.
			messageCatalogSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("messagecatalog_internalid",
							getInternalId().getInternalId()));
			messageCatalogSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("messagecatalog_classname",
							getClassName()));
			messageCatalogSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("messagecatalog_severity",
							new Integer(getSeverity())));
			messageCatalogSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("messagecatalog_description",
							getDescription(), 0));
			messageCatalogSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("messagecatalog_format",
							getFormat(), 0));
		}

		catch (Exception ex) {
			// On failure the holder is returned with only the attributes set before the exception.
			cat.error("MessageCatalog toObjectStateHolder() failed " + ex);
		} // end catch

		return messageCatalogSH;
	} // end toObjectSH

	/**
	 * set the name of the MessageCatalog.
	 * 
	 * @param name
	 *            the name of the MessageCatalog.
	 * @throws DortanorException
	 */
	public final void setName(String name) throws DortanorException {
		// Name, internal id and class name are required; each setter rejects null.
		if (name == null)
			throw new DortanorException("Missing must attribute: "
					+ "messagecatalog_name");
		else
			this.name = name;
	} // end setName

	/**
	 * set the isActive of the MessageCatalog.
	 * 
	 * @param isActive
	 *            the isActive of the MessageCatalog.
	 */
	public final void setIsActive(boolean isActive) {
		this.isActive = isActive;
	} // end setIsActive

	/**
	 * set the InternalId of the MessageCatalog.
	 * 
	 * @param internalId
	 *            the InternalId of the MessageCatalog.
	 * @throws DortanorException
	 */
	public final void setInternalId(InternalId internalId)
			throws DortanorException {
		if (internalId == null)
			throw new DortanorException("Missing must attribute: "
					+ "messagecatalog_internalid");
		else
			this.internalId = internalId;
	} // end setInternalId

	/**
	 * set the className of the MessageCatalog.
	 * 
	 * @param className
	 *            the className of the MessageCatalog.
	 * @throws DortanorException
	 */
	public final void setClassName(String className) throws DortanorException {
		if (className == null)
			throw new DortanorException("Missing must attribute: "
					+ "messagecatalog_classname");
		else
			this.className = className;
	} // end setClassName

	/**
	 * set the severity of the MessageCatalog.
	 * 
	 * @param severity
	 *            the severity of the MessageCatalog.
	 */
	public final void setSeverity(int severity) {
		// Any int is accepted here; no range is enforced.
		this.severity = severity;
	} // end setSeverity

	/**
	 * set the description of the MessageCatalog.
	 * 
	 * @param description
	 *            the description of the MessageCatalog.
	 */
	public final void setDescription(String description) {
		this.description = description;
	} // end setDescription

	/**
	 * set the format of the MessageCatalog.
	 * 
	 * @param format
	 *            the format of the MessageCatalog.
	 */
	public final void setFormat(String format) {
		this.format = format;
	} // end setFormat

	/**
	 * get the name of the MessageCatalog.
	 * 
	 * @return the name of the MessageCatalog.
	 */
	public final String getName() {
		return name;
	} // end getName

	/**
	 * get the isActive of the MessageCatalog.
	 * 
	 * @return the isActive of the MessageCatalog.
	 */
	public final boolean getIsActive() {
		return isActive;
	} // end getIsActive

	/**
	 * get the InternalId of the MessageCatalog.
	 * 
	 * @return the InternalId of the MessageCatalog.
	 */
	public final InternalId getInternalId() {
		return internalId;
	} // end getInternalId

	/**
	 * get the className of the MessageCatalog.
	 * 
	 * @return the className of the MessageCatalog.
	 */
	public final String getClassName() {
		return className;
	} // end getClassName

	/**
	 * get the severity of the MessageCatalog.
	 * 
	 * @return the severity of the MessageCatalog.
	 */
	public final int getSeverity() {
		return severity;
	} // end getSeverity

	/**
	 * get the description of the MessageCatalog.
	 * 
	 * @return the description of the MessageCatalog.
	 */
	public final String getDescription() {
		return description;
	} // end getDescription

	/**
	 * get the format of the MessageCatalog.
	 * 
	 * @return the format of the MessageCatalog.
	 */
	public final String getFormat() {
		return format;
	} // end getFormat

} // end class MessageCatalog
