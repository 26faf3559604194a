// Stand-in for the outside CMDB API: class-model update that removes a type definition by name.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;

public class ClassModelUpdateRemoveTypeDefinition extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final String typeDefName;

	public ClassModelUpdateRemoveTypeDefinition(String typeDefName) {
		this.typeDefName = typeDefName;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.removeTypeDef(typeDefName);
	}

	public String toString() {
		return "removeTypeDef " + typeDefName;
	}
}
