// Stand-in for the outside CMDB API: one configuration item or link added, updated or removed by a model update.
package com.mercury.topaz.cmdb.shared.model.change;

import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

public class ModelChange implements CmdbChange {

	public enum Kind {
		ADD, UPDATE, REMOVE
	}

	private final Kind _kind;
	private final CmdbData _data;

	public ModelChange(Kind kind, CmdbData data) {
		_kind = kind;
		_data = data;
	}

	/** the object or link */
	public CmdbData getData() {
		return _data;
	}

	/** hands the change to a model change listener; other listeners take no model changes */
	public void execute(CmdbChangeListenerFineGrained listener) {
		if (!(listener instanceof ModelChangeListenerFineGrained)) {
			return;
		}
		ModelChangeListenerFineGrained modelListener = (ModelChangeListenerFineGrained) listener;
		if (_data instanceof CmdbObject) {
			CmdbObject object = (CmdbObject) _data;
			switch (_kind) {
			case ADD:
				modelListener.onAddObject(object);
				break;
			case UPDATE:
				modelListener.onUpdateObject(object);
				break;
			default:
				modelListener.onRemoveObject(object);
			}
		}
		else {
			CmdbLink link = (CmdbLink) _data;
			switch (_kind) {
			case ADD:
				modelListener.onAddLink(link);
				break;
			case UPDATE:
				modelListener.onUpdateLink(link);
				break;
			default:
				modelListener.onRemoveLink(link);
			}
		}
	}

	public String toString() {
		return _kind + " " + _data;
	}
}
