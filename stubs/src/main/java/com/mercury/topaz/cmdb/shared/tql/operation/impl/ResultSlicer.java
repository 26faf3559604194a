// Stand-in for the outside CMDB server: fills TQL result maps element by element and cuts them into chunks.
package com.mercury.topaz.cmdb.shared.tql.operation.impl;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public final class ResultSlicer {
	private ResultSlicer() {
	}

	/** Adds the object or link under the element, laid out by the element's layout. */
	public static void add(TqlModifiableResultMap result, PatternElementNumber number, CmdbData data, PatternLayout layout, CmdbClassModel model) {
		ElementLayout elementLayout = layout == null ? null : layout.getElementLayout(number);
		if (data instanceof CmdbLink) {
			result.addLink(number, TqlEngine.layOut((CmdbLink) data, elementLayout, model));
		}
		else {
			result.addObject(number, TqlEngine.layOut((CmdbObject) data, elementLayout, model));
		}
	}

	/** The objects then links of the result from position from on, at most count of them. */
	public static TqlModifiableResultMap slice(TqlResultMap full, int from, int count) {
		TqlModifiableResultMap slice = TqlResultFactory.createModifiableResultMap();
		int position = 0;
		for (ReadOnlyIterator it = full.getObjectResultEntryIterator(); it.hasNext();) {
			CmdbObjectResultEntry entry = (CmdbObjectResultEntry) it.next();
			for (ReadOnlyIterator objects = entry.getObjects().getObjectsIterator(); objects.hasNext(); position++) {
				Object object = objects.next();
				if (position >= from && position < from + count) {
					slice.addObject(entry.getElementNumber(), (CmdbObject) object);
				}
			}
		}
		for (ReadOnlyIterator it = full.getLinkResultEntryIterator(); it.hasNext();) {
			CmdbLinkResultEntry entry = (CmdbLinkResultEntry) it.next();
			for (ReadOnlyIterator links = entry.getLinks().getLinksIterator(); links.hasNext(); position++) {
				Object link = links.next();
				if (position >= from && position < from + count) {
					slice.addLink(entry.getElementNumber(), (CmdbLink) link);
				}
			}
		}
		return slice;
	}
}
