package dortanor.server.packaging;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.packaging.types.PackageInfo;
import dortanor.server.packaging.types.ResourceInfo;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

public class PackageManager  {

	static Category cat = Category.getInstance(PackageManager.class);
	static Category catVerify = Category.getInstance("dortanor.packageVerifier");
	
    private Map packageTable;
    
    private PackageReflectionUtil managerUtil;
    
    private PackageContext packageContext;
    
    //lock shared by all instances
    private static Object semaphore = new Object();
    
    private String packageDir;
    private int customerId;
    
    private boolean quietMode = false;
    private CmdbContext cmdbContext;
    private LocalEnvironment localEnvironment;
    
    public PackageManager(int customerId, String workingFolder, boolean quietMode) throws Exception {
    	
    	this(null, customerId, workingFolder, quietMode);        
    }
    

    public PackageManager(LocalEnvironment localEnvironment, int customerId, String workingFolder, boolean quietMode) throws Exception {
    	
    	cat.debug("Package manager was called for customer: " + customerId +
              ",   workingFolder=" + workingFolder);
    	
    	// A null or empty working folder falls back to the packages directory found on the
    	// classpath. If that directory is not found, construction fails.
    	if ((workingFolder == null) || workingFolder.equals("")) {
    		URL resource = PackageManager.class.getResource(SystemParameters.PACKAGES_DEFAULT_DIR);
     		if (resource != null) {
    			cat.debug("Using directory: <" + resource.getPath() + ">");
    			packageDir = resource.getPath();
    		} else {
    			throw new Exception("Unable to find directory: <" + SystemParameters.PACKAGES_DEFAULT_DIR + "> in the classpath ");
    		}
    	} else {
    		packageDir = workingFolder;
    	}
    	
        // A customer id of 0 selects the default customer.
        if (customerId == 0) {
            this.customerId = MamConstants.Customer.Default.ID.getID();
        } else {
            this.customerId = customerId;
        }
        
        CmdbCustomerID cmdbCustomerId = CmdbCustomerID.Factory.createCMDBCustomerID(this.customerId);
        cmdbContext = CmdbContextFactory.createCmdbContext(cmdbCustomerId, 911, "PackageManager");

        this.localEnvironment = localEnvironment;
        this.quietMode = quietMode;
        
        //Initialize PackageContext
        MamCustomerID packCustomerID = MamCustomerID.Factory.createMamCustomerID(this.customerId);
        packageContext = PackageContextFactory.create(packCustomerID);
    	
    	//Create PackageMangerUtil
    	initManagerUtil();

        init();        
    }
    
    
    /**
     * This constructor leaves packageDir, the contexts and customerId unset, and customerId stays
     * 0. init therefore loads packages for customer 0.
     */
    public PackageManager() throws Exception {
    	//Create PackageMangerUtil
    	initManagerUtil();

        init();
    }
    
    public void initManagerUtil(String configFile) throws Exception{
    	managerUtil = new PackageReflectionUtil(configFile);
    }

