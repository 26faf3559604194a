/*
 * Forwards world-model requests to two singletons: writes (create, bulk create, bulk update,
 * remove, group remove) go to WorldManagerDAO, and class resolution goes to WorldSelectorDAO. The
 * bean keeps no state of its own. Each call fetches the instance afresh and passes its result or
 * DortanorException back unchanged.
 */
package dortanor.server.world.manager.beans.manager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

/**
 * Session bean of WorldManagerSession: objects of the world model written by WorldManagerDAO,
 * their classes read by WorldSelectorDAO.
 */
public class WorldManagerSessionBean extends DortanorSessionModel {

	/**
	 * Returns whatever the DAO produces, typed as a plain Object to match the remote interface.
	 */
	public Object createObject(ObjectStateHolder osh) throws DortanorException {
		return WorldManagerDAO.getInstance().createObject(osh);
	}

	/**
	 * The ids of the created objects come back as the CmdbIdsVector that the DAO builds.
	 */
	public CmdbIdsVector createObjectBulk(ObjectStateHolderVector bulk) throws DortanorException {
		return WorldManagerDAO.getInstance().createObjectBulk(bulk);
	}

	public void updateObjectBulk(ObjectStateHolderVector bulk) throws DortanorException {
		WorldManagerDAO.getInstance().updateObjectBulk(bulk);
	}

	public void removeObject(ObjectStateHolder osh) throws DortanorException {
		WorldManagerDAO.getInstance().removeObject(osh);
	}

	public void removeGroup(CmdbIdsVector bulk, String className) throws DortanorException {
		WorldManagerDAO.getInstance().removeGroup(bulk, className);
	}

	public void getObjectClass(ObjectStateHolderVector vector) throws DortanorException {
		WorldSelectorDAO.getInstance().getObjectClass(vector);
	}
}
