/*
 * Bridges the package subsystem and the CMDB by writing deployedPackage and deployedResource
 * objects and PackageDependency links through model update operations, removing them again, and
 * reading them back through ad hoc TQL queries or a one-level neighbour query. Every CMDB call
 * goes through invokeOperation, which binds it to the given customer id and turns
 * CmdbResponseException into PackageException. Each read method builds a one-node pattern plus a
 * layout naming the properties to fetch, runs it, and converts each returned object into
 * PackageInfo or ResourceInfo keyed by name. Object ids are rebuilt from properties rather than
 * stored, so writes and removals must use the same properties. Loading packages from disk is
 * delegated to PackageFileSystem.
 */
package dortanor.server.packaging;

import dortanor.framework.shared.packaging.PackageException;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.packaging.types.PackageInfo;
import dortanor.server.packaging.types.ResourceInfo;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbResponseException;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRemoveObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateUpdateLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateUpdateObjects;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetNeighborsGraph;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * This class helps to communicate the Package file system repository or
 * the Package CMDB repository.
 * It makes the operations to load/deploy Packages from/to the repositories,
 * and to load/undeploy Packages back to the repositories. 
 * 
 */
class PackageRepository {
    
	/**
	 * Shared log4j category: write methods log at debug when a CMDB class is absent, and
	 * invokeOperation logs at error when a CMDB call fails.
	 */
	static Category cat = Category.getInstance(PackageRepository.class);
    
    public static final String PACKAGE_BU_DIR = "packagesbu/"; 
	
    /**
     * Reads packages from the file system under serverRoot, using packageTempDir, by delegating to
     * PackageFileSystem.
     */
    public static Map loadPackages(Connection c, String packageTempDir, String serverRoot) throws Exception {	
        return PackageFileSystem.loadPackagesFromFiles(serverRoot, packageTempDir);
    }
    
    
    /**
     * Creates deployment <code>CmdbObject</code> in CMDB
     *                
     * @param classModel Class model
     * @param packageInfo Package Info
     * @param customerId Customer Id
     * @param isUpdate insert or update operation flag 
     * @return Created object
     */
    public static CmdbObject deploylPackageInCMDB(CmdbClassModel classModel,PackageInfo packageInfo, int customerId, boolean isUpdate,Long packageCreatingTime) throws PackageException {
        // Stays null when the class model has no deployedPackage class, and in that case the
        // caller receives null.
        CmdbObject dpck = null;
        // Checks for the class first, so a CMDB without it is skipped with a debug log instead of
        // a failed operation.
        CmdbClass cnpck = ((CmdbClassModelQuery)classModel).getClass("deployedPackage");
        if(cnpck!=null){
            // The converter builds the object's property set from the package info and its
            // creation time.
            CmdbProperties properties = PackageCmdbConverter.package2CmdbProperties(packageInfo,packageCreatingTime);
            dpck = DataFactoryCreator.create(classModel).createObject("deployedPackage",properties);
            CmdbObjects pcks = CmdbObjectFactory.createObjects();
            pcks.add(dpck);
            CmdbOperation op;
            // isUpdate chooses between updating an existing object and adding a new one, and the
            // same flag is passed on to the dependency links below.
            if(isUpdate){
                op = new ModelUpdateUpdateObjects(pcks);
            }else{
                op = new ModelUpdateAddObjects(pcks);
            }
            // A CmdbResponseException here leaves as PackageException before any dependency links
            // are attempted.
            invokeOperation(op, customerId);
        }else{
            cat.debug("Class not found [deployedPackage]");
        }
        
        //Create links between deployment packages
        createPackageDependencyLinks(classModel, packageInfo, customerId, isUpdate);
        
        // The dependency links are attempted even when dpck is null, because
        // createPackageDependencyLinks checks its own class separately.
        return dpck;
    }
	
    
    /**
     * Copies the contents of one file into another.
     * Errors are logged, not thrown.
     * 
     * @param src Source file to copy 
     * @param dst Destination file
     */
	private static void copyFile(final File src, final File dst) {
		// Copies in 10000-byte chunks, so a 25000-byte file takes reads of 10000, 10000 and 5000
		// bytes before read returns -1.
		final int size = 10000;
		FileInputStream in1 = null;
		FileOutputStream out1 = null;
		final byte[] buffer = new byte[size];
		int soc_len = 0;
		try {
			in1 = new FileInputStream(src);
			out1 = new FileOutputStream(dst);
			// Priming read before the loop; read returns -1 at end of file, so an empty source
			// gives an empty destination without entering the loop.
			soc_len = in1.read(buffer);
			while (soc_len != -1) {
				out1.write(buffer, 0, soc_len);
				soc_len = in1.read(buffer);
			}
		} catch (Exception e) {
			// Any failure, including a missing source, is logged at warn and not rethrown, and the
			// streams are still closed below.
			cat.warn("", e);
		} finally {
			// Each stream is closed in its own try, so a failing close on the output does not stop
			// the input from being closed; errors from close are ignored.
			if (out1 != null) {
				try {
				    out1.close();
                } catch (Exception e) {

                }
			}
			if (in1 != null) {
				try {
				    in1.close();
                } catch (Exception e) {

                }
			}
		}
	}
	
	
    /**
     * Creates deployment <code>CmdbObject</code> in CMDB
     *                
     * @param classModel Class model
     * @param packageInfo Package info object
     * @param resource Resource info
     * 
     * @return Created object
     */
    public static CmdbObject deployResourceInCMDB(CmdbClassModel classModel,
    										      PackageInfo packageInfo,
    										      ResourceInfo resource, 
                                                  int customerId, 
                                                  boolean isUpdate) throws PackageException {
        // Returns null when the deployedResource class is absent, and no operation is sent in that
        // case.
        CmdbObject cpck = null;
        CmdbClass cnpck = ((CmdbClassModelQuery)classModel).getClass("deployedResource");
        if(cnpck!=null){
            // Properties come only from the resource, and unlike the package path no dependency
            // links are created here.
            CmdbProperties properties = PackageCmdbConverter.resource2CmdbProperties(resource);
            cpck = DataFactoryCreator.create(classModel).createObject("deployedResource",properties);
            CmdbObjects pcks = CmdbObjectFactory.createObjects();
            pcks.add(cpck);
            CmdbOperation op;
            // isUpdate chooses update or add for this single-object batch.
            if(isUpdate){
                op = new ModelUpdateUpdateObjects(pcks);
            }else{
                op = new ModelUpdateAddObjects(pcks);
            }
            invokeOperation(op, customerId);
        }else{
            cat.debug("Class not found [deployedResource]");
        }
        
        return cpck;
    }
    
