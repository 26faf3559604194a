/*
 * Loads settings with no customer id: the cmdb context from SettingsTBP, converted and guarded by
 * the base class.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsLoader;

import com.mercury.topaz.settings.SettingsTBP;

import java.util.Map;

class PropertiesGlobalTopazSettingsLoader extends AbstractTopazSettingsLoader implements SettingsLoader {

  PropertiesGlobalTopazSettingsLoader(SettingsTBP settingsTBP) {
    super(settingsTBP); 
  }

  /**
   * get cmdb's global variables from Topaz's settings service (no customer id).  
   */
  protected Map getVariables() throws Exception {
    SettingsTBP settingsTBP = getSettingsTBP();
    // Passes null where the customer loader passes a customer id.
    return  settingsTBP.getVariables(CMDB_CONTEXT_NAME, null);
  }

  protected String getLogMessagePrefix() {
    return
    "Global properties were laoded from Topaz settings.";
  }
}
