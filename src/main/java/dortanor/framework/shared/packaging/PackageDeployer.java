/*
 * Installs, uninstalls or updates one package resource in a given context. Each call may fail with
 * PackageException or, as a remote call, with RemoteException.
 */
package dortanor.framework.shared.packaging;

import java.rmi.RemoteException;

public interface PackageDeployer {
	public void installResource(Resource resource, PackageContext packageContext) throws PackageException, RemoteException;
	
	public void uninstallResource(Resource resource, PackageContext packageContext)  throws PackageException, RemoteException;
	
	public void updateResource(Resource resource, PackageContext packageContext)  throws PackageException, RemoteException;

}
