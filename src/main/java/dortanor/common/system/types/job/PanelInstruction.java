package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

/**
 * This class represents the state of a panel instruction.
 *
 */
public final class PanelInstruction extends Instruction {
	/**
	 * These attribute names are the keys that init reads and toOSH writes, so a rename here
	 * changes the stored form.
	 */
	public static final String PANELINSTRUCTION_TITLE = "panelinstruction_title";
	public static final String PANELINSTRUCTION_TYPE = "panelinstruction_type";
	public static final String PANELINSTRUCTION_EDITOR = "panelinstruction_editor";
	public static final String PANELINSTRUCTION_DESCRIPTION = "panelinstruction_description";
	public static final String PANELINSTRUCTION_ISSELECTEDLIST = "panelinstruction_isselectedlist";

	private String title = "untitled";
	private boolean isSelectedList = false;
	private String editor = "generic";
	private String type = "unknown";
	private String description = "";


	// construction
	//
	private static ObjectLayout objectLayout;
	static {
		// The layout is built once, when the class loads, and getLayout hands out this single
		// shared instance.
		prepareLayouts();
	}


	/**
	 * Prepare the layout for this class
	 *
	 */
	private static void prepareLayouts() {
		// initialize and compile layout
		//
		objectLayout = (ObjectLayout)Instruction.getLayout().clone();
		// Starts from a clone of Instruction's layout, so the result lists the inherited
		// attributes first and then the five panel attributes.
		objectLayout.add(PANELINSTRUCTION_TITLE);
		objectLayout.add(PANELINSTRUCTION_TYPE);
		objectLayout.add(PANELINSTRUCTION_EDITOR);
		objectLayout.add(PANELINSTRUCTION_DESCRIPTION);
		objectLayout.add(PANELINSTRUCTION_ISSELECTEDLIST);
	}

	/**
	 * Returns layout for this class
	 *
	 * @return layout
	 */
	public static ObjectLayout getLayout() {
		return objectLayout;
	}


	/**
	 * Constructs a panel instruction with default values
	 *
	 */
	public PanelInstruction() {
	}

	/**
	 * Constructs panel instruction from its State Holder
	 *
	 * @param objSH
	 */
	public PanelInstruction(ObjectStateHolder objSH)
		throws DortanorException {
		init(objSH);
	}

	/** Initializes panel instruction with data from ObjectStateHolder */
	protected void init(ObjectStateHolder panelInstructionSH)
		throws DortanorException {
		// The class name is checked before super.init, so a holder of another class is rejected
		// before any field is set.
		checkValidity(panelInstructionSH);
		super.init(panelInstructionSH);

		AttributeStateHolder attrSH = null;
		// A missing attribute keeps the field default ("untitled", "unknown", "generic" or ""),
		// but an attribute that is present with a null value sets the field to null.
		attrSH = panelInstructionSH.getAttribute(PANELINSTRUCTION_TITLE);
		if(attrSH != null)
			setTitle((String)attrSH.getValue());

		attrSH = panelInstructionSH.getAttribute(PANELINSTRUCTION_TYPE);
		if(attrSH != null)
			setType((String)attrSH.getValue());

		attrSH = panelInstructionSH.getAttribute(PANELINSTRUCTION_EDITOR);
		if(attrSH != null)
			setEditor((String)attrSH.getValue());

		attrSH = panelInstructionSH.getAttribute(PANELINSTRUCTION_DESCRIPTION);
		if(attrSH != null)
			setDescription((String)attrSH.getValue());

		attrSH = panelInstructionSH.getAttribute(PANELINSTRUCTION_ISSELECTEDLIST);
		// A null value is also skipped here because unboxing a null Boolean would throw
		// NullPointerException; absent or null leaves the flag false.
		if (attrSH != null && attrSH.getValue() != null)
			setSelectedList(((Boolean)attrSH.getValue()).booleanValue());
	}

	/** make sure that className is correct */
	private static void checkValidity(ObjectStateHolder panelInstructionSH)
		throws DortanorException {
		// Must match exactly the class name that toOSH writes, so a holder produced by toOSH
		// passes this check.
		if (!panelInstructionSH.getObjectClass().equals("panelinstruction"))
			throw new DortanorException("Wrong className: " + panelInstructionSH.getObjectClass());
	}

	/**
	 * Returns the title of this panel.
	 *
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title of this panel.
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the type of this panel.
	 *
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type of this panel.
	 *
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns if panel is selected list
	 *
	 * @return isSelectedList
	 */
	public boolean isSelectedList() {
		return isSelectedList;
	}

	/**
	 * Sets if panel is selected list
	 *
	 * @param selectedList
	 */
	public void setSelectedList(boolean selectedList) {
		isSelectedList = selectedList;
	}

	/**
	 * Returns editor
	 *
	 * @return editor
	 */
	public String getEditor() {
		return editor;
	}

	/**
	 * Sets editor
	 *
	 * @param editor
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * Returns decription
	 *
	 * @return decription
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets decription
	 *
	 * @param decription
	 */
	public void setDescription(String decription) {
		this.description = decription;
	}

	/*
	 * 	Overrides Instruction.toOSH() method
	 */
	public ObjectStateHolder toOSH() {
		ObjectStateHolder panelInstructionSH = super.toOSH();
		// Replaces the class name set by Instruction.toOSH so that checkValidity in init accepts
		// the holder.
		panelInstructionSH.setObjectClass("panelinstruction");

		try {
			panelInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				PANELINSTRUCTION_TITLE, getTitle(), 4));

			panelInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				PANELINSTRUCTION_TYPE, getType(), 4));

			panelInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				PANELINSTRUCTION_EDITOR, getEditor(), 4));

			panelInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				PANELINSTRUCTION_DESCRIPTION, getDescription(), 4));

			panelInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				PANELINSTRUCTION_ISSELECTEDLIST, Boolean.valueOf(isSelectedList())));
		} catch (DortanorException ex) {
			// A failure is logged and not rethrown, so the caller gets the holder with only the
			// attributes set before the failure.
			cat.error("ActionInstruction toOSH() failed", ex);
		}

		return panelInstructionSH;
	}

	/** Clones this object and returns a copy */
	public Object clone() {

		PanelInstruction pI = null;
		try {
			// The fields declared here are Strings and a boolean, so the inherited field-by-field
			// copy is enough for them; if super.clone throws, null is returned.
			pI = (PanelInstruction)super.clone();
		}
		catch(Exception ex) {}
		return pI;
	}
}
