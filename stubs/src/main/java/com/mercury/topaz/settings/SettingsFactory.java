// Stand-in for the outside settings service: reads the settings from the properties file settings.properties on the class path.
package com.mercury.topaz.settings;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsFactory {

	public static final String SETTINGS_RESOURCE = "settings.properties";

	/**
	 * Throws FileNotFoundException when no settings file is on the class path.
	 */
	public static SettingsTBP create() throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = SettingsFactory.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(SETTINGS_RESOURCE);
		if (in == null) {
			throw new FileNotFoundException("settings file " + SETTINGS_RESOURCE + " was not found on the class path");
		}
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new SettingsTBP(properties);
	}
}
