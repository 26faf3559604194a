package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class represents a Triad based on protocol ObjectStateHolder.
 *
 */
public class Protocol {

   private static Category cat = Category.getInstance(Protocol.class.getName());
   
   public final static String PROTOCOL = "protocol"; 
   public final static String PROTOCOL_ATTRIBUTE                      = "protocol_";
   public final static String PROTOCOL_ATTRIBUTE_USERNAME             = "protocol_username"; 
   public final static String PROTOCOL_ATTRIBUTE_PASSWORD             = "protocol_password";
   public final static String PROTOCOL_ATTRIBUTE_TIMEOUT              = "protocol_timeout";
   public final static String PROTOCOL_ATTRIBUTE_PORT                 = "protocol_port";
   public final static String PROTOCOL_ATTRIBUTE_NETADDRESS           = "protocol_netaddress";
   public final static String PROTOCOL_ATTRIBUTE_PFDOMAIN             = "protocol_pfdomain";
   public final static String WMI_PROTOCOL_ATTRIBUTE_WMIDOMAIN        = "wmiprotocol_wmidomain";
   public final static String SNMP_PROTOCOL_ATTRIBUTE_RETRY           = "snmpprotocol_retry";
   public final static String SNMP_PROTOCOL_ATTRIBUTE_COMMUNITY       = "snmpprotocol_community";
   public final static String TELNET_PROTOCOL_ATTRIBUTE_ROOTPASSWORD  = "telnetprotocol_adminpassword";
   public final static String SQL_PROTOCOL_ATTRIBUTE_DBSID            = "sqlprotocol_dbsid";
   public final static String SQL_PROTOCOL_ATTRIBUTE_DBNAME           = "sqlprotocol_dbname";
   public final static String SQL_PROTOCOL_ATTRIBUTE_DBVERSION        = "sqlprotocol_dbversion";
   public final static String SQL_PROTOCOL_ATTRIBUTE_DBTYPE           = "sqlprotocol_dbtype";
   public final static String SIEBELGTWY_PROTOCOL_ATTRIBUTE_ENTERPRISE  = "siebelgtwyprotocol_site";
   public final static String SIEBELWSE_PROTOCOL_ATTRIBUTE_PATH  		  = "siebelwseprotocol_path";
   public final static String SAP_PROTOCOL_ATTRIBUTE_CLIENT  		  	  = "sapprotocol_client";
   public final static String SAP_PROTOCOL_ATTRIBUTE_SYSNUMBER  		  = "sapprotocol_sysnumber";
   public final static String SAP_PROTOCOL_ATTRIBUTE_ROUTER   		  	  = "sapprotocol_router";
   /**
    * Connectivity domain network address.
    */
   private String netAddress = null;
   /**
    * Credentials domain Windows, WorkGroup, Domain, F&F
    */
   private String pfdomain = null;
   /**
    * Protocol name ("NTCMD", "SSH", "snmp").
    */
   private String protocolName = null;
   /**
    * Reference to protocol object state holder.
    * It holds the credntials data (user/pwd, community string...)
    */
   private ObjectStateHolder protocolObjectStateHolder = null;
   
   /**
    * Constructor. 
    * @param protocolName protocol name ("NTCMD", "SSH", "snmp")
    * @param netAddress network address used for the credentials check or empty string for "DEFAULT" (global)
    * @param pfdomain ADT domain (Windows/Workgroup/Domain/F&F)
    * @param protocolObjectStateHolder instance of the protocol osh(ntcmd/ssh...) 
    */
   public Protocol(String protocolName,String netAddress,String pfdomain, ObjectStateHolder protocolObjectStateHolder){
      this.pfdomain = pfdomain;
      // A null or empty address is stored as "DEFAULT", so getNetAddress never returns null or
      // empty.
      if (netAddress == null || netAddress.length() == 0) {
         netAddress = "DEFAULT";
      }
      this.netAddress = netAddress;
      this.protocolName = protocolName;
      this.protocolObjectStateHolder = protocolObjectStateHolder;
   }
   
   /**
    * Get PFDomain.
    * @return PFDomain Windows/Workgroup/Domain/F&F
    */
   public String getPFDomain(){
      return this.pfdomain;
   }
   
   /**
    * Get network address.
    * Connectivity domain network address.
    * @return connectivity domain network address. "DEFAULT" means All Domains.
    */
   public String getNetAddress(){
      return this.netAddress;
   }

