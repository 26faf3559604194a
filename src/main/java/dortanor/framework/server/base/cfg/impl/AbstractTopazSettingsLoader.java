/*
 * Turns a key-value map fetched from a SettingsTBP into a SettingsReader. Subclasses supply the
 * map through getVariables and a log prefix. loadSettingsReader copies each entry into a
 * Properties object, logs the count, and builds a reader that also takes in the JVM system
 * properties. A null map, or any exception while fetching or copying, yields the default reader
 * instead.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.settings.SettingsTBP;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

abstract class AbstractTopazSettingsLoader {

  /**
   * Context name that the subclasses pass to SettingsTBP.getVariables.
   */
  protected static final String CMDB_CONTEXT_NAME = "cmdb";

  private static Log _infoLogger = MamLogFactory.getMamInfoLog();

  private static Log _logger = LogFactory.getEasyLog(AbstractTopazSettingsLoader.class);

  private SettingsTBP _settingsTBP;

  /**
   * A null SettingsTBP is rejected here, so subclasses can call getSettingsTBP without a null
   * check.
   */
  AbstractTopazSettingsLoader(SettingsTBP settingsTBP) {
    setSettingsTBP(settingsTBP);
  }

  /**
   * May return null, which loadSettingsReader treats as a failure. Keys and values must be
   * Strings, or the casts below throw and are caught.
   */
  protected abstract Map getVariables() throws Exception;

  protected abstract String getLogMessagePrefix();

  public SettingsReader loadSettingsReader() {
    Properties newProperties = new Properties();
    try {
      Map map = getVariables();
      if (map != null) {
        Set set = map.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
          String key = (String) iter.next();
          String value = (String) map.get(key);
          // A null value makes setProperty throw, and the catch below turns that into the default
          // reader.
          newProperties.setProperty(key, value);
          if (_logger.isDebugEnabled()) {
            _logger.debug(new StringBuffer().append("key: ").append(key).append(", value: ").append(
              value).toString());
          }
        }
        _infoLogger.info(new StringBuffer().append(getLogMessagePrefix()).append(' ').append(
          set.size()).append(" properties were loaded").toString());
        // Passing true appends System.getProperties over the loaded entries, so a system property
        // with the same key wins.
        return MamSettingsFactory.createSettings(newProperties, "Topaz settings", true);
      }
      _infoLogger
        .error("Retrieved null cmdb settings reader. Default settings reader was created");
    } catch (Exception ex) {
      _infoLogger.error("Failed to retrieve cmdb settings reader. Default settings reader was created", ex);
    }
    // Reached on a null map or on any exception; the default reader holds only the system
    // properties.
    return MamSettingsFactory.createDefaultSettingsReader();
  }

  protected SettingsTBP getSettingsTBP() {
    return _settingsTBP;
  }

  /**
   * @param settingsTBP must not be null
   */
  private void setSettingsTBP(SettingsTBP settingsTBP) {
    if (settingsTBP == null) {
      throw new IllegalArgumentException("SettingsTBP can't be null");
    }
    _settingsTBP = settingsTBP;
  }
}