    public void initManagerUtil() throws Exception{
    	managerUtil = new PackageReflectionUtil();
    }
    
    
    /**
     * packageTable starts as the CMDB snapshot. After that it is updated by installs in
     * loadPackage and by uninstalls in unloadPackage.
     */
    private void init() throws Exception {
        
        // Load packages from cmdb
        packageTable = PackageRepository.loadPackagesFromCmdb(customerId);

    }
    
    
    /**
     * Instance synchronization guards this object. The static semaphore also serializes loads and
     * unloads across all PackageManager instances.
     */
    public synchronized void unloadPackage(String packageName, String currResource) throws PackageException {
    	
    	boolean resourceDeploymentFailed = false;
    	
		synchronized (semaphore) {
	    	try {			    	
		        
		        if(cat.isInfoEnabled()) 
		        {
		            cat.info("Package <" + packageName + "> to be uninstalled");
		        }
		        boolean problematicResourcePassed = false;

				//Initialize PackageMangerUtil
		    	managerUtil.init();
		    	
		    	HashMap resources = null;
		    	PackageInfo packageInfo = null;
		    	try{	
			    	//
			    	//getting the package from CMDB
			    	packageInfo  = PackageRepository.getPackageFromCmdb(packageName, customerId);
			    	if(packageInfo  == null)
			    	{
			    		cat.error("Package: <" + packageName + "> not found in CMDB");
			    		return;
			    	}
			    	
			    	//getting the resources of the package from CMDB
			    	resources = PackageRepository.getPackageResourcesFromCmdb(packageName, customerId);
			    	
			    	//
			    	//adding the resources to the packageInfo
			        Iterator resourcesIterator = resources.values().iterator();
			    	while(resourcesIterator.hasNext())
			    	{	
			    	    ResourceInfo currResInfo = (ResourceInfo)resourcesIterator.next();
			    		packageInfo.addResource(currResInfo);
			    	}
			    	
					//a package without resources is just removed from CMDB
			    	if(resources.isEmpty()) {
			    		PackageRepository.undeployPackageFromCMDB(getClassModel(), packageName, customerId);
			    		return;
			    	}
			    	
			    	//
			    	//checking if package is ready
			    	if(!checkIsReady(packageInfo))
			    	{	
			    		cat.error("Not all managers of package are ready, package: <" + packageName + "> will not be uninstalled");
			    		return;
			    	}
			    	
				   	//checking if package is depended
			    	if(packageIsDepended(packageName))
			    	{	
			    		cat.error("Unable to undeploy Package: <" + packageName + ">. Package is depended by other deployed package.");
			    		return;
			    	}
		    	} catch (PackageException pe) {
					// In quiet mode a lookup failure does not abort. The code then carries on, and
					// packageInfo may still be null at that point.
					if (!quietMode) { 
						throw pe;
					}
				}
			   	
			    //
			    //getting the resources order list, and uninstalling the resources in this order
			    //iterate over the order list of the managers
			    Iterator iterSubSystem = managerUtil.getSystemAllInverted().iterator();
			    while (iterSubSystem.hasNext()) {
			    	String currSystem = (String)iterSubSystem.next();
			    	
			    	//
			    	//iterate over the resources
			    	//get all resources of the current manager
					ArrayList resourceArr = new ArrayList(packageInfo.getResourcesBySubSystem(currSystem));
					Collections.sort(resourceArr, new Comparator() {
									public int compare(Object o1, Object o2) {
									// Negating compareTo gives descending order.
									return -(((ResourceInfo)o1).compareTo((ResourceInfo)o2));
								}
							}
					);
	
	
					Iterator resourcesIterator = resourceArr.iterator();
			    	while(resourcesIterator.hasNext())
			    	{	
			    	    ResourceInfo currResInfo = (ResourceInfo)resourcesIterator.next();
			    		// This guard keeps only resources whose subsystem name exactly matches the
			    		// one being processed.
			    		if(!currSystem.equals(currResInfo.getSubSystemName()))
			    			continue;
		
			    		currResInfo.setPackageName(packageName);
			    		// Resume mode skips every resource up to and including the named one. In
			    		// quiet mode the resume marker is ignored and every resource is processed.
			    		if (currResource != null) {
							if (!quietMode) {
								if (currResInfo.getName().equalsIgnoreCase(currResource)) {
									problematicResourcePassed = true;
									continue;
								} else if (!problematicResourcePassed) {
									continue;
								}
							}
						}
	
						try {
							uninstallResource(currResInfo);
			
							//mark resource as undeployed in CMDB
							PackageRepository.undeployResourceFromCMDB(getClassModel(), currResInfo, customerId);
						} catch (PackageException pe) {
							resourceDeploymentFailed = true;
							if (!quietMode) { 
								throw pe;
							}
						}
						
			    	}
			    }

			    // If any resource failed to undeploy in quiet mode, the package record is written
			    // back to the CMDB instead of being removed, so the resources that remain stay
			    // attached to it.
			    if (!resourceDeploymentFailed) {
			    	PackageRepository.undeployPackageFromCMDB(getClassModel(), packageName, customerId);
			    	packageTable.remove(packageName);
			    } else {
					//if problem occurs - deploy the PackageInfo
			    	PackageRepository.deploylPackageInCMDB(getClassModel(), packageInfo, customerId, true, null);
			    }
		        cat.info("Package [" + packageName + "] was uninstalled successfully");
			    
			} catch (PackageException pe) {
				throw pe;
			} catch (Exception e) {
				cat.error("failed to uninstall package " + packageName + ", error is: " + e.getMessage(), e);
			}
    	}
    }
    
	private boolean packageIsDepended(String packageName) throws Exception
	{
		try
		{
			// Any package that has a CMDB link pointing at this package blocks its uninstall.
			Collection links = PackageRepository.getLinksToPackageFromCmdb(getClassModel(), packageName, customerId);
			
			return(links.size() != 0);			
		}catch (Exception ex)
		{
			cat.error("Failed to run package uninstallation", ex);
			throw ex;
		}
	}
    

