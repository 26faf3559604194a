/*
 * Always hands back a fresh default reader holding only system properties; the factory uses it
 * when SettingsTBP creation fails.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsLoader;
import dortanor.framework.server.base.cfg.SettingsReader;

class PropertiesDefaultSettingsLoader  implements SettingsLoader {

  public SettingsReader loadSettingsReader() {
    return MamSettingsFactory.createDefaultSettingsReader();
  }

}