    /**
     * Builds one PackageDependency link from this package to each name in its dependency
     * collection and sends them all in one add or update operation. Returns the last link built,
     * or null when there are no dependencies or the PackageDependency class is absent.
     */
    private static CmdbLink createPackageDependencyLinks(CmdbClassModel classModel, PackageInfo packageInfo, int customerId, boolean isUpdate) throws PackageException{
        CmdbLink link = null;
        // Prevents sending an empty links batch when the package has no dependencies.
        boolean justDepLinkWasCreated = false;
        CmdbClass clazz = ((CmdbClassModelQuery)classModel).getClass("PackageDependency");
        if(clazz!=null){
            CmdbProperties properties = CmdbPropertyFactory.createProperties();
            properties.add(CmdbPropertyFactory.createProperty("name", packageInfo.getName()));
            // The parent id is derived from the package name alone, the same way the undeploy and
            // neighbour-query methods derive it.
            CmdbObjectID parentID = DataFactoryCreator.create(classModel).createObjectID("deployedPackage",properties);
            CmdbLinks links = CmdbLinkFactory.createLinks();
            Iterator it = packageInfo.getDependency().iterator();
            while(it.hasNext()){
                // Dependencies are read as plain package names, and an element that is not a
                // String throws ClassCastException here.
                String name = (String) it.next();
                properties = CmdbPropertyFactory.createProperties();
                properties.add(CmdbPropertyFactory.createProperty("name", name));
                // The child id is derived from the dependency's name only, so it refers to a
                // deployedPackage of that name.
                CmdbObjectID childID = DataFactoryCreator.create(classModel).createObjectID("deployedPackage", properties);
                // The link id is derived from the type, parent and child, so package A depending
                // on B and C yields two distinct links, A to B and A to C.
                link = CmdbLinkFactory.createLink(
                                                    CmdbLinkID.Factory.createLinkID("PackageDependency", parentID, childID), 
                                                    parentID, 
                                                    childID, 
                                                    "PackageDependency"
                                                );
                links.add(link);
                justDepLinkWasCreated = true;
            }
            // All links go out in one operation, so one CMDB failure rejects the whole batch as a
            // PackageException.
            if(justDepLinkWasCreated){
                CmdbOperation op;
                if(isUpdate){
                    op = new ModelUpdateUpdateLinks(links);
                }else{
                    op = new ModelUpdateAddLinks(links);
                }
                invokeOperation(op, customerId);
            }
        }else{
            cat.debug("Class not found [PackageDependency]");
        }
        return link;
    }
    
