package dortanor.server.security;

import dortanor.common.system.acl.types.Role;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.misc.MessageDigest;
import dortanor.server.security.acl.impl.AclDbFactory;
import dortanor.server.security.dal.UserRepositoryAdaptor;
import dortanor.server.security.dal.impl.UserRepositoryAdaptorFactory;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This class is facade for repository of topology user manager. It
 * separates the user manager from the DAL.
 * The UserManagerDAO class is implemented as singleton.
 */
public class UserManagerDAO
{
	static Category cat = Category
			.getInstance(UserManagerDAO.class);

	/** Singleton instance.  */
	private static UserManagerDAO instance = null;

	/** Synchronization semaphore. */
	private static Object semaphore = new Object();

	/** Current user repository adaptor. */
	private final UserRepositoryAdaptor repositoryAdaptor;

	/**
	 * Default private constructor for singleton class.
	 */
	private UserManagerDAO()
	{
		repositoryAdaptor = createRepositoryAdaptor();
	}

	/**
	 * Get UserManagerDAO instance. This class is implemented as singleton.
	 * @return the reference to an UserManagerDAO object.
	 */
	public static UserManagerDAO getInstance()
	{
		// Creates the single instance lazily under the semaphore lock, so concurrent first calls
		// share one repository adaptor. Once set, the instance is never replaced.
		synchronized (semaphore) {
			if (instance == null)
				synchronized (semaphore) {
					if (instance == null) {
						instance = new UserManagerDAO();
					}
				}
		}
		return instance;
	}

	/**
	 * Updates the user data including main data and user profile.
	 *
	 * @param userSH of an UserManagerDAO representing user.
	 * @throws DortanorDataException if failed to create the user.
	 * @throws DortanorIllegalParameterException if the repository rejects
	 * the user data.
	 */
	public void createOrUpdateUser(ObjectStateHolder userSH)
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// Existence is read before the write below. The ACL role is therefore added only when this
		// call creates the user, not when it updates one.
		boolean userExist = repositoryAdaptor.isUserExists(
					(String)userSH.getAttribute("user_login").getValue());

		// Set a default hashed password when none is given
		checkPassword(userSH);
		repositoryAdaptor.createOrUpdateUser(userSH);

