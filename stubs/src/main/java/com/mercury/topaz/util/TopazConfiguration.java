// Stand-in for the outside platform configuration: the home folder, from the system property the settings code reads, or else the working folder.
package com.mercury.topaz.util;

public class TopazConfiguration {

	public static final String HOME_PROPERTY = "topaz.home";

	public static String getTopazHome() {
		return System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"));
	}
}
