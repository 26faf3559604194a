package dortanor.server.security.acl;

import dortanor.common.system.acl.types.Role;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.security.acl.impl.AclDbFactory;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Category;

/**
 * Installs, updates and removes the predefined ACL model from/to the repository.
 */
public class AclPackageManager implements PackageDeployer
{
	/**
	 * Resolved once by name and cached, so the logger category is named after this class.
	 */
	static Class ownClass;
	static Category cat = Category.getInstance(ownClass == null ? (ownClass = loadClass("dortanor.server.security.acl.AclPackageManager")) : ownClass);

	/**
	 * An adaptor that communicates with the repository to manage the ACL model.
	 */
	private AclDbAdaptor dbAdaptor;

	public AclPackageManager()
	{
		super();

		// Chosen in the constructor via the overridable factory method, so a subclass override of
		// createDbAdaptor decides the adaptor for every later install, update or uninstall call.
		dbAdaptor = createDbAdaptor();
	}


	/**
	 * Persist roles.
	 *
	 * @param resource the resource contains the role XML.
	 * @param packageContext the package context - not in use.
	 */
	public void installResource(Resource resource, PackageContext packageContext) throws PackageException	
	{
		try
		{
			if (cat.isInfoEnabled())
				cat.info("Install resource <" + resource.getPackageName() + ":" + resource.getName() + ">");

			// The resource bytes hold the role XML; a parse failure is caught below and rethrown
			// as a PackageException, so nothing is written to the repository.
			Role role = Role.parseXml(new ByteArrayInputStream(resource.getData()));

			// setRole replaces the role's existing attachment links with those listed in the
			// parsed role.
			dbAdaptor.setRole(role);
		}
		catch (Exception ex)
		{
			// Every failure, including parse and repository errors, is logged and wrapped so the
			// package framework sees a single exception type.
			cat.warn("Failed to install resource <" + resource.getPackageName() + ":" + resource.getName() + ">", ex);
			throw new PackageException(ex);
		}
	}

	/**
	 * Update roles.
	 *
	 * @param resource the resource contains the role XML.
	 * @param packageContext the package context - not in use.
	 */
	public void updateResource(Resource resource, PackageContext packageContext) throws PackageException
	{
		try
		{
			if (cat.isInfoEnabled())
				cat.info("Update resource <" + resource.getPackageName() + ":" + resource.getName() + ">");

			// Update goes through the same path as install, since setRole overwrites an existing
			// role of the same name.
			Role role = Role.parseXml(new ByteArrayInputStream(resource.getData()));

			dbAdaptor.setRole(role);
		}
		catch (Exception ex)
		{
			cat.warn("Failed to update resource <" + resource.getPackageName() + ":" + resource.getName() + ">", ex);
			throw new PackageException(ex);
		}
	}

	/**
	 * Remove roles.
	 *
	 * @param resource the resource contains the role XML.
	 * @param packageContext the package context - not in use.
	 */
	public void uninstallResource(Resource resource, PackageContext packageContext) throws PackageException
	{
		try
		{
			if (cat.isInfoEnabled())
				cat.info("Uninstall resource <" + resource.getPackageName() + ":" + resource.getName() + ">");

			Role role = Role.parseXml(new ByteArrayInputStream(resource.getData()));

			// Only the role name from the XML is used; the rest of the parsed role is ignored on
			// uninstall.
			dbAdaptor.removeRole(role.getName());
		}
		catch (Exception ex)
		{
			cat.warn("Failed to uninstall resource <" + resource.getPackageName() + ":" + resource.getName() + ">", ex);
			throw new PackageException(ex);
		}
	}


	/**
	 * Create a new ACL DB adaptor.
	 * Protected to allow subclasses choose the proper DB adaptor for the given environment,
	 *
	 * @return a new instance of an ACL DB adaptor.
	 */
	protected AclDbAdaptor createDbAdaptor()
	{
		return AclDbFactory.createDbAdaptor();
	}

	/**
	 * The implementation of Class.forName, using the provided class name.
	 * 
	 * @param className The name of the class that is to be loaded.
	 * @return The java.lang.Class object representing the loaded class.
	 * @throws NoClassDefFoundError if the class is not found.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked exception into an error, since this runs during static
			// initialization where checked exceptions cannot be thrown.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
