/*
 * A SettingsReader over a fixed table of built-in values, filled once when the class loads and
 * shared by every instance. Single-argument getters look up the trimmed key and throw
 * NoSuchElementException when it is absent. The two-argument getters wrap them and return the
 * default on any Throwable, covering both missing keys and parse failures.
 */
package dortanor.framework.server.base.cfg.impl;

import dortanor.framework.server.base.cfg.SettingsReader;

import java.util.NoSuchElementException;
import java.util.Properties;

public class WorkaroundSettingsReader implements SettingsReader {

  /**
   * Static and never changed after the initializer, so every instance reads the same values.
   */
  private static Properties _settings = new Properties();

  static {
    _settings.put("notification.number.of.publish.tasks", "20");
    _settings.put("notification.jms.connection.factory", "ConnectionFactory");
    _settings.put("notification.topic.jndi.name", "topic/CMDB_NOTIFICATION");
    _settings.put("notification.retry.number", "3");
    _settings.put("notification.retry.interval.msec", "1000");
    // Built from the topaz.home system property at class load; if that property is unset, the path
    // begins with the text null.
    _settings.put("classmodel.persistency.file",  new StringBuffer().append(System.getProperty("topaz.home")).append("/cmdb/classmodel/persistency/classmodel.xml").toString() );
    _settings.put("tql.threads.pool.size", "2");
    _settings.put("tql.scheduler.timer.time", "2000");
    _settings.put("dal.classmodel.db.name", "cmdb");
    _settings.put("dal.classmodel.db.type", "ORACLE Server");
    _settings.put("dal.classmodel.host.name", "db-server.example");
    _settings.put("dal.classmodel.user.name", "cmdb");
    _settings.put("dal.classmodel.password", "PASSWORD_PLACEHOLDER");
    _settings.put("dal.classmodel.server", "db-server.example");
    _settings.put("dal.classmodel.sid", "cmdb");
    _settings.put("dal.classmodel.port", "1521");
    _settings.put("dal.datamodel.db.name", "cmdb");
    _settings.put("dal.datamodel.db.type", "ORACLE Server");
    _settings.put("dal.datamodel.host.name", "db-server.example");
    _settings.put("dal.datamodel.user.name", "cmdb");
    _settings.put("dal.datamodel.password", "PASSWORD_PLACEHOLDER");
    _settings.put("dal.datamodel.server", "db-server.example");
    _settings.put("dal.datamodel.sid", "cmdb");
    _settings.put("dal.datamodel.port", "1521");
  }

  /**
   * Throws NumberFormatException for a value that is present but not numeric, as well as
   * NoSuchElementException for a missing key; for example, tql.threads.pool.size gives 2.
   */
  public int getInt(String paramName) throws NoSuchElementException {
    return Integer.parseInt(getString(paramName));
  }

  public long getLong(String paramName) throws NoSuchElementException {
    return Long.parseLong(getString(paramName));
  }

  /**
   * Catching Throwable covers a missing key, a bad number and a null paramName, which fails at
   * trim. For example, getInt("notification.retry.number", 5) returns 3, and getInt("x", 5)
   * returns 5.
   */
  public int getInt(String paramName, int defaultValue) {
    try{
      return getInt(paramName);
    } catch(Throwable t) {
      return defaultValue;
    }
  }

  public long getLong(String paramName, long defaultValue) {
    try{
      return getLong(paramName);
    } catch(Throwable t) {
      return defaultValue;
    }
  }

  /**
   * Float.parseFloat accepts the whole-number strings stored here, so
   * notification.retry.interval.msec gives 1000.0.
   */
  public float getFloat(String paramName) throws NoSuchElementException {
    return Float.parseFloat(getString(paramName));
  }

  public float getFloat(String paramName, float defaultValue) {
    try{
      return getFloat(paramName);
    } catch(Throwable t) {
      return defaultValue;
    }
  }

  /**
   * Any present value other than true, in any case, yields false rather than an error, unlike the
   * parse-based getters; for example, the value cmdb gives false.
   */
  public boolean getBoolean(String paramName) throws NoSuchElementException {
    return Boolean.valueOf(getString(paramName)).booleanValue();
  }

  /**
   * Only a missing key or a null name falls back to the default; a value that is not a boolean
   * word returns false.
   */
  public boolean getBoolean(String paramName, boolean defaultValue) {
    try{
      return getBoolean(paramName);
    } catch(Throwable t) {
      return defaultValue;
    }
  }

  public String getString(String paramName, String defaultValue) {
    try{
      return getString(paramName);
    } catch(Throwable t) {
      return defaultValue;
    }
  }

  public String getString(String paramName) throws NoSuchElementException {
    return getProperty(paramName);
  }

  /**
   * Trims the name before the lookup, so " tql.threads.pool.size " finds the entry, while the
   * exception message shows the untrimmed name.
   */
  private String getProperty(String paramName) throws NoSuchElementException{
    String parametrValue = _settings.getProperty(paramName.trim());
    if (parametrValue == null) {
      String  exceptionMessage = new StringBuffer("parametr[").append(paramName).append("] doesn't exist in configuration.").toString();
      throw new NoSuchElementException(exceptionMessage);
    } else {
      return parametrValue;
    }
  }

  public String getTopazHome() {
    throw new UnsupportedOperationException("wasn't implemented");
  }

  /**
   * Throws NoSuchElementException when the parameter is missing.
   */
  public boolean isExist(String paramName) throws NoSuchElementException {
    return getProperty(paramName) != null;
  }

}
