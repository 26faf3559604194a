/*
 * Static entry points that build SettingsReader instances over the given properties, optionally
 * merged with system properties. The form without a name uses the source name N/A.
 * createDefaultSettingsReader gives a reader with system properties alone.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsReader;

import java.util.Properties;

public class MamSettingsFactory {
  
  public static SettingsReader createSettings(Properties properties, boolean appendSystemProperties) {
    return new MamSettingsReaderImpl(properties, appendSystemProperties);
  }
  
  public static SettingsReader createSettings(Properties properties, String settingsSourceName, boolean appendSystemProperties) {
    return new MamSettingsReaderImpl(properties, settingsSourceName, appendSystemProperties);
  }
  
  public static SettingsReader createDefaultSettingsReader() {
    return new MamDefaultSettingsReaderImpl();
  }

}
