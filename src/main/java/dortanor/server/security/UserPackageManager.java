package dortanor.server.security;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Category;

/**
 * Package deployer that installs, updates and removes users
 * through the UserManagerDAO.
 */
public class UserPackageManager implements PackageDeployer
{
	static Category cat =
			Category.getInstance(UserPackageManager.class);

	/**
	 * Install the user in repository.
	 *
	 * @param resource the reference to a Resource object.
	 * @param packageContext the packageContext to use when installing the resource.
	 * @throws dortanor.framework.shared.packaging.PackageException
	 */
	public void installResource(Resource resource, PackageContext packageContext)
		throws PackageException
	{
		// Install and update both go through createOrUpdateUser. Installing an existing user
		// therefore updates it, and updating a missing one creates it.
		try
		{
			if (cat.isInfoEnabled())
			{
				cat.info("Install resource <" + resource.getPackageName() + ":"
						 + resource.getName() + ">");
			}
			addResource(resource, packageContext);

		} catch (Exception e)
		{
			// Every failure surfaces as PackageException, including ones addResource has already
			// wrapped.
			throw new PackageException(e);
		}
	}

	/**
	* Updates the user in repository.
	 *
	 * @param resource the reference to a Resource object.
	 * @param packageContext the packageContext to use when installing the resource.
	 * @throws dortanor.framework.shared.packaging.PackageException
	 */
	public void updateResource(Resource resource, PackageContext packageContext)
		throws PackageException
	{
		try
		{
			if (cat.isInfoEnabled())
			{
				cat.info("Update resource <" + resource.getPackageName() + ":"
						 + resource.getName() + ">");
			}
			addResource(resource, packageContext);
		} catch (Exception e)
		{
			throw new PackageException(e);
		}

	}

	/**
	 * Uninstall the user from repository.
	 *
	 * @param resource the reference to a Resource object.
	 * @param packageContext the packageContext to use when uninstalling the resource.
	 * @throws dortanor.framework.shared.packaging.PackageException
	 */
	public void uninstallResource(Resource resource, PackageContext packageContext)
		throws PackageException
	{
		try
		{
			if (cat.isInfoEnabled())
			{
				cat.info("Remove resource <" + resource.getPackageName() + ":"
						 + resource.getName() + ">");
			}

			// Only user_login is read from the resource XML, and it must be present.
			ObjectStateHolder osh = parseOSH(resource.getData());
			AttributeStateHolder attrUserName = osh.getAttribute("user_login");
			if (attrUserName == null)
			{
				throw new DortanorIllegalParameterException("Attribute [user_login] is expected");
			}

			UserManagerDAO manager = getManagerInstance();
			manager.removeUser(attrUserName.getStringValue());
		} catch (Exception e)
		{
			throw new PackageException(e);
		}
	}

	/**
	 * Add resource to the repository.
	 *
	 * @param resource the reference to a Resource object.
	 * @param packageContext the packageContext to use when installing the resource.
	 * @throws dortanor.framework.shared.packaging.PackageException
	 */
	private void addResource(Resource resource, PackageContext packageContext)
		throws PackageException
	{
		try
		{
			// The resource bytes must hold a complete ObjectStateHolder XML document. Parse errors
			// end up as PackageException.
			getManagerInstance().createOrUpdateUser(parseOSH(resource.getData()));
		} catch (Exception e)
		{
			throw new PackageException(e);
		}
	}

	/**
	 * Get UserManagerDAO instance.
	 */
	private UserManagerDAO getManagerInstance()
	{
		return UserManagerDAO.getInstance();
	}

	/**
	 * Parse OSH from the xml buffer.
	 */
	private ObjectStateHolder parseOSH(byte[] xmlBuffer) throws Exception
	{
		ObjectStateHolder result =  ObjectStateHolder.
				parseXml(new ByteArrayInputStream(xmlBuffer));
		return result;
	}

}
