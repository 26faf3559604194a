/*
 * Holds one action invocation, an action key plus a table of named parameters, and converts it to
 * and from an ObjectStateHolder of class "actioninvocationdata". Parameters enter through
 * setParamHashTable or addParam, which all put into the single table the object creates; only
 * clone replaces that table. toOSH writes a constant order value, the key and the parameters in
 * their OSHV form. toDb starts from toOSH and sets the parameter attribute again in the table's db
 * form.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Category;

//--------------------------------------------------------------------------------
public final class ActionInvocationData implements Cloneable {
	private static final Category cat = Category.getInstance(ActionInvocationData.class.getName());
	
	// Attributes: ------------------------------------------------------------
	protected ActionKey	actionKey = null;
	/**
	 * Created with the object and kept: the setters add into it rather than replace it, and
	 * getParamHashTable hands out this same instance, so changes made through it show here.
	 */
	private ParamHashTable	paramHashTable = new ParamHashTable();
	// Layouts: ---------------------------------------------------------------
	private final static ObjectLayout	objectLayout = new ObjectLayout();
  static {
		prepareLayouts();
  }
  private static void prepareLayouts() {
		// The flat layout lists the order attribute, then each ActionKey layout name under
		// "actioninvocationdata_actionkey.", then each Param layout name under
		// "actioninvocationdata_paramhash.".
		objectLayout.add("actioninvocationdata_order");
		// Add the actionKey sub-object on this object:
		ObjectLayout layout = ActionKey.getLayout();
		Iterator iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String)iter.next();
			objectLayout.add(
				new StringBuffer().append("actioninvocationdata_actionkey.")
								.append(attrName).toString());
		}
		// Add the paramHashTable sub-object on this object:
		layout = Param.getLayout();
		iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String)iter.next();
			objectLayout.add(
				new StringBuffer().append("actioninvocationdata_paramhash.")
								.append(attrName).toString());
		}
  }
  public static ObjectLayout getObjectStateLayout() {
		return objectLayout;
  }
  
	// Constructors: ----------------------------------------------------------
	/**
	 * Create new ActionInvocationData instance.
	 */
	public ActionInvocationData(String provider, String name) throws DortanorException {
		// Leaves the parameter table empty; a null provider or name throws DortanorException.
		setActionKey(new ActionKey(provider, name));
	}
	public ActionInvocationData(ActionKey actionKey, ParamHashTable paramHashTable) throws DortanorException {
		// The key is copied, and each parameter of the given table is put into this object's own
		// table, so the caller's table object itself is not kept.
		setActionKey(actionKey);
		setParamHashTable(paramHashTable);
	}
	public ActionInvocationData(ObjectStateHolder actionInvocationDataSH) throws DortanorException {
		init(actionInvocationDataSH);
	}
	private void init(ObjectStateHolder actionInvocationDataSH) throws DortanorException {
		checkValidity(actionInvocationDataSH);
		// construct actionKey object:
		AttributeStateHolder attrSH = actionInvocationDataSH.getAttribute("actioninvocationdata_actionkey");
		// A nested holder without provider or name gives a key with a null field, and setActionKey
		// then throws DortanorException.
		ActionKey actionKey = new ActionKey((ObjectStateHolder)attrSH.getValue());
		setActionKey(actionKey);
		// construct paramHashTable object:
		attrSH = actionInvocationDataSH.getAttribute("actioninvocationdata_paramhash");
		// The parameter attribute is optional; without it the table stays empty.
		if (attrSH != null) {
			ParamHashTable paramHashTable = new ParamHashTable((ObjectStateHolderVector)attrSH.getValue());
			setParamHashTable(paramHashTable);
		}
	}
	private static void checkValidity(ObjectStateHolder actionInvocationDataSH) throws DortanorException {
		// 1. Validate options:
		if (false == actionInvocationDataSH.getObjectClass().equals("actioninvocationdata")) {
			throw new DortanorException(new StringBuffer().append("Wrong className: ").append(actionInvocationDataSH.getObjectClass()).toString());
		}
		// 2. Validate must attributes:
		if (actionInvocationDataSH.getAttribute("actioninvocationdata_actionkey") == null) {
			throw new DortanorException("Missing must attribute: actioninvocationdata_actionkey");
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
		// Provider, name and the internal flag are copied into a new key.
		this.actionKey = new ActionKey(actionKey.getProvider(), actionKey.getName());
		this.actionKey.setIsInternal(actionKey.getIsInternal());
	}
	public void setParamHashTable(ParamHashTable paramHashTable) {
		// The argument must not be null. Existing contents are kept, so two calls add the
		// parameters of both tables; how a repeated name is handled is up to ParamHashTable.put.
		Enumeration enumeration = paramHashTable.elements();
		while (enumeration.hasMoreElements()) {
			Param param = (Param)enumeration.nextElement();
			addParam(param);
		}
	}
	public final ParamHashTable getParamHashTable() {
		return paramHashTable;
	}
	public final Param getParamByName(String paramName) {
		return paramHashTable.getParamByName(paramName);
	}
	public final void addParam(Param param) {
		paramHashTable.put(param);
	}
	public final void addParam(String paramName, Object value) {
		// A DortanorException from setting the name or value is logged as a warning and swallowed,
		// so the parameter is not added and the caller is not told.
		try {
			Param param = new Param();
			// Param db entry:
			param.setName(paramName);
			param.setValue(value);
			
			addParam(param);
		} catch (DortanorException e) {cat.warn(e);}
	}
	
	// Conversion Methods: ----------------------------------------------------
	/**
	 * Returns an object state holder with the parameters in their db form.
	 */
	public ObjectStateHolder toDb() {
  	// Builds the normal holder first, then sets the parameter attribute again using the table's db
  	// form. The order and key attributes stay as toOSH wrote them.
  	ObjectStateHolder actionInstructionSH = toOSH();
  	try {
    	actionInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"actioninvocationdata_paramhash", 
				getParamHashTable().toDb(), 
				14, 
				"param"));
  	}
  	catch (DortanorException ex) {
			cat.error("ActionInvocationData toOSH() failed", ex);
  	}
		return actionInstructionSH;
	}
	/**
	 * Returns an object state holder.
	 */
	public ObjectStateHolder toOSH() {
  	ObjectStateHolder actionInstructionSH = new ObjectStateHolder("actioninvocationdata", 4);
  	try {
    	// The order attribute is always written as 1; this class keeps no order of its own.
    	actionInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actioninvocationdata_order", new Integer(1)));
    	// With no key set, this throws NullPointerException, which the DortanorException catch does
    	// not handle.
    	actionInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actioninvocationdata_actionkey", getActionKey().toOSH()));
    	actionInstructionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"actioninvocationdata_paramhash", 
				getParamHashTable().toOSHV(), 
				14, 
				"param"));
  	}
  	catch (DortanorException ex) {
			cat.error("ActionInvocationData toOSH() failed", ex);
  	}
		return actionInstructionSH;
	}
	public final String toString() {
		String actionKey = new StringBuffer().append("ActionInvocationData=")
			.append("actionKey: ").append(getActionKey())
			.append(", paramHashTable: ").append(getParamHashTable()).toString();
		return actionKey;
	}
	/**
	 * Clone method
	 */
	public final Object clone() {
		ActionInvocationData cloneClass = null;
		try {
			cloneClass = (ActionInvocationData)super.clone();
			// Key and table are cloned so the copy shares neither with the original. Any exception
			// is swallowed, and then either null or the partly built clone is returned.
			cloneClass.actionKey = (ActionKey)actionKey.clone();
			cloneClass.paramHashTable = (ParamHashTable)paramHashTable.clone();
  	} catch (Exception ex) {}
		return cloneClass;
	}
}
//------------------------------------------------------------------------------
