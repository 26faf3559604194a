// Stand-in for the outside SNMP API: an object identifier in dotted form.
package javax.management.snmp;

public class SnmpOid {

	private final String oid;

	public SnmpOid(String oid) {
		this.oid = oid;
	}

	public String toString() {
		return oid;
	}
}
