// Stand-in for the outside CMDB API: an enum type definition, its entries kept in key order.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.TypeVisitor;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnumEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.Collection;
import java.util.TreeMap;

class CmdbEnumImpl extends TypeDefImpl implements CmdbEnum {

	private static final long serialVersionUID = 1L;

	private final TreeMap<Integer, CmdbEnumEntry> entries = new TreeMap<Integer, CmdbEnumEntry>();

	CmdbEnumImpl(String name) {
		super(name);
	}

	void add(CmdbEnumEntry entry) {
		entries.put(Integer.valueOf(entry.getEnumKey()), entry);
	}

	Collection<CmdbEnumEntry> list() {
		return entries.values();
	}

	public ReadOnlyIterator getEnumerators() {
		return ReadOnlyIteratorFactory.create(entries.values());
	}

	public int getSize() {
		return entries.size();
	}

	public void accept(TypeVisitor visitor) {
		visitor.visit(this);
	}
}
