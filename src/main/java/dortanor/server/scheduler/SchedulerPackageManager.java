/*
 * Forwards each scheduler package deployment call to a new SchedulerManager instance.
 * SchedulerManager holds only static state, so these short-lived instances carry nothing between
 * calls, and its PackageExceptions pass through unchanged.
 */
package dortanor.server.scheduler;

import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

public class SchedulerPackageManager implements PackageDeployer
{
	public void installResource(Resource resource, PackageContext packageContext) throws PackageException
	{
		new SchedulerManager().installResource(resource, packageContext);
	}

	public void updateResource(Resource resource, PackageContext packageContext)	throws PackageException
	{
		new SchedulerManager().updateResource(resource, packageContext);
	}
	
	public void uninstallResource(Resource resource, PackageContext packageContext)	throws PackageException
	{
		new SchedulerManager().uninstallResource(resource, packageContext);
	}
}
