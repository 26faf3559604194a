// Stand-in for the outside CMDB API: class-model update that replaces a type definition of the same name.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;

public class ClassModelUpdateUpdateTypeDefinition extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final CmdbTypeDef typeDef;

	public ClassModelUpdateUpdateTypeDefinition(CmdbTypeDef typeDef) {
		this.typeDef = typeDef;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.updateTypeDef(typeDef);
	}

	public String toString() {
		return "updateTypeDef " + typeDef.getName();
	}
}
