/*
 * Base user configuration entry with an id and a name, where the name alone decides equality,
 * hashing and ordering. The id starts as the unknown CMDB id and the name as an empty string.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class UserDefinition implements Cloneable, Comparable {

	protected CmdbObjectID id = ObjectStateHolder.CMDB_ID_UNKNOWN;

	protected String name = "";

	public UserDefinition() {
	}

	public CmdbObjectID getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setId(CmdbObjectID id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof UserDefinition) {
			return ((UserDefinition) o).getName().equals(getName());
		}
		return false;
	}

	/**
	 * Hash uses only the name, consistent with equals.
	 */
	public int hashCode() {
		return getName() == null ? 0 : getName().hashCode();
	}

	/**
	 * Sorts by name. A null or foreign argument compares as 0, and a null own name throws
	 * NullPointerException.
	 */
	public int compareTo(Object o) {
		if (o != null && o instanceof UserDefinition) {
			return getName().compareTo(((UserDefinition) o).getName());
		}
		return 0;
	}

	public Object clone() {

		UserDefinition ud = null;

		try {
			// Shallow copy, so the clone holds the same id reference. Object.clone cannot fail
			// here because the class implements Cloneable.
			ud = (UserDefinition) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return ud;
	}
}