	/*
	 * Using copy of package table, for comparison/adding/removing entries
	 * found in the packageTable
	 */
	public synchronized void loadPackage(String packageNameFilter, String currPackage, String currResource, boolean isRemoveProblem) throws PackageException {
		
		//use mutex to prevent multi inserting of packages
    	synchronized (semaphore)
    	{   
    		try{
    			boolean problematicPackagePassed = false;

    			//Initialize PackageMangerUtil
    			managerUtil.init();
    			
    			//
    			//getting the packages from the files, here we get only the PackageInfo, without resources
    			Map newPackageTable = PackageFileSystem.loadPackagesFromFiles(packageNameFilter, packageDir);
    	    	Collection newPackages = newPackageTable.values();

    	    	Collection uninstalledPackages = new ArrayList();
    	    	Collection dependPackages = new LinkedList();
		        boolean wasDeploy = true;
		        while(wasDeploy && (!newPackages.isEmpty())) {
				    // iterate over the packages
					Iterator iter = newPackages.iterator();
			        while(iter.hasNext()){
			        	//get the packageInfo from the table
			            PackageInfo newPackInfo = (PackageInfo) iter.next();
			    		// In resume mode (currPackage set and not quiet), packages before
			    		// currPackage are skipped. Packages whose dependencies are all already in
			    		// packageTable are still processed, even if they come before it.
			    		if (currPackage != null) {
							if (!quietMode) {
								if (newPackInfo.getName().equalsIgnoreCase(currPackage)) {
									problematicPackagePassed = true;
								} else if (!problematicPackagePassed && (packageDependsOn(newPackInfo) == null)) {
									continue;
								}
							}
						}
				    	//
				    	//checking if package is ready
				    	if(!checkIsReady(newPackInfo))
				    	{
				    		cat.error("Not all managers of package are ready, package: <" + newPackInfo.getName() + "> will not be installed");
				    		// In quiet mode, or for the package named in currPackage, the problem
				    		// is only logged and the package is skipped. Any other package aborts
				    		// the whole load with a PackageException.
				    		if (quietMode || newPackInfo.getName().equalsIgnoreCase(currPackage))
				    			continue;
							if (!newPackInfo.getName().equalsIgnoreCase(currPackage)) {
								throw new PackageException("Not all managers of package are ready", newPackInfo.getName(), null, false);
							}
				    	}

				    	//
				    	// check licenses
				        if (System.getProperty("MamStandAlone") == null){
				        	// The license check is skipped entirely when the MamStandAlone system
				        	// property is set, or when the package lists no licenses.
				        	if ((newPackInfo.getLicenses().size() > 0)){
				        		if(!isLicensesOK(newPackInfo)){
						    		cat.error("Package: <" + newPackInfo.getName() + ">, doesn't have a license, package will not be installed.");
						    		if (quietMode || newPackInfo.getName().equalsIgnoreCase(currPackage))
						    			continue;
									if (!newPackInfo.getName().equalsIgnoreCase(currPackage)) {
										throw new PackageException("Package: <" + newPackInfo.getName() + ">, doesn't have a license, package will not be installed.",newPackInfo.getName(), null, false);
									}
						    	}
				        	}
				        }
				        
						// The name returned is the first dependency that is not yet in
						// packageTable. The package is deferred until a later pass has installed
						// that dependency.
						String depenededPackage = packageDependsOn(newPackInfo);
						if(depenededPackage != null){
							//lets check, that package doesnt depends on itself
							if(newPackInfo.getName().equals(depenededPackage)) {
					    		cat.error("package: <" + newPackInfo.getName() + "> depends on it self, not very smart...");
					    		if (quietMode || newPackInfo.getName().equalsIgnoreCase(currPackage))
					    			continue;
								if (!newPackInfo.getName().equalsIgnoreCase(currPackage)) {
									throw new PackageException("package: <" + newPackInfo.getName() + "> depends on it self, not very smart...",newPackInfo.getName(), null, false);
								}
							}else if(!newPackageTable.containsKey(depenededPackage)) {
					    		cat.error("package: <" + newPackInfo.getName() + "> depends on:<" + depenededPackage + ">, which doesn't exist. Skipping package.");
					    		if (quietMode || newPackInfo.getName().equalsIgnoreCase(currPackage))
					    			continue;
								if (!newPackInfo.getName().equalsIgnoreCase(currPackage)) {
									throw new PackageException("package: <" + newPackInfo.getName() + "package: <" + newPackInfo.getName() + "> depends on:<" + depenededPackage + ">, which doesn't exist. Skipping package.",newPackInfo.getName(), null, false);
								}
							}
							
							dependPackages.add(newPackInfo);
							
							if(cat.isInfoEnabled()){
								cat.info("package: <" + newPackInfo.getName() + "> depends on:<" + depenededPackage + ">, moving it to the end of package list");
							}
							
						} else { //OK
				    		//
				    		//get the package from the cmdb
				    		PackageInfo oldPackInfo = (PackageInfo)packageTable.get(newPackInfo.getName());
				    		
				    		//
				    		//if the package doesnt exist in CMDB
				    		if(oldPackInfo == null) 
				    		{
						        try {
						        	installPackage(newPackInfo, currResource);
						        	// The resume resource applies only to the first package that
						        	// gets installed. Clearing it makes every later package
						        	// install all of its resources.
						        	currResource = null;
						        	
						        	//adding the new package to the PackageTable
						    		packageTable.put(newPackInfo.getName(), newPackInfo);
						        } catch (PackageException pe) {
							    	if (!quietMode) { 
										throw pe;
									}
								}
						        wasDeploy = true;
				    		} else if(newPackInfo.getLastModifiedTime() > oldPackInfo.getLastModifiedTime()) {
	    		  				try {
	    		  					updatePackage(newPackInfo, currResource, isRemoveProblem);
	    		  				} catch (PackageException pe) {
							    	if (!quietMode) { 
										throw pe;
									}
								}
	    		  			}
				    	}
			        }

			        // Packages deferred in this pass become the next pass's input. The outer loop
			        // keeps going until a pass leaves nothing deferred.
			        newPackages = dependPackages;
			        // This stops endless looping. If a pass defers exactly the same packages as
			        // the previous pass, no dependency was resolved in between, so the remaining
			        // packages can never be deployed.
			        if(!newPackages.isEmpty() && uninstalledPackages.equals(newPackages))
			        {
			        	Iterator i = uninstalledPackages.iterator();
				    	while(i.hasNext())
				    		cat.error("package: " + ((PackageInfo)i.next()).getName() + " was undeployed because it depends on undeployable/nonexisting packages.");
				    	throw new Exception("Can not deploy any more packages, all packages which were left undeployed, have dependency/manager problems, or depend on other packages which have problems.");
			        }
			        
			        uninstalledPackages = new ArrayList(newPackages);
			        dependPackages = new LinkedList();
		        }
		        
				if(cat.isInfoEnabled()){
					cat.info("Finished installing packages");
				}
    		}catch (PackageException pe) {
				throw pe;
			} catch (Exception ex) {
    			cat.error("Failed to run package installation", ex);
    			throw new PackageException(ex);
    		}
    	}
	}
    
