// Stand-in for the outside CMDB API: the data items of a qualifier or an enum entry, in order.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItem;
import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.List;

class DataItemsImpl implements DataItems {

	private static final long serialVersionUID = 1L;

	private final List<DataItem> items = new ArrayList<DataItem>();

	void add(DataItem item) {
		items.add(item);
	}

	List<DataItem> list() {
		return items;
	}

	public ReadOnlyIterator getIterator() {
		return ReadOnlyIteratorFactory.create(items);
	}

	public String toString() {
		return items.toString();
	}
}
