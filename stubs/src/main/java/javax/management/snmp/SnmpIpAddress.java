// Stand-in for the outside SNMP API: an SNMP IP address value, given as text.
package javax.management.snmp;

public class SnmpIpAddress {

	private final String address;

	public SnmpIpAddress(String address) {
		this.address = address;
	}

	public String toString() {
		return address;
	}
}
