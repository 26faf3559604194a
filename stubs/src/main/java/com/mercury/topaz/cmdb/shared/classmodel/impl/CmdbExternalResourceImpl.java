// Stand-in for the outside CMDB API: a type definition whose values live outside the class model.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.TypeVisitor;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.resource.CmdbExternalResource;

class CmdbExternalResourceImpl extends TypeDefImpl implements CmdbExternalResource {

	private static final long serialVersionUID = 1L;

	CmdbExternalResourceImpl(String name) {
		super(name);
	}

	public void accept(TypeVisitor visitor) {
		visitor.visit(this);
	}
}
