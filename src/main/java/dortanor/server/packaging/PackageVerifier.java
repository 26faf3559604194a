/*
 * Contract for checking a package resource before it is installed or updated. Each check receives
 * the package and resource names, path, subsystem, file name, data stream and a context Hashtable,
 * and returns a Hashtable. getVerifyInstance supplies the implementation to use.
 */
package dortanor.server.packaging;

import dortanor.common.system.exceptions.DortanorException;

import java.io.InputStream;
import java.util.Hashtable;

public abstract interface PackageVerifier
{
  public abstract Hashtable verifyInstallResource(String packageName, String resourceName, String[] resourcePath, String subsystem, String fileName, InputStream resourceData, Hashtable context)
    throws DortanorException;

  public abstract Hashtable verifyUpdateResource(String packageName, String resourceName, String[] resourcePath, String subsystem, String fileName, InputStream resourceData, Hashtable context)
    throws DortanorException;

  public abstract PackageVerifier getVerifyInstance()
    throws DortanorException;
}
