/*
 * Implements the framework PackageDeployer with empty bodies: installing, uninstalling and
 * updating a resource do nothing and return normally for any resource and context, including null.
 */
package dortanor.server.packaging;

import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

import java.rmi.RemoteException;

public class DummyPackageManager implements dortanor.framework.shared.packaging.PackageDeployer {

	public void installResource(Resource resource,PackageContext ctx) throws PackageException, RemoteException {
		
	}
	public void uninstallResource(Resource resource,PackageContext ctx) throws PackageException, RemoteException {
		
	}
	public void updateResource(Resource resource,PackageContext ctx) throws PackageException, RemoteException {
		
	}
}
