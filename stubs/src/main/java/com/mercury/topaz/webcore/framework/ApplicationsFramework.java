// Stand-in for the outside web framework: the flavor the applications run in, named by the system property applications.flavor.
package com.mercury.topaz.webcore.framework;

public class ApplicationsFramework {

	public static final String FLAVOR_PROPERTY = "applications.flavor";

	public static Flavor getFlavor() {
		return new Flavor(System.getProperty(FLAVOR_PROPERTY, ""));
	}

	public static class Flavor {

		private final String name;

		Flavor(String name) {
			this.name = name;
		}

		public boolean ifAW() {
			return "AW".equalsIgnoreCase(name);
		}
	}
}