    /**
     * Invoke operation in the customer id
     * 
     * @param op <code>CmdbOperation</code>
     * @param customerId Customer Id 
     * @throws <code>PackageException</code>
     */
    private static CmdbResponse invokeOperation(CmdbOperation op, int customerId) throws PackageException{
        // Stays null only if the facade returns null, because a failed call throws instead of
        // returning.
        CmdbResponse cmdbResponse = null;
        try {
            CmdbCustomerID cfID =
            CmdbCustomerID.Factory.createCMDBCustomerID(customerId);
            // The context binds the operation to the customer, and its numeric and string
            // arguments are the same for every call from this class.
            CmdbContext cmdbContext = CmdbContextFactory.createCmdbContext(cfID, 911, "MAM_Packager");
            // Queries keep their results on the operation object, which is why callers read
            // getResultMap or getResultGraph from the same instance after this call.
            cmdbResponse = CmdbFacade.getApi().executeCMDBOperation(op, cmdbContext);
        }catch (CmdbResponseException e) {			
            // Only CmdbResponseException is logged and wrapped; other runtime exceptions pass
            // through unchanged.
            cat.error("Got CDMResponseException, reason: ",e);
            throw new PackageException(e);
        }
        return cmdbResponse;
    }
	
    /**
     * Runs the query and turns each returned deployedResource object into a ResourceInfo keyed by
     * its absolute name. Entries with the same absolute name overwrite each other, so the last one
     * wins, and the map is empty when the query yields no result map.
     */
    private static HashMap getDeployedPackageResources(ModifiablePattern pattern, PatternLayout layout, int customerId) throws Exception {
        TqlQueryGetAdHocMap tqlQueryGetAdHocMap = new TqlQueryGetAdHocMap(pattern,layout);
        // This must run before getResultMap, which reads the result stored on the query.
        invokeOperation(tqlQueryGetAdHocMap, customerId);
        HashMap resources = new HashMap();
        TqlResultMap resultMap = tqlQueryGetAdHocMap.getResultMap();
        if (resultMap != null) {
            ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator();
            while (iter.hasNext()) {
                CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
                CmdbObjects objs = resultEntry.getObjects();
                ReadOnlyIterator iter1 = objs.getObjectsIterator();
                while (iter1.hasNext()) {
                    CmdbObject object = (CmdbObject) iter1.next();
                    // Empty content becomes a zero-length array rather than null, so consumers can
                    // always read its length.
                    byte[] content = new byte[0];
                    if (!object.getProperty("content").isValueEmpty()) {
                        content = (byte[]) object.getProperty("content").getValue();
                    }
                    // The other six properties are read without empty checks, so the layout must
                    // request them, and updateTime must be a Long or the cast fails.
                    ResourceInfo res = new ResourceInfo((String) object.getProperty("subsystem").getValue(), 
                            (String) object.getProperty("path").getValue(), 
                            (String) object.getProperty("name").getValue(), 
                            (String) object.getProperty("ext").getValue(), 
                            content, 
                            ((Long) object.getProperty("updateTime").getValue()).longValue(), 
                            (String) object.getProperty("package_name").getValue());
                    resources.put(res.getAbsoluteName(), res);
                }
            }
        }
        return resources;
    }
    
