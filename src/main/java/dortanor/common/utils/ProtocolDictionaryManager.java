package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Builds two lookup tables from per-domain protocol dictionaries and answers lookups by protocol
 * name, net address and domain, falling back to the default domain.
 */
public class ProtocolDictionaryManager {

	static Category                   cat                     = Category.getInstance(ProtocolDictionaryManager.class);
	public static final String        DEFAULT_DOMAIN          = "defaultDomain";
	public static final String        DEFAULT_NETADDRESS      = "DEFAULT";

	/**
	 * Key is keyGen(name, domain), value is a Vector of Protocol in protocol_index order as
	 * loaded.
	 */
	private Hashtable      protocolsPerDomain        = new Hashtable();
	/**
	 * Key is the domain name, value is a Hashtable from protocol name to a Vector of Protocol.
	 */
	private Hashtable      protocolsPerDomainPerName = new Hashtable();

	//////////////////////
	//     Con`tor      //
	//////////////////////

	/**
	 * 'Public frame' constructor
	 * issue actuall loading
	 */
	public ProtocolDictionaryManager(ObjectStateHolderVector protocolDictionaries) throws Exception {
		// All loading happens here, so a bad dictionary makes construction throw and no manager is
		// created.
		loadProtocols(protocolDictionaries);

	}//end of public ProtocolDictionaryManager(ObjectStateHolderVector)

	/**
	 * loadProtocols
	 * @param protocolDictionaries
	 * @throws Exception 
	 */
	private void loadProtocols(ObjectStateHolderVector protocolDictionaries) throws Exception{

		String          name            =   null;
		String          pfdomain        =   null;
		String          netaddress      =   null;
		Protocol        protocol        =   null;
		Vector          protocolVector  =   null;

		ObjectStateHolder               domainOSH       =   null;
		ObjectStateHolder               protocolOSH     =   null;
		ObjectStateHolderVector         protocolOSHV    =   null;
		AttributeStateHolder            protocolList    =   null;

		if ( cat.isDebugEnabled() ){
			if ( cat.isDebugEnabled() ) cat.debug(this.getHashtableStatistics());
		}

		for ( int i = 0 ; i < protocolDictionaries.size() ; i++ ){
			domainOSH   =   protocolDictionaries.get(i);
			// A domain without data_name makes getAttribute return null here and the whole load
			// fails.
			pfdomain    =   domainOSH.getAttribute("data_name").getStringValue();
			protocolList=   domainOSH.getAttribute("domain_protocollist");

			if ( protocolList == null ){
				if (cat.isInfoEnabled()) {
					cat.info("no domain_protocollist attribute for domain " + pfdomain );
				}
			}
			else if ( (protocolOSHV = (ObjectStateHolderVector)protocolList.getValue()) == null || (protocolOSHV.size()==0) ){
				if (cat.isInfoEnabled()) {
					cat.info("no protocols for domain " + pfdomain );
				}
			}
			else {
				// Sorting by protocol_index sets the order in which protocols are appended, which
				// is the order lookups return them.
				protocolOSHV.sort("protocol_index");

				for ( int j = 0 ; j < protocolOSHV.size() ; j++ ){
					protocolOSH     =   protocolOSHV.get(j);
					// get the type of the protocol
					name            =   protocolOSH.getObjectClass();
					// Each protocol must carry protocol_netaddress or this dereference fails.
					netaddress      =   protocolOSH.getAttribute("protocol_netaddress").getStringValue();

					//****************************************************//
					//      create the Protocol instance for storing      //
					//****************************************************//
					protocol =   new Protocol(name,netaddress,pfdomain, protocolOSH);

					// put the the Protocol objects in protocolsPerDomain Hashtable
					if ((protocolVector=(Vector)protocolsPerDomain.get(keyGen(name,pfdomain))) != null){

						// we insert here the element that is a little bit
						// different from the other on the shilf.
						// the removal of the elemnt is a little confusing.
						// the search method is equal to the equal method.
						// so the removal is best described as 'if is exist - remove it'
						// and then insert it again.
						if(protocolVector.contains(protocol)){
							// it remowsh only the first instance that equals ot
                            if (protocolVector.remove(protocol)) {
                                protocolVector.add(protocol);
                            } else {
                                if (cat.isDebugEnabled()) {
                                    cat.debug("yyy can not remove protocol from vector: " + protocol);
                                }
                            }
						}else{
							protocolVector.add(protocol);
						}
					}
					else {
						protocolVector=new Vector();
						protocolVector.add(protocol);
						protocolsPerDomain.put(keyGen(name,pfdomain),protocolVector);
					}


					// generate Protocol objects per domain per name
					Vector    protVec =   null;
					Hashtable domainHash = null;
					if ((domainHash = (Hashtable)protocolsPerDomainPerName.get(pfdomain)) != null){
						if ((protVec = (Vector)domainHash.get(name)) != null){
							// Same replace-or-append rule as the per-key table, so both tables
							// hold the same Protocol objects.
							if(protVec.contains(protocol)){
								// it remowsh only the first instance that equals ot
                                if (protVec.remove(protocol)) {
                                    protVec.add(protocol);
                                } else {
                                    if (cat.isDebugEnabled()) {
                                        cat.debug("xxx can not remove protocol from vector: " + protocol);
                                    }
                                }
							}else{
								protVec.add(protocol);
							}
						}
						else {
							protVec = new Vector();
							protVec.add(protocol);
							domainHash.put(name,protVec);
						}
					}
					else {
						protVec = new Vector();
						protVec.add(protocol);
						domainHash = new Hashtable();
						domainHash.put(name,protVec);

						protocolsPerDomainPerName.put(pfdomain,domainHash);
					}

				}//END for 2 -   on protocols
			}//END - else

		}//END for 1 - on domains
		
		if ( cat.isDebugEnabled() ){
			if ( cat.isDebugEnabled() ) cat.debug("loaded " + protocolsPerDomain.size() + " entries.");
		}

		if ( cat.isDebugEnabled() ){
			// print debug information about the whole hashtable after loading
			if ( cat.isDebugEnabled() ) cat.debug(this.getHashtableStatistics());
			if ( cat.isDebugEnabled() ) cat.debug(protocolsPerDomain.toString());
		}

	}//end of private void loadProtocols(ObjectStateHolderVector)

