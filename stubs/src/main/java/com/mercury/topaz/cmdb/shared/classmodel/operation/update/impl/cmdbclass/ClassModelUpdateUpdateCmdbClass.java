// Stand-in for the outside CMDB API: class-model update that replaces the definition of a class.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.diff.tool.validator.ClassModelDiffInitiator;
import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;

public class ClassModelUpdateUpdateCmdbClass extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final ClassModelDiffInitiator initiator;
	private final CmdbClassDefinition classDefinition;

	public ClassModelUpdateUpdateCmdbClass(CmdbClassDefinition classDefinition) {
		this(ClassModelDiffInitiator.USER, classDefinition);
	}

	public ClassModelUpdateUpdateCmdbClass(ClassModelDiffInitiator initiator, CmdbClassDefinition classDefinition) {
		this.initiator = initiator;
		this.classDefinition = classDefinition;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.updateClass(classDefinition);
	}

	public String toString() {
		return "updateClass " + classDefinition.getName() + " (" + initiator + ")";
	}
}
