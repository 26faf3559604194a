package dortanor.common.system.types.mapsymbols;

import java.io.Serializable;

/**
 * Result data together with the code that tells how it was obtained (complete, partial, none or
 * which error), for queries that can return partial data.
 */
public class DataWithResultCode implements Serializable {

	private Object data;
	private int resultCode;

	/**
	 * The code is stored as given, and nothing ties it to whether data is null.
	 */
	public DataWithResultCode(Object data, int resultCode) {
		this.data = data;
		this.resultCode = resultCode;
	}

	public Object getData() {
		return data;
	}

	public int getResultCode() {
		return resultCode;
	}
}