	/*********************************************************
	 *
	 *          Send protocol informatino part
	 *
	 *********************************************************/

	/**
	 * get all protocols and domains on this manager
	 * @return      Hashtable with protocols and domain in it.
	 */
	public Hashtable getAllProtocolsAndDomians(){
		// This returns the live internal table, so callers that change it change the manager.
		return protocolsPerDomainPerName;
	}

	/**
	 * getProtocolParameters
	 * @param protocolName
	 * @param netAddress
	 * @param searchDomain
	 * @return Protocol[]
	 */
	public Protocol[] getProtocolParameters(String protocolName, String netAddress, String searchDomain){

		Vector  protocolVector     =   null;
		Vector  vector            =   new Vector();

		if (cat.isDebugEnabled()) {
			cat.debug("request for protocol " + protocolName + " of net address " + netAddress + " in domain " + searchDomain);
		}

		//**********************************************************//
		//          look up the needed protocol info                //
		//**********************************************************//
		protocolVector = (Vector)protocolsPerDomain.get(keyGen(protocolName,searchDomain));
		if ( protocolVector != null){
			for ( int i = 0 ; i < protocolVector.size() ; i++ ){
				// An entry matches on the exact address or when its address is DEFAULT in any
				// case, so default entries match every address.
				if ( ((Protocol)protocolVector.get(i)).getNetAddress().equals(netAddress)
						|| ((Protocol)protocolVector.get(i)).getNetAddress().equalsIgnoreCase(DEFAULT_NETADDRESS) ) {
					vector.add(protocolVector.get(i));
				}
			}
		}

		// When searchDomain is DEFAULT_DOMAIN, these entries were already added above and are skipped.
		protocolVector = DEFAULT_DOMAIN.equals(searchDomain) ? null : (Vector)protocolsPerDomain.get(keyGen(protocolName,DEFAULT_DOMAIN));
		if ( protocolVector != null){
			for ( int i = 0 ; i < protocolVector.size() ; i++ ){
				if ( ((Protocol)protocolVector.get(i)).getNetAddress().equals(netAddress)
						|| ((Protocol)protocolVector.get(i)).getNetAddress().equalsIgnoreCase(DEFAULT_NETADDRESS) ) {
					vector.add(protocolVector.get(i));
				}
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("request for protocol " + protocolName + " of net address " + netAddress + " in domain " + searchDomain + ", return " + vector.size() + " protocol instances.");
		}
		return (Protocol[])vector.toArray(new Protocol[vector.size()]);
	}//end of public Protocol[] getProtocolParameters(String, String, String)

	/*********************************************************
	 *
	 *                      tools
	 *
	 *********************************************************/

	/**
	 * keyGen
	 * @param name
	 * @param pfdomain
	 * @return String
	 */
	private String keyGen(String name, String pfdomain){
		// No separator: "snmp" and "d1" give "snmpd1".
		return name + pfdomain;
	}//end of private String keyGen(String,String)


    /**
     * Lists each name+domain key of protocolsPerDomain with its protocol count, for debug logging.
     */
    public String getHashtableStatistics(){
        StringBuffer  sb = new StringBuffer("Protocol Dictionary Statistics:\n");
        String        stats   =  "-------------------------------";
        sb.append(stats);
        String        key     =   null;
        Vector        v       =   null;
        for (Iterator iterator = protocolsPerDomain.keySet().iterator(); iterator.hasNext();)
		{
			key = (String) iterator.next();
			v = (Vector) protocolsPerDomain.get(key);
			sb.append("\n\t entry name: ");
			sb.append(key);
			sb.append(", has ");
			sb.append(v.size());
			sb.append(" protocols.");
		}
        return sb.toString();
    }

}//end of public class ProtocolDictionaryManager
