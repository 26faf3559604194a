/*
 * Sends one SNMP v1 trap, built from command-line style arguments, through a single static adaptor
 * server that all instances share. The constructor starts the adaptor the first time only.
 * sendTrap parses the arguments into the instance fields, builds a variable binding for each value
 * and sends the trap. stopAdaptor stops the server and clears the reference, so the next
 * construction starts a new one. Calling sendTrap on an existing instance after stopAdaptor uses a
 * null adaptor; the resulting exception is caught, and sendTrap returns false.
 */
package dortanor.common.collectors;

import com.sun.jdmk.comm.SnmpAdaptorServer;

import java.net.InetAddress;

import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpVarBind;
import javax.management.snmp.SnmpVarBindList;

/**
 * SnmpTrapUtil
 * This class provides a direct manner to send snmp traps to the trap server
 * 
 */
public class SnmpTrapSenderUtil {
	
	private static SnmpAdaptorServer snmpAdaptor = null;
	
	private final String TRAP_OID	= "1.3.6.1.4.1.8105";
	
	
	private final int TRAP_GENERIC		= 6;

	private final int TRAP_SPECIFIC		= 1;
	
	private String trapCommunity		= "";
	
	private String trapDestination		= "";
	
	private String[] trapValues			= null;
	
	public SnmpTrapSenderUtil(){
		initAdaptor();
	}

	
	/**
	 * Synchronized so that concurrent constructors create and start at most one adaptor.
	 */
	private static synchronized SnmpAdaptorServer initAdaptor(){
		if (snmpAdaptor == null){
			snmpAdaptor = new SnmpAdaptorServer();
			snmpAdaptor.start();
		}
		
		return snmpAdaptor;
	}
	
	/**
	 * Value i gets the OID TRAP_OID plus "." plus (i + 1); for example, values {"a","b"} become
	 * TRAP_OID + ".1" and TRAP_OID + ".2", both as strings. A binding that fails to build is
	 * printed, and the bindings added before it are still returned.
	 */
	private SnmpVarBindList buildVarBindList(){
		SnmpVarBindList varBindList = new SnmpVarBindList("AsyncManager varbind list");
		try {
			if (trapValues != null){
				SnmpVarBind varBind  = null;
				for (int i = 0; i < trapValues.length; i++){
					varBind = new SnmpVarBind(new SnmpOid(TRAP_OID + "." + (i + 1)),
															new SnmpString(trapValues[i]));
					varBindList.addVarBind(varBind);
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		return varBindList;
	}
	
	/**
	 * Argument 0 is the destination host, argument 1 is the community string, and the rest are the
	 * trap values. Fewer than two arguments prints the usage line and returns false. Exactly two
	 * arguments leaves trapValues as it was, which is null on a new instance.
	 */
	private boolean initFromArgs(String[] args){
		boolean ret = true;
		
		if (args.length < 2){
			System.out.println("USAGE: <dest_ip> <community> <vlaue_1> <value_2> ... <value_n>");
			ret = false;
		}
		else {
			trapDestination = args[0];
			
			trapCommunity	= args[1];
			
			if (args.length > 2){
				trapValues = new String[args.length - 2];
				for (int i = 0; i < trapValues.length; i++){
					trapValues[i] = args[i + 2];
				}
			}
		}
		
		return ret;
	}
	
	public boolean sendTrap(String[] args){
		boolean ret = true;
		try {
			if (initFromArgs(args)){
				
				SnmpVarBindList varBindList = buildVarBindList();
				// The agent address is the local host's address. Generic type 6 is the SNMPv1
				// enterprise-specific trap, and TRAP_SPECIFIC gives its specific code under
				// TRAP_OID.
				snmpAdaptor.snmpV1Trap(InetAddress.getByName(trapDestination),
										new SnmpIpAddress(InetAddress.getLocalHost().getHostAddress()),
										trapCommunity,
										new SnmpOid(TRAP_OID),
										TRAP_GENERIC,
										TRAP_SPECIFIC,
										varBindList,null);
			} else {
				ret = false;
			}
		} catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static void stopAdaptor(){
		snmpAdaptor.stop();
		snmpAdaptor = null;
	}
	
	public static void main(String[] args){
		try {
			SnmpTrapSenderUtil senderUtil = new SnmpTrapSenderUtil();
			senderUtil.sendTrap(args);
			stopAdaptor();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
