/*
 * Loads a manager class by name and obtains one object of it in one of three ways chosen by the
 * type string: plain construction, a static getInstance call, or a create call on an object
 * returned by Portable.lookUpEJB. The object is built once in a constructor and cached in
 * instance, so later getter calls return the same object. The five-argument constructor goes
 * further: it swaps the built object for the verifier it supplies and registers that verifier in a
 * caller-owned table under the given manager name.
 */
package dortanor.server.packaging.types;

import dortanor.common.utils.Portable;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.packaging.PackageVerifier;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ManagerInfo {

    private Class implClass;
    private String jndiName;
    private String type;
    private Object instance;

    public static final String TYPE_INSTANCE = "instance";
    public static final String TYPE_SINGLETON = "singleton";
    public static final String TYPE_BEAN = "bean";

    private static final String SINGLETON_METHOD = "getInstance";
    private static final String BEAN_CREATE_METHOD = "create";
    /**
     *
     * @param className String
     * @param jndiName String
     * @param type String
     * @throws Exception
     */
    public ManagerInfo(String className, String jndiName, String type) throws Exception {
        // An unknown class name throws here, so the constructor fails before any manager is built.
        this.implClass = Class.forName (className);
        this.jndiName = jndiName;
        this.type = type;

        // The manager is built eagerly, so a failing factory method or a wrong result type
        // surfaces as a constructor exception.
        instance = getInstance();
    }
    
    public ManagerInfo(String className, String jndiName, String type,
    		Hashtable managers, String managerName) throws Exception {
    	this.implClass = Class.forName (className);
        this.jndiName = jndiName;
        this.type = type;

        // After this call, instance holds the verifier returned by the built object, not the built
        // object itself.
        instance = getVerifyInstance(managers,managerName);
    }

    /** get Manager instance
     *
     * @throws Exception
     * @return PackageDeployer
     */
    public PackageDeployer getInstance() throws Exception {
        // Only the first call builds anything; a type matching none of the three constants,
        // compared case-insensitively, leaves instance null and null is returned.
        if (instance == null) {
            if (type.equalsIgnoreCase(TYPE_INSTANCE))
                instance = implClass.newInstance();
            else if (type.equalsIgnoreCase(TYPE_SINGLETON)) {
                Method getInstMethod = implClass.getMethod(SINGLETON_METHOD, new Class[]{});
                // The target is null because getInstance is invoked as a static method.
                instance = getInstMethod.invoke(null, new Object[]{});
            }
            else if (type.equalsIgnoreCase(TYPE_BEAN)) {
                Object home = Portable.lookUpEJB(jndiName, implClass);

                Method createRemote = implClass.getMethod(BEAN_CREATE_METHOD, new Class[]{});
                // Method.invoke needs home to be an instance of implClass; otherwise it throws
                // IllegalArgumentException.
                instance = createRemote.invoke(home, new Object[]{});
            }
        }

        // Throws ClassCastException if the built object does not implement PackageDeployer.
        return (PackageDeployer) instance;
    }

    /** get Manager Verify Instance
     *
     * @param managers Hashtable
     * @param managerName String
     * @throws Exception
     * @return PackageVerifier
     */
    public PackageVerifier getVerifyInstance(Hashtable managers,String managerName) throws Exception {
        if (instance == null) {
            if (type.equalsIgnoreCase(TYPE_INSTANCE))
                instance = implClass.newInstance();
            else if (type.equalsIgnoreCase(TYPE_SINGLETON)) {
                Method getInstMethod = implClass.getMethod(SINGLETON_METHOD, new Class[]{});
                instance = getInstMethod.invoke(null, new Object[]{});
            }
            else if (type.equalsIgnoreCase(TYPE_BEAN)) {
                Object home = Portable.lookUpEJB(jndiName, implClass);

                Method createRemote = implClass.getMethod(BEAN_CREATE_METHOD, new Class[]{});
                instance = createRemote.invoke(home, new Object[]{});
            }
            
            // The built object must implement PackageVerifier; its getVerifyInstance result
            // replaces it in the cache.
            instance = ((PackageVerifier)instance).getVerifyInstance();
            // A null verifier is not registered and leaves instance null, so the next call
            // rebuilds from scratch.
            if(instance!=null)
            	managers.put(managerName, instance);
        }

        return (PackageVerifier) instance;
    }
}
