/*
 * Chooses a SettingsLoader from the cmdbSettingsType system property. If it is unset, the result
 * is a SettingsTBP-backed loader, per customer or global. The value file means a
 * PropertiesFileSettingsLoader, and any other value throws IllegalArgumentException. When building
 * the SettingsTBP-backed loader fails, the failure is logged and the default loader is returned.
 * The property is read on every call, so changing it between calls changes the loader type.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsLoader;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.infra.utils.logger.Log;
import com.mercury.topaz.settings.SettingsFactory;
import com.mercury.topaz.settings.SettingsTBP;

public class SettingsLoaderFactory {

  private static Log _infoLogger = MamLogFactory.getMamInfoLog();

  protected static final String CMDB_SETTINGS_TYPE_PARAMETER = "cmdbSettingsType";

  protected static final String FILE_SETTINGS_TYPE   = "file";

  public static SettingsLoader createSettingsLoader(MamCustomerID customerID) {
   
    // Example: -DcmdbSettingsType=file picks the file loader, while -DcmdbSettingsType=File
    // throws, because the match is case-sensitive.
    String loaderType = System.getProperty(CMDB_SETTINGS_TYPE_PARAMETER);
    if( loaderType == null) {
        try {
          SettingsTBP settingsTBP = createSettingsTBP();
          return
          new PropertiesCustomerTopazSettingsLoader(
              customerID, settingsTBP);
        } catch(Exception ex) {
          _infoLogger.error(
              new StringBuffer("Failed to create Topaz settings for customer [").append(customerID).
              append("]. Default settings loader was created").toString(), ex);
          return new PropertiesDefaultSettingsLoader();
        }
    } else if( FILE_SETTINGS_TYPE.equals(loaderType)) {
      return new PropertiesFileSettingsLoader();
    } else {
      throw new IllegalArgumentException(
          new StringBuffer("Unknown settings type [").append(loaderType)
          .append("] that was given by system property [")
          .append(CMDB_SETTINGS_TYPE_PARAMETER).append(']').toString());
    }
  }

  /**
   * Same selection as the customer variant, but the SettingsTBP branch builds a loader with no
   * customer id.
   */
  public static SettingsLoader createSettingsLoader() {
    
    String loaderType = System.getProperty(CMDB_SETTINGS_TYPE_PARAMETER);
    if( loaderType == null) {
        try {
          SettingsTBP settingsTBP = createSettingsTBP();
          return 
           new PropertiesGlobalTopazSettingsLoader(settingsTBP);
        } catch(Exception ex) {
          _infoLogger.error("Failed to create Topaz settings. Default settings loader was created", ex);
          return new PropertiesDefaultSettingsLoader();
        }
    } else if( FILE_SETTINGS_TYPE.equals(loaderType)) {
      return new PropertiesFileSettingsLoader();
    } else {
      throw new IllegalArgumentException(
          new StringBuffer("Unknown settings type [").append(loaderType)
          .append("] that was given by system property [")
          .append(CMDB_SETTINGS_TYPE_PARAMETER).append(']').toString());
    }
  }

  /**
   * SettingsFactory.create may throw; both callers catch this and fall back to the default loader.
   */
  protected static SettingsTBP createSettingsTBP() throws Exception {
    SettingsTBP settingsTBP = SettingsFactory.create(); 
    return settingsTBP;
  }

}
