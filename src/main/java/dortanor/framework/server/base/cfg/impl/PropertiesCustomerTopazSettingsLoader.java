/*
 * Loads settings for one customer from SettingsTBP, scoped to the cmdb context and the customer's
 * id. It relies on AbstractTopazSettingsLoader for the conversion and the fallback.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsLoader;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.settings.SettingsTBP;

import java.util.Map;

class PropertiesCustomerTopazSettingsLoader extends AbstractTopazSettingsLoader implements SettingsLoader {

  MamCustomerID _customerID;

  /**
   * Super runs first, so a null SettingsTBP fails before a null customer id is checked.
   */
  PropertiesCustomerTopazSettingsLoader(MamCustomerID customerID, SettingsTBP settingsTBP) {
    super(settingsTBP); 
    setCustomerID(customerID); 
  }

  /**
   * get cmdb's variables from Topaz's settings service by customer id.  
   */
  protected Map getVariables() throws Exception {
    SettingsTBP settingsTBP = getSettingsTBP();
    return  settingsTBP.getVariables(CMDB_CONTEXT_NAME, getCustomerID().getID());
  }

  /**
   * Used as the start of the info line logged after a successful load, followed by the entry
   * count.
   */
  protected String getLogMessagePrefix() {
    return
    new StringBuffer("Properties were laoded from Topaz settings for customer [").append(getCustomerID()).append("].").toString();
  }

  private MamCustomerID getCustomerID() {
    return _customerID;
  }

  /**
   * @param customerID must not be null
   */
  private void setCustomerID(MamCustomerID customerID) {
    if(customerID == null)
      throw new IllegalArgumentException("Customer id can't be null");
    _customerID = customerID;
  }
}
