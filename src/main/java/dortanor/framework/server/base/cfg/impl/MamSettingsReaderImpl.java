package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsReader;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.util.TopazConfiguration;

import java.util.Properties;

/**
 * Properties-backed reader; parse failures are logged and replaced by the caller's default.
 */
class MamSettingsReaderImpl implements SettingsReader {

  
  Log _logger = LogFactory.getEasyLog(MamSettingsReaderImpl.class);

	private Properties _properties;

	private String _settingsSourceName; 
	
	
	/***
	 * 
	 * @param properties
	 * @param appendSystemProperties
	 */
	public MamSettingsReaderImpl(Properties properties, boolean appendSystemProperties) {
		this( properties, "N/A", appendSystemProperties );
	}

	
	public MamSettingsReaderImpl(Properties properties, String settingsSourceName, boolean appendSystemProperties) {
	  // The given properties become defaults of a new object, so putAll below never modifies the
	  // caller's Properties.
	  setProperties( new Properties( properties ) );
		setSettingsSourceName(settingsSourceName);
		// System properties are placed in the top level, so they take precedence over same-named
		// entries from the given properties.
		if( appendSystemProperties )
			getProperties().putAll( System.getProperties() );
	}

  public String getTopazHome() {
    return TopazConfiguration.getTopazHome();
  }

  	/***
	 *  @param   paramName name of the parameter.
	 *  @param defaultValue will be returned if this param doesn't exist or can't be parsed.
	 *  @return the parameter value as int.
	 */
	public int getInt(String paramName, int defaultValue) {
		String intAsString = getProperty(paramName);
		if (intAsString == null)
			return defaultValue;
		try {
			// Surrounding whitespace is not trimmed, so " 5" is treated as unparsable and the
			// default is returned.
			return Integer.parseInt(intAsString);
		} catch (NumberFormatException nfe) {
			logFormatErrorMessage(paramName, intAsString, "integer");
			return defaultValue;
		}
	}

	/***
	 *  @param   paramName name of the parameter.
	 *  @param defaultValue will be returned if this param doesn't exist or can't be parsed.
	 *  @return the parameter value as long.
	 */
	public long getLong(String paramName,long  defaultValue) {
		String longAsString = getProperty(paramName);
		if (longAsString == null)
			return defaultValue;
		try {
			return Long.parseLong(longAsString);
		} catch (NumberFormatException nfe) {
			logFormatErrorMessage(paramName, longAsString, "long");
			return defaultValue;
		}
	}


	public float getFloat(String paramName, float defaultValue) {
		String floatAsString = getProperty(paramName);
		if (floatAsString == null)
			return defaultValue;
		try {
			return Float.parseFloat(floatAsString);
		} catch (NumberFormatException nfe) {
			logFormatErrorMessage(paramName, floatAsString, "Float");
			return defaultValue;
		}
	}


	/***
	 *  @param   paramName name of the parameter.
	 *  @param defaultValue will be returned if this param doesn't exist or isn't one of true/t/false/f.
	 *  @return the parameter value as boolean.
	 */

	public boolean getBoolean(String paramName, boolean defaultValue) {
		// Accepts true/t/false/f in any case; "yes" or "1" logs an error and returns the default.
		String booleanAsString = getProperty(paramName);

		if (booleanAsString == null)
			return defaultValue;
		else if ((booleanAsString.equalsIgnoreCase("true")) || (booleanAsString.equalsIgnoreCase("t")))
			return true;
		else if ((booleanAsString.equalsIgnoreCase("false")) || (booleanAsString.equalsIgnoreCase("f")))
			return false;
		else {
			logFormatErrorMessage(paramName, booleanAsString, "Boolean");
			return defaultValue;
		}
	}

	public String getString(String paramName, String defaultValue) {
		String value = getProperty(paramName);
		if (value == null)
			return defaultValue;


			return value;
		}

	public boolean isExist(String paramName) {
		// Unlike getProperty, the name is not trimmed here, so "a " and "a" may give different
		// answers.
		String parametrValue = getProperties().getProperty(paramName);

		if (parametrValue == null)
			return false;
		else
			return true;
	}

	private String getProperty(String paramName) {

		// The name is trimmed but the value is not; a null name throws NullPointerException.
		String parametrValue = getProperties().getProperty(paramName.trim());
		if (parametrValue == null) {
			// Missing parameters are logged at info level on every lookup.
			_logger.info("parametr [" + paramName + "] doesn't exist in configuration file <" + getSettingsSourceName() + " >");
			return null;
		} else
			return parametrValue;
	}

	private void logFormatErrorMessage(String paramName, String value, String type) {
		_logger.error("parametr [ " + paramName + " ] gets value" + "[" + value + "] that not suitable for " + type + " format in configuration source name < " + getSettingsSourceName() + " >");

	}

  public Properties getProperties() {
    return _properties;
  }


  /**
   * @param properties must not be null
   */
  public void setProperties(Properties properties) {
    if(properties == null)
      throw new IllegalArgumentException("Attempt to set 'null' properties");
    _properties = properties;
  }


  public String getSettingsSourceName() {
    return _settingsSourceName;
  }

  /**
   * @param settingsSourceName must not be null
   */
  public void setSettingsSourceName(String settingsSourceName) {
    if(settingsSourceName == null)
      throw new IllegalArgumentException("Attempt to set 'null' settings source name");
    _settingsSourceName = settingsSourceName;
  }
}
