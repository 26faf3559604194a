package dortanor.server.utils.errors;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorLicenseException;
import dortanor.common.system.exceptions.DortanorMapServerException;
import dortanor.common.system.exceptions.DortanorPQLException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Utility class for centralized management of error messages.<br>
 * 
 * This class reads the error codes and messages from the resource dortanorErrors.xml
 * when the class is loaded, and allows retrieval of the error messages and of
 * exceptions holding them.
 * 
 */
public class ErrorMsgUtil {
	
	/**
	 * Package-visible logger, used for load failures during static initialisation.
	 */
	static Category cat = Category.getInstance(ErrorMsgUtil.class.getName());
	
	//the error messages (the key for retrieval is the error code).
	private static Hashtable errors = new Hashtable();
	
	/**
	 * Stays null if dortanorErrors.xml cannot be read or lacks the generalMsg attribute. In that
	 * case getErrorMsg returns null for unknown codes.
	 */
	private static String GENERAL_MSG;
	/**
	 * Used as a regular expression by replaceAll, not as literal text.
	 */
	private static String PLACE_HOLDER;
	
	static{
		// Runs once, when the class loads. Load failures are only logged, so the class still
		// initialises with whatever was read before the failure.
		init();
	}
	
	/**
	 * Loads the general message, the place holder and the error messages from dortanorErrors.xml.
	 */
	private static void init(){
		try {
			SAXBuilder builder = new SAXBuilder();
			// Loaded from the classpath root through this class's loader.
			InputStream in = ErrorMsgUtil.class.getClassLoader().getResourceAsStream("dortanorErrors.xml");
			Document doc = builder.build(in);
			Element root = doc.getRootElement();
			// A missing generalMsg or placeHolder attribute throws NullPointerException here. That
			// exception is not caught by either handler below, so it escapes the static
			// initialiser.
			GENERAL_MSG = root.getAttribute("generalMsg").getValue();
			PLACE_HOLDER = root.getAttribute("placeHolder").getValue();
			Iterator ii =  root.getChildren().iterator();
			while(ii.hasNext()){
				Element currentChild = (Element)ii.next();
				// A bad child is logged and skipped, so one malformed entry does not stop the rest
				// from loading.
				try{
					String errCode = currentChild.getAttribute("code").getValue();
					String errMsg = currentChild.getText();
					// The code attribute must parse as an integer, or the entry is skipped. A
					// repeated code overwrites the earlier message.
					errors.put(new Integer(errCode),errMsg);
				}
				catch(Exception e){
				    cat.error("cant import " + currentChild, e);
				}
			}
		} catch (JDOMException e) {
		    cat.error("cant parse dortanorErrors.xml", e);
		} catch (IOException e) {
		    cat.error("cant find dortanorErrors.xml ", e);
		}
	}
	
	/**
	 * get the error msg by the given error code. if there is no err msg with this error code, 
	 * the general message will be returned.
	 * 
	 * @param errorCode the error code associated with the error.
	 * @return the error msg associated with the given code.
	 */
	public static String getErrorMsg(int errorCode) {
		// Unknown codes fall back to the general message.
		String msg = GENERAL_MSG;
		//get the error message from the 'errors' hashtable.
		Integer errCode = new Integer(errorCode);
		Object o = errors.get(errCode);
		if(o != null)
			msg = (String) o;
		return msg;
	}
	
	/**
	 * get the error msg by the given error code. the place holder in this error message
	 * is replaced by the given additional text.
	 * 
	 * @param errorCode the code of the error
	 * @param additionalText the given additional text to add to the error message
	 * @return the message of the given error
	 */
	public static String getErrorMsgWithAdditionalTxt(int errorCode, String additionalText) {
		// get the error message.
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		
		// Every match of the placeholder pattern is replaced. quoteReplacement keeps '$' and '\'
		// in the added text literal instead of treating them as group references. A null
		// additionalText fails in quoteReplacement.
		msg = msg.replaceAll(PLACE_HOLDER,Matcher.quoteReplacement(additionalText));
		// return the error message with the additional text.
		return msg;
	}
	
