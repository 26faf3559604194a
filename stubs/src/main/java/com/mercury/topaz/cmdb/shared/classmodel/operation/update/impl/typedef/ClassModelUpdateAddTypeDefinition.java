// Stand-in for the outside CMDB API: class-model update that adds a type definition.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;

public class ClassModelUpdateAddTypeDefinition extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final CmdbTypeDef typeDef;

	public ClassModelUpdateAddTypeDefinition(CmdbTypeDef typeDef) {
		this.typeDef = typeDef;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.addTypeDef(typeDef);
	}

	public String toString() {
		return "addTypeDef " + typeDef.getName();
	}
}
