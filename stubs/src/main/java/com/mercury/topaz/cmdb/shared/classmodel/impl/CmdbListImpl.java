// Stand-in for the outside CMDB API: a list type definition, the allowed values of one simple type.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.TypeVisitor;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbList;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbListEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.List;

class CmdbListImpl extends TypeDefImpl implements CmdbList {

	private static final long serialVersionUID = 1L;

	private final CmdbSimpleType type;
	private final List<CmdbListEntry> values = new ArrayList<CmdbListEntry>();

	CmdbListImpl(String name, CmdbSimpleType type) {
		super(name);
		this.type = type;
	}

	void add(CmdbListEntry entry) {
		values.add(entry);
	}

	List<CmdbListEntry> list() {
		return values;
	}

	public CmdbSimpleType getType() {
		return type;
	}

	public ReadOnlyIterator getValuesIterator() {
		return ReadOnlyIteratorFactory.create(values);
	}

	public void accept(TypeVisitor visitor) {
		visitor.visit(this);
	}
}
