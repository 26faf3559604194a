// Stand-in for the outside SNMP API: one variable binding, an object identifier with its string value.
package javax.management.snmp;

public class SnmpVarBind {

	private final SnmpOid oid;

	private final SnmpString value;

	public SnmpVarBind(SnmpOid oid, SnmpString value) {
		this.oid = oid;
		this.value = value;
	}

	public SnmpOid getOid() {
		return oid;
	}

	public SnmpString getValue() {
		return value;
	}
}
