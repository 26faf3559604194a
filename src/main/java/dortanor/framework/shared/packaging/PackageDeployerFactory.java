/*
 * Picks the PackageDeployer to use for a given package context.
 */
package dortanor.framework.shared.packaging;

public interface PackageDeployerFactory {

   public PackageDeployer getPackageDeployer(PackageContext packageContext) throws PackageException;
}
