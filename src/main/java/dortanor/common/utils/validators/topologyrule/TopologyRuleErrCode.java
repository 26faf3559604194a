package dortanor.common.utils.validators.topologyrule;

/**
 * Result of validating a topology rule: an error code plus optional data naming the offending
 * element.
 */
public class TopologyRuleErrCode {

	protected Object errData;

	protected int errCode;

	/**
	 * Zero is the only value isValid accepts; every other code, including -1, is an error.
	 */
	static public final int VALID_RULE = 0;

	static public final int ERR_DOUBLE_AFFECTED_NODE = 1;

	static public final int ERR_NO_STATE_PQL_CONDITION = 2;

	static public final int ERR_NO_TRIGGERS = 3;
	
	static public final int ERR_NO_PATH_TO_NODE = 4;
	
	static public final int ERR_INVISIBLE_NODE = 5;
	
	static public final int ERR_EMPTY_RULE = 6;
	
	static public final int ERR_TRIGGER_AFFECTS_ITSELF = 7;

	/**
	 * Constructor
	 * leaves the error code unset (-1)
	 */
	public TopologyRuleErrCode() {

		errData = null;
		// Minus one matches no defined constant, so a default instance is neither valid nor a
		// known error.
		errCode = -1;

	}

	/**
	 * Constructor
	 * @param err    error code
	 */
	public TopologyRuleErrCode(int err) { 

		errData = null;
		setErrCode(err);

	}

	/**
	 * Constructor 
	 * @param err      error code
	 * @param data     relevant data to the error
	 */
	public TopologyRuleErrCode(int err, Object data) {

		setErrCode(err);
		setParameter(data);

	}
	
	/**
	 * Check if current TopologyRuleErrCode represents an valid TopologyRule
	 * @return boolean
	 */
	public boolean isValid() {

		return (errCode == VALID_RULE);

	}

	/**
	 * Set the error code
	 * @param err   new error code
	 */
	public void setErrCode(int err) {

		errCode = err;

	}

	/**
	 * Set the relevant data to the error
	 * @param data     relevant data to the error
	 */
	public void setParameter(Object data) {

		// The data type depends on the code: an Integer node number for most errors, a Vector of
		// link and node numbers for the missing-path error.
		errData = data;

	}

	/**
	 * Get the error code
	 * @return int
	 */
	public int getErrCode() {
		return errCode;
	}

	/**
	 * Get the relevant data to the error
	 * @return Object
	 */
	public Object getErrData() {
		return errData;
	}

}
