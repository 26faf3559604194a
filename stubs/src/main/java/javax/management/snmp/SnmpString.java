// Stand-in for the outside SNMP API: an SNMP octet string value.
package javax.management.snmp;

public class SnmpString {

	private final String value;

	public SnmpString(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