   /**
    * Get protocol name.
    * @return protocol name ("NTCMD", "SSH", "snmp").
    */
   public String getProtocolName(){
      return this.protocolName;
   }
   
   /**
    * Get Credentials data as ObjectStateHolder.
    * @return Credentials data as ObjectStateHolder.
    */
   public ObjectStateHolder getProtocolObjectStateHolder() {
      return this.protocolObjectStateHolder; 
   }

   /**
    * Get Credentials data as attribute.
    * @return Credentials data as attribute.
    */   
   public String getProtocolAttribute(String attributeName) {
      String value = null;
      // Attribute values are read from the state holder given to the constructor; a null holder
      // fails here.
      AttributeStateHolder attribute = this.protocolObjectStateHolder.getAttribute(attributeName);
      if (attribute != null) {
            if (attribute.getValue() != null) {
               // Values of type "Password" are held as encrypted bytes and decrypted on every
               // call; the plaintext bytes become a string in the platform default charset.
               if (attribute.getTypeDef().equals("Password")) {
				   byte[] b  = null;
				   try {
					   b = (byte[])attribute.getValue();
					   b = CipherUtility.decrypt(b);
				   } catch(Exception e) {
					   String msg = "Can not decrypt password for attribute "+attributeName;
					   cat.error(msg,e);
					   // Any decryption failure is turned into an unchecked exception naming the
					   // attribute.
					   throw new RuntimeException(msg);
				   }
					value = new String(b);
               } else {
                  value = attribute.getValue().toString();
               }

            } else {
               // Both a missing attribute and one with a null value raise
               // IllegalArgumentException; callers cannot tell them apart by type.
               throw new IllegalArgumentException("Attribute: "+attributeName+" has no value in protocol:"+this.toString());
            }
         } else { 
            throw new IllegalArgumentException("No such attribute: "+attributeName+" in protocol:"+this.toString());
      }
      return value;
   }
   /**
     * Gets List of all attribute names and values of this connection.
     * The first string array in the returned array contains attribute names, and the second the
     * attribute values.
     * @return An usable string array of all attribute names and values of this connection.
     */
    public String[][] getProtocolAttributeList() {
      // Create and initialize storage
      Vector key=new Vector();
      Vector value=new Vector();

      // Execute!
      AttributeStateHolder attrH=null;
      Iterator it=this.protocolObjectStateHolder.getAttributeAll().iterator();
      while (it.hasNext()) {
         attrH=(AttributeStateHolder)(it.next());
         key.add(attrH.getName());
         // Values are not decrypted here, so password attributes appear as the encrypted byte
         // array's string form, and a null value becomes "null".
         value.add(""+attrH.getValue());
      }

      // Extract from storage into return value and return
      String keyA[] =(String[])(key.toArray(new String[key.size()]));
      String valueA[]=(String[])(value.toArray(new String[value.size()]));
      // Both arrays have the same length; index i of the names matches index i of the values.
      String[][] returnValue={keyA,valueA};
      return returnValue;
    }
   public String toString(){
      String key = null;
      String value = null;
      StringBuffer stringBuffer = new StringBuffer("\n");
       stringBuffer.append("Protocol: name = "+" ");
       stringBuffer.append(this.protocolName);
       stringBuffer.append(", netAddresss = ");
       stringBuffer.append(this.netAddress);    
       stringBuffer.append(", pfdomain = ");
       stringBuffer.append(this.pfdomain);
       String[][] pairs=getProtocolAttributeList();
       for(int ii=0;ii<pairs[0].length;ii++){ 
         key=pairs[0][ii];
         value=pairs[1][ii];
         stringBuffer.append("\n\t");
         stringBuffer.append(key);
         stringBuffer.append(" = ");
         stringBuffer.append(value);      
      }
      return stringBuffer.toString();   
   }
   
   /**
    * Hash and equality depend only on the state holder; name, address and domain are ignored, so
    * Protocols sharing a holder are equal even with different addresses.
    */
   public int hashCode(){
    return this.protocolObjectStateHolder.hashCode();
   }
   
   public boolean equals(Object obj){
   this.protocolObjectStateHolder.equals(null);
      if ((obj != null) && (obj instanceof Protocol)){
         return ((Protocol)obj).protocolObjectStateHolder.equals(this.protocolObjectStateHolder);
      }   
      return false;
   }
}
