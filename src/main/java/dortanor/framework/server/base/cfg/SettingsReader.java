package dortanor.framework.server.base.cfg;

/**
 * Read-only view of named settings with typed lookups that fall back to a caller-supplied default.
 */
public interface SettingsReader {

  String getTopazHome();

	/***
	 *  @param   paramName name of the parameter.
	 *  @param defaultValue will be returned if this param doesn't exist or can't be parsed.
	 *  @return the parameter value as int.
	 */
	public int getInt(String paramName, int defaultValue);


	/***
	 *  @param   paramName name of the parameter.
	 *  @param defaultValue will be returned if this param doesn't exist or can't be parsed.
	 *  @return the parameter value as long.
	 */
	public long getLong(String paramName,long  defaultValue);


	/**
	 * Returns defaultValue when the parameter is missing or cannot be parsed as a float.
	 */
	public float getFloat(String paramName, float defaultValue);


	/***
	 *  @param   paramName name of the parameter.
	 *  @param defaultValue will be returned if this param doesn't exist or can't be parsed.
	 *  @return the parameter value as boolean.
	 */
	public boolean getBoolean(String paramName, boolean defaultValue);

	/**
	 * Returns defaultValue only when the parameter is missing; the stored text is returned as it
	 * stands.
	 */
	public String getString(String paramName, String defaultValue);


	/**
	 * True when the parameter has a value.
	 */
	boolean isExist(String parameterName);
}
