// Stand-in for the outside CMDB API: class-model update that removes a class (one without subclasses).
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass;

import com.mercury.topaz.cmdb.shared.classmodel.diff.tool.validator.ClassModelDiffInitiator;
import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;

public class ClassModelUpdateRemoveCmdbClass extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final ClassModelDiffInitiator initiator;
	private final String className;

	public ClassModelUpdateRemoveCmdbClass(String className) {
		this(ClassModelDiffInitiator.USER, className);
	}

	public ClassModelUpdateRemoveCmdbClass(ClassModelDiffInitiator initiator, String className) {
		this.initiator = initiator;
		this.className = className;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.removeClass(className);
	}

	public String toString() {
		return "removeClass " + className + " (" + initiator + ")";
	}
}
