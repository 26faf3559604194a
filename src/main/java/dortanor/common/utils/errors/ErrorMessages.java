/*
 * Supplies localized error and label text from the "mamErrorRB" resource bundle. setLocale loads
 * the bundle into the shared static rb and fills the four label fields. After that, the
 * getErrorCodeMessage overloads build a bundle key from a numeric code, with or without a text
 * prefix. setLocale must run first, because rb starts null and the lookup methods only catch
 * MissingResourceException.
 */
package dortanor.common.utils.errors;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Category;

/**
 * The ErrorMessages class encapsulates all error messages and values strings used by MAM applications.
 * Messages are read from the "mamErrorRB" resource bundle for the locale set with setLocale().
 */
public class ErrorMessages
{
	protected static Category cat = Category.getInstance((ErrorMessages.errorMessagesClass == null ? (errorMessagesClass = class$("dortanor.common.utils.errors.ErrorMessages")) : ErrorMessages.errorMessagesClass).getName());
	/**
	 * This holds the single bundle shared by all callers. Calling setLocale again replaces it for
	 * everyone.
	 */
	public static ResourceBundle rb = null;
	private static Locale userLocale = null;

	/**
	 * These four labels stay null until setLocale runs.
	 */
	public static String ERROR;
	public static String INFO;
	public static String WARNING;
	public static String GENERAL_ERROR;

	/**
	 * This prefix and the ones below are joined directly to a numeric code to form a key. For
	 * example, ERROR_MSG_VIEW_ with 90156 gives "ERROR_MSG_VIEW_90156".
	 */
	public static String ERROR_MSG_TQL_VALIDATION_ = "ERROR_MSG_TQL_VALIDATION_";
	public static String ERROR_MSG_TQL_VALIDATION_DEFAULT_ = "ERROR_MSG_TQL_VALIDATION_DEFAULT";
	public static String ERROR_MSG_SUBGRAPH_ = "ERROR_MSG_SUBGRAPH_";
	public static String ERROR_MSG_VIEW_ = "ERROR_MSG_VIEW_";
	public static String ERROR_MSG_CLASSMODEL_ = "ERROR_MSG_CLASSMODEL_";

	/**
	 * Get error message from resource bundle according to error code.
	 */
	public static String getErrorCodeMessage(String prefix,int errCode, String defaultValue)
	{
		try
		{
			// The int is appended to the prefix as decimal text. If the key is missing, the error
			// is logged and the caller's defaultValue is returned.
			return rb.getString(prefix+errCode);
		}
		catch(MissingResourceException e)
		{
			cat.error("Could not find in mamUIRB file value for message - " + prefix + ", number: " + errCode);
			return defaultValue;
		}
	}

	public static String getErrorCodeMessage(int errCode)
	{
		try
		{
			// This lookup uses the code alone, so 40001 reads key "40001". A missing key returns
			// null, so callers must handle a null message.
			return rb.getString(Integer.toString(errCode));
		}
		catch(MissingResourceException e)
		{
			cat.error("Could not find in mamUIRB file value for error code " + errCode);
			return null;
		}
	}



	/**
	 * This falls back to the key itself, so a missing "ERROR" entry leaves ERROR set to "ERROR"
	 * rather than null.
	 */
	private static final String getResourceBundleString(String strKey)
	{
		try
		{
			return rb.getString(strKey);
		}
		catch(MissingResourceException e)
		{
			cat.error("Could not find in mamErrorRB file value for key - " + strKey);
			return strKey;
		}
		catch(java.lang.NullPointerException e)
		{
			cat.info("First time error initialization");
			return strKey;
		}
	}

	public static void setLocale(Locale locale)
	{
		userLocale = locale;
		// ResourceBundle.getBundle throws MissingResourceException if no bundle is found. In that
		// case setLocale exits before changing rb and the labels stay as they were.
		rb = ResourceBundle.getBundle("mamErrorRB", userLocale);
		// The labels are read only after rb is assigned, so they come from the new locale's
		// bundle.
		ERROR = getResourceBundleString("ERROR");
		INFO = getResourceBundleString("INFO");
		WARNING = getResourceBundleString("WARNING");
		GENERAL_ERROR = getResourceBundleString("GENERAL_ERROR");
	}

	// generated for use of <code>Class.forName</code> by a Category
    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	static Class errorMessagesClass;
}