   /**
    * Checks if all the systems that are required by the package are initialize
    * @param packInfo
    * @return  true - if all managers are ready, else return false
    */
    private boolean checkIsReady(PackageInfo packInfo)
    {
    	// The loop checks only the first resource: after that resource has set result, the break
    	// at the end always exits. A package with no resources returns false, so it is never
    	// treated as ready.
    	boolean result = false;
    	
    	managerUtil.getSystemOrderList().iterator();
		for (Iterator iterRes = packInfo.getResourceAll().iterator(); iterRes.hasNext();)
		{
			ResourceInfo resInfo = (ResourceInfo)iterRes.next();
            
            try
            {
                result = true;
            	if(managerUtil.getManagerBySubSystem(resInfo.getSubSystemName()) != null)
                	continue;
            	
            	cat.info("Package <" + packInfo.getName() + "> cannot be deployed. Subsystem <" + resInfo.getSubSystemName() + "> is not ready");
        		cat.info("=> Package <" + packInfo.getName() + "> cannot be deployed. Subsystem <" + resInfo.getSubSystemName() + "> is not ready");
    			result = false;
            }catch (Exception ex)
            {
            	cat.error("Error initializing manager, for system: <" + resInfo.getSubSystemName() + ">");
            	return false;
            }
            // The loop is reached only when the manager is missing, because the found case
            // continues. So any missing manager ends the check with false.
            break;
		}
		return(result);
    }

    /**
     * This returns the first dependency that is not yet loaded, or null when all dependencies are
     * loaded or there are none.
     */
    private String packageDependsOn(PackageInfo pi){
    	for(Iterator iter = pi.getDependency().iterator(); iter.hasNext();){
    		String p = (String)iter.next();
    		if(packageTable.get(p) == null){
    			return p;
    		}
    	}
    	return null;
    }

    /*
     * Checks the licence of the current package
     * return parameters: 
     *  true - if all licences ok
     *  false - some problem with license for the package
     */
    private boolean isLicensesOK(PackageInfo pi) 
    {
    	boolean licensesOK = true;
    	Class LicenseImplClass = null;
    	Class TMCIntegerResponseClass = null;
    	Class TMCErrCodesClass = null;
    	Object licenseImpl = null;
    	Method getDaysLeftMethod = null;
    	Method intValueMethod = null;
    	long APMAPI_DB_NOT_EXIST_VALUE;

    	try 
    	{
    		// The license classes are looked up by reflection at runtime. If they are missing, the
    		// method returns false and the package is treated as unlicensed.
    		LicenseImplClass = Class.forName("com.mercury.topaz.tmc.bizprocess.license.LicenseImpl");
    		TMCIntegerResponseClass = Class.forName("com.mercury.topaz.tmc.response.TMCIntegerResponse");
    		TMCErrCodesClass = Class.forName("com.mercury.topaz.tmc.response.TMCErrCodes");
    		licenseImpl = LicenseImplClass.newInstance();
    		getDaysLeftMethod = LicenseImplClass.getMethod("getDaysLeft", new Class[]{int.class});
    		intValueMethod = TMCIntegerResponseClass.getMethod("intValue", new Class[]{});
    		Field APMAPI_DB_NOT_EXIST = TMCErrCodesClass.getField("APMAPI_DB_NOT_EXIST");
    		// The error code is read as a long, and the int days-left value is compared against
    		// it.
    		APMAPI_DB_NOT_EXIST_VALUE = APMAPI_DB_NOT_EXIST.getLong(TMCErrCodesClass);
    	}
    	catch(Exception e)
    	{
    		cat.error("Problem loading license classes using reflection",e);
    		return false;
    	}
    	
    	String licenseNumberStr = null;
    	// Checking stops at the first license that fails.
    	for(Iterator iter = pi.getLicenses().iterator(); iter.hasNext() && licensesOK;){
			try{
				licenseNumberStr = (String)iter.next();
				cat.info("Checking License: <" + licenseNumberStr + ">");
				int licenseNumber = Integer.parseInt(licenseNumberStr);
				Object [] intArgs = new Object[]{new Integer(licenseNumber)};
				Object TMCIntegerResponse = getDaysLeftMethod.invoke(licenseImpl, intArgs);
				int daysLeft = (Integer)intValueMethod.invoke(TMCIntegerResponse, (Object[])null);
				cat.info("IntegerResponse.intValue()=" + daysLeft);
				// A license is rejected when its days-left result equals the error code for a
				// missing database, or is -1 or 0.
				if(daysLeft == APMAPI_DB_NOT_EXIST_VALUE || daysLeft == -1 || daysLeft == 0)
					licensesOK = false;
    		}catch(Exception e){
    			cat.error("Error checking license: <" + licenseNumberStr + ">, error is " + e.getMessage());
    			cat.info("Error checking license: <" + licenseNumberStr + ">",e);
    			licensesOK = false;
			}
    	}
    	return licensesOK;
    }
        
