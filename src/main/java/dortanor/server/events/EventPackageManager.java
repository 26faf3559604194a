/*
 * Implements PackageDeployer by routing each packaged resource to the manager for its subsystem.
 * The install, update and uninstall methods share the same dispatch. Each one reads the subsystem,
 * package, name and extension from the Resource, wraps its data in a ByteArrayInputStream and
 * calls the matching method on a manager singleton. Resources in the "category" subsystem go to
 * CategoryManager from any package. The eventRules, timeRules, internalId and messageCatalog
 * subsystems are accepted only when the package name matches SystemParameters.RULES_PACKAGE_NAME,
 * ignoring case. Every exception raised inside the dispatch reaches the caller wrapped in a
 * PackageException.
 */
package dortanor.server.events;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.events.activeevent.CategoryManager;
import dortanor.server.events.activeevent.EventBasicRulesManager;
import dortanor.server.events.activeevent.EventTimeRulesManager;
import dortanor.server.events.messagecatalog.MessageCatalogManager;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;

import org.apache.log4j.Category;

public class EventPackageManager
    implements PackageDeployer
{

    public EventPackageManager()
    {
    }

    public void installResource(Resource resource, PackageContext packagecontext)
        throws PackageException, RemoteException
    {
        // In this method the stream is built before the try block, so an exception from getData or
        // the stream constructor reaches the caller unwrapped. The update and uninstall methods
        // build it inside the try block.
        ByteArrayInputStream resourceData = new ByteArrayInputStream(resource.getData());
        String subSystem = resource.getSubSystemName();
        String packageName = resource.getPackageName();
        String resourceName = resource.getName();
        String extension = resource.getExtension();
        try
        {
            // The category check comes before the package check, so a category resource installs
            // from any package. A null subsystem throws NullPointerException here, and the catch
            // block wraps it in a PackageException.
            if(subSystem.equalsIgnoreCase("category"))
                CategoryManager.getInstance().installResource(packageName, subSystem, resourceName, extension, resourceData);
            else
            if(packageName.equalsIgnoreCase(SystemParameters.RULES_PACKAGE_NAME))
            {
                // In the rules package, a subsystem that matches none of the four names falls
                // through without an error, so a subsystem named "foo" returns normally and
                // nothing is installed.
                if(subSystem.equalsIgnoreCase("eventRules"))
                    EventBasicRulesManager.getInstance().installResource(packageName, subSystem, resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("timeRules"))
                    EventTimeRulesManager.getInstance().installResource(packageName, subSystem, resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("internalId"))
                    MessageCatalogManager.getInstance().installResource(packageName, "internalId", resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("messageCatalog"))
                    MessageCatalogManager.getInstance().installResource(packageName, "messageCatalog", resourceName, extension, resourceData);
            } else
            {
                // This branch is reached for any non-category subsystem outside the rules package.
                // For example, timeRules sent in a package named "custom" is logged and rejected
                // with the same text.
                cat.error((new StringBuffer()).append("EventManagerSessionBean.installResource() ").append(subSystem).append(" can be deployed through ").append(SystemParameters.RULES_PACKAGE_NAME).append(" package only. Can't be deployed through ").append(packageName).toString());
                throw new PackageException((new StringBuffer()).append(subSystem).append(" can be deployed through ").append(SystemParameters.RULES_PACKAGE_NAME).append(" package only. Can't be deployed through ").append(packageName).toString());
            }
        }
        catch(Exception exception)
        {
            // This catch block also catches the PackageException thrown just above, so the caller
            // receives a new PackageException built from it.
            throw new PackageException(exception);
        }
    }

    /**
     * Follows the same routing as installResource, calling updateResource on the chosen manager.
     */
    public void updateResource(Resource resource, PackageContext packagecontext)
        throws PackageException, RemoteException
    {
        String subSystem = resource.getSubSystemName();
        String packageName = resource.getPackageName();
        String resourceName = resource.getName();
        String extension = resource.getExtension();
        try
        {
            ByteArrayInputStream resourceData = new ByteArrayInputStream(resource.getData());
            if(subSystem.equalsIgnoreCase("category"))
                CategoryManager.getInstance().updateResource(packageName, subSystem, resourceName, extension, resourceData);
            else
            if(packageName.equalsIgnoreCase(SystemParameters.RULES_PACKAGE_NAME))
            {
                if(subSystem.equalsIgnoreCase("eventRules"))
                    EventBasicRulesManager.getInstance().updateResource(packageName, subSystem, resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("timeRules"))
                    EventTimeRulesManager.getInstance().updateResource(packageName, subSystem, resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("internalId"))
                    MessageCatalogManager.getInstance().updateResource(packageName, "internalId", resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("messageCatalog"))
                    MessageCatalogManager.getInstance().updateResource(packageName, "messageCatalog", resourceName, extension, resourceData);
            } else
            {
                cat.error((new StringBuffer()).append("EventManagerSessionBean.updateResource() ").append(subSystem).append(" can be deployed through ").append(SystemParameters.RULES_PACKAGE_NAME).append(" package only. Can't be deployed through ").append(packageName).toString());
                throw new PackageException((new StringBuffer()).append(subSystem).append(" can be deployed through ").append(SystemParameters.RULES_PACKAGE_NAME).append(" package only. Can't be deployed through ").append(packageName).toString());
            }
        }
        catch(Exception exception)
        {
            throw new PackageException(exception);
        }
    }

    /**
     * Even for an uninstall, the resource data is wrapped in a stream and handed to the manager,
     * so the Resource must still supply its data.
     */
    public void uninstallResource(Resource resource, PackageContext packagecontext)
        throws PackageException, RemoteException
    {
        String subSystem = resource.getSubSystemName();
        String packageName = resource.getPackageName();
        String resourceName = resource.getName();
        String extension = resource.getExtension();
        try
        {
            ByteArrayInputStream resourceData = new ByteArrayInputStream(resource.getData());
            if(subSystem.equalsIgnoreCase("category"))
                CategoryManager.getInstance().uninstallResource(packageName, subSystem, resourceName, extension, resourceData);
            else
            if(packageName.equalsIgnoreCase(SystemParameters.RULES_PACKAGE_NAME))
            {
                if(subSystem.equalsIgnoreCase("eventRules"))
                    EventBasicRulesManager.getInstance().uninstallResource(packageName, subSystem, resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("timeRules"))
                    EventTimeRulesManager.getInstance().uninstallResource(packageName, subSystem, resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("internalId"))
                    MessageCatalogManager.getInstance().uninstallResource(packageName, "internalId", resourceName, extension, resourceData);
                else
                if(subSystem.equalsIgnoreCase("messageCatalog"))
                    MessageCatalogManager.getInstance().uninstallResource(packageName, "messageCatalog", resourceName, extension, resourceData);
            } else
            {
                cat.error((new StringBuffer()).append("EventManagerSessionBean.uninstallResource() ").append(subSystem).append(" can be deployed through ").append(SystemParameters.RULES_PACKAGE_NAME).append(" package only. Can't be deployed through ").append(packageName).toString());
                throw new PackageException((new StringBuffer()).append(subSystem).append(" can be deployed through ").append(SystemParameters.RULES_PACKAGE_NAME).append(" package only. Can't be deployed through ").append(packageName).toString());
            }
        }
        catch(Exception exception)
        {
            throw new PackageException(exception);
        }
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Logger named after this class; it is assigned in the static block below.
     */
    private static Category cat;
    /**
     * These constants hold the subsystem names, but the dispatch methods compare against equal
     * string literals. Editing a constant therefore does not change the routing.
     */
    public static final String PACKAGE_SUBSYSTEM_EVENT_RULES = "eventRules";
    public static final String PACKAGE_SUBSYSTEM_TIME_RULES = "timeRules";
    public static final String PACKAGE_SUBSYSTEM_CATEGORY_RULES = "category";
    public static final String PACKAGE_SUBSYSTEM_INTERNAL_ID = "internalId";
    public static final String PACKAGE_SUBSYSTEM_MESSAGE_CATALOG_RULES = "messageCatalog";
    static Class eventPackageManagerClass;

    static 
    {
        // The class is loaded by name once and cached in eventPackageManagerClass before its name
        // is used for the logger.
        cat = Category.getInstance((eventPackageManagerClass != null ? eventPackageManagerClass : (eventPackageManagerClass = loadClass("dortanor.server.events.EventPackageManager"))).getName());
    }
}
