// Stand-in for the outside CMDB API: query of the customer's whole class model (a copy taken when it runs).
package com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public class ClassModelQueryGetWholeClassModel extends AbstractCmdbOperation {

	private static final long serialVersionUID = 1L;

	private final boolean withTypeDefs;
	private CmdbClassModel classModel;

	/**
	 * @param withTypeDefs every caller asks for the whole model, type definitions included; the
	 * stand-in always returns them
	 */
	public ClassModelQueryGetWholeClassModel(boolean withTypeDefs) {
		this.withTypeDefs = withTypeDefs;
	}

	public void execute(CmdbStore store) {
		classModel = ClassModels.snapshot(store);
	}

	/** the class model, null until the query has run */
	public CmdbClassModel getClassModel() {
		return classModel;
	}

	public String toString() {
		return "ClassModelQueryGetWholeClassModel(" + withTypeDefs + ")";
	}
}
