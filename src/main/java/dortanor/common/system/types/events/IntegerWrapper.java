package dortanor.common.system.types.events;

/**
 * <p>
 * IntegerWrapper class is uses to wrap the primitive int, it's usefull when
 * you need a reference object.
 */

public final class IntegerWrapper {

	/** integer value passed to IntegerWrapper */
	private int integer1 = 0;

	/**
	 * set the int value.
	 * 
	 * @param integer
	 *            integer value.
	 */
	public void setValue(int integer) {
		// No range check; any int is stored.
		this.integer1 = integer;
	} // end setValue

	/**
	 * get the int value.
	 * 
	 * @return the int value.
	 */
	public int getValue() {
		return integer1;
	} // end getValue

	/**
	 * get the String representation of IntegerWrapper.
	 * 
	 * @return the String representation of IntegerWrapper.
	 */
	public String toString() {
		return "" + integer1;
	} // end toString

	/**
	 * check if the IntegerWrapper pass as parameter is equal.
	 * 
	 * @param integerWrapper
	 *            the IntegerWrapper.
	 * @return true if they are equal,else false.
	 */
	public boolean equals(Object integerWrapper) {
		// The instanceof test already rules out null, so the explicit null check is redundant but
		// harmless.
		if (integerWrapper != null
				&& integerWrapper instanceof IntegerWrapper)
			return (equals(((IntegerWrapper) integerWrapper).getValue()));
		else
			return false;

	} // end equals

	/**
	 * check the Integer passed as parameter with the integer wrapped
	 * 
	 * @param integer
	 *            the Integer.
	 * @return true if they are equal,else false.
	 */
	private boolean equals(int integer) {
		// Compares only the wrapped ints; hashCode is not overridden to match.
		if (integer == integer1)
			return true;
		else
			return false;

	} // end equals

} // end class IntegerWrapper
