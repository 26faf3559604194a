// Stand-in for the outside CMDB API: a set of classes of a class model.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClasses;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class CmdbClassesImpl implements CmdbClasses {

	private static final long serialVersionUID = 1L;

	private final List<CmdbClass> classes;

	CmdbClassesImpl(Collection<? extends CmdbClass> classes) {
		this.classes = new ArrayList<CmdbClass>(classes);
	}

	public ReadOnlyIterator getIterator() {
		return ReadOnlyIteratorFactory.create(classes);
	}
}
