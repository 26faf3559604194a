package dortanor.server.packaging.beans.packaging;

import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.packaging.PackageManager;

import java.util.HashMap;

/**
 * Session bean of PackagingSession: each call hands on to the PackageManager of the customer,
 * which reads the package files of the given folder (the server's packages folder when none is
 * given). A deploy or undeploy that stopped on a PackageException is resumed after the resource
 * it names by the next call of the same session, as PackageRunner calls it again to continue.
 */
public class PackagingSessionBean extends DortanorSessionModel {

	/**
	 * The failure of the last deploy or undeploy, kept so that the next call can resume from it.
	 * Both methods share it, so the position left by a failed deploy is also used by a following
	 * undeploy.
	 */
	private PackageException problem;

	/**
	 * Nothing to set up: each call makes the PackageManager of its customer and folder.
	 */
	public void init() throws Exception {
	}

	public void deploy(int customerId, String file, String dir, boolean quietMode) throws Exception {
		// Taken and cleared before the work starts, so a call that succeeds leaves no old position
		// behind, and a new failure replaces the old one.
		PackageException last = problem;
		problem = null;
		try {
			new PackageManager(customerId, dir, quietMode).loadPackage(file, last == null ? null : last.currPackage,
					last == null ? null : last.currResource, last != null && last.isRemoveProblem);
		} catch (PackageException pe) {
			// Stored before it is rethrown, so the client's retry picks up the package, resource
			// and remove flag this exception carries.
			throw problem = pe;
		}
	}

	public void undeploy(int customerId, String file, String dir, boolean quietMode) throws Exception {
		PackageException last = problem;
		problem = null;
		try {
			// Undeploy resumes by resource only; the failed package is not passed on.
			new PackageManager(customerId, dir, quietMode).unloadPackage(file, last == null ? null : last.currResource);
		} catch (PackageException pe) {
			throw problem = pe;
		}
	}

	public HashMap display(int customerId, boolean all, String packageName) throws Exception {
		// Only reads: no folder is given, so the server's packages folder is used, in quiet mode.
		return new PackageManager(customerId, null, true).displayPackage(all, packageName);
	}

	/**
	 * Verifies the packages of the folder for the default customer with the verifiers that the
	 * definition file (a class path resource, as packaging.xml) names; the results go to the log.
	 * No part of the program reads the backup folder.
	 */
	public void verify(String configFile, String packageDir, String backUpDir) throws Exception {
		PackageManager manager = new PackageManager(0, packageDir, true);
		// The verifiers named by the definition file must be loaded before verifyPackages runs.
		manager.initManagerUtil(configFile);
		manager.verifyPackages();
	}
}
