// Stand-in for the outside settings service: the variables of a context, global or per customer, taken from loaded properties.
package com.mercury.topaz.settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A variable NAME of context CTX is the key "CTX.NAME"; a customer's own value is the key
 * "CTX.customer.ID.NAME" and overrides the global one for that customer.
 */
public class SettingsTBP {

	private final Properties properties;

	SettingsTBP(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @param customerID null for the global variables of the context
	 */
	public Map getVariables(String contextName, Integer customerID) {
		String contextPrefix = contextName + ".";
		String customersPrefix = contextPrefix + "customer.";
		Map variables = new HashMap();
		for (Iterator iter = properties.stringPropertyNames().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (key.startsWith(contextPrefix) && !key.startsWith(customersPrefix)) {
				variables.put(key.substring(contextPrefix.length()), properties.getProperty(key));
			}
		}
		if (customerID != null) {
			String customerPrefix = customersPrefix + customerID + ".";
			for (Iterator iter = properties.stringPropertyNames().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				if (key.startsWith(customerPrefix)) {
					variables.put(key.substring(customerPrefix.length()), properties.getProperty(key));
				}
			}
		}
		return variables;
	}
}
