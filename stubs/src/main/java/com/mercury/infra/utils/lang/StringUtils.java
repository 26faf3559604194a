// Stand-in for the outside string helpers: the one test the callers use.
package com.mercury.infra.utils.lang;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
