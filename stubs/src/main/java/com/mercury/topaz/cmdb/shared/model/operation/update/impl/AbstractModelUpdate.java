// Stand-in for the outside CMDB API: base of the model updates; each runs whole or not at all, then its changes are published.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelUpdate extends AbstractCmdbOperation {

	private transient ModelUpdateRun _run;

	public void execute(CmdbStore store) {
		ModelUpdateRun run = new ModelUpdateRun(store);
		applyWhole(run);
		_run = run;
		run.finish();
	}

	/** applies the update within a run of the store, leaving the run as it was when the update fails */
	public void applyWhole(ModelUpdateRun run) {
		Object mark = run.mark();
		try {
			apply(run);
		}
		catch (RuntimeException e) {
			run.rollback(mark);
			throw e;
		}
	}

	protected abstract void apply(ModelUpdateRun run);

	/** the run of the last execution, null before */
	protected ModelUpdateRun getRun() {
		return _run;
	}

	protected static CmdbObjects objects(CmdbObject object) {
		CmdbObjects objects = CmdbObjectFactory.createObjects();
		objects.add(object);
		return objects;
	}

	protected static CmdbLinks links(CmdbLink link) {
		CmdbLinks links = CmdbLinkFactory.createLinks();
		links.add(link);
		return links;
	}

	protected static List<CmdbObject> list(CmdbObjects objects) {
		List<CmdbObject> list = new ArrayList<>();
		for (ReadOnlyIterator it = objects.getObjectsIterator(); it.hasNext();) {
			list.add((CmdbObject) it.next());
		}
		return list;
	}

	protected static List<CmdbLink> list(CmdbLinks links) {
		List<CmdbLink> list = new ArrayList<>();
		for (ReadOnlyIterator it = links.getLinksIterator(); it.hasNext();) {
			list.add((CmdbLink) it.next());
		}
		return list;
	}

	/** adds objects; existing ones fail the update (strict) or are left as they are (ignore) or updated */
	protected static void addObjects(ModelUpdateRun run, CmdbObjects objects, Existing existing) {
		for (CmdbObject object : list(objects)) {
			if (!run.hasObject(object.getID())) {
				run.addObject(object);
			}
			else if (existing == Existing.FAIL) {
				throw new CmdbException("object " + object.getID() + " of class " + object.getType() + " is already in the CMDB");
			}
			else if (existing == Existing.UPDATE) {
				run.updateObject(object);
			}
		}
	}

	/** adds links; existing ones as for objects; links whose ends are missing fail the update unless ignored */
	protected static void addLinks(ModelUpdateRun run, CmdbLinks links, Existing existing, boolean ignoreMissingEnds) {
		for (CmdbLink link : list(links)) {
			if (!run.hasLink(link.getID())) {
				if (run.hasEnds(link) || !ignoreMissingEnds) {
					run.addLink(link);
				}
			}
			else if (existing == Existing.FAIL) {
				throw new CmdbException("link " + link.getID() + " of class " + link.getType() + " is already in the CMDB");
			}
			else if (existing == Existing.UPDATE) {
				run.updateLink(link);
			}
		}
	}

	/** updates stored objects; a missing one fails the update */
	protected static void updateObjects(ModelUpdateRun run, CmdbObjects objects) {
		for (CmdbObject object : list(objects)) {
			if (!run.hasObject(object.getID())) {
				throw new CmdbException("object " + object.getID() + " of class " + object.getType() + " is not in the CMDB");
			}
			run.updateObject(object);
		}
	}

	protected static void updateLinks(ModelUpdateRun run, CmdbLinks links) {
		for (CmdbLink link : list(links)) {
			if (!run.hasLink(link.getID())) {
				throw new CmdbException("link " + link.getID() + " of class " + link.getType() + " is not in the CMDB");
			}
			run.updateLink(link);
		}
	}

	protected enum Existing {
		FAIL, IGNORE, UPDATE
	}
}
