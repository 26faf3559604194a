package dortanor.server.packaging.beans.packaging;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
 * Remote interface of the packaging session bean, used by the PackageRunner and PackageVerifyUtil
 * tools: deploy, undeploy, display and verify packages on the server of a customer.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface PackagingSession extends EJBObject {

	public abstract void init() throws Exception, RemoteException;

	/**
	 * If a deploy fails, calling again on the same session resumes after the resource that the
	 * failure named.
	 */
	public abstract void deploy(int customerId, String file, String dir, boolean quietMode) throws Exception, RemoteException;

	/**
	 * The same resume rule as deploy: a retry on the same session continues after the resource
	 * that failed last.
	 */
	public abstract void undeploy(int customerId, String file, String dir, boolean quietMode) throws Exception, RemoteException;

	/**
	 * With all set, each key is a package name mapped to the list of its resource names; otherwise
	 * the keys are the resource names of the given package.
	 */
	public abstract HashMap display(int customerId, boolean all, String packageName) throws Exception, RemoteException;

	public abstract void verify(String configFile, String packageDir, String backUpDir) throws Exception, RemoteException;

}
