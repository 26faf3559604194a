/*
 * Holds one domain's name, its raw scope strings, the Range objects parsed from them and the
 * holder it came from; toString prints the name, followed by each non-null range.
 */
package dortanor.common.utils;

import dortanor.common.system.types.ObjectStateHolder;

public class Domain  {

	public final static String UNKNOWN_DOMAIN = "unknown";
	public String name = null;
	public String[] scopes = null;
	public Range[] ranges = null;
	public ObjectStateHolder domainOSH = null;


	public String toString() {

		StringBuffer buf = new StringBuffer("\nDomain Name: ");

		buf.append(name);

		if (ranges != null) {
			for (int i=0; i < ranges.length; i++) {
				if (ranges[i] != null)
					buf.append(ranges[i].toString());
			}
		}
		return buf.toString();

	}

}
