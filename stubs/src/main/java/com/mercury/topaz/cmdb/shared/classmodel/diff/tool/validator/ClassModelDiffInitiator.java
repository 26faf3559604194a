// Stand-in for the outside CMDB API: who a class-model change comes from (the factory content or a user).
package com.mercury.topaz.cmdb.shared.classmodel.diff.tool.validator;

import java.io.ObjectStreamException;
import java.io.Serializable;

public final class ClassModelDiffInitiator implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final ClassModelDiffInitiator FACTORY = new ClassModelDiffInitiator("FACTORY");

	public static final ClassModelDiffInitiator USER = new ClassModelDiffInitiator("USER");

	private final String name;

	private ClassModelDiffInitiator(String name) {
		this.name = name;
	}

	private Object readResolve() throws ObjectStreamException {
		return FACTORY.name.equals(name) ? FACTORY : USER;
	}

	public String toString() {
		return name;
	}
}
