/*
 * Converts view definitions to and from mapview ObjectStateHolders. toHolder writes each string
 * property only when it is non-null, and writes all six boolean flags unconditionally. fromHolder
 * makes a new ViewDefinitionData and hands it to apply, which copies only the attributes that are
 * present with a non-null value, so absent ones leave the definition's values alone. The same name
 * constants serve both directions, which lets a holder made by toHolder be read back by
 * fromHolder; matches uses them to filter views by one attribute.
 */
package dortanor.framework.shared.view.operation.impl;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;

/**
 * Moves a view definition to and from the "mapview" holder that the web client sends and reads.
 * The attributes carry the names of the mapview properties that the definition is stored under.
 */
public final class ViewDefinitionHolders {

	/**
	 * Class name given to every holder built here, together with VIEW_SUB_SYSTEM; the query
	 * operations use both for the holders they build themselves.
	 */
	public static final String VIEW_CLASS = "mapview";

	public static final int VIEW_SUB_SYSTEM = 7;

	/**
	 * toHolder, apply and matches all go through these attribute names, so renaming one changes
	 * what clients must send and what a filter can name.
	 */
	public static final String NAME = "mapview_name";
	public static final String TQL_NAME = "mapview_pqlID";
	public static final String DESCRIPTION = "mapview_description";
	public static final String OWNER = "mapview_owner";
	public static final String EVENT_FILTER = "mapview_eventfilter";
	public static final String SUPPORT_LEVEL = "mapview_supportlevel";
	public static final String SERVICE_NAME = "mapview_servicename";
	public static final String ORGANIZATION_NAME = "mapview_organizationname";
	public static final String INTEGRATION_VENDOR = "mapview_integrationVendor";
	public static final String ACTIVE = "mapview_active";
	public static final String PERSISTENT = "mapview_persistent";
	public static final String MERGE_LAYERS = "mapview_mergelayers";
	public static final String GET_EVENTS = "mapview_getevents";
	public static final String SEND_RAW_ADD = "mapview_sendRawAdd";
	public static final String SEND_RAW_DELETE = "mapview_sendRawDelete";

	private ViewDefinitionHolders() {
	}

	/**
	 * A mapview holder with the view's id and one attribute per set property of the definition.
	 * @param withTql false leaves out the name of the view's TQL
	 */
	public static ObjectStateHolder toHolder(ViewDefinitionData definition, boolean withTql)
			throws DortanorIllegalParameterException {
		// A definition with no view id yet gives a holder without an id, and fromHolder turns that
		// back into a definition whose id is never set.
		ObjectStateHolder holder = definition.getViewId() != null
				? new ObjectStateHolder(VIEW_CLASS, VIEW_SUB_SYSTEM, definition.getViewId())
				: new ObjectStateHolder(VIEW_CLASS, VIEW_SUB_SYSTEM);
		// setString skips null strings, so the holder simply lacks those attributes and apply
		// later leaves the matching properties untouched.
		setString(holder, NAME, definition.getViewName());
		if (withTql) {
			setString(holder, TQL_NAME, definition.getTqlName());
		}
		setString(holder, DESCRIPTION, definition.getDescription());
		setString(holder, OWNER, definition.getOwner());
		setString(holder, EVENT_FILTER, definition.getEventFilter());
		setString(holder, SUPPORT_LEVEL, definition.getSupportLevel());
		setString(holder, SERVICE_NAME, definition.getServiceName());
		setString(holder, ORGANIZATION_NAME, definition.getOrganizatinName());
		setString(holder, INTEGRATION_VENDOR, definition.getIntegrationVendor());
		// The flags are always written, so applying a holder made by toHolder overwrites all six
		// flags of the target definition.
		holder.setAttribute(new AttributeStateHolder(ACTIVE, Boolean.valueOf(definition.isActive())));
		holder.setAttribute(new AttributeStateHolder(PERSISTENT, Boolean.valueOf(definition.isPersistent())));
		holder.setAttribute(new AttributeStateHolder(MERGE_LAYERS, Boolean.valueOf(definition.isMergeLayer())));
		holder.setAttribute(new AttributeStateHolder(GET_EVENTS, Boolean.valueOf(definition.isShowViewsEvent())));
		holder.setAttribute(new AttributeStateHolder(SEND_RAW_ADD, Boolean.valueOf(definition.isRawObjAdded())));
		holder.setAttribute(new AttributeStateHolder(SEND_RAW_DELETE, Boolean.valueOf(definition.isRawObjRemoved())));
		return holder;
	}

