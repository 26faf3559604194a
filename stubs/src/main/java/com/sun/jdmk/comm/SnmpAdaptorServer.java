// Stand-in for the outside SNMP adaptor: sends SNMP v1 traps over UDP through SNMP4J.
package com.sun.jdmk.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;

import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpVarBind;
import javax.management.snmp.SnmpVarBindList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Traps go to the UDP port given by the system property snmp.trap.port, 162 when unset.
 */
public class SnmpAdaptorServer {

	public static final String TRAP_PORT_PROPERTY = "snmp.trap.port";

	private final int trapPort = Integer.getInteger(TRAP_PORT_PROPERTY, 162).intValue();

	private Snmp snmp;

	private long startTime;

	public synchronized void start() {
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
			startTime = System.currentTimeMillis();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open the SNMP UDP transport", e);
		}
	}

	public synchronized void stop() {
		try {
			snmp.close();
		} catch (IOException e) {
			// the transport is dropped either way
		}
		snmp = null;
	}

	/**
	 * @param time trap time stamp in hundredths of a second; null for the time since start
	 */
	public synchronized void snmpV1Trap(InetAddress address, SnmpIpAddress agentAddress, String community,
			SnmpOid enterpriseOid, int generic, int specific, SnmpVarBindList varBindList, Long time) throws IOException {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(enterpriseOid.toString()));
		pdu.setAgentAddress(new IpAddress(agentAddress.toString()));
		pdu.setGenericTrap(generic);
		pdu.setSpecificTrap(specific);
		pdu.setTimestamp(time != null ? time.longValue() : (System.currentTimeMillis() - startTime) / 10);
		for (Iterator<SnmpVarBind> iter = varBindList.iterator(); iter.hasNext();) {
			SnmpVarBind varBind = iter.next();
			// Each value goes out as an octet string here, where the JDMK adaptor sends every
			// value with its own SNMP type.
			pdu.add(new VariableBinding(new OID(varBind.getOid().toString()), new OctetString(varBind.getValue().toString())));
		}
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress(address, trapPort), new OctetString(community));
		target.setVersion(SnmpConstants.version1);
		snmp.send(pdu, target);
	}
}
