package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jdom.Document;

/**
 * Read and write operations the discovery server offers for domains, packages, jobs, scripts, TQL
 * queries, statistics and resources.
 */
public interface ServerDiscoveryAPI {

    /**
     * Returns the list of all modules in the discovery server.
     * 
     * 
     * @return Set of modules
     */
    public Set loadModules();

    /**
     * Reloads data from server into the memory cache.
     */
    public void reloadUIData();

    /**
     * Returns the list of all discovery domains in the discovery server.
     * 
     * 
     * @return Set of domains
     */
    public Set loadDomains();

    /**
     * Returns the list of all discovery packages in the discovery server.
     * 
     * 
     * @return Set of packages
     */
    public Set loadPackages();

    /**
     * Returns a dictionary of all probe IP ranges in the discovery server.
     * 
     * 
     * @return dictionary of IP ranges
     */
    public Hashtable loadProbeIpRanges();

    /**
     * Updates the server with the given set of packages.
     * 
     * 
     * @param packages - packages to be updated
     */
    public void savePackages(Set packages);

    /**
     * Updates the server with the given set of domains.
     * 
     * 
     * @param domains - domains to be updated
     */
    public void saveDomains(Set domains);

    /**
     * Loads the job definition from the resource server.
     * This returns an XML representation of the job.
     * 
     * @param jobName name of the job to load
     * @return the raw job definition as an XML document.
     */
    public Document loadPatternDefinition(String jobName);
    /**
     * Returns all TQL queries in the discovery server.
     * 
     * @return array of <code>DiscoveryTqlData</code> objects
     */
    public DiscoveryTqlData[] getAllTqls();

    /**
     * Reloads all TQL related data from server into the memory cache.
     * @throws DortanorException if operation failed due to an error
     */
    public void reloadTqlsData() throws DortanorException;
    
    /**
     * Returns the content of the specified script.
     *
     * @param scriptFileName the name of the script
     * @return the content of the specified script
     */
    public String getScriptText(String scriptFileName);

    /**
     * Returns all available scripts in the server
     *
     * @return list of script names
     */
    public List getScriptNames();

    /**
     * Returns the discovery job statistics
     *
     * @param jobName the name of the job
     * @return DiscoveryPatternStats instance
     */
    public DiscoveryPatternStats getDiscoveryPatternStats(String jobName);

    /**
     * Returns the discovery job statistics
     *
     * @param jobName the name of the job
     * @return DiscoveryPatternStats instance
     */
    public DiscoveryPatternStats getDiscoveryModuleStats(String jobName);

    /**
     * Resets the discovery job statistics
     *
     * @param jobName the name of the job
     */
    public void resetDiscoveryPatternStats(String jobName);

    /**
     * Resets the discovery job statistics
     *
     * @param jobName the name of the job
     */
    public void resetDiscoveryModuleStatus(String jobName);

    /**
     * To get destination information related to a particular job.
     * 
     * @param jobName the name of the job
     * @param destinationIds the Vector of the destination ids
     * @return DiscoveryDestinationInfo array
     */
    public DiscoveryDestinationInfo[] getDiscoveryPatternDestInfo(String jobName, Vector destinationIds);

    /**
     * To get the destination ID list for this job.
     * 
     * @param jobName the name of the job
     * @return Vector of destination Ids relative to this job
     */
    public Vector getPatternDestStrVec(String jobName);

    /**
     * Updates the discovery pattern content
     *
     * @param jobName the name of the job to update
     * @param fileName the name of the job's file
     * @param fileContent the new content of the pattern's file
     * @throws Exception if the update fails
     */
    public void updateDiscoveryPattern(String jobName, String fileName, String fileContent) throws Exception;

    /**
     * Gets the specified resource
     *
     * @param resourceType the type of the resource
     * @param optionName the name of the option to get
     * @return the associated file name
     */
    public String getDiscoveryResourceData(int resourceType, String optionName);

    /**
     * Updates the specified resource
     *
     * @param resourceType the type of the resource
     * @param optionName the name of the option to get
     * @param fileName the associated file name
     */
    public void updateDiscoveryResourceData(int resourceType, String optionName, String fileName);

    /**
     * Removes the specified resource
     *
     * @param resourceType the type of the resource
     * @param optionName the name of the option to remove
     */
    public void removeDiscoveryResourse(String resourceType, String optionName);

    /**
     * Creates new discovery resource
     *
     * @param resourceType the type of the resource
     * @param optionName the name of the option
     * @param fileName the name of the file
     * @param description the description of the option
     */
    public void createNewDiscoveryResource(int resourceType, String optionName, String fileName, String description);

    /**
     * Gets all discovery resources
     *
     * @param resourceType the type of the resource
     */
    public StringVector getAllDiscoveryResources(int resourceType);    
}
