/*
 * Adds a description and an authentication definition to a group definition, and converts a group
 * to and from an ObjectStateHolder using group_ attribute names. The holder constructor restores
 * the id and name through the inherited setters, then fills in the optional fields.
 * toObjectStateHolder writes the name, the description and the authentication definition as a
 * nested holder. Equality and hashing depend only on the name.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;

public class GroupProperties extends GroupDefinition implements Cloneable {

	private String description = "";

	/**
	 * Starts as an empty AuthenticationDefinition, so a group read without a group_acl attribute
	 * still has one.
	 */
	private AuthenticationDefinition authDefinition = new AuthenticationDefinition();

	public GroupProperties() {
		super();
	}

	public GroupProperties(ObjectStateHolder objectSH) throws DortanorIllegalParameterException {
		// group_name must be present; if it is missing, the next line throws NullPointerException.
		AttributeStateHolder attrName = objectSH.getAttribute("group_name");
		String name = attrName.getStringValue();

		AttributeStateHolder attrDescription = objectSH.getAttribute("group_description");
		AttributeStateHolder attrACL = objectSH.getAttribute("group_acl");

		// The id is restored from the holder itself through the factory, not from one of the named
		// attributes.
		setId(EventContainerId.Factory.restoreId(objectSH));
		setName(name);

		if (attrDescription != null) {
			String description = attrDescription.getStringValue();
			setDescription(description);
		}

		if (attrACL != null) {
			AuthenticationDefinition authDef = new AuthenticationDefinition(
					attrACL.getObjectValue());
			setAuthDefinition(authDef);
		}
	}

	public String getDescription() {
		return description;
	}

	public AuthenticationDefinition getAuthDefinition() {
		return authDefinition;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAuthDefinition(AuthenticationDefinition authDefinition) {
		this.authDefinition = authDefinition;
	}

	public ObjectStateHolder toObjectStateHolder() {
		try {
			String name = getName();
			AttributeStateHolder attrName = new AttributeStateHolder("group_name", name);

			String description = getDescription();
			AttributeStateHolder attrDescription = new AttributeStateHolder("group_description", description,
					0);

			AuthenticationDefinition authDef = getAuthDefinition();
			// The authentication definition is nested as its own holder. When reading group_acl,
			// the constructor passes this value back to AuthenticationDefinition through
			// getObjectValue.
			AttributeStateHolder attrACL = new AttributeStateHolder("group_acl", authDef.toObjectStateHolder(),
					0);

			ObjectStateHolder objectSH = new ObjectStateHolder("group", 6);
			objectSH.setAttribute(attrName);
			objectSH.setAttribute(attrDescription);
			objectSH.setAttribute(attrACL);

			return objectSH;
		} catch (Exception exception) {
			return null;
		}
	}

	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("[name = ").append(name).append("] ");
		strBuffer.append("[description = ").append(description).append("] ");
		strBuffer.append("]");
		return strBuffer.toString();
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof GroupProperties) {
			// Two groups are equal when their names match; description and authentication
			// definition are ignored.
			return (((GroupProperties) o).getName().equals(getName()));
		}
		return false;
	}

	public int hashCode() {
		// Hashes the inherited name field to match equals; a null name throws
		// NullPointerException.
		return name.hashCode();
	}

	public Object clone() {
		GroupProperties gp = null;
		// The inherited clone, called without a try block, must not declare
		// CloneNotSupportedException for this to compile.
		gp = (GroupProperties) super.clone();
		return gp;
	}
}