    /**
     * Requests only the three properties getDeployedPackages reads: name, updateTime and version.
     */
    private static PatternLayout getPackageLayout(PatternNode node) {
        PatternLayout patternLayout = PatternLayoutFactory.createLayout();
        ElementSimpleLayout es = PatternLayoutFactory.createElementSimpleLayout();
        es.addKey("name");
        es.addKey("updateTime");
        es.addKey("version");
        patternLayout.setElementLayout(node.getElementNumber(), es);
        return patternLayout;
    }
    
    /**
     * Loads all deployed packages from CMDB 
     * 
     * @return Deployed packages
     * @throws Exception 
     * 
     */
    public static Map loadPackagesFromCmdb(int customerId) throws Exception{
        // There is a class condition and no property condition, so every deployedPackage object of
        // the customer matches.
        ElementClassCondition classCondition =
            PatternConditionFactory.createElementClassCondition(
            CmdbQualifiedNameFactory.createCmdbQualifiedName("", "deployedPackage"),
            true);
        ElementCondition condition = PatternConditionFactory.createElementCondition(classCondition);
        // A single pattern node numbered 1, and the layout built below is attached to this same
        // element number.
        ModifiablePatternNode patternNode =
            PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1),
                                                            condition,
                                                            true,
                                                            null,
                                                            "");
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(patternNode);
        // The pattern is named getPackages, placed in the report group, and holds one node and no
        // links.
        ModifiablePattern pattern =
            PatternDefinitionFactory.createPattern("",
                                                   "getPackages",
                                                   PatternGroupId.PATTERN_GROUP_REPORT,
                                                   pgraph);
        PatternLayout layout = getPackageLayout(patternNode);
        // Returns a map of PackageInfo keyed by package name, which is empty when nothing matches.
        return getDeployedPackages(pattern, layout, customerId);
    }
    
    /**
     * Shared by loadPackagesFromCmdb and getPackageFromCmdb: converts each returned
     * deployedPackage object into a PackageInfo keyed by name, so a later object with the same
     * name replaces an earlier one.
     */
    private static Map getDeployedPackages(ModifiablePattern pattern, PatternLayout layout, int customerId) throws Exception {
        TqlQueryGetAdHocMap tqlQueryGetAdHocMap = new TqlQueryGetAdHocMap(pattern,layout);
        invokeOperation(tqlQueryGetAdHocMap, customerId);
        HashMap packages = new HashMap();
        TqlResultMap resultMap = tqlQueryGetAdHocMap.getResultMap();
        if (resultMap != null) {
            ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator();
            while (iter.hasNext()) {
                CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
                CmdbObjects objs = resultEntry.getObjects();
                ReadOnlyIterator iter1 = objs.getObjectsIterator();
                while (iter1.hasNext()) {
                    CmdbObject object = (CmdbObject) iter1.next();
                    // Version may be missing from the layout or empty, and both cases yield an
                    // empty string, while name and updateTime must be present.
                    CmdbProperty versionProperty = object.getProperty("version");
                    String version="";
                    if(versionProperty!=null && !versionProperty.isValueEmpty()){
                        version = (String)versionProperty.getValue();
                    }
                    PackageInfo pck = new PackageInfo((String) object.getProperty("name").getValue(), 
                                                      ((Long) object.getProperty("updateTime").getValue()).longValue(),
                                                      version);
                    packages.put(pck.getName(), pck);
                }
            }
        }
        return packages;
    }
    
    
    private static HashSet getDeployedPackageDependencies(ModifiablePattern pattern, PatternLayout layout, int customerId) throws Exception {
        TqlQueryGetAdHocMap tqlQueryGetAdHocMap = new TqlQueryGetAdHocMap(pattern,layout);
        invokeOperation(tqlQueryGetAdHocMap, customerId);
        HashMap packages = new HashMap();
        TqlResultMap resultMap = tqlQueryGetAdHocMap.getResultMap();
        if (resultMap != null) {
            ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator();
            while (iter.hasNext()) {
                CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
                CmdbObjects objs = resultEntry.getObjects();
                ReadOnlyIterator iter1 = objs.getObjectsIterator();
                while (iter1.hasNext()) {
                    CmdbObject object = (CmdbObject) iter1.next();
                    // Unlike getDeployedPackages, version is read here without a null or empty
                    // check.
                    PackageInfo pck = new PackageInfo((String) object.getProperty("name").getValue(), 
                                                      ((Long) object.getProperty("updateTime").getValue()).longValue(),
                                                      (String)object.getProperty("version").getValue());
                    packages.put(pck.getName(), pck);
                }
            }
        }
        return null;
    }
    
    /**
     * Extracts all resources deployed for a specific package
     * 
     * @param packageName package name
     * @return Map of the package resources keyed by absolute name
     * @throws Exception 
     */
    public static HashMap getPackageResourcesFromCmdb(String packageName, int customerId) throws Exception {
        // Matches resources whose package_name equals packageName ignoring case, so the argument
        // Core also finds resources stored under core.
        ModifiableElementPropertiesCondition propCondition = 
            PatternConditionFactory.createElementPropertiesCondition();
        propCondition.addPropertyCondition(
            PatternConditionFactory.createPropertyCondition("package_name", 
                                                            ConditionOperator.EQUAL_IGNORE_CASE, 
                                                            packageName, 
                                                            false));
        ElementClassCondition classCondition =
            PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
                                                                                                                "deployedResource"), 
                                                                true);
        // The class and property conditions together restrict the node to deployedResource objects
        // of that package.
        ElementCondition condition = PatternConditionFactory.createElementCondition(classCondition,propCondition);
        ModifiablePatternNode patternNode =
            PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1),
                                                            condition,
                                                            true,
                                                            null,
                                                            "");
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(patternNode);
        ModifiablePattern pattern =
            PatternDefinitionFactory.createPattern("",
                                                   "getResourcesByPackageName",
                                                   PatternGroupId.PATTERN_GROUP_REPORT,
                                                   pgraph);
        // The layout lists exactly the properties that the conversion in
        // getDeployedPackageResources reads.
        PatternLayout layout = getResourcesPropertiesLayout(patternNode);
        return getDeployedPackageResources(pattern, layout, customerId);
    }
	
    /**
     * Runs query tql to find package by name.
     * 
     * @param packageName package name
     * @return PackageInfo of the specific package
     */
    public static PackageInfo getPackageFromCmdb(String packageName, int customerId) throws Exception {
        // Uses the plain equality operator on name, not the ignore-case operator used for
        // resources.
        ModifiableElementPropertiesCondition propCondition = 
            PatternConditionFactory.createElementPropertiesCondition();
        propCondition.addPropertyCondition(
            PatternConditionFactory.createPropertyCondition("name", 
                                                            ConditionOperator.EQUEL, 
														    packageName, 
														    false));
        ElementClassCondition classCondition =
            PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
                                                                                                                "deployedPackage"), 
                                                                true);
        ElementCondition condition = PatternConditionFactory.createElementCondition(classCondition,propCondition);
        ModifiablePatternNode patternNode =
            PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1),
                                                            condition,
                                                            true,
                                                            null,
                                                            "");
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(patternNode);
        ModifiablePattern pattern =
            PatternDefinitionFactory.createPattern("",
                                                   "getPackageByName",
                                                   PatternGroupId.PATTERN_GROUP_REPORT,
                                                   pgraph);
        // The full layout fetches every property, which covers the name, updateTime and version
        // that getDeployedPackages reads.
        PatternLayout layout = getFullLayout(patternNode);
        Map packages = getDeployedPackages(pattern, layout, customerId);
        PackageInfo pck = null;
        if(packages!=null){
            // The result is keyed by the stored name, so the lookup finds a package only when that
            // name equals the argument exactly; otherwise pck stays null.
            pck = (PackageInfo)packages.get(packageName);
        }
        return pck;
    }
    
    
    /**
     * Rebuilds the package id from its name, fetches its neighbours one level deep with a
     * type-only layout, and returns the links the result graph gives for that id through
     * getLinksToSource.
     */
    public static Collection getLinksToPackageFromCmdb(CmdbClassModel classModel, String packageName, int customerId) throws Exception {
        CmdbProperties properties = CmdbPropertyFactory.createProperties();
        properties.add(CmdbPropertyFactory.createProperty("name", packageName));
        CmdbObjectID objId = DataFactoryCreator.create(classModel).createObjectID("deployedPackage",properties);
        TqlQueryGetNeighborsGraph query = new TqlQueryGetNeighborsGraph(objId,1,PatternLayoutFactory.createTypeLayout());
        invokeOperation(query, customerId);
        CmdbGraph graph = query.getResultGraph();
        return graph.getLinksToSource(objId);
    }
    
    /**
     * Gets all links from CMDB for PackageName 
     * @param classModel Cmdb Class Model
     * @param packageName package name
     * @param customerId Customer ID
     * @return {@link CmdbGraph}
     * @throws Exception CMDB exceptions
     */
    public static CmdbGraph getPackageLinksFromCmdb(CmdbClassModel classModel, String packageName, int customerId) throws Exception {
        // The id is derived from the name alone, as in deploy and undeploy, so it addresses the
        // deployedPackage with that name.
        CmdbProperties properties = CmdbPropertyFactory.createProperties();
        properties.add(CmdbPropertyFactory.createProperty("name", packageName));
        CmdbObjectID objId = DataFactoryCreator.create(classModel).createObjectID("deployedPackage",properties);
        // This is the same one-level neighbour query as above, but it returns the whole graph
        // instead of a filtered link collection.
        TqlQueryGetNeighborsGraph query = new TqlQueryGetNeighborsGraph(objId,1,PatternLayoutFactory.createTypeLayout());
        invokeOperation(query, customerId);
        return query.getResultGraph();
    }
	
    
    /**
     * Seven keys that match one for one the properties read in getDeployedPackageResources, so
     * removing a key here breaks that conversion.
     */
    private static PatternLayout getResourcesPropertiesLayout(ModifiablePatternNode patternNode) {
        PatternLayout patternLayout = PatternLayoutFactory.createLayout();
        ElementSimpleLayout es = PatternLayoutFactory.createElementSimpleLayout();
        es.addKey("updateTime");
        es.addKey("content");
        es.addKey("ext");
        es.addKey("name");
        es.addKey("path");
        es.addKey("subsystem");
        es.addKey("package_name");
        patternLayout.setElementLayout(patternNode.getElementNumber(), es);
        return patternLayout;
    }
    
    private static PatternLayout getFullLayout(ModifiablePatternNode patternNode) {
        PatternLayout patternLayout = PatternLayoutFactory.createLayout();
        ElementSimpleLayout es = PatternLayoutFactory.createElementSimpleLayout();
        // Requests every property layer instead of naming individual keys.
        es.setAllLayer(true);
        patternLayout.setElementLayout(patternNode.getElementNumber(), es);
        return patternLayout;
    }
    
	
    /**
     * Removes the single deployedPackage object whose id is derived from the name alone; resources
     * are removed separately through undeployResourceFromCMDB.
     */
    public static void undeployPackageFromCMDB(CmdbClassModel classModel, String packageName, int customerId) throws PackageException {
    	CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty("name", packageName));
		CmdbObjectID objId = DataFactoryCreator.create(classModel).createObjectID("deployedPackage",properties);
		ModelUpdateRemoveObjects op = new ModelUpdateRemoveObjects(objId);
		invokeOperation(op, customerId);
    }
    
    public static void undeployResourceFromCMDB(CmdbClassModel classModel, ResourceInfo res, int customerId) throws PackageException {
    	// The id is derived from the full converted property set, so res must carry the same
    	// values used when deployResourceInCMDB created the object, or a different id results.
    	CmdbProperties properties = PackageCmdbConverter.resource2CmdbProperties(res);
    	CmdbObjectID objId = DataFactoryCreator.create(classModel).createObjectID("deployedResource",properties);
		ModelUpdateRemoveObjects op = new ModelUpdateRemoveObjects(objId);
		invokeOperation(op, customerId);
    }
}
