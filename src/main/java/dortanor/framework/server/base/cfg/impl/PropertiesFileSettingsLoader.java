package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsLoader;
import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the settings from the properties file cmdb.properties on the class path (chosen by the
 * "file" settings type); system properties are appended and take precedence.
 */
class PropertiesFileSettingsLoader implements SettingsLoader {

  static final String SETTINGS_FILE_NAME = "cmdb.properties";

  private static Log _infoLogger = MamLogFactory.getMamInfoLog();

  /**
   * Never returns null: a missing or unreadable file yields the default reader.
   */
  public SettingsReader loadSettingsReader() {
    // Looked up through the class loader, so the name is resolved from the class path root and not
    // from this package.
    InputStream in = PropertiesFileSettingsLoader.class.getClassLoader().getResourceAsStream(SETTINGS_FILE_NAME);
    if (in == null) {
      // Logged as an error, but startup goes on with the default reader.
      _infoLogger.error(new StringBuffer("Settings file [").append(SETTINGS_FILE_NAME).append(
        "] wasn't found on the class path. Default settings reader was created").toString());
      return MamSettingsFactory.createDefaultSettingsReader();
    }
    try {
      Properties properties = new Properties();
      properties.load(in);
      _infoLogger.info(new StringBuffer().append(properties.size()).append(" properties were loaded from file [")
        .append(SETTINGS_FILE_NAME).append("]").toString());
      return MamSettingsFactory.createSettings(properties, SETTINGS_FILE_NAME, true);
    } catch (Exception ex) {
      _infoLogger.error(new StringBuffer("Failed to load settings file [").append(SETTINGS_FILE_NAME).append(
        "]. Default settings reader was created").toString(), ex);
      return MamSettingsFactory.createDefaultSettingsReader();
    } finally {
      // The stream is closed on every path once it is opened. A failing close does not replace the
      // reader already chosen.
      try {
        in.close();
      } catch (Exception ex) {
        // nothing to do
      }
    }
  }

}
