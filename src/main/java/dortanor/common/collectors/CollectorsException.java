package dortanor.common.collectors;

import dortanor.common.system.exceptions.DortanorException;

/**
 * Collector validation and parsing failures; every constructor passes its message on to
 * DortanorException.
 */
public class CollectorsException extends DortanorException {

	/**
	 * Constructor.
	 */
	public CollectorsException(){
		super("");
	}


	/**
	 Constructor
	 *
	 */
	public CollectorsException(String s,int code){
		super(s,code);
	}

	/**
	 * @param s
	 */
	public CollectorsException(String s) {
		super(s);
	}

	/**
	 * @param s
	 * @param e
	 */
	public CollectorsException(String s, Exception e) {
		super(s, e);
	}


	/**
	 * @param ex
	 */
	public CollectorsException(Exception ex) {
		// Reuses the cause's message, which may be null.
		super(ex.getMessage(),ex);
		
	}


}