		// The repository write has already completed when the ACL step runs. An ACL failure is
		// reported as DortanorDataException, but the stored user stays.
		if (!userExist)
		// update acl
		{
			try
			{
				AclDbFactory.createDbAdaptor().setRole(new Role((String)userSH
					.getAttribute("user_login").getValue(), true));
			} catch (Exception ex)
			{
				cat.error("Failed to add user to ACL",ex);
				throw new DortanorDataException("Failed to add user to ACL");
			}
		}
	}

	/**
	 * Remove the user from the repository.
	 *
	 * @param userName the name of a user to remove.
	 * @throws dortanor.common.system.exceptions.DortanorDataException if removing
	 * user failed.
	 */
	public void removeUser(String userName)	throws DortanorDataException
	{
		// The repository entry is removed before the ACL role. If role removal fails, the
		// exception is thrown after the user is already gone from the repository.
		repositoryAdaptor.removeUser(userName);
		try
		{
			AclDbFactory.createDbAdaptor().removeRole(userName);
		} catch (Exception ex)
		{
			cat.error("Failed to removed user from ACL",ex);
			throw new DortanorDataException("Failed to removed user from ACL");
		}
	}

	/**
	 * Remove the user from the repository.
	 *
	 * @param userId the ID of a user to remove.
	 * @throws dortanor.common.system.exceptions.DortanorDataException if removing
	 * the user failed.
	 */
	public void removeUser(CmdbObjectID userId) throws DortanorDataException
	{
		// Resolves the ID to a login name so both removals go through the same path.
		String userName = repositoryAdaptor.getUserName(userId);
		removeUser(userName);
	}

	/**
	 * Update user profile with added, updated and removed views.
	 *
	 * @param myUserProfile ObjectStateHolder with user profile views info.
	 * @param userName string user name of the profile.
	 * @param addedViews vector of added view
	 * @param removedViews vector of removed view
	 * @param updatedViews vector of updated view
	 */
	public void updateProfile(ObjectStateHolder myUserProfile,
							  String userName,
							  ObjectStateHolderVector addedViews,
							  ObjectStateHolderVector removedViews,
							  ObjectStateHolderVector updatedViews)
	{
		// The three vectors are output parameters. Entries from the matching profile attributes
		// are appended to them, so each must be non-null whenever its attribute is set. Every
		// entry in a vector is applied, including any the caller put there. A failing entry is
		// logged and skipped, and the method never throws for it.
		if (cat.isInfoEnabled()) {
			cat.info("Update profile of user [" + userName + "]");
		}

		AttributeStateHolder viewsAddedAttr = myUserProfile.getAttribute("profile_added_Views");
		if (viewsAddedAttr != null && viewsAddedAttr.getValue() != null)
		{
			addedViews.addAll((ObjectStateHolderVector)viewsAddedAttr.getValue());
			Iterator iter = addedViews.values().iterator();
			while (iter.hasNext())
			{
				ObjectStateHolder vpSH = (ObjectStateHolder)iter.next();
				try
				{
					String viewName = vpSH.getAttribute("viewprofile_name").getStringValue();
					boolean getEvent = false;
					// Events stay off unless the entry carries this attribute.
					if (vpSH.getAttribute("viewprofile_getevetns") != null)
					{
						getEvent = vpSH.getAttribute("viewprofile_getevetns").getBooleanValue();
					}

					repositoryAdaptor.addView(userName, viewName, getEvent);
				} catch (Exception ex)
				{
					cat.warn("Failed to create view profile: " + vpSH.toXmlString(), ex);
				}
			}
		}

		viewsAddedAttr = myUserProfile.getAttribute("profile_updated_views");
		if (viewsAddedAttr != null && viewsAddedAttr.getValue() != null)
		{
			updatedViews.addAll((ObjectStateHolderVector)viewsAddedAttr.getValue());
			Iterator iter = updatedViews.values().iterator();
			while (iter.hasNext())
			{
				ObjectStateHolder vpSH = (ObjectStateHolder)iter.next();
				try
				{
					String viewName = vpSH.getAttribute("viewprofile_name").getStringValue();
					boolean getEvent = false;
					if (vpSH.getAttribute("viewprofile_getevetns") != null)
					{
						getEvent = vpSH.getAttribute("viewprofile_getevetns").getBooleanValue();
					}

					// Updated entries are applied with addView, the same way as added ones.
					repositoryAdaptor.addView(userName, viewName, getEvent);
				} catch (Exception ex)
				{
					cat.warn("Failed to update view profile: " + vpSH.toXmlString(), ex);
				}
			}
		}

		viewsAddedAttr = myUserProfile.getAttribute("profile_removed_views");
		if (viewsAddedAttr != null && viewsAddedAttr.getValue() != null)
		{
			removedViews.addAll((ObjectStateHolderVector)viewsAddedAttr.getValue());
			Iterator iter = removedViews.values().iterator();
			while (iter.hasNext())
			{
				ObjectStateHolder vpSH = (ObjectStateHolder)iter.next();
				try
				{
					String viewName = vpSH.getAttribute("viewprofile_name").getStringValue();
					repositoryAdaptor.removeView(userName, viewName);
				} catch (Exception ex)
				{
					cat.warn("Failed to remove view profile: " + vpSH.toXmlString(), ex);
				}
			}
		}
	}

	/**
	 * Update user profile with state holder received from client.
	 * Failures while updating are logged.
	 *
	 * @param userName the name of a user who's profile is updating.
	 * @param profileSH the reference to an updated profile.
	 * @throws dortanor.common.system.exceptions.DortanorDataException
	 */
	public void updateProfile(String userName,
							  ObjectStateHolder profileSH) throws DortanorDataException
	{
		ObjectStateHolder userSH = getUser(userName);

		// An unknown user makes this a silent no-op.
		if (userSH != null)
		{
			try
			{
				// Replaces the whole user_profile attribute. Any failure while saving is logged
				// and not rethrown.
				userSH.setAttribute(new AttributeStateHolder ("user_profile", profileSH));
				createOrUpdateUser(userSH);
			} catch (Exception ex)
			{
				cat.error("Failed to update profile of user [" +
						  userName + "]: " + profileSH.toXmlString(), ex);
			}

		}
	}

	/**
	 * Get the user representation as ObjectStateHolder object.
	 *
	 * @param userName the name of a user to be searched in the repositry.
	 * @return the reference to a ObjectStateHolder object if user found,
	 * otherwise null.
	 */
	public ObjectStateHolder getUser(String userName)
	{
		return repositoryAdaptor.getUser(userName);
	}

	/**
	 * Authenticate the user and return the corresponding ObjectStateHolder
	 * if the user exists.
	 *
	 * @param loginName login name of the user
	 * @param loginPass login password of the user
	 * @return ObjectStateHolder of the user if such exists and success of
	 * the authentication.
	 */
	public ObjectStateHolder authenticateUser(String loginName, String loginPass)
	{
		try
		{
			// Returns null for an unknown user, a password mismatch, or any exception such as a
			// missing user_password attribute. Callers cannot tell these cases apart.
			ObjectStateHolder userSH = getUser(loginName);
			if (userSH == null)
			{
				cat.error(" No user found with this name " + loginName);
				return null;
			}
			String userPass =
				(String)userSH.getAttribute("user_password").getValue();
			if (userPass.equals(loginPass))
			{
				if (cat.isDebugEnabled())
					cat.debug("user " + loginName + " was authenticated successfully ");
				return userSH;
			} else
			{
				cat.error("user " + loginName + " was NOT authenticated !!! ");
				return null;
			}

		} catch (Exception e)
		{
			cat.error("user " + loginName + " failed to authenticate !!! ", e);
		}
		return null;
	}

	/**
	 * Verify whether passed user is related to the specified CMDB_Object.
	 *
	 * @param userName the name of a user for check.
	 * @param objectId the ID of a CMDB Object to check.
	 * @return true if user is related to the CMDB_Object.
	 */
	public boolean isUserRelatedToObject(String userName, CmdbObjectID objectId)
	{
		boolean result = false;
		ObjectStateHolder user = getUser(userName);
		// True only when the user's own CMDB ID equals objectId. A missing user gives false.
		if ((user != null) && (user.getCmdbObjectId().equals(objectId)))
		{
			result = true;
		}
		if (cat.isDebugEnabled())
		{
			cat.debug("user " + userName + " is" + ((result == false) ? " not" : "")
					+ " the user id " + objectId);
		}
		return result;
	}

	/**
	 * Get topology user CMDB ID.
	 *
	 * @param userName the name of a user in the repositry.
	 * @return the CMDB ID of a user if found, otherwise null.
	 */
	public CmdbObjectID getUserID(String userName)
	{
		ObjectStateHolder user = getUser(userName);
		if (user == null)
		{
			return null;
		}
		return user.getCmdbObjectId();
	}

	/**
	 * Add view profile to the user.
	 *
	 * @param userName the name of a user in the repositry.
	 * @param viewName the name of a view to add.
	 * @param sendEvents the boolean flag define whether send events is on.
	 * @throws DortanorDataException if failed to add view profile to the user.
	 */
	public void addViewToUser(String userName, String viewName, boolean sendEvents)
		throws DortanorDataException
	{
		repositoryAdaptor.addView(userName, viewName, sendEvents);
	}

	/**
	 * Change passsword for the given user.
	 *
	 * @param userName the name of a user in the repositry.
	 * @param oldPassword the old password.
	 * @param newPassword the new password.
	 * @throws dortanor.common.system.exceptions.DortanorDataException
	 */
	public void changePassword(String userName, String oldPassword, String newPassword)
		throws DortanorDataException
	{
		if (cat.isInfoEnabled())
		{
			cat.info("Change password for user [" + userName + "]");
		}
		try {
			// An unknown user or a missing password attribute raises an exception here, and it is
			// caught below. Every failure, including the wrong-password one, reaches the caller
			// wrapped in a new DortanorDataException.
			ObjectStateHolder userSH = this.getUser(userName);
			String userPassword = (String)userSH.getAttribute("user_password").getValue();
			if (!userPassword.equals(oldPassword)) {
				cat.debug("wrong password for user [" + userName + "]");
				throw new DortanorDataException("wrong password");
			}
			// The new value is stored as given. checkPassword fills in a password only when the
			// attribute is absent.
			userSH.setAttribute(new AttributeStateHolder("user_password", newPassword));
			createOrUpdateUser(userSH);
		} catch(Exception ex)
		{
			cat.debug("cannot change password ", ex);
			throw new DortanorDataException(ex);
		}
	}

	/**
	 * Get user views vector.
	 *
	 * @param userName the name of topology user in the repository.
	 * @return the reference to an ObjectStateHolderVector with user views.
	 */
	public ObjectStateHolderVector getUserViews(String userName)
	{
		ObjectStateHolderVector result = null;
		ObjectStateHolder userSH = getUser(userName);
		if (userSH != null)
		{
			AttributeStateHolder viewListAttr = userSH.getAttribute(
					"user_profile.profile_viewlist");
			if (viewListAttr != null && viewListAttr.getValue() != null)
			{
				result = (ObjectStateHolderVector)viewListAttr.getValue();
			}
		}
		// Never returns null: a missing user or view list yields an empty vector.
		if (result == null)
		{
			result = new ObjectStateHolderVector();
		}
		return result;
	}

	/**
	 * Create repository adaptor through the adaptor factory.
	 *
	 * @return the reference to an UserRepositoryAdaptor object.
	 */
	protected UserRepositoryAdaptor createRepositoryAdaptor()
	{
		return UserRepositoryAdaptorFactory.create();
	}

	/**
	 * Check user password. If password does not exist then create a default
	 * one from the hashed login name.
	 *
	 * @param userSH representation of user credentials.
	 */
	private void checkPassword(ObjectStateHolder userSH)
	{
		// An existing password attribute is kept whatever its value. Without one, the default is
		// the hash of the login name. If hashing fails, the error is logged and the user is saved
		// without a password.
		if (userSH.getAttribute("user_password") == null)
		{
			AttributeStateHolder userName = userSH.getAttribute("user_login");
			if (userName != null)
			{
				try
				{
					userSH.setAttribute(new AttributeStateHolder("user_password",
								MessageDigest.hashPassword(userName.getStringValue())));
				} catch (DortanorException ex)
				{
					cat.error("Failed to create user password for: "
							+ userSH.toXmlString(), ex);
				}
			}
		}
	}

	/**
	* Same as createOrUpdateUser.
	*/
	public void createUser(ObjectStateHolder userSH)
		throws DortanorDataException, DortanorIllegalParameterException
	{
		createOrUpdateUser(userSH);
	}

	/**
	* Same as createOrUpdateUser.
	*/
	public void updateUser(ObjectStateHolder userSH)
		throws DortanorDataException, DortanorIllegalParameterException
	{
		createOrUpdateUser(userSH);
	}
}
