/*
 * Declares resource deployment by plain values. install, update and uninstall each take a resource
 * name, version, parts array, subsystem, extension and raw content, and isReady is asked per
 * package version.
 */
package dortanor.server.packaging;

import java.rmi.RemoteException;

public interface PackageDeployer {
	public void installResource(String resource,String packageVersion,String[] parts,String resourceSubSystem,String resourceExtention,byte[] resourceContext) throws Exception, RemoteException;
	public void updateResource(String resource,String  version,String[] parts,String resourceSubSystem,String resourceExtention,byte[] resourceContext) throws Exception, RemoteException;
	public void uninstallResource(String resource,String  version,String[] parts,String resourceSubSystem,String resourceExtention,byte[] resourceContext) throws Exception, RemoteException;
	public boolean isReady(String packageVersion) throws Exception, RemoteException;
}
