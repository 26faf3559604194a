/*
 * Hands out PackageManager objects; both static methods build a new PackageManagerImpl on each
 * call, so no instance is shared.
 */
package dortanor.server.packaging.cmdb.impl;

import dortanor.server.packaging.cmdb.PackageManager;

public class PackageManagerFactory {
    
    public PackageManagerFactory() {
    }
    
    public static PackageManager create() {
        return new PackageManagerImpl();
    }
    public static PackageManager getInstance() {
        return new PackageManagerImpl();
    }
}
