package dortanor.common.system.types.collectors;

import dortanor.common.system.acl.AclModel;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.IPUtil;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class DiscoveryManager {

	// Discovery manager category.
	private Category cat = Category.getInstance(DiscoveryManager.class.getName());

	// Description of pattern that does not exist in server
	private final static String MISSING_PATTERN_DESC = "not found in deployed packages";

	// memory presentation of deployed discovery packages and modules
	private Set packages, modules;

	// memory presentation of domain data configuration
	private Set domains = new HashSet();

	// stores the domains data as was loaded from server , used for determining
	// if data was changed
	private StringBuffer originalDomainsAsXmlString;

	// each entry of this hash table has domain name as a key and list of string
	// (probe ips) as a value.
	private Hashtable probeIpRanges;

	// list of current configured TQLs
	private DiscoveryTqlData[] tqls;

	// pattern name to deployed package (container) mapping cache
	private Map patternNameToPackage = new HashMap();

	// pattern name to list of used modules
	private Map patternNameToModulesList = new HashMap();

	// protocol class name to protocol definition
	private Map protocolClassNameToProtocolDef = new HashMap();

	// stores the patterns that were active in server when data was loaded
	private Set patternsActiveInServer = new HashSet();

	// the active patterns at the time data was loaded
	private Set originalSelectedPatternes;

	// server discovery API implementation
	private static ServerDiscoveryAPI serverDiscoveryAPI;

	// singleton instance
	private static DiscoveryManager instance = new DiscoveryManager();

	protected DiscoveryManager() {
	    
	}

	public static void init(ServerDiscoveryAPI aServerDiscoveryAPI) {
		serverDiscoveryAPI = aServerDiscoveryAPI;
	}

	// saving and loading discovery manager data operations
	public void saveData() {

		// if domain data has changed, save it to server
		if (domainsChanged()) {
			// The baseline is refreshed only after the save call returns, so a save that throws
			// leaves the data still marked as changed.
			serverDiscoveryAPI.saveDomains(domains);

			// update original reference to the new domain data state (was
			// saved)
			originalDomainsAsXmlString = domainDataToXmlString();
		}

		// save entire packages set
		serverDiscoveryAPI.savePackages(packages);
	}

	/**
	 * Checks if the domain data were changed by converting the current domain
	 * state into it's ucmdb model representation and comparing the raw xml
	 * strings.
	 * 
	 * @return true if data was changed.
	 */
	public boolean domainsChanged() {

		// With no saved baseline, any domain present counts as a change and an empty set does not.
		// Once a baseline exists, an empty domain set always counts as changed, even though its
		// XML would be the empty string.
		if (originalDomainsAsXmlString == null || originalDomainsAsXmlString.toString().equals("")) {
			if (domains.size() == 0) {
				return false;
			} else {
				return true;
			}
		}
		if (domains.size() == 0) {
			return true;
		}

		StringBuffer newDataAsXmlString = new StringBuffer(4096);

		newDataAsXmlString = domainDataToXmlString();

		// Comparison is on raw concatenated XML, so it depends on domain iteration order and on
		// protocol vectors being sorted the same way as at load time.
		boolean changed = !originalDomainsAsXmlString.toString().equals(newDataAsXmlString.toString());

		if (cat.isDebugEnabled()) {
			cat.debug("DomainData changed?=" + changed);
		}

		return changed;
	}

    /**
     * Reloads the TQL's from server without reloading the whole data model
     */
	public void reloadTqls() {
		try {
			serverDiscoveryAPI.reloadTqlsData();
			tqls = serverDiscoveryAPI.getAllTqls();
		} catch (DortanorException e) {
			cat.error("Error reloading Discovery TQLs data from server", e);
		}
	}

	/**
     * Reloads the entire data model.
     */
	public void loadData(List cmdbProtocolClassList) {
		serverDiscoveryAPI.reloadUIData();

        // Cleared before repopulating so patterns and module lists from an earlier load do not
        // linger; the package name map is not cleared, so names from an earlier load stay mapped.
        patternsActiveInServer.clear();
        patternNameToModulesList.clear();
		tqls = serverDiscoveryAPI.getAllTqls();
		loadDomains();

		probeIpRanges = serverDiscoveryAPI.loadProbeIpRanges();

		// loading modules
		modules = serverDiscoveryAPI.loadModules();
		// A null result from the server becomes an empty set so the loops below and later getters
		// never iterate null.
		modules = modules == null ? new HashSet() : modules;

		// load packages
		packages = serverDiscoveryAPI.loadPackages();
		packages = packages == null ? new HashSet() : packages;

		// mapping
		// deployed packages definitions.
		for (Iterator it = packages.iterator(); it.hasNext();) {
			DiscoveryPackage discoveryPackageInfo = (DiscoveryPackage) it.next();

			// get patterns
			Set patterns = discoveryPackageInfo.getPatterns();

			for (Iterator patternIt = patterns.iterator(); patternIt.hasNext();) {
				DiscoveryPattern discoveryPattern = (DiscoveryPattern) patternIt.next();
				// A pattern name found in more than one package maps to the last package iterated,
				// which depends on set order.
				patternNameToPackage.put(discoveryPattern.getName(), discoveryPackageInfo);
                if(discoveryPattern.isActive()){
                    patternsActiveInServer.add(discoveryPattern);
                }
			}
		}

		// mapping pattern name to modules it is used in:
		for (Iterator it = modules.iterator(); it.hasNext();) {
			DiscoveryModule discoveryModule = (DiscoveryModule) it.next();

			// get patterns names
			Set patternNames = discoveryModule.getPatternNames();

			for (Iterator patternNameIt = patternNames.iterator(); patternNameIt.hasNext();) {
				// get pattern name
				String patternName = (String) patternNameIt.next();

				// get or create a modules list for this pattern name
				List moduleList = (List) patternNameToModulesList.get(patternName);
				if (moduleList == null) {
					moduleList = new ArrayList();
					// One list per pattern name; a module that names a pattern appears once per
					// occurrence in its name set.
					patternNameToModulesList.put(patternName, moduleList);
				}

				// add the module to this list
				moduleList.add(discoveryModule);
			}
		}
		
		// A null list skips protocol loading entirely instead of failing.
		for (int i = 0; cmdbProtocolClassList != null && i < cmdbProtocolClassList.size(); i++) {
			CmdbClass cmdbClass = (CmdbClass) cmdbProtocolClassList.get(i);
			String protocolName = cmdbClass.getName();
			// The base class named "protocol" is left out so only concrete protocol classes become
			// definitions.
			if (!protocolName.equals("protocol")) {
				ProtocolClassDefinition protocolClassDefinition = new ProtocolClassDefinition(cmdbClass);
				protocolClassNameToProtocolDef.put(protocolName, protocolClassDefinition);
			}

		}
        // Must run after packages are loaded: this snapshot is the baseline for telling newly
        // activated patterns apart from ones already active.
        originalSelectedPatternes = getActivePatterns();
	}

	// loading domains and creating their string representation.
	private void loadDomains() {

		// loading from server
		domains = serverDiscoveryAPI.loadDomains();

		for (Iterator it = domains.iterator(); it.hasNext();) {
			DomainData domainData = (DomainData) it.next();
			Collection protocolVectors = domainData.getHashProtocol().values();

			// sort each protocol vector
			for (Iterator protocolVectorIterator = protocolVectors.iterator(); protocolVectorIterator.hasNext();) {
				Vector protocolVector = (Vector) protocolVectorIterator.next();
				// Sorting here makes the baseline XML stable; edits that add protocol entries
				// without re-sorting will show as a change even when the content is equal.
				Collections.sort(protocolVector);
			}
		}

		// creating original xml-string representation.
		originalDomainsAsXmlString = domainDataToXmlString();

	}

	private StringBuffer domainDataToXmlString() {

		StringBuffer buffer = new StringBuffer();

		for (Iterator it = domains.iterator(); it.hasNext();) {
			DomainData domainData = (DomainData) it.next();
			// Concatenates each domain's XML in set iteration order; nothing separates domains, so
			// the result is only fit for equality checks.
			String domainDataXmlString = domainData.toOSH().toXmlString();
			buffer.append(domainDataXmlString);
		}

		return buffer;

	}

    public static DiscoveryManager getInstance() {
		return instance;
	}

	/**
	 * Gets the pattern by it’s name.
	 * 
	 * @param name
	 * @return the pattern by name
	 */
	public DiscoveryPattern getPattern(String name) {

		DiscoveryPackage pkg = (DiscoveryPackage) patternNameToPackage.get(name);
		if (pkg != null) {
			DiscoveryPattern discoveryPattern = pkg.getPattern(name);

			return discoveryPattern;
		} else {
			return null;
		}

	}

	/**
	 * Gets the deployed package that contains the given pattern
	 * 
	 * @param patternName
	 * @return the package (base container for discovery modules/patterns) that
	 *         contains the pattern
	 */
	public DiscoveryPackage getPkgForPattern(String patternName) {

		return (DiscoveryPackage) patternNameToPackage.get(patternName);
	}

	/**
	 * Gets list of discovery module that uses the given pattern
	 * 
	 * @param patternName
	 * @return
	 */
	public List getPatternModules(String patternName) {
		return (List) patternNameToModulesList.get(patternName);
	}

	/**
	 * Gets a list of scripts names from server
	 * 
	 * @return
	 */
	public List getScriptNames() {
		return serverDiscoveryAPI.getScriptNames();
	}

	/**
	 * Loads the script text from server for later view or modification
	 * 
	 * @param scriptName
	 * @return
	 */
	public String getScriptText(String scriptName) {
		return serverDiscoveryAPI.getScriptText(scriptName);
	}

	/**
	 * Gets the packages set
	 */
	public Set getPackages() {
		return packages;
	}

	/**
	 * Gets the discovery modules set
	 */
	public Set getModules() {
		return modules;
	}

	/**
	 * Gets the patterns used in module.
	 * 
	 * @param module
	 * @return
	 */
	public Set getModulePatterns(DiscoveryModule module) {
		return getPatternsByNames(module.getPatternNames());
	}

	/**
	 * Gets the patterns for the given names, using a placeholder entry for
	 * each missing pattern
	 * 
	 * @param patternNames
	 * @return
	 */
	private Set getPatternsByNames(Set patternNames) {

		// Presized to the name count; each name yields exactly one entry, real or placeholder.
		Set patterns = new HashSet(patternNames.size());

		DiscoveryManager discoveryMgr = DiscoveryManager.getInstance();

		for (Iterator it = patternNames.iterator(); it.hasNext();) {
			String patternName = (String) it.next();

			DiscoveryPattern discoveryPattern = discoveryMgr.getPattern(patternName);

			if (discoveryPattern == null) {
				discoveryPattern = createMissingPatternEntry(patternName);
			}
			patterns.add(discoveryPattern);
		}

		return patterns;
	}

	/**
	 * Creates a fake pattern to represent a missing pattern definition
	 * 
	 * @param patternName
	 * @return
	 */
	private DiscoveryPattern createMissingPatternEntry(String patternName) {

		// The " (missing)" suffix keeps the placeholder's name distinct from the requested name.
		DiscoveryPattern missingPattern = new MissingDiscoveryPattern(patternName + " (missing)", MISSING_PATTERN_DESC);

		return missingPattern;
	}

	// operations related to patterns and modules statistics
	/**
	 * Resets the statistics counters for pattern or module.
	 * 
	 * @param item
	 */
	public void resetItemStats(DiscoveryItem item) {

		// Items that are neither a pattern nor a module are ignored silently.
		if (item instanceof DiscoveryPattern) {

			serverDiscoveryAPI.resetDiscoveryPatternStats(item.getName());

		} else if (item instanceof DiscoveryModule) {

			// this is discovery module
			serverDiscoveryAPI.resetDiscoveryModuleStatus(item.getName());
		}
	}

	/**
	 * Retrieves the information about the wrote/reported destinations of the
	 * specified discovery pattern.
	 * 
	 * @param discoveryPatternId
	 * @return
	 */
	public DiscoveryDestinationInfo[] getDiscoveryPatternDestInfo(String discoveryPatternId,
			Vector destinationVector) {

		DiscoveryDestinationInfo[] destInfo = serverDiscoveryAPI.getDiscoveryPatternDestInfo(discoveryPatternId,
				destinationVector);

		return destInfo;
	}

	/**
	 * Updates discovery pattern in server with new definition.
	 */
	public void updateDiscoveryPattern(DiscoveryPattern discoveryPattern) throws Exception {

		XMLOutputter xmlOut = new XMLOutputter();
		String xmlText = xmlOut.outputString(discoveryPattern.getXmlDefinition());

		// Throws if the pattern has no package mapping, since the package lookup returns null for
		// unknown names.
		serverDiscoveryAPI.updateDiscoveryPattern(this.getPkgForPattern(discoveryPattern.getName()).getName(),
				discoveryPattern.getName(), xmlText);
	}

	public CmdbClass getTqlOutputClass(Pattern tqlPattern) {
		CmdbClass outClass = null;

		ReadOnlyIterator it = tqlPattern.getPatternGraph().getNodesIterator();
		while (it.hasNext()) {
			PatternNode pNode = (PatternNode) it.next();
			if (!pNode.isVisible()) {
				continue;
			}

			// get out class
			String elemClassName = pNode.getCondition().getClassCondition().getClassName();
			// Resolved through the class model at each node; an unknown class name yields whatever
			// the model returns for it, and the following descendant test relies on it being
			// non-null.
			CmdbClass elemClass = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(elemClassName);

			if (outClass != null) {
				// Walks up from the running common class until the element's class descends from
				// it, so after all visible nodes the result is their closest shared ancestor. The
				// loop assumes every class sits under one root; a class outside that chain would
				// reach a null superclass and fail.
				while (!elemClass.isDescendantOf(outClass.getName()) && !elemClass.getName().equals(outClass.getName())) {
					outClass = outClass.getResolvedSuperClass();
				}
			} else {
				outClass = elemClass;
			}
		}

		// No visible nodes, or an empty graph, falls back to the root class "object" so callers
		// always get a class.
		if (outClass == null) {
			outClass = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass("object");
		}

		return outClass;
	}

	/**
	 * Gets the content of a file deployed on server
	 * 
	 * @param fileName
	 * @return
	 */
	public String getFileText(String fileName) {
		// The resource type code 4 is shared with setFileText, and 3 is used for scripts.
		return getDiscoveryResourceData(4, fileName);
	}

	public void setFileText(String fileName, String newText) {
		updateDiscoveryResourceData(4, fileName, newText);
	}
	
	public void setScriptText(String scriptName, String newScriptText) {
		updateDiscoveryResourceData(3, scriptName, newScriptText);
	}

	public ProtocolClassDefinition getProtocolClassDefinition (String className) {
		return (ProtocolClassDefinition) protocolClassNameToProtocolDef.get(className);
	}
	public String[] getProtocolNames() {
		
		// Array order follows the hash map's key order, so callers get no sorted order.
		String[] protocolNames = new String[protocolClassNameToProtocolDef.size()];
		
		Iterator it = protocolClassNameToProtocolDef.keySet().iterator();
		int index = 0;
		while (it.hasNext()){
			String protocolName = (String) it.next();
			protocolNames[index++] = protocolName;
		}
		return protocolNames;
	}
	
	/**
	 * Gets the domains set
	 */
	public Set getDomains() {
		return domains;
	}

	/**
	 * Gets probe IP ranges
	 * 
	 * @return
	 */
	public Hashtable getProbeIpRanges() {
		return probeIpRanges;
	}

	/**
	 * sets the new modules set
	 * @param modules
	 */
	public void setModules(Set modules) {
		this.modules = modules;
	}

	/**
	 * Sets the new packages set
	 * @param packages
	 */
	public void setPackages(Set packages) {
		this.packages = packages;
	}

	/**
	 * Checks if a pattern exists in one of the configured packages.
	 *
	 * @param patternName
	 * @return true if the pattern exists in a package, false otherwise.
	 */
	public boolean isPatternExists(String patternName) {
		for (Iterator iter = packages.iterator(); iter.hasNext();) {
			DiscoveryPackage pkg = (DiscoveryPackage) iter.next();
			if (pkg.isPatternExist(patternName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a set containing all the patterns from all exists packages
	 * @return
	 */
	public Set getAllPatterns() {
		Set allPatterns = new HashSet();
		for (Iterator iter = packages.iterator(); iter.hasNext();) {
			DiscoveryPackage pkg = (DiscoveryPackage) iter.next();
			allPatterns.addAll(pkg.getPatterns());
		}
		return allPatterns;
	}

	/**
	 * Return a set containing all active patterns from all exists packages
	 * @return
	 */
	public Set getActivePatterns() {
		Set activePatterns = new HashSet();
		for (Iterator iter = packages.iterator(); iter.hasNext();) {
			DiscoveryPackage pkg = (DiscoveryPackage) iter.next();
			Set patterns = pkg.getPatterns();
			for (Iterator iterator = patterns.iterator(); iterator.hasNext();) {
				DiscoveryPattern discoveryPattern = (DiscoveryPattern) iterator.next();
				if(discoveryPattern.isActive()){
					activePatterns.add(discoveryPattern);
				}
			}
		}
		return activePatterns;
	}
	
	/**
	 * Returns true if a pattern was active in the server when data was loaded, false otherwise
	 * @param discoveryPattern
	 * @return
	 */
	public boolean isPatternActiveInServer(DiscoveryPattern discoveryPattern) {
		return patternsActiveInServer.contains(discoveryPattern);
	}

	/**
	 * Gets the pattern or module statistics
	 * @param discoveryItem
	 * @return
	 */
	public DiscoveryPatternStats getDiscoveryItemStats(DiscoveryItem discoveryItem) {

		if (discoveryItem instanceof DiscoveryPattern) {
			return serverDiscoveryAPI.getDiscoveryPatternStats(discoveryItem.getName());

		} else if (discoveryItem instanceof DiscoveryModule){
			// this is discovery module
			return serverDiscoveryAPI.getDiscoveryModuleStats(discoveryItem.getName());
		} 
		// Null for items that are neither a pattern nor a module.
		return null;
		
	}

	/**
	 * Returns a set containing the names of the protocols required by newly
	 * activated patterns that have no instances in every domain
	 * 
	 * @return
	 */
	public Set getMissingProtocolsInstances() {

		Set missingProtocolInstancesNames = new HashSet();
		Set activePatterns = getActivePatterns();
		for (Iterator iter = activePatterns.iterator(); iter.hasNext();) {
			DiscoveryPattern discoveryPattern = (DiscoveryPattern) iter.next();
			List requiredProtocolNames = discoveryPattern.getProtocolNames();
			boolean wasSelectedLastTime;
			// Patterns already active at load time are skipped, so only newly activated patterns
			// are checked.
			wasSelectedLastTime = DiscoveryManager.getInstance().getLastSelectedPatternes().contains(discoveryPattern);
			
			if (requiredProtocolNames != null && wasSelectedLastTime == false) { // not all patterns require credentials
				for (int i = 0; i < requiredProtocolNames.size(); i++) {
					String requiredProtocolName = (String) requiredProtocolNames.get(i);
					// A protocol is reported unless every domain holds at least one instance of
					// it.
					if (isProtocolHasInstances(requiredProtocolName) == false)
						missingProtocolInstancesNames.add(requiredProtocolName);
				}
			}
		}
		return missingProtocolInstancesNames;
	}
	
	/**
	 * Returns a set containing the names of the missing protocol classes
	 * 
	 * @return
	 */
	public Set getMissingProtocolClasses() {

		Set missingProtocolClassNames = new HashSet();
		Set allPatterns = getAllPatterns();
		for (Iterator iter = allPatterns.iterator(); iter.hasNext();) {
			DiscoveryPattern discoveryPattern = (DiscoveryPattern) iter.next();
			List requiredProtocolNames = discoveryPattern.getProtocolNames();
			
			if (requiredProtocolNames != null)  { // not all patterns require credentials
				for (int i = 0; i < requiredProtocolNames.size(); i++) {
					String requiredProtocolName = (String) requiredProtocolNames.get(i);
					// Unlike the instance checks, this covers all deployed patterns, active or
					// not.
					if (isProtocolDefExists(requiredProtocolName) == false)
						missingProtocolClassNames.add(requiredProtocolName);
				}
			}
		}
		return missingProtocolClassNames;
	}
	private boolean isProtocolDefExists(String requiredProtocolName) {
		
		ProtocolClassDefinition object = (ProtocolClassDefinition)protocolClassNameToProtocolDef.get(requiredProtocolName);
		return (object != null);
	}
	/**
	 * Create a set containing the names of the missing protocol classes instances of this domain
	 * @param domainName
	 * @return
	 */
	public Set getMissingProtocolsInstances(String domainName) {

		Set missingProtocolInstancesNames = new HashSet();
		DomainData domainData = getDomainData(domainName);
		
		if(domainData == null){
			cat.error("domain:" + domainName + " was not found");
			return missingProtocolInstancesNames;
		}
		
		Set activePatterns = getActivePatterns();
		
		
		for (Iterator iter = activePatterns.iterator(); iter.hasNext();) {
			DiscoveryPattern discoveryPattern = (DiscoveryPattern) iter.next();
			List requiredProtocolNames = discoveryPattern.getProtocolNames();
			if (requiredProtocolNames != null) { // not all patterns require credentials
				for (int i = 0; i < requiredProtocolNames.size(); i++) {
					String requiredProtocolName = (String)requiredProtocolNames.get(i);
					List domainProtocols = (List) domainData.getHashProtocol().get(requiredProtocolName);
					// Only an absent key counts as missing here; an empty list for the protocol is
					// treated as present, unlike the all-domains check.
					if(domainProtocols == null)
						missingProtocolInstancesNames.add(requiredProtocolName);
				}
			}
		}
		return missingProtocolInstancesNames;
	}
	private boolean isProtocolHasInstances(String requiredProtocolName) {
		// With no domains both counters stay 0 and the protocol counts as having instances.
		int domainCounter = 0;
		int instanceCounter = 0;
		for (Iterator iterator = domains.iterator(); iterator.hasNext();) {
			domainCounter ++;
			DomainData domainData = (DomainData) iterator.next();
			Vector protocolInstancesVec = (Vector)domainData.getHashProtocol().get(requiredProtocolName);
			if(protocolInstancesVec != null && protocolInstancesVec.size() > 0){
				instanceCounter ++;
			}
		}
		if(domainCounter == instanceCounter)
			return true;
		return false;
	}
	private DomainData getDomainData(String domainName) {
		for (Iterator iterator = domains.iterator(); iterator.hasNext();) {
			DomainData domainData = (DomainData) iterator.next();
			if(domainData.getName().equals(domainName))
				return domainData;
		}
		return null;
	}
	
	/**
	 * Gets tqls list
	 */
	public DiscoveryTqlData[] getTqls() {
		return tqls;
	}

	/**
	 * Gets the pattern xml definition for viewing and modifying
	 * @param patternName
	 * @return
	 */
	public Document getPatternDefinition (String patternName) {
		return serverDiscoveryAPI.loadPatternDefinition (patternName);
	}

	public static boolean hasPermission(String domain, String protocolName, int permissionType) {
		// With no ACL model loaded, every request is permitted.
		if (AclModel.getInstance() == null) {
			return true;
		}
		return AclModel.getInstance().isPermitted("domain", domain, protocolName, permissionType);
	}

	public Hashtable getProbesIpNotInRange() {
		Iterator domainIt = domains.iterator();
		Hashtable ipsNotInRange = new Hashtable();
		while (domainIt.hasNext()) {
			DomainData currDomain = (DomainData) domainIt.next();
			StringVector domainIpVector = currDomain.getRanges();

			// Domains with no probe entry are skipped; a domain whose probes all fall inside its
			// ranges gets no key in the result.
			if (probeIpRanges.containsKey(currDomain.getName())) {
				StringVector ipVector = (StringVector) probeIpRanges.get(currDomain.getName());
				Iterator ipIt = ipVector.iterator();
				while (ipIt.hasNext()) {
					String probeIp = (String) ipIt.next();
					//search in the ranges list
					if(!isIpInRange(domainIpVector,probeIp)){
						if (ipsNotInRange.containsKey(currDomain.getName())) {
							StringVector notInRangeIpList = (StringVector)ipsNotInRange.get(currDomain.getName());
							notInRangeIpList.add(probeIp);
						} else {
							StringVector notInRangeIpList = new StringVector();
							notInRangeIpList.add(probeIp);
							ipsNotInRange.put(currDomain.getName(), notInRangeIpList);
						}
					}
				}
			}
		}
		return ipsNotInRange;
	}

	boolean isIpInRange(StringVector ipVector, String testIp) {
		Iterator it = ipVector.iterator();

		while (it.hasNext()) {
			String ipInterval = (String) it.next();
			String[] splitedIpInterval = ipInterval.split("-");
			try {
				if ((IPUtil.parseIpToLong(splitedIpInterval[0]) <= IPUtil.parseIpToLong(testIp)) && (IPUtil.parseIpToLong(splitedIpInterval[1]) >= IPUtil.parseIpToLong(testIp))) {
					return true;
				}
			} catch (Exception e) {
				cat.error(e);
			}
		}
		return false;
	}

	public void addProbeRangesIpToDomain() {
		Iterator it = domains.iterator();
		Hashtable probesIps = getProbeIpRanges();

		while (it.hasNext()) {
			DomainData domain = (DomainData) it.next();
			if (probesIps.containsKey(domain.getName())) {
				StringVector probeIPRanges = convertIpToIpRange((StringVector) probesIps.get(domain.getName()));
				domain.getRanges().addAll(probeIPRanges);
			}
		}
	}

	private StringVector convertIpToIpRange(StringVector ipVector) {
		StringVector ipRangeVector = new StringVector();
		Iterator it = ipVector.iterator();
		while (it.hasNext()) {
			String ip = (String) it.next();
			ipRangeVector.add(ip + "-" + ip);
		}
		return ipRangeVector;
	}

    public Set getLastSelectedPatternes() {
        return originalSelectedPatternes;
    }

    /**
     * Returns the sorted names of the tqls whose output class is the given class or one of its descendants
     * @param expectedTqlOutput the out class name
     * @return a list of tqls that matched to the out class name
     */
    public Vector getRelevantTqls(String expectedTqlOutput) {
        Vector expectedTQLList = new Vector();
        // Throws if no TQLs have been loaded, since the array would be null.
        DiscoveryTqlData[] allDiscoveryTqls = getInstance().getTqls();
        java.util.List allDiscoveryTqlsList = new ArrayList(Arrays.asList(allDiscoveryTqls));
        // Sorted before filtering, so the returned names come out in the TQLs' natural order.
        Collections.sort(allDiscoveryTqlsList);

        for (int i = 0; i < allDiscoveryTqlsList.size(); i++) {
            DiscoveryTqlData tqlData = (DiscoveryTqlData) allDiscoveryTqlsList.get(i);
            CmdbClass tqlOutput =  ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(tqlData.getOutputClass());
            // The equality check also includes TQLs whose output is exactly the expected class, in
            // addition to its descendants.
            if(tqlOutput.isDescendantOf(expectedTqlOutput) || tqlOutput.getName().equals(expectedTqlOutput)){
                expectedTQLList.addElement(tqlData.getTqlName());
            }
        }
        return expectedTQLList;
    }

	/**
	 * Gets the pattern destination info string.
	 * @param discoveryPatternId
	 * @return
	 */
	public Vector getPatternDestStrVec(String discoveryPatternId) {
		return serverDiscoveryAPI.getPatternDestStrVec(discoveryPatternId);
	}

    /**
     * Loads content of some discovery resource file
     * @param resourseType
     * @param resourseName
     * @return
     */
    public String getDiscoveryResourceData(int resourseType, String resourseName) {
        return serverDiscoveryAPI.getDiscoveryResourceData(resourseType, resourseName);
    }

    /**
     * Saves modified content of some discovery resource file into the server
     * @param resourseType
     * @param resourseName
     * @param newData
     */
    public void updateDiscoveryResourceData(int resourseType, String resourseName, String newData) {
        serverDiscoveryAPI.updateDiscoveryResourceData(resourseType, resourseName, newData);
    }

    public void removeDiscoveryResourse(String resourseType, String resourseName) {
        serverDiscoveryAPI.removeDiscoveryResourse(resourseType, resourseName);
    }

    public void createNewDiscoveryResource(int resourseType, String resourseName,String newData, String packageName) {
        serverDiscoveryAPI.createNewDiscoveryResource(resourseType,resourseName,newData,packageName);
    }

    public StringVector getAllDiscoveryResourcesNames(int resourceType){
        return serverDiscoveryAPI.getAllDiscoveryResources(resourceType);
    }

	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A class lookup failure is turned into an Error carrying the original message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public static class MissingDiscoveryPattern extends DiscoveryPattern {

		/**
		 * Constructs discovery pattern object
		 * 
		 * @param name
		 *            the pattern name
		 * @param description
		 *            the pattern description
		 */
		public MissingDiscoveryPattern(String name, String description) {
			super(name, description);

		}

		public Element[] getTriggers() {
			return new Element[] {};
		}

		/**
		 * Placeholders are never active, so they are never added to active-pattern sets.
		 */
		public boolean isActive() {
			return false;
		}

		public DiscoveryDestinationInfo[] getPatternDestinationInfo() throws Exception {

			return new DiscoveryDestinationInfo[] {};
		}

	}
}