	/**
	 * A new definition holding what the holder carries; its view id is the holder's id, if any.
	 */
	public static ViewDefinitionData fromHolder(ObjectStateHolder holder) throws DortanorIllegalParameterException {
		ViewDefinitionData definition = new ViewDefinitionData();
		// Only a holder with an id sets the view id; otherwise setViewId is not called on the new
		// definition.
		if (holder.getCmdbObjectId() != null) {
			definition.setViewId(holder.getCmdbObjectId());
		}
		apply(holder, definition);
		return definition;
	}

	/**
	 * Sets on the definition every property the holder carries; the others keep their values.
	 */
	public static void apply(ObjectStateHolder holder, ViewDefinitionData definition)
			throws DortanorIllegalParameterException {
		// Each property is guarded by isSet, so an attribute that is missing or holds null counts
		// as not sent, and a partial holder changes only the properties it carries.
		if (isSet(holder, NAME)) definition.setViewName(holder.getAttribute(NAME).getStringValue());
		if (isSet(holder, TQL_NAME)) definition.setTqlName(holder.getAttribute(TQL_NAME).getStringValue());
		if (isSet(holder, DESCRIPTION)) definition.setDescription(holder.getAttribute(DESCRIPTION).getStringValue());
		if (isSet(holder, OWNER)) definition.setOwner(holder.getAttribute(OWNER).getStringValue());
		if (isSet(holder, EVENT_FILTER)) definition.setEventFilter(holder.getAttribute(EVENT_FILTER).getStringValue());
		if (isSet(holder, SUPPORT_LEVEL)) definition.setSupportLevel(holder.getAttribute(SUPPORT_LEVEL).getStringValue());
		if (isSet(holder, SERVICE_NAME)) definition.setServiceName(holder.getAttribute(SERVICE_NAME).getStringValue());
		if (isSet(holder, ORGANIZATION_NAME)) definition.setOrganizatinName(holder.getAttribute(ORGANIZATION_NAME).getStringValue());
		if (isSet(holder, INTEGRATION_VENDOR)) definition.setIntegrationVendor(holder.getAttribute(INTEGRATION_VENDOR).getStringValue());
		if (isSet(holder, ACTIVE)) definition.setActive(holder.getAttribute(ACTIVE).getBooleanValue());
		if (isSet(holder, PERSISTENT)) definition.setPersistent(holder.getAttribute(PERSISTENT).getBooleanValue());
		if (isSet(holder, MERGE_LAYERS)) definition.setMergeLayerInThisView(holder.getAttribute(MERGE_LAYERS).getBooleanValue());
		if (isSet(holder, GET_EVENTS)) definition.setShowViewsEvent(holder.getAttribute(GET_EVENTS).getBooleanValue());
		if (isSet(holder, SEND_RAW_ADD)) definition.setRawObjAdded(holder.getAttribute(SEND_RAW_ADD).getBooleanValue());
		if (isSet(holder, SEND_RAW_DELETE)) definition.setRawObjRemoved(holder.getAttribute(SEND_RAW_DELETE).getBooleanValue());
	}

	/**
	 * True when no attribute is named, or when the holder's attribute of that name has the given
	 * value as a string.
	 */
	public static boolean matches(ObjectStateHolder holder, String attrName, String attrValue) {
		// A null or empty name turns the filter off: matches(h, "", "x") is true for any holder.
		if (attrName == null || attrName.length() == 0) {
			return true;
		}
		AttributeStateHolder attribute = holder.getAttribute(attrName);
		// A missing attribute and a null value are treated alike and match only a null attrValue;
		// an empty string does not match them.
		if (attribute == null || attribute.getValue() == null) {
			return attrValue == null;
		}
		// Compared by the String.valueOf form, case sensitive: an ACTIVE attribute holding
		// Boolean.TRUE matches "true" but not "TRUE".
		return String.valueOf(attribute.getValue()).equals(attrValue);
	}

	/**
	 * Treats a null-valued attribute as absent, the same rule that matches applies.
	 */
	private static boolean isSet(ObjectStateHolder holder, String attrName) {
		AttributeStateHolder attribute = holder.getAttribute(attrName);
		return attribute != null && attribute.getValue() != null;
	}

	private static void setString(ObjectStateHolder holder, String attrName, String value)
			throws DortanorIllegalParameterException {
		if (value != null) {
			holder.setAttribute(new AttributeStateHolder(attrName, value));
		}
	}
}
