package dortanor.common.utils;

import dortanor.common.system.defines.Consts;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * holds a table of the server addresses
 */ 
public class ServerManager {
    /**
     * Lazily created singleton; getInstance is unsynchronized, so concurrent first calls can make
     * two instances.
     */
    private static ServerManager serverManagerInstance;
    /**
     * table for server name/server address 
     * the key is the servername
     * the value is the full address of the server 
    */
    private Hashtable serverAddressTable = new Hashtable();
    /**
     * for each server the table contains a key.  
     * */
    private Hashtable serverKeyTable = new Hashtable();
    /**
     * for each server the table contains its last update date.
     * */
    private Hashtable serverUpdateTable = new Hashtable();
    private String gatewayAddress; 
    /**
     * server where the gateway runs 
     * */
    private String defaultServerAddress;
    /**
     * accumulates the number of unsuccessful connections to a given server
     */
    private Hashtable serverDownCounters = new Hashtable(); 
    /**
     * used to give a key to each alive server 
     */
    private static int keyCounter=0;
    
    static Category cat = Category.getInstance(ServerManager.class.getName());
    
    private ServerManager() {
        
    }
    
    public static ServerManager getInstance() {
        if (serverManagerInstance == null) {
            serverManagerInstance = new ServerManager();
        }
        return serverManagerInstance;
    }
    
    public String[] getServerNames() {
		ArrayList serverList = new ArrayList(serverAddressTable.keySet());
		return (String[])serverList.toArray(new String[serverList.size()]);
    }
    
    public String[] getServerAddresses() {
        ArrayList serverList = new ArrayList(serverAddressTable.values());
        return (String[])serverList.toArray(new String[serverList.size()]);
    }
    
    /**
     * gets the key via the server address 
     * @param address
     * @return the servers key
     */
    public int getServerKey(String address) {
    	String serverName = getServerName(address);
    	if (serverName != null) {
    		// Server names and keys are added and removed together, so a found name has a key.
    		int key = ((Integer)serverKeyTable.get(serverName)).intValue();
    		return key;
    	}
    	return -1;
    }
    
    /**
     * gets the address via the server name 
     * @param serverName
     * @return - the server address
     */
    public String getServerAddress(String serverName) {
    	return (String)serverAddressTable.get(serverName);
    }
    
    /**
     * gets the last update via the server name 
     * @param serverName
     * @return - the server last update
     */
    public String getServerUpdate(String serverName) {
    	return (String)serverUpdateTable.get(serverName);
    }
    
    /**
     * gets the address via the server key 
     * @param key - server key
     * @return - the server address
     */
    public String getServerAddress(int key) {
		return getServerAddress(getServerName(key));
    }
    
    /**
     * check if the server key is valid
     * @param key
     * @return - true if the key is valid
     */
    public boolean isValidServerKey(int key) {
        // Keys come from keyCounter, so re-adding a server gives it a new key and the old key
        // becomes invalid.
        return serverKeyTable.values().contains(new Integer(key));
    }

    public String getServerName(String address) {
		//try to find it in the serversTable 
		//if it is not there  we got an unknown server 
        String serverName = null;
		Enumeration serverNameList = serverAddressTable.keys();	
		String name,currAddress;
		while(serverNameList.hasMoreElements()) {
		    name = (String)serverNameList.nextElement();
		    currAddress = (String)serverAddressTable.get(name); 
		    // Lookup compares against the stored address, which carries GUI_SUFFIX_SERVER_URL.
		    if (currAddress.equals(address)) {
				return name;
		    }
		}
		return serverName;
    	
    }
    public String getServerName(int key) {
	    Enumeration serverNameList = serverKeyTable.keys();
	    String name;
	    Integer nextKey;
	    while(serverNameList.hasMoreElements()) {
		    name = (String)serverNameList.nextElement();
		    nextKey = (Integer)serverKeyTable.get(name); 
		    if (nextKey.intValue() == key) {
		        return name;	
		    }
	    }
	    return null;
    }
    
    /**
     * register a new server in the table
     * @param serverName
     * @param serverAddress
     */
    public String addServer(String serverName, String serverAddress) {
    	// The stored address gets the suffix appended, so getServerName only finds it with the
    	// suffixed form.
    	String fillServerAddress = serverAddress + Consts.GUI_SUFFIX_SERVER_URL;
    	serverAddressTable.put(serverName,fillServerAddress);
    	serverKeyTable.put(serverName,new Integer(keyCounter));
		keyCounter++;
        //be on the fair side - let it give him another chance
        clearCounter(fillServerAddress);
		return fillServerAddress;
    }
    /**
     *  holds the last update date of a server
     * @param serverName
     * @param lastUptDate
     */
    public void addServerUpdate(String serverName, String lastUptDate) {
    	serverUpdateTable.put(serverName,lastUptDate);
    }
    