    /**
     * Installs a specific package by installing all resources
     * that should be installed by all managers.
     * Whenever a resource installation fails in quiet mode,
     * the deployment process continues on the next resources;
     * otherwise the failure is rethrown.
     * @param packageInfo
     * @param currResource
     */
    private void installPackage(
    	PackageInfo packageInfo, String currResource) throws PackageException 
    {
        boolean problematicResourcePassed = false;
        if(cat.isInfoEnabled()) {
            cat.info("Package <" + packageInfo.getName() + "> to be installed");
        }
        ZipFile zipFile = null;
        try{
        	int errorCounter = 0;

			//i do not want to operate with streams these variables will point to the packageLoading in the zip file
			zipFile = PackageFileSystem.getZipFileWithPackageDir(packageInfo.getName(), packageDir);
            
            // The package is first recorded in the CMDB as not yet completed, with a zero time.
            // After all resources are processed it is re-recorded as complete.
            PackageRepository.deploylPackageInCMDB(getClassModel(), packageInfo, customerId, false, new Long(0));

		    // iterate over all subsystem to initiate all managers
		    Iterator iterSubSystem = managerUtil.getSystemAll().iterator();
		    while (iterSubSystem.hasNext()) {
		    	String currSubSystem = (String)iterSubSystem.next();
		    	//
		    	//iterate over the resources
				Iterator iterResource = packageInfo.getResourcesBySubSystem(currSubSystem).iterator();
		    	while(iterResource.hasNext()) {
		    		ResourceInfo resourceInfo = (ResourceInfo)iterResource.next();
		    		if (currResource != null) {
				        	if (!quietMode) {
			    				if (resourceInfo.getName().equalsIgnoreCase(currResource)) {
			    					problematicResourcePassed = true;
			    					continue;
			    				} else if (!problematicResourcePassed) {
			    					continue;
			    				}
				        	}
		    		}

					//
					//get the resource and set it to the resourceInfo
			    	InputStream resourceIs = PackageFileSystem.getResource(zipFile, resourceInfo);
			    	resourceInfo.setData(inputStreamToBytes(resourceIs));
		    		try {
				    	//this method is caling the install method in the byte code per resouce
				    	if(installResource(resourceInfo) != 0) {
				    		++errorCounter;
				    	} else {    	//if everything is OK
				    		PackageRepository.deployResourceInCMDB(getClassModel(), packageInfo, resourceInfo, customerId, false);
				    	}
		    		} catch (PackageException pe) {
				    	if (!quietMode) { 
							throw pe;
						}
					} finally {
		    			resourceIs.close();
		    		}
		    	}
		    }
            
		    // Quiet-mode resource failures still let the package be marked as deployed.
		    PackageRepository.deploylPackageInCMDB(getClassModel(), packageInfo, customerId, true, null);
			
			String msg = null;
			if(errorCounter == 0)
				msg = "Package [" + packageInfo.getName() + "] was installed successfully";
			else
				msg = "Package [" + packageInfo.getName() + "] was installed with " + errorCounter + " error(s)";
			
			if(cat.isInfoEnabled())
				cat.info("=> " + msg);
			
        } catch (PackageException pe) {
        	throw pe;
        } catch (Exception ex) {
            cat.error("Failed to install package " + packageInfo + ", error is " + ex.getMessage(), ex);
            throw new PackageException("Failed to install package " + ex.getMessage(), packageInfo.getName(), null, false);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e1) {
					cat.warn("Failed to close zip file " + zipFile.getName(),e1);
				}
			}
		}
    }
    
    /**
     * Updates a specific package by updating all new resources
     * that should be updated by all managers.
     * A new resource is to be updated, if it does not appear in
     * the old list of resources, or differs from the corresponding
     * old resource (the update time differs).
     * Whenever a resource installation or update fails in quiet mode,
     * the deployment process continues on the next resources;
     * otherwise the failure is rethrown.
     * resources, which are in the old list but doesnt appear in the new
     * list get uninstalled.
     * @param newPackageInfo
     * @param currResource 
     * @param isRemoveProblem 
     */
    private void updatePackage(
    		PackageInfo newPackageInfo, String currResource, boolean isRemoveProblem) throws PackageException 
    {
	        if(cat.isInfoEnabled()) {
	            cat.info("Package <" + newPackageInfo.getName() + "> to be updated");
	        }
	        
	        ZipFile newZipFile = null;
	        try {
	        	int errorCounter = 0;
	        	boolean problematicResourcePassed = false;
	        	
	    		//getting the old resources
	    		HashMap resources = PackageRepository.getPackageResourcesFromCmdb(newPackageInfo.getName(), customerId);
	
		    	//i do not want to operate with streams these variables will point to the packageLoading in the zip file
		        newZipFile = PackageFileSystem.getZipFileWithPackageDir(newPackageInfo.getName(), packageDir);
	    		
	        	//Upadte
		        // iterate over all subsystem to initiate all managers
			    Iterator iterSubSystem = managerUtil.getSystemAll().iterator();
			    while (iterSubSystem.hasNext()) {
			    	String currSubSystem = (String)iterSubSystem.next();
		    	
					//NEW RESOURCES
			    	//iterate over the new resources
					Iterator iterResource = newPackageInfo.getResourcesBySubSystem(currSubSystem).iterator();
					// This records whether the subsystem had any new resources. It decides whether
					// the cluster delay below is applied.
					boolean f = iterResource.hasNext();
			    	while(iterResource.hasNext()) 
			    	{
			    		ResourceInfo newResource = (ResourceInfo)iterResource.next();
			    		// isRemoveProblem moves the resume marker from the install pass to the
			    		// removal pass of old resources.
			    		if (currResource != null && !isRemoveProblem) {
				    		if (!quietMode) {
			    				if (newResource.getName().equalsIgnoreCase(currResource)) {
			    					problematicResourcePassed = true;
			    					continue;
			    				} else if (!problematicResourcePassed) {
			    					continue;
			    				}
				    		}
			    		}
		
		    			//
				    	//get the resource and set it to the resourceInfo
				    	InputStream resourceIs  = PackageFileSystem.getResource(newZipFile, newResource);
				    	newResource.setData(inputStreamToBytes(resourceIs));
	
				    	//
  			    		//search the resource in the cmdb
				    	ResourceInfo oldResource = (ResourceInfo)(resources.get(newResource.getAbsoluteName()));
				        if(oldResource == null)
			            {		            	
			            	try {
			            		//install the new resource, found in the new package 
			                	installResource(newResource); 
			                	PackageRepository.deployResourceInCMDB(getClassModel(), newPackageInfo, newResource, customerId, false);
			            	} catch (PackageException pe) {
		    					if (!quietMode) { 
		    						throw pe;
		    					}
			            	}
			            } else if(newResource.getUpdateTime() != oldResource.getUpdateTime()) {
			            	try {
			            		//the resource i found, lets check if its old then the new one
			            		updateResource(newResource);
			                	PackageRepository.deployResourceInCMDB(getClassModel(), newPackageInfo, newResource, customerId, true);
			            	} catch (PackageException pe) {
		    					if (!quietMode) { 
		    						throw pe;
		    					}
			            	}
			            }
				        // The stream is closed only on the normal path. An exception thrown before
				        // this point leaves it open until the zip file is closed.
				        resourceIs.close();
			    	}
			    	
			    	//
			    	//artificial delay for Cluster
			    	if (SystemParameters.IS_IN_CLUSTER && f && currSubSystem.equals("classes")) {
			    		if(cat.isDebugEnabled())
			    			cat.debug("Sleeping...");
	    				Thread.sleep(10000);
			    	}
	    		
					// The resume marker is kept across subsystems; isRemoveProblem decides which
					// pass uses it.
			    	// OLD RESOURCES
			    	//iterate over the old resources
					iterResource = ResourceInfo.getResourcesBySubSystem(resources.values(), currSubSystem).iterator();
			    	while(iterResource.hasNext()) 
			    	{
			    		ResourceInfo oldResource = (ResourceInfo)iterResource.next();
			    		ResourceInfo newResource = newPackageInfo.getResource(oldResource.getAbsoluteName());
				    	// Old resources that are missing from the new package are uninstalled and
				    	// removed from the CMDB.
				    	if(newResource == null) {
			    			//if it doesnt exist in the new package, it is to be undeployed
				    		ResourceInfo oldResourceFromCmdb = (ResourceInfo)(resources.get(oldResource.getAbsoluteName()));
		    				if (currResource != null && isRemoveProblem) {
		    					if (!quietMode) {
		    						if (oldResource.getName().equalsIgnoreCase(currResource)) {
		    							problematicResourcePassed = true;
		    							continue;
		    						} else if (!problematicResourcePassed) {
		    							continue;
		    						}
		    					}
		    				}
		    				
		    				try {		
				            	uninstallResource(oldResource);
	
			            		//Undeploy resource in CMDB
	                			PackageRepository.undeployResourceFromCMDB(getClassModel(), oldResource,  customerId);
		    				} catch (PackageException pe) {
		    					if (!quietMode) { 
		    						throw pe;
		    					}
		    				}
				    	}
			    	}
			    }

				PackageRepository.deploylPackageInCMDB(getClassModel(), newPackageInfo, customerId, true, null);
					
				String msg = null;
				if(errorCounter == 0)
					msg = "Package [" + newPackageInfo.getName() + "] was updated successfully";
				else
					msg = "Package [" + newPackageInfo.getName() + "] was updated with " + errorCounter + " error(s)";
				
				if(cat.isInfoEnabled())
					cat.info(msg);
	        } catch (PackageException pe) {
	        	throw pe;
	        } catch (Exception ex) {
	            cat.error("failed to update package " + newPackageInfo + "error is: " + ex.getMessage(), ex);
	            throw new PackageException("Failed to update package " + ex.getMessage(), newPackageInfo.getName(), null, false);
			} finally {
				if (newZipFile != null) {
					try {
						newZipFile.close();
					} catch (IOException e1) {
						cat.warn("Failed to close zip file " + newZipFile.getName(),e1);
					}
				}
			}

    }

    /**
     * Calls the installResource() method, which is part of the PackageDeployer interface.
     * This actually runs the underlying byte code responsible for deploying a specific
     * resource (as it should be done by the manager which is managing the resource type).
     * @param resourceInfo
     * @throws PackageException 
     */
    private int installResource(ResourceInfo resourceInfo) throws PackageException 
    {
        if (cat.isInfoEnabled()) 
        {
            cat.info("Resource " + resourceInfo + " to be installed");
        }
        
		try {
			PackageDeployer packageDeployer = managerUtil.getManagerBySubSystem(resourceInfo.getSubSystemName()).getInstance();
            packageDeployer.installResource(resourceInfo, packageContext);
                
            if (cat.isInfoEnabled()) 
            {
                cat.info("Succeeded to install resource " + resourceInfo);
            }
            
            return(0);
		} catch (Exception ex) {
        	cat.error("Failed to install resource " + resourceInfo + ", error is: " + ex.getMessage(), ex);
			throw new PackageException("Failed to install resource" + ex.getMessage(), resourceInfo.getPackageName(),  resourceInfo.getName(), false);
		}
	}
    
    /**
     * Calls the updateResource() method, which is part of the PackageDeployer interface.
     * This actually runs the underlying byte code responsible for updating a specific
     * resource (as it should be done by the manager which is managing the resource type).
     * @param resourceInfo
     * @throws PackageException 
     */
    private int updateResource(ResourceInfo resourceInfo) throws PackageException 
    {
        if (cat.isInfoEnabled()) 
        {
            cat.info("Resource " + resourceInfo + " to be updated");
        }
        
		try {
			PackageDeployer packageDeployer = managerUtil.getManagerBySubSystem(resourceInfo.getSubSystemName()).getInstance();
			packageDeployer.updateResource(resourceInfo, packageContext);
            
            if (cat.isInfoEnabled()) 
            {
                cat.info("Succeeded to update resource " + resourceInfo);
            }            
            return(0);
		} catch (Exception ex) {
			cat.error("Failed to update resource " + resourceInfo + ", error is: " + ex.getMessage(), ex);
			throw new PackageException("Failed to install resource" + ex.getMessage(), resourceInfo.getPackageName(),  resourceInfo.getName(), false);
		}
	}

	/**
	 * A read that returns 0 or -1 ends the copy. The stream is always closed before returning.
	 */
	public static byte[] inputStreamToBytes(InputStream is) 
        throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int count = is.read(buff);
        while(count > 0)
        {
            os.write(buff, 0, count);
            count = is.read(buff);
        }
        is.close();
        return(os.toByteArray());
    }
	
    /**
     * Calls the uninstallResource() method, which is part of the PackageDeployer interface.
     * This actually runs the underlying byte code responsible for undeploying a specific
     * resource (as it should be done by the manager which is managing the resource type).
     * @param resourceInfo
     * @throws PackageException 
     */
    private int uninstallResource(ResourceInfo resourceInfo) throws PackageException 
    {
        if (cat.isInfoEnabled()) 
        {
            cat.info("Resource " + resourceInfo + " to be uninstalled");
        }
        
		try {
			PackageDeployer packageDeployer = managerUtil.getManagerBySubSystem(resourceInfo.getSubSystemName()).getInstance();
            packageDeployer.uninstallResource(resourceInfo, packageContext);
            
            
            if (cat.isInfoEnabled()) 
            {
                cat.info("Succeeded to uninstall resource " + resourceInfo);
            }
			
               
            return(0);
		} catch (Exception ex) {
        	cat.error("Failed to uninstall resource " + resourceInfo + ", error is: " + ex.getMessage(), ex);
			// The uninstall failure is reported with its last flag set to true, unlike install and
			// update failures.
			throw new PackageException("Failed to install resource" + ex.getMessage(), resourceInfo.getPackageName(),  resourceInfo.getName(), true);
		}
	}

    public byte[] getChangedResources(String subSystem, Date lastUpdateTime) 
    {
    	byte[] result = null;
    	if(cat.isDebugEnabled())
    		cat.debug("Get changed resources of <" + subSystem + "> date: " + lastUpdateTime); 
    	
    	
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        try{
	        //
	        //for each package we should get his reources from CMDB
			Iterator iterPack = packageTable.values().iterator();
			while(iterPack.hasNext()){

				PackageInfo packInfo = (PackageInfo)iterPack.next();
				
				//
				//check if the package need be scanned (filter for performance reason)
				if((lastUpdateTime == null) || (packInfo.getLastModifiedTime() > lastUpdateTime.getTime()))
				{
			    	//
			    	//getting the old resources
			    	HashMap resources = PackageRepository.getPackageResourcesFromCmdb(packInfo.getName(), customerId);
		    		
		            //
		            //get the resource which match the current sub system
		            Iterator iterResource = ResourceInfo.getResourcesBySubSystem(resources.values(), subSystem).iterator();
			    	while(iterResource.hasNext()){
			    		
			    		ResourceInfo resourceInfo = (ResourceInfo)iterResource.next();
			    		
			    		if((lastUpdateTime == null) || (resourceInfo.getUpdateTime() > lastUpdateTime.getTime()))
			    		{
			    			// A zip file is opened for every changed resource, and it and the
			    			// resource stream are closed once the resource is copied.
			    			ZipFile zipFile = PackageFileSystem.getZipFileWithPackageDir(packInfo.getName(), packageDir);
			    			InputStream resource = PackageFileSystem.getResource(zipFile, resourceInfo);
	    						
					        	if(cat.isDebugEnabled())
					        		cat.debug("Add resource: " + resourceInfo.getAbsoluteName());
			    				
		    					zos.putNextEntry(new ZipEntry(resourceInfo.getAbsoluteName()));
		    					
		    			        byte[] buffer = new byte[1024];
		    			        int count;
		    			        while((count = resource.read(buffer)) > 0)
		    						zos.write(buffer,0,count);
		    			        zos.closeEntry();
		    			        resource.close();
		    			        zipFile.close();
			    			}
			    		}
			    	}
			}
		    		zos.finish();
		    		result = bos.toByteArray();        
		        } catch (Exception ex) {
		        	cat.error("Failed to get resources", ex);
		        	// Any failure returns an empty array rather than a partial zip.
		        	result = new byte[0];
		        } finally {
		        	try {
						zos.close();
					} catch (IOException ex) {}
		        }

        if(cat.isDebugEnabled())
    		cat.debug("Returned buffer of " + result.length + " bytes"); 
        
    	return(result);
    }
    
    public HashMap displayPackage(boolean all, String packageName) throws Exception {
    	
    	HashMap resources = null;
    	HashMap results = new HashMap();
    	String name = null;
    	ArrayList resourcesArray = null;
    	// For a single package, ".zip" is appended if missing, and results maps each resource name
    	// to null. With all set, results maps each loaded package to a list of its resource names.
    	if(!all){
    		if(!packageName.endsWith(".zip"))
    			packageName = packageName.concat(".zip");
    		
    		resources = PackageRepository.getPackageResourcesFromCmdb(packageName, customerId);
    		Iterator iterator = resources.keySet().iterator();
			while(iterator.hasNext()) {
				name = (String)iterator.next();
				results.put(name, null);
    		}
    	}else{
    		Iterator packagesIterator = packageTable.keySet().iterator();
    		while(packagesIterator.hasNext()){
    			name = (String)packagesIterator.next();
    			resources = PackageRepository.getPackageResourcesFromCmdb(name, customerId);
    			resourcesArray = new ArrayList(resources.keySet());
				results.put(name, resourcesArray);
    		}
    	}
    	
    	return results;
    }	
    
    /**
     * Verifies each resource of the package files in the working folder with the verifier that
     * the definition file given to initManagerUtil names for its subsystem: a resource that the
     * customer has deployed as an update, any other as an install. The verifiers are kept by
     * manager name in one table, which each call is given and hands on. Results go to the verify log.
     */
    public void verifyPackages() throws Exception {
    	managerUtil.init();
    	Hashtable verifiers = new Hashtable();
    	Iterator packages = PackageFileSystem.loadPackagesFromFiles("*.zip", packageDir).values().iterator();
    	while (packages.hasNext()) {
    		PackageInfo packageInfo = (PackageInfo) packages.next();
    		HashMap deployed = PackageRepository.getPackageResourcesFromCmdb(packageInfo.getName(), customerId);
    		ZipFile zipFile = PackageFileSystem.getZipFileWithPackageDir(packageInfo.getName(), packageDir);
    		for (Iterator iter = packageInfo.getResourceAll().iterator(); iter.hasNext();) {
    			ResourceInfo res = (ResourceInfo) iter.next();
    			try {
    				PackageVerifier verifier = managerUtil.loadManager(res.getSubSystemName(), verifiers).getVerifyInstance(verifiers, null);
    				InputStream data = PackageFileSystem.getResource(zipFile, res);
    				if (deployed.containsKey(res.getAbsoluteName()))
    					verifiers = verifier.verifyUpdateResource(packageInfo.getName(), res.getSubSystemName(), res.getPath(), res.getName(), res.getExtension(), data, verifiers);
    				else
    					verifiers = verifier.verifyInstallResource(packageInfo.getName(), res.getSubSystemName(), res.getPath(), res.getName(), res.getExtension(), data, verifiers);
    				data.close();
    				catVerify.info("Resource " + res + " of package <" + packageInfo.getName() + "> verified");
    			} catch (Exception ex) {
    				catVerify.error("Resource " + res + " of package <" + packageInfo.getName() + "> failed verification: " + ex.getMessage());
    			}
    		}
    		zipFile.close();
    	}
    }

    /**
     * The class model comes from the local environment when one was provided. Otherwise it is
     * fetched from the CMDB on every call.
     */
    private CmdbClassModel getClassModel() {
        if (localEnvironment != null)
            return localEnvironment.getClassModel();
        ClassModelQueryGetWholeClassModel getSchemaOp = new ClassModelQueryGetWholeClassModel(true);
        CmdbFacade.getApi().executeCMDBOperation(getSchemaOp, cmdbContext);
        return getSchemaOp.getClassModel();
    }
}
