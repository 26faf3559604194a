// Stand-in for the outside CMDB API: one committed change of the class model, as published to class-model listeners.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;

class ClassModelChange implements CmdbChange {

	private static final long serialVersionUID = 1L;

	private final String description;

	ClassModelChange(String description) {
		this.description = description;
	}

	/**
	 * Class-model changes go to coarse-grained class-model listeners only; a fine-grained listener
	 * listens to objects and links and has no callback for a class-model change.
	 */
	public void execute(CmdbChangeListenerFineGrained listener) {
	}

	public String toString() {
		return description;
	}
}