    public void deleteServer(String serverName) {
        serverAddressTable.remove(serverName);
        serverKeyTable.remove(serverName);
        serverUpdateTable.remove(serverName);
        // The counter is reset under the server name, not its address, so the address counter
        // entry stays.
        clearCounter(serverName);
    } 
    
    public void clear() {
        serverAddressTable.clear();
        serverKeyTable.clear();
        serverDownCounters.clear();
        serverUpdateTable.clear();
        // Resetting the counter means keys issued after clear repeat earlier ones.
        keyCounter=0;
    }   
    
    /**
     * registers the default server
     * @param address
     */
    public void setDefaultServer(String address) {
		defaultServerAddress = address;
    }
    
    /**
     * retrieves the address of the server where the gateway resides
     * NOTE: can be null
     * @return - address or null if address is not set
     */
    public String getDefaultServerAddress() {
		return defaultServerAddress;  
    }
    
    /**
     * retrieves the key of the server where the gateway resides
     * Note: can return -1 for an invalid key 
     * @return key or -1 if no key present
     */
    public int getDefaultServerKey() {
    	return getServerKey(defaultServerAddress);
    }
    
    /**
     * retrieves  the name of the default server (the one where the gateway is run)
     * @return the default server name or null
     */
    public String getDefaultServerName() {
    	return getServerName(defaultServerAddress);
    }

	public String getGatewayAddress() {
		return gatewayAddress;
	}

	public void setGatewayAddress(String address) {
		gatewayAddress = address;
	}
    /**
	 * @param address
	 * @return true if the address equals the default server address 
	 */
	public boolean isDefaultServer(String address) {
		// Throws on a null address; returns false when no default is set.
		return address.equals(getDefaultServerAddress());
	}
	public void increaseCounter(String address) {
	    
	    // Unknown addresses are not counted, so a server must be registered before it can be
	    // marked down.
	    if ((getServerName(address)) == null) {
	        if (cat.isDebugEnabled()) {
	            cat.debug("unknown server [" + address + "]");
        	}
	        return;
	    }
	    
	    Integer counter = (Integer)serverDownCounters.get(address);
	    
	    if (counter == null) {
	        counter = new Integer(0);
	    }
	    counter = new Integer(counter.intValue() + 1);
	    if (cat.isDebugEnabled()) {
            cat.debug("server [" + address + "] problems counter " + "[" + counter + "]");
    	}
	    serverDownCounters.put(address, counter);
	}
	public void clearCounter(String address) {
	    serverDownCounters.put(address, new Integer(0));
	}
	/**
	 * an address that is not in the servers table is treated as unknown
	 * and reported as not down
	 * 
	 * @return whether server is down under criteria in this class
	 */
	public boolean isServerDown(String address) {
	    
	    if ((getServerName(address)) == null) {
	        if (cat.isDebugEnabled()) {
	            cat.debug("unknown server [" + address + "]");
        	}
	        return false;
	    }
	    
	    Integer counter = (Integer)serverDownCounters.get(address);
	    // Down means the failure count reached MAX_CONNECT_TRY; addServer resets it under the
	    // suffixed address.
	    return (counter != null &&
	            (counter.intValue() >= SystemParameters.MAX_CONNECT_TRY));
	}
    
    public String toXML() {
		ObjectStateHolder obj = new ObjectStateHolder();
        try {
            ArrayList addresses = new ArrayList(serverAddressTable.values());
            StringVector servers = new StringVector((String[])addresses.toArray(new String[addresses.size()]));
            obj.addAttributeToList(new AttributeStateHolder("serverList", servers)); //$NON-NLS-1$
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("servers toXML failed ", ex);
            }
        }
        
        // If building the list fails, an object without serverList is still serialized.
        return obj.toXmlString();
    }
    /**
    *
    * checks whether more than one server is registered
    *
    * @return true if there is more than one server
    */
    public static boolean isMultiServer() {
       ServerManager serversManager = ServerManager.getInstance();
       return serversManager.getServerNames().length > 1;
    }
}
