package dortanor.server.actions;

import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

/**
 * Action Package Manager
 * 
 */
public class ActionPackageManager implements PackageDeployer
{
   public ActionPackageManager()
   {
   }

   /**
   * @param resource Package resource
   * @param packageContext  Package context
   * @throws PackageException
   */
   public void installResource(Resource resource, PackageContext packageContext) throws PackageException
   {
	   // Every call goes to the shared ActionManager. The first call creates it, which loads
	   // providers and jobs from the database before this resource is handled.
	   ActionManager.getInstance().installResource(resource, packageContext);
   }

   /**
   * @param resource Package resource
   * @param packageContext  Package context
   * @throws PackageException
   */
   public void uninstallResource(Resource resource, PackageContext packageContext) throws PackageException
   {
	   ActionManager.getInstance().uninstallResource(resource, packageContext);
   }
   
   /**
   * @param resource Package resource
   * @param packageContext  Package context
   * @throws PackageException
   */
   public void updateResource(Resource resource, PackageContext packageContext) throws PackageException
   {
	// Subsystem names must match exactly here, unlike for install.
	ActionManager.getInstance().updateResource(resource, packageContext);
   }
}
