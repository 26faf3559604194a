// Stand-in for the outside SNMP API: a named, ordered list of variable bindings.
package javax.management.snmp;

import java.util.ArrayList;

public class SnmpVarBindList extends ArrayList<SnmpVarBind> {

	private final String name;

	public SnmpVarBindList(String name) {
		this.name = name;
	}

	public void addVarBind(SnmpVarBind varBind) {
		add(varBind);
	}

	public String toString() {
		return name + " " + super.toString();
	}
}
