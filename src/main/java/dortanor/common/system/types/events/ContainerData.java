/*
 * Wraps one container's ObjectStateHolder and tracks which of its state attributes have changed.
 * Each setter compares the new value with the stored one, and only on a change writes it, sets
 * that attribute's operator to 0 and raises the object-level dirty flag; clearIsDirty lowers the
 * flag and sets the operators back to 1. The static init builds the layout of admin, operational,
 * correlation and is-new attributes from the class model's "data" attributes and the known
 * categories, so getLayout returns null until init has run. equals and hashCode rest on the id
 * restored from the holder plus its class name.
 */
package dortanor.common.system.types.events;

import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This is a wrapper class of OSH.
 */
public final class ContainerData
{
	static Class containerDataClass;
	/**
	 * The logger is looked up through loadClass, and the Class is cached in containerDataClass.
	 */
	private static final Category cat = Category.getInstance((containerDataClass == null ? (containerDataClass = loadClass("dortanor.common.system.types.events.ContainerData")) : containerDataClass).getName());

	private static ObjectLayout objectLayout;
	/**
	 * Not final, because init replaces it with the class model's default for data_adminstate.
	 */
	public static Integer DEFAULT_ADMIN_STATE = EventFinals.NORMAL_STATE;
	public static final Integer DEFAULT_STATE = EventFinals.NORMAL_STATE;
	public static final Integer DEFAULT_CORR_STATE = EventFinals.NORMAL_STATE;
	public static final Boolean DEFAULT_IS_NEW = Boolean.FALSE;

	/**
	 * Object-level flag raised by any setter that changes a value, while each attribute's own
	 * dirtiness lives in its operator, where 0 means dirty and 1 means clean.
	 */
	private boolean isDirty = false;
	private ObjectStateHolder osh = null;
	private EventContainerId id;


