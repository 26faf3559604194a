/*
 * Carries a servlet result as an error code, a message and optional data, and converts it to and
 * from an ObjectStateHolder. toOSH writes code and message attributes, plus a data attribute when
 * data is set; parseXml reads them back into a new wrapper. The type is never read back, so after
 * a round trip it is null.
 */
package dortanor.common.system.types;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import org.apache.log4j.Category;

public class ServletResultWrapper 
{	
    
    static Category cat = Category.getInstance(ServletResultWrapper.class.getName());

	private static String CLASS_RESULT_WRAPPER = "resultWrapper";
	private static String EROOR_CODE = "error_code";
	private static String EROOR_MSG = "error_msg";
	private static String DATA = "data";
	private static String NO_DATA = "no data";
	
	/**
	 * These defaults stay in place when a data constructor is used, so a data-only wrapper reports
	 * code 50000 and message "ok".
	 */
	int errorCode = 50000;
	String errorMsg = "ok";
	
	//using Object will allow to return more complex parameters than simple strings,integers,...
	Object data = null;
	
	/**
	 * Null selects the AttributeStateHolder constructor without a type for the data attribute.
	 */
	String type = null;
	
	public ServletResultWrapper(int errorCode,String errorMsg) 
	{
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
	
	public ServletResultWrapper(Object data) 
	{
		this.data = data;
	}
	
	public ServletResultWrapper(Object data,String type) 
	{
		this.data = data;
		this.type = type;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public ObjectStateHolder toOSH() 
	{
		ObjectStateHolder osh = new ObjectStateHolder(CLASS_RESULT_WRAPPER, 6);
			
	    // If building any attribute throws, the failure is logged and the holder is still returned
	    // with the attributes set before the throw.
	    try {
			osh.setAttribute(new AttributeStateHolder(EROOR_CODE, new Integer(errorCode)));
	    	osh.setAttribute(new AttributeStateHolder(EROOR_MSG, errorMsg));
	    	if(data != null) 
	    	{
	    		AttributeStateHolder atData = null;
	    		if(type == null)
	    			atData = new AttributeStateHolder(DATA, data);
	    		else
	    			atData = new AttributeStateHolder(DATA, data,type);
	    		osh.setAttribute(atData);
	    	}
	    } catch (DortanorIllegalParameterException e) {
	    	 cat.fatal("ServletResultWrapper.toOSH failed !", e);
	    }		
		return osh;
	}
	
	public static void main(String args[]) {
		
		// A single String argument matches the Object constructor, so "ERROR" becomes the data
		// while the code stays 50000 and the message "ok".
		ServletResultWrapper mywrapper = new ServletResultWrapper("ERROR");
		
		System.out.println("mywrapper:" + mywrapper.toOSH().toXmlString());
	}

    /**
     * Returns null if reading the attributes fails. Missing data becomes the string "no data". The
     * error code and message attributes must be present, otherwise a NullPointerException escapes,
     * since only DortanorIllegalParameterException is caught.
     */
    public static ServletResultWrapper parseXml(ObjectStateHolder osh) {
        ServletResultWrapper srw = null;
        try {

            AttributeStateHolder atrData = osh.getAttribute(DATA);
            Object data = NO_DATA;
            if(atrData != null)
                data = osh.getAttribute(DATA).getValue();
            srw = new ServletResultWrapper(data);

            // A failure from here on comes after srw is built, so the method returns a wrapper
            // holding the data with the default code and message rather than null.
            int errorCode = osh.getAttribute(EROOR_CODE).getIntegerValue();
			
            String errorMsg = osh.getAttribute(EROOR_MSG).getStringValue();
			
			srw.setErrorCode(errorCode);
			srw.setErrorMsg(errorMsg);
			
        } catch (DortanorIllegalParameterException e) {
            cat.fatal("ServletResultWrapper.ServletResultWrapper failed !", e);
        }
        return srw;
    }
}
