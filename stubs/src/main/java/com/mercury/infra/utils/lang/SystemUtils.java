// Stand-in for the outside system helpers: Java and OS facts read from the system properties.
package com.mercury.infra.utils.lang;

public class SystemUtils {

	public static final String JAVA_VERSION = System.getProperty("java.version");

	public static final String JAVA_HOME = System.getProperty("java.home");

	public static final String OS_NAME = System.getProperty("os.name");

	public static final String OS_VERSION = System.getProperty("os.version");

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
