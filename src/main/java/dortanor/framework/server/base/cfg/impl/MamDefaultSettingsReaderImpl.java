/*
 * A SettingsReader with no loaded entries, only the JVM system properties, under a fixed source
 * name.
 */
package dortanor.framework.server.base.cfg.impl;

import java.util.Properties;

class MamDefaultSettingsReaderImpl extends MamSettingsReaderImpl {


  public MamDefaultSettingsReaderImpl() {
    super(new Properties(), "Cmdb Default Settings Reader", true);
  }
  
}
