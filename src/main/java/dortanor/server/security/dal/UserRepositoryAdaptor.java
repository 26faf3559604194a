/*
 * Reads, creates, updates and removes users by login or object ID, and adds or removes named views
 * for a user. The view-adding call also takes a flag for whether that view gets events. Writes can
 * fail with data exceptions, and an invalid user with an illegal-parameter exception.
 */
package dortanor.server.security.dal;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public interface UserRepositoryAdaptor {
	
	ObjectStateHolder getUser(String strUsrLogin);

	String getUserName(CmdbObjectID userId);	
	
	boolean isUserExists(String userLogin);

	void createOrUpdateUser(ObjectStateHolder objUser) throws DortanorDataException, DortanorIllegalParameterException;

	void removeUser(String userName) throws DortanorDataException;

	void addView(String userName, String viewName, boolean getEvents) throws DortanorDataException;

	void removeView(String userName, String viewName) throws DortanorDataException;
}
