/*
 * Carries the outcome of report validation as an integer code plus an optional data object, such
 * as the failing node's PQL id; callers test it with isValid or compare getErrCode against the
 * constants.
 */
package dortanor.common.system.types.reporting;

public class ReportErrCode {
	//valid means that there was rules with invalid nodes inside
	public static final int VALID_AFTER_DEL_RULE = -1;

	//bad report definition error codes
	public static final int VALID_DEFINITION = 0;
	public static final int ERR_NO_NODES = 1;
	public static final int ERR_NO_RULES = 3;
	public static final int ERR_NODE_NO_COLS = 4;
	public static final int ERR_NODE_NO_ORDER = 5;
	public static final int ERR_NODE_GROUP_MIX_COL = 6;
	public static final int ERR_NODE_NO_RULES = 7;
	public static final int ERR_NODE_INVALID_RULES = 8;
	public static final int ERR_NODE_INVALID_GROUPING = 9;
	public static final int ERR_NODE_DUPLICATE_COL_TITLE = 10;

	//this is the parameter associated with the error
	protected Object m_errData = null;
	/**
	 * Default is a valid result, so the no-argument constructor yields a code that passes isValid.
	 */
	protected int m_code = VALID_DEFINITION;

	public boolean isValid(){
		// Zero and negative codes count as valid, so VALID_AFTER_DEL_RULE (-1) passes while every
		// positive error code fails.
		return m_code <= 0;
	}

	public ReportErrCode(){
	}


	public ReportErrCode(int errCode){
		setErrCode(errCode);
	}

	public ReportErrCode(int errCode, Object errData){
		setErrCode(errCode);
		setParameter(errData);
	}

	public void setErrCode(int errCode){
		m_code = errCode;
	}

	public void setParameter(Object errData){
		m_errData = errData;
	}

	public int getErrCode(){
		return m_code;
	}

	public Object getErrData(){
		return m_errData;
	}
}
