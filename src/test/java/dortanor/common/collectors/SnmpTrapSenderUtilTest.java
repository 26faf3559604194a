/*
 * Runs SnmpTrapSenderUtil against a real snmp4j listener on loopback. Setup binds a UDP transport
 * on a free port, queues each received PDU event, and points the snmp.trap.port system property at
 * that port so the sender targets it. Teardown closes the listener and restores the property. One
 * test checks the fields and bindings of the v1 enterprise trap sent by main; the other checks
 * that too few arguments send nothing.
 */
package dortanor.common.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** The trap sender tool sends an SNMP v1 trap to a listener on 127.0.0.1. */
public class SnmpTrapSenderUtilTest {

	private Snmp listener;
	/**
	 * Holds up to 4 events; offer drops further events instead of blocking the listener thread.
	 */
	private final BlockingQueue<CommandResponderEvent<?>> traps = new ArrayBlockingQueue<CommandResponderEvent<?>>(4);
	private String oldPort;

	@Before
	public void listen() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back through getListenAddress after
		// listen.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		listener = new Snmp(transport);
		listener.addCommandResponder(new CommandResponder() {
			public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
				traps.offer(event);
			}
		});
		listener.listen();
		// The previous value is kept so that close can restore it, or clear the property if there
		// was none.
		oldPort = System.setProperty("snmp.trap.port", Integer.toString(transport.getListenAddress().getPort()));
	}

	@After
	public void close() throws Exception {
		listener.close();
		if (oldPort == null)
			System.clearProperty("snmp.trap.port");
		else
			System.setProperty("snmp.trap.port", oldPort);
	}

	@Test
	public void mainSendsEnterpriseTrapWithValues() throws Exception {
		// The arguments are the destination, the community, and then the two values expected as
		// bindings .1 and .2.
		SnmpTrapSenderUtil.main(new String[] {"127.0.0.1", "secret", "node down", "db1"});

		CommandResponderEvent<?> event = traps.poll(10, TimeUnit.SECONDS);
		assertNotNull("no trap arrived", event);
		assertEquals("secret", new String(event.getSecurityName()));
		PDUv1 pdu = (PDUv1) event.getPDU();
		assertEquals(PDU.V1TRAP, pdu.getType());
		assertEquals(new OID("1.3.6.1.4.1.8105"), pdu.getEnterprise());
		// Generic trap 6 is enterpriseSpecific in SNMPv1, which is why the specific code 1
		// applies.
		assertEquals(6, pdu.getGenericTrap());
		assertEquals(1, pdu.getSpecificTrap());
		assertEquals(2, pdu.size());
		assertEquals(new OID("1.3.6.1.4.1.8105.1"), pdu.get(0).getOid());
		assertEquals("node down", pdu.get(0).getVariable().toString());
		assertEquals(new OID("1.3.6.1.4.1.8105.2"), pdu.get(1).getOid());
		assertEquals("db1", pdu.get(1).getVariable().toString());
	}

	/** Fewer than destination and community sends nothing. */
	@Test
	public void sendTrapRefusesMissingCommunity() throws Exception {
		SnmpTrapSenderUtil sender = new SnmpTrapSenderUtil();
		try {
			assertFalse(sender.sendTrap(new String[] {"127.0.0.1"}));
		} finally {
			// Stopped in finally so the sender's adaptor does not outlive a failed assertion.
			SnmpTrapSenderUtil.stopAdaptor();
		}
		// A short 300 ms wait confirms that no trap arrived, since poll returns null on timeout.
		assertEquals(null, traps.poll(300, TimeUnit.MILLISECONDS));
	}
}
