// Stand-in for the outside CMDB API: a listener that gets each configuration item and link a model update adds, updates or removes.
package com.mercury.topaz.cmdb.shared.model.change;

import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

public interface ModelChangeListenerFineGrained extends CmdbChangeListenerFineGrained {

	void onAddObject(CmdbObject object);

	/** the object as it is after the update */
	void onUpdateObject(CmdbObject object);

	/** the object as it was before it was removed */
	void onRemoveObject(CmdbObject object);

	void onAddLink(CmdbLink link);

	void onUpdateLink(CmdbLink link);

	void onRemoveLink(CmdbLink link);
}
