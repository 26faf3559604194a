/*
 * A group definition whose identity is its name alone: equals, hashCode and compareTo all compare
 * only the name. Two definitions with different ids but the same name are therefore equal and sort
 * together. clone is the shallow Object copy, so the copy shares the same id object.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.types.events.EventContainerId;

/**
 * Base definition of a group, identified by name; the id is the group's event container id and
 * starts as the unknown id.
 */
public class GroupDefinition implements Cloneable, Comparable {

	protected EventContainerId id = EventContainerId.OBJET_ID_UKNKOWN;

	protected String name = "";

	public GroupDefinition() {
	}

	public EventContainerId getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setId(EventContainerId id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof GroupDefinition) {
			// A null name on the other definition makes this throw NullPointerException.
			return ((GroupDefinition) o).getName().equals(getName());
		}
		return false;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public int compareTo(Object o) {
		if (o != null && o instanceof GroupDefinition) {
			return getName().compareTo(((GroupDefinition) o).getName());
		}
		// Null and non-group arguments compare as equal (0) instead of throwing
		// ClassCastException.
		return 0;
	}

	public Object clone() {

		GroupDefinition gd = null;

		try {
			gd = (GroupDefinition) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return gd;
	}
}
