/*
 * Binds an action key to an Instruction and converts the pair to and from an ObjectStateHolder of
 * class "actioninstruction". A static layout, built once when the class loads, extends
 * Instruction's layout with the key's attribute names. Reading from a holder validates it, lets
 * Instruction read its own part, then builds the key. toOSH reverses this by adding the key to the
 * holder Instruction produces.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.Iterator;

//--------------------------------------------------------------------------------
public final class ActionInstruction extends Instruction {
	// Attributes: ------------------------------------------------------------
	protected ActionKey	actionKey = null;
	// Layouts: ---------------------------------------------------------------
	private static ObjectLayout objectLayout;
  static {
		prepareLayouts();
  }
	private static void prepareLayouts() {
		// Works on a clone of Instruction's layout, then appends one entry per ActionKey layout
		// name under the "actioninstruction_actionkey." prefix, for example
		// "actioninstruction_actionkey.actionkey_name".
		objectLayout = (ObjectLayout)Instruction.getLayout().clone();
		// Add the actionKey sub-object on this object:
		ObjectLayout layout = ActionKey.getLayout();
		Iterator iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String)iter.next();
			objectLayout.add(
				new StringBuffer().append("actioninstruction_actionkey.")
								.append(attrName).toString());
		}
	}
	public static ObjectLayout getLayout() {
		return objectLayout;
	}
	
	// Constructors: ----------------------------------------------------------
	/**
	 * Default constructor.
	 */
	public ActionInstruction() {
		super();
	}
	public ActionInstruction(ObjectStateHolder actionInstructionSH) throws DortanorException {
		init(actionInstructionSH);
	}
	protected void init(ObjectStateHolder actionInstructionSH) throws DortanorException {
		// Validation runs before super.init, so a holder of the wrong class, or one without the
		// key attribute, is rejected before any state is read.
		checkValidity(actionInstructionSH);
		super.init(actionInstructionSH);
		AttributeStateHolder attrSH = actionInstructionSH.getAttribute("actioninstruction_actionkey");
		// If the nested holder lacked a provider or name, that field of the key stays null.
		// setActionKey then throws DortanorException from the ActionKey(provider, name)
		// constructor.
		ActionKey actionKey = new ActionKey((ObjectStateHolder)attrSH.getValue());
		setActionKey(actionKey);
	}
	private static void checkValidity(ObjectStateHolder actionInstructionSH) throws DortanorException {
		// 1. Validate options:
		if (false == actionInstructionSH.getObjectClass().equals("actioninstruction")) {
			throw new DortanorException(new StringBuffer().append("Wrong className: ").append(actionInstructionSH.getObjectClass()).toString());
		}
		// 2. Validate must attributes:
		if (actionInstructionSH.getAttribute("actioninstruction_actionkey") == null) {
			throw new DortanorException("Missing must attribute: actioninstruction_actionkey");
		}
	}
	
	// Access Methods: --------------------------------------------------------
	public ActionKey getActionKey() {
		return actionKey;
	}
	public void setActionKey(String provider, String name) throws DortanorException {
		this.actionKey = new ActionKey(provider, name);
	}
	public void setActionKey(ActionKey actionKey) throws DortanorException {
		// Provider, name and the internal flag are copied into a new key, so the stored key never
		// shares state with the caller's key.
		this.actionKey = new ActionKey(actionKey.getProvider(), actionKey.getName());
		this.actionKey.setIsInternal(actionKey.getIsInternal());
	}
	
	// Conversion Methods: ----------------------------------------------------
	public ObjectStateHolder toOSH() {
  	ObjectStateHolder actionInstructionSH = super.toOSH();
  	// The class name is overwritten so the holder from Instruction carries "actioninstruction",
  	// which checkValidity demands when it is read back.
  	actionInstructionSH.setObjectClass("actioninstruction");
  	try {
    	// Needs a key to be set; the default constructor leaves it null, and only
    	// DortanorException is caught here.
    	actionInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actioninstruction_actionkey", getActionKey().toOSH()));
  	}
  	catch (DortanorException ex) {
			cat.error("ActionInstruction toOSH() failed", ex);
  	}
		return actionInstructionSH;
	}
	
	// Object Methods: --------------------------------------------------------
	/**
	 * Clone method
	 */
	public final Object clone() {
		ActionInstruction cloneClass = null;
		try {
			cloneClass = (ActionInstruction)super.clone();
			// super.clone leaves both objects sharing one key, and this step gives the copy its
			// own key. If super.clone throws, null is returned. If this step throws, the clone is
			// returned as super.clone made it.
			cloneClass.setActionKey((ActionKey)getActionKey().clone());
  	} catch (Exception ex) {}
		return cloneClass;
	}
}
//--------------------------------------------------------------------------------