	/**
	 * get DortanorException instead of asking to get the error msg only. this exception 
	 * already holds the error message and code. the exception will have the error 
	 * message of the given code.
	 * 
	 * @param errorCode the error code
	 * @return DortanorException
	 */
	public static DortanorException getDortanorException(int errorCode) {
		// Returns an DortanorMapServerException typed as the base DortanorException.
		DortanorException ex = null;
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		// create the DortanorException. It contains the errorCode and the error message.
		ex = new DortanorMapServerException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorException instead of asking to get the error msg only. this exception 
	 * already holds the error message and code. 
	 * the exception will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorException that contains the error message with the additional text.
	 */
	public static DortanorException getDortanorException(int errorCode, String additionalText) {
		// Same as the single-argument form, but with the placeholder filled in.
		DortanorException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorException. It contains the errorCode and the error message with the text.
		ex = new DortanorMapServerException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorMapServerException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the error message of the given code.
	 * 
	 * @param errorCode the error code
	 * @return DortanorMapServerException
	 */
	public static DortanorMapServerException getMapServerException(int errorCode) {
		// Message lookup falls back to the general message for unknown codes.
		DortanorMapServerException ex = null;
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		// create the DortanorMapServerException.
		// with the msg and the errorCode
		ex = new DortanorMapServerException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorMapServerException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorMapServerException
	 */
	public static DortanorMapServerException getMapServerException(int errorCode, String additionalText) {
		// Placeholder replacement follows getErrorMsgWithAdditionalTxt.
		DortanorMapServerException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorMapServerException.
		ex = new DortanorMapServerException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorLicenseException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the error message of the given code.
	 * 
	 * @param errorCode the error code
	 * @return DortanorLicenseException
	 */
	public static DortanorLicenseException getLicenseException(int errorCode) {
		// Message lookup falls back to the general message for unknown codes.
		DortanorLicenseException ex = null;
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		// create the DortanorLicenseException.
		// with the msg and the errorCode
		ex = new DortanorLicenseException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorLicenseException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorLicenseException
	 */
	public static DortanorLicenseException getLicenseException(int errorCode, String additionalText) {
		// Placeholder replacement follows getErrorMsgWithAdditionalTxt.
		DortanorLicenseException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorLicenseException.
		ex = new DortanorLicenseException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorPQLException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the error message of the given code.
	 * 
	 * @param errorCode the error code
	 * @return DortanorPQLException
	 */
	public static DortanorException getDortanorPQLException(int errorCode) {
		// Declared to return the base DortanorException, although the instance is an
		// DortanorPQLException.
		DortanorPQLException ex = null;
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		// create the DortanorPQLException.
		// with the msg and the errorCode
		ex = new DortanorPQLException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorPQLException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorPQLException
	 */
	public static DortanorPQLException getDortanorPQLException(int errorCode, String additionalText) {
		// Placeholder replacement follows getErrorMsgWithAdditionalTxt.
		DortanorPQLException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorPQLException.
		ex = new DortanorPQLException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorEventException
	 * instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the error message of the given code.
	 * 
	 * @param errorCode the error code
	 * @return DortanorEventException
	 */
	public static DortanorEventException getEventException(int errorCode) {
		// Message lookup falls back to the general message for unknown codes.
		DortanorEventException ex = null;
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		// create the DortanorEventException.
		// with the msg and the errorCode
		ex = new DortanorEventException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorEventException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorEventException
	 */
	public static DortanorEventException getEventException(int errorCode, String additionalText) {
		// Placeholder replacement follows getErrorMsgWithAdditionalTxt.
		DortanorEventException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorEventException.
		ex = new DortanorEventException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	/**
	 * get DortanorEventException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorEventException
	 */
	public static DortanorEventException getEventException(String additionalText,int errorCode) {
		// Same result as getEventException(int, String). Only the parameter order differs.
		DortanorEventException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorEventException.
		ex = new DortanorEventException(msg, errorCode);
		//return the DortanorEventException
		return ex;
	}
	
	/**
	 * get DortanorDataException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the related error message with the additional text.
	 * 
	 * @param errorCode the error code
	 * @param additionalText the given additional text to the error message.
	 * @return DortanorDataException
	 */
	public static DortanorDataException getDataException(int errorCode, String additionalText) {
		// Placeholder replacement follows getErrorMsgWithAdditionalTxt.
		DortanorDataException ex = null;
		String msg = ErrorMsgUtil.getErrorMsgWithAdditionalTxt(errorCode, additionalText);
		// create the DortanorDataException.
		ex = new DortanorDataException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
	
	/**
	 * get DortanorDataException, instead of asking to get the error msg only. this 
	 * exception already holds the error message and code. the exception 
	 * will have the error message of the given code.
	 * 
	 * @param errorCode the error code
	 * @return DortanorDataException
	 */
	public static DortanorDataException getDataException(int errorCode) {
		// Message lookup falls back to the general message for unknown codes.
		DortanorDataException ex = null;
		String msg = ErrorMsgUtil.getErrorMsg(errorCode);
		// create the DortanorDataException.
		ex = new DortanorDataException(msg, errorCode);
		//return the DortanorException
		return ex;
	}
}