	/**
	 * A category adds its operational, correlation and is-new attributes only when the "data"
	 * class defines its operational-state attribute, so a category without one adds nothing and
	 * the layout may hold data_adminstate alone.
	 */
	public static void init() {
		CmdbClassModelQuery query = (CmdbClassModelQuery)CmdbFacade.getClassModel();
		CmdbAttributes attrInfoVec = query.getClass("data").getAllAttributes();
		DEFAULT_ADMIN_STATE = new Integer(attrInfoVec.getAttributeByName("data_adminstate").getDefaultValue());
		objectLayout = new ObjectLayout();
		objectLayout.add("data_adminstate");
		StringVector sv = CategoryTools.getAllCategoryNames();
		for(int index = 0; index < sv.size(); index++) {
			String category = sv.get(index);
			String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
			if (attrInfoVec.getAttributeByName(operStateAttrName) != null) {
				objectLayout.add(operStateAttrName);
				String corrStateAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
				objectLayout.add(corrStateAttrName);
				String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
				objectLayout.add(isNewAttrName);
			}
		}
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/**
	 * Leaves osh and id null.
	 */
	private ContainerData()
	{
	}

	/**
	 * With null, osh stays unset and every method that reads it throws NullPointerException until
	 * setOSH is called.
	 */
	public ContainerData(ObjectStateHolder containerSH)
	{
		if(containerSH != null)
			setOSH(containerSH);
	}

	public final String toString()
	{
		// Gives a form such as "[ContainerData: objectId=... className=... name=value ...]" with
		// one name=value pair per attribute in the holder.
		String string = "[ContainerData: objectId=" + getObjectId() + " className=" + getClassName();
		Collection coll = osh.getAttributeAll();
		Iterator iter = coll.iterator();
		while (iter.hasNext())
		{
			AttributeStateHolder ash = (AttributeStateHolder)iter.next();
			string += ' ' + ash.getName() + '=' + ash.getValue();
		}
		string += ']';
		return string;
	}

	public final String toXmlString()
	{
		return toOSH().toXmlString();
	}

	public final ObjectStateHolder toOSH()
	{
		return osh;
	}

	public final boolean isDirty()
	{
		return isDirty;
	}

	public final void clearIsDirty()
	{
		isDirty = false;
		// Assumes the holder carries data_adminstate, or this throws NullPointerException.
		osh.getAttribute("data_adminstate").setOperator(1); // not dirty
		StringVector sv = CategoryTools.getAllCategoryNames();
		for(int index = 0; index < sv.size(); index++) {
			String category = sv.get(index);
			String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
			// Like init, this skips categories whose operational state attribute is missing.
			AttributeStateHolder operAsh = osh.getAttribute(operStateAttrName);
			if (operAsh != null) {
				operAsh.setOperator(1); // not dirty
				String corrStateAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
				// Once the operational attribute exists, the correlation and is-new attributes are
				// assumed to exist too, matching the layout init builds.
				osh.getAttribute(corrStateAttrName).setOperator(1); // not dirty
				String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
				osh.getAttribute(isNewAttrName).setOperator(1); // not dirty
			}
		}
	}

	public void setOSH(ObjectStateHolder osh)
	{
		this.osh = osh;
		// The id is restored again from each new holder, so equals and hashCode follow the holder
		// in use.
		id = EventContainerId.Factory.restoreId(osh);
	}

	public ObjectStateHolder getOSH()
	{
		return osh;
	}

	public final EventContainerId getObjectId()
	{
		return id;
	}

	public final String getClassName()
	{
		return osh.getObjectClass();
	}

	public final void setClassName(String className)
	{
		osh.setObjectClass(className);
	}

	public final boolean getIsAdminStateDirty()
	{
		// True only when a setter has marked the attribute with operator 0 since the last
		// clearIsDirty.
		return osh.getAttribute("data_adminstate").getOperator() == 0;
	}

	public final Integer getAdminState()
	{
		return (Integer)osh.getAttribute("data_adminstate").getValue();
	}

	public final void setAdminState(Integer adminState)
	{
		// adminState must not be null. An equal value leaves both the holder and the flag
		// untouched, and a failure is logged, not thrown.
		if (!adminState.equals(getAdminState()))
		{
			try
			{
				AttributeStateHolder ash = osh.getAttribute("data_adminstate");
				ash.setValue(adminState);
				ash.setOperator(0); // is dirty
				isDirty = true;
			}
			catch (Exception ex)
			{
				cat.error(ex);
			}
		}
	}

	public final boolean getIsOperStateDirty(String category)
	{
		String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
		return osh.getAttribute(operStateAttrName).getOperator() == 0;
	}

	public final Integer getOperState(String category)
	{
		Integer attrValue = null;
		String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
		try {
			// Any exception, such as a missing attribute or a value that is not an Integer, turns
			// into a null result.
			attrValue = (Integer)osh.getAttribute(operStateAttrName).getValue();
		} catch (Exception ex) {
			attrValue = null;
		}
		return attrValue;
	}

	public final void setState(String category, Integer state)
	{
		// Equality with the current value skips the write. If getOperState gave null because the
		// attribute is missing, the null check below logs the class, id and category and changes
		// nothing.
		if (!state.equals(getOperState(category)))
		{
			try
			{
				String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
				AttributeStateHolder ash = osh.getAttribute(operStateAttrName);
				if(ash != null) {
					ash.setValue(state);
					ash.setOperator(0); // is dirty
					isDirty = true;
				} else {
					cat.error("object (" + osh.getObjectClass() + " " + EventContainerId.Factory.restoreId(osh) + ") or category (" + category + ") doesn't exist");
				}
			}
			catch (Exception ex)
			{
				// On an exception the message goes to standard output as well as the log.
				System.out.println(osh.getObjectClass() + " " + EventContainerId.Factory.restoreId(osh) + " doesn't exist");
				cat.error(ex);
			}
		}
	}

	public final boolean getIsCorrStateDirty(String category)
	{
		String corrStateAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
		return osh.getAttribute(corrStateAttrName).getOperator() == 0;
	}

	public final Integer getCorrState(String category)
	{
		Integer attrValue = null;
		String corrStateAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
		try {
			attrValue = (Integer)osh.getAttribute(corrStateAttrName).getValue();
		} catch (Exception ex) {
			attrValue = null;
		}
		return attrValue;
	}

	public final void setCorrState(String category, Integer corrState)
	{
		if (!corrState.equals(getCorrState(category)))
		{
			try
			{
				String corrStateAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
				AttributeStateHolder ash = osh.getAttribute(corrStateAttrName);
				// Unlike setState, a missing attribute is skipped without a log entry.
				if(ash != null) {
					ash.setValue(corrState);
					ash.setOperator(0); // is dirty
					isDirty = true;
				}
			}
			catch (Exception ex)
			{
				cat.error(ex);
			}
		}
	}

	public final boolean getIsNewDirty(String category)
	{
		String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
		return osh.getAttribute(isNewAttrName).getOperator() == 0;
	}

	public final Boolean getIsNew(String category)
	{
		Boolean attrValue = null;
		String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
		try {
			attrValue = (Boolean)osh.getAttribute(isNewAttrName).getValue();
		} catch (Exception ex) {
			attrValue = null;
		}
		return attrValue;
	}

	public final void setIsNew(String category, Boolean isNew)
	{
		// A missing is-new attribute makes getIsNew return null, so any non-null value reaches the
		// write step, where the null check skips it silently.
		if (!isNew.equals(getIsNew(category)))
		{
			try
			{
				String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
				AttributeStateHolder ash = osh.getAttribute(isNewAttrName);
				if(ash != null) {
					ash.setValue(isNew);
					ash.setOperator(0); // is dirty
					isDirty = true;
				}
			}
			catch (Exception ex)
			{
				cat.error(ex);
			}
		}
	}
	
	/**
	 * Returns null when the attribute is absent or reading it throws.
	 */
	public final Object getAttributeValue(String attrName)
	{
		Object object = null;

		try
		{
			object = osh.getAttribute(attrName).getValue();
		}
		catch (Exception ex)
		{
			object = null;
		}
		return object;
	}

	public final void print()
	{
		// The XML is built only when debug is on, so no serialisation happens otherwise.
		if (cat.isDebugEnabled())
		{
			cat.debug("activeEvent: " + toXmlString());
		}
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof ContainerData))
		{
			return false;
		}

		final ContainerData containerData = (ContainerData)o;

		// Ids are compared null-safely: two null ids match, but a null id never matches a non-null
		// one.
		if (getObjectId() != null ? !getObjectId().equals(containerData.getObjectId()) : containerData.getObjectId() != null)
		{
			return false;
		}
		if (getClassName() != null ? !getClassName().equals(containerData.getClassName()) : containerData.getClassName() != null)
		{
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		int result;
		result = (getObjectId() != null ? getObjectId().hashCode() : 0);
		// Combines the two fields in the same way as equals, so equal objects hash alike. For
		// example, an id hash of 7 and a class-name hash of 3 give 29*7+3=206.
		result = 29 * result + (getClassName() != null ? getClassName().hashCode() : 0);
		return result;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the logger field can be
	 * initialised in a static initializer.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(java.lang.ClassNotFoundException e)
		{
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}

	}
}
