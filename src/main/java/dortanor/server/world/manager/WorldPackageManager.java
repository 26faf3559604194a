/*
 * Deploys package resources into the world store by parsing each resource's data from XML into an
 * ObjectStateHolderVector and passing it in bulk to the WorldManagerDAO instance. Install and
 * update both go through addResource, so both create or update objects the same way; uninstall
 * removes the parsed objects. Any failure, including parsing or getting the DAO, reaches the
 * package framework as a PackageException.
 */
package dortanor.server.world.manager;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

import org.apache.log4j.Category;

public class WorldPackageManager implements  PackageDeployer {
    
    static Category cat = Category.getInstance(WorldPackageManager.class);
    
    public WorldPackageManager() {
    }

    public void installResource(Resource resource, PackageContext packageContext) throws PackageException {
        try {
            if(cat.isDebugEnabled())
                cat.debug(new StringBuffer().append("Install package <").append(resource.getPackageName()).append(":").append(resource.getName()).append(">").toString());
            addResource(resource, packageContext);
        }
        catch(Exception e) {
            // addResource already wraps its failures, so a failed install or update reaches the
            // caller as a PackageException wrapping another one.
            throw new PackageException(e);
        }
    }

    public void updateResource(Resource resource, PackageContext packageContext) throws PackageException {
        try {
            if(cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("Update package <").append(resource.getPackageName()).append(":").append(resource.getName()).append(">").toString());
            }
            addResource(resource, packageContext);
        }
        catch(Exception e) {
            throw new PackageException(e);
        }
        
    }

    public void uninstallResource(Resource resource, PackageContext packageContext) throws PackageException {
        try {
            if(cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("Remove package <").append(resource.getPackageName()).append(":").append(resource.getName()).append(">").toString());
            }
            // The same XML form as install is parsed, and the resulting objects are removed in one
            // bulk call.
            getWorldInstance().removeObjectBulk(ObjectStateHolderVector.parseXml(resource.getData()));
        }
        catch(Exception e) {
            throw new PackageException(e);
        }
    }

    private void addResource(Resource resource, PackageContext packageContext) throws PackageException {
        try {
            getWorldInstance().createOrUpdateObjectBulk(ObjectStateHolderVector.parseXml(resource.getData()));
        }
        catch(Exception e) {
            throw new PackageException(e);
        }
    }
    
    /**
     * Fetched on every call rather than cached here; if it cannot be obtained, the
     * DortanorDataException is wrapped by the calling method.
     */
    private WorldManagerDAO getWorldInstance() throws DortanorDataException {
        return WorldManagerDAO.getInstance();
    }
}
