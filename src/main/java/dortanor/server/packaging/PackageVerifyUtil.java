/*
 * Command-line entry that takes a config file, a package directory and a backup directory. It
 * looks up the packaging session home, creates a session and passes the three values to its verify
 * call. It reports completion, or prints the stack trace of any failure.
 */
package dortanor.server.packaging;

import dortanor.common.utils.Portable;
import dortanor.server.packaging.beans.packaging.PackagingSession;
import dortanor.server.packaging.beans.packaging.PackagingSessionHome;

public class PackageVerifyUtil
{
  static Class packagingSessionHomeClass = null;

  public static void main(String[] args)
  {
    try
    {
      // Any argument count other than three prints the expected parameters and exits with status
      // 0.
      if ((args == null) || (args.length != 3)) {
        System.out.println("error 3 parameters needed : configfile name  , pakage directory , backup directory  ");
        if ((args != null) && (args.length >= 3))
          System.out.println("got " + args[0]+" , "+args[1]+ args[2]);
        System.exit(0);
      }
      System.out.println("got " + args[0]+" , "+args[1]+ " , "+args[2]);
      String configFile = args[0];
      String packageDir = args[1];
      String backUpDir = args[2];

      // The home interface Class is loaded once through loadClass and cached in the static field
      // before the lookup.
      PackagingSessionHome home = (PackagingSessionHome)Portable.lookUpEJB("dortanor/PackagingSessionHome", packagingSessionHomeClass != null ? packagingSessionHomeClass : (packagingSessionHomeClass = loadClass("dortanor.server.packaging.beans.packaging.PackagingSessionHome")));

      PackagingSession packaging = home.create();
      packaging.verify(configFile, packageDir, backUpDir);
      System.out.println("done verifing , look at the log for details");
    } catch (Exception e) { System.out.println("script failed ");
      e.printStackTrace(); }
  }

  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
