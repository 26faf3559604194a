package dortanor.common.utils.validators.serverdata;

/**
 * Class to handle the Server Data Source error codes. Its contains an int member: errCode
 */
public final class ServerDataErrCode {

	/**
	 * Optional context for the error, such as the offending attribute name; null when the
	 * one-argument constructor is used.
	 */
	private Object errData = null;
	/**
	 * The constructors always set this field, so -1 is never observed.
	 */
	private int errCode = -1;
	
	public static final int VALID_RULE = 0 ;
	public static final int ERR_NO_LINKS = 1 ;
	public static final int ERR_NO_CONNECTION_NODE = 2 ;
	public static final int ERR_NO_KEY_OR_MUST_ATTRIBUTE = 3 ;
	public static final int ERR_NO_OBJECT_CONTAINER = 4 ;
	public static final int ERR_CANT_CREATE_OBJECT = 5 ;
	public static final int ERR_NO_PATH_TO_NODE = 6 ;
	public static final int ERR_INVISIBLE_NODE = 7 ;
	public static final int ERR_DELETE_AND_OTHER_MODE = 8 ;
	public static final int ERR_HOST_WITHOUT_IP = 9 ;
    public static final int ERR_STATE_ATTR = 10 ;
    public static final int ERR_SUBSYSTEM_ATTR = 11 ;
    public static final int ERR_CREATETIME_ATTR = 12 ;
    public static final int ERR_UPDATETIME_ATTR = 13 ;
    public static final int ERR_SYSTEM_ATTR = 14 ;
	
	/**
	 * The code is stored as given with no range check; values outside the constants below are
	 * accepted.
	 */
	public ServerDataErrCode(int errCode)
	{
		setErrCode(errCode);
	}
	
	public ServerDataErrCode(int errCode, Object errData)
	{
		setErrCode(errCode);
		setParameter(errData);
	}
	
	/**
	 * Returns true, if this is valid object 
	 * @return true if the error code is VALID_RULE
	 */
	public boolean isValid()
	{
		// Only code 0 counts as valid; every other code, including unknown ones, is an error.
		return errCode == VALID_RULE;
	}
	
	private void setErrCode(int errCode)
	{
		this.errCode = errCode;
	}
	
	private void setParameter(Object errData)
	{
		this.errData = errData;
	}
	
	/**
	 * Returns the ErrCode
	 *  
	 * @return int - error code
	 */
	public int getErrCode()
	{
		return errCode;
	}  
	
	public Object getErrData()
	{
		return errData;
	}
	
}
