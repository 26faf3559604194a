/*
 * Command-line client that deploys, undeploys or lists packages through a remote packaging
 * session. main parses -name=value arguments, checks the action and the options it requires, looks
 * up the session home, and then creates and initialises a session. Deploy and undeploy run in a
 * loop: after each failure, checkContinue decides whether to repeat the call, and for package
 * errors it asks on the console. Display passes the returned map to showResults. Usage errors
 * print help through printUsage, which ends the process.
 */
package dortanor.server.packaging;

import dortanor.common.utils.Portable;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.packaging.beans.packaging.PackagingSession;
import dortanor.server.packaging.beans.packaging.PackagingSessionHome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PackageRunner
{
  /**
   * The three accepted action names, compared case-insensitively in main against the -action
   * value.
   */
  private static final String ACTION_DEPLOY = "deploy";
  private static final String ACTION_UNDEPLOY = "undeploy";
  private static final String ACTION_DISPLAY = "display";
  /**
   * Option prefixes matched with startsWith; the value is the text after the first '='.
   */
  private static final String ACTION = "-action=";
  private static final String CUSTOMER_ID = "-customerId=";
  private static final String DIR = "-dir=";
  private static final String FILE = "-file=";
  private static final String VERBOSE = "-verbose=";
  private static final String PACKAGE = "-package=";
  private static final String ALL = "-all";
  /**
   * Cached Class of the home interface, filled on the first lookup through loadClass and reused
   * afterwards.
   */
  static Class packagingSessionHomeClass = null;

  public static void main(String[] args)
  {
    String action = null;
    // Defaults are customer id "0" and verbose "true", so the run is interactive when neither
    // option is given.
    String strCustomerId = "0";
    String dir = null;
    String file = null;
    String strVerbose = "true";
    String _package = null;
    boolean all = false;
    // Drives the deploy and undeploy retry loops; it becomes false on success or when
    // checkContinue declines.
    boolean continueDeployment = true;

    // Each argument is echoed, then matched by prefix. A later occurrence of an option overwrites
    // an earlier one, and unmatched arguments are ignored. split("=")[1] keeps only the text
    // between the first and second '=', so -dir=a=b yields "a".
    for (int i = 0; i < args.length; i++) {
      System.out.println(args[i]);
      String param = args[i];
      if (param.startsWith("-action="))
        action = param.split("=")[1];
      else if (param.startsWith("-customerId="))
        strCustomerId = param.split("=")[1];
      else if (param.startsWith("-dir="))
        dir = param.split("=")[1];
      else if (param.startsWith("-file="))
        file = param.split("=")[1];
      else if (param.startsWith("-verbose="))
        strVerbose = param.split("=")[1];
      else if (param.startsWith("-package="))
        _package = param.split("=")[1];
      else if (param.startsWith("-all")) {
        all = true;
      }
    }

    // A missing or unknown action, deploy or undeploy without -file, or display without -all or
    // -package each print usage and stop the process with status -1.
    if ((action == null) || 
      ((!action.equalsIgnoreCase("deploy")) && (!action.equalsIgnoreCase("undeploy")) && (!action.equalsIgnoreCase("display"))))
    {
      System.out.println("----------Unknown action: <" + action + ">----------");
      printUsage();
      System.exit(-1);
    }
    else
    {
      if (((action.equalsIgnoreCase("deploy")) || (action.equalsIgnoreCase("undeploy"))) && (file == null))
      {
        System.out.println("----------Missing file argument. file= <" + file + ">--------");
        printUsage();
        System.exit(-1);
      }if ((action.equalsIgnoreCase("display")) && (!all) && (_package == null)) {
        System.out.println("----------Missing display argument----------");
        printUsage();
        System.exit(-1);
      }
    }

    // Parsed after validation and outside the try, so a non-numeric -customerId ends main with an
    // uncaught NumberFormatException.
    int customerId = Integer.parseInt(strCustomerId);
    // Only the exact, case-sensitive string "true" keeps interactive mode; for example "TRUE" or
    // "no" set quietMode to true.
    boolean quietMode = !strVerbose.equals("true");
    try
    {
      // The home interface Class is loaded once and cached in packagingSessionHomeClass before the
      // lookup by name.
      PackagingSessionHome home = (PackagingSessionHome)Portable.lookUpEJB("dortanor/PackagingSessionHome", packagingSessionHomeClass != null ? packagingSessionHomeClass : (packagingSessionHomeClass = loadClass("dortanor.server.packaging.beans.packaging.PackagingSessionHome")));

      PackagingSession remote = home.create();
      // The session is created and initialised before any action call.
      remote.init();
      if (action.equalsIgnoreCase("deploy"))
        while (continueDeployment) {
          try {
            remote.deploy(customerId, file, dir, quietMode);
            System.out.println("Packages are been deployed");
            continueDeployment = false;
          }
          catch (Exception e) {
            continueDeployment = checkContinue(e, action);
          }
        }
      else if (action.equalsIgnoreCase("undeploy"))
        while (continueDeployment) {
          try {
            remote.undeploy(customerId, file, dir, quietMode);
            System.out.println("Packages are been undeployed");
            continueDeployment = false;
          }
          catch (Exception e) {
            continueDeployment = checkContinue(e, action);
          }
        }
      else if (action.equalsIgnoreCase("display"))
      {
        // With -all, the keys are package names mapped to ArrayLists of resource names; otherwise
        // the keys are the package's resource names, as showResults reads them.
        HashMap results = remote.display(customerId, all, _package);
        showResults(all, _package, results);
        continueDeployment = false;
      }
    }
    catch (Exception ex) {
      // Any failure outside the retry loops is reported here, including an IOException from the
      // prompt in checkContinue, and main then returns normally.
      System.out.println("Failed to run package runner");
      ex.printStackTrace();
    }
  }

  /**
   * Prints the display map. For a single package only the keys are printed; with -all each package
   * name is followed by a separator line, its resource list and blank lines.
   */
  private static void showResults(boolean all, String packageName, HashMap results)
  {
    Iterator iterator;
    if (!all) {
      if (results.keySet() == null)
        System.out.println("No resources deployed for package: <" + packageName + ">");
      else {
        System.out.println("Resources deployed for package: <" + packageName + "> : ");
        for (iterator = results.keySet().iterator(); iterator.hasNext(); )
        {
          String resourceName = (String)iterator.next();
          System.out.println(resourceName);
        }
      }
    }
    else if (results.keySet() == null)
      System.out.println("No packages deployed");
    else {
      System.out.println("Deployed packages:\n");
      for (iterator = results.keySet().iterator(); iterator.hasNext(); ) {
        String name = (String)iterator.next();
        System.out.println(name);
        System.out.println("---------------------");
        ArrayList resources = (ArrayList)results.get(name);
        // Each value is cast to ArrayList and each entry to String, so any other type throws
        // ClassCastException.
        for (int i = 0; i < resources.size(); i++) {
          System.out.println((String)resources.get(i));
        }
        System.out.println("\n");
      }
    }
  }

  /**
   * Decides whether a failed deploy or undeploy is retried. A PackageException reports the package
   * and resource, then asks on the console; any other exception prints its stack trace and stops
   * the loop.
   */
  private static boolean checkContinue(Exception e, String action) throws IOException
  {
    boolean continueDeployment = true;

    PackageException pe = null;
    if ((e instanceof PackageException)) {
      pe = (PackageException)e;
      // A null currResource marks a failure at package level rather than for one resource.
      if (pe.currResource == null) {
        System.out.println("Not all managers of package are ready, or package depends on non existing package. Problem with Package: " + 
          pe.currPackage + ". Package will not be installed");
      }
      else if (action.equals("deploy")) {
        System.out.println("can not deploy resource: " + pe.currResource + ", in package: " + pe.currPackage);
        System.out.println("Exception is: " + pe.getMessage());
      } else {
        System.out.println("can not undeploy resource: " + pe.currResource + ", in package: " + pe.currPackage);
        System.out.println("Exception is: " + pe.getMessage());
      }

      System.out.println("Enter 'Y' if want to continue , any other key to cancel (Resources which were already processed will not be changed)");
      // Reads a single byte from standard input as the answer, so only the first character typed
      // counts.
      int answer = System.in.read();
      // skip the line terminator that follows the answer
      System.in.read();
      System.in.read();
      // 'Y' or 'y'
      if ((answer == 89) || (answer == 121)) {
        continueDeployment = true;
      }
      else {
        continueDeployment = false;
      }
    }
    else {
      System.out.println("General Error: " + e.getMessage());

      e.printStackTrace();
      continueDeployment = false;
    }
    return continueDeployment;
  }

  /**
   * Prints the option help and then ends the process itself with status -1.
   */
  private static void printUsage()
  {
    System.out.println("-----------------------------------------------------------------------------------------------------------------------------------------------");
    System.out.println("Usage: PackageRunner -action=\"<action>\" [-customerId=\"<customerId>\"] [-dir=\"<directory>\"] -file=\"< file>\"  [-verbose=\"true\"] [-package=\"<package name>\"] [-all]");
    System.out.println("-action     = (deploy/undeploy/display)");
    System.out.println("-file       = file(s) to be parsed, can contain wildcards");
    System.out.println("-dir        = The directory which contains the packages. If not given then the server's default packages library is used");
    System.out.println("-customerId = The CMDB customer id, if not given default wiil be used");
    System.out.println("-verbose    = if true, then run in interactive mode (you will be asked whether to continue after each error");
    System.out.println("              if false then all packages & all resources will be handled even if errors are encountered"); 
    System.out.println("-package    = (for action (display)) Displays all deployed resources for a given package.");
    System.out.println("-all        = (for action (display)) Displays all deployed packages & resources.");
    System.out.println("-----------------------------------------------------------------------------------------------------------------------------------------------");
    System.out.println("Examples: ");
    System.out.println("PackageRunner -action=deploy -file=*.zip");
    System.out.println("PackageRunner -action=undeploy -file=Basic.zip");
    System.out.println("PackageRunner -action=display -all");
    System.out.println("-----------------------------------------------------------------------------------------------------------------------------------------------");
    System.exit(-1);
  }

  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the inline lookup
   * expression needs no checked handling.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
