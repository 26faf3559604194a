package dortanor.common.system.types.events;

/**
 * This class wrap an object with methods to set ,get the object value.
 */

public final class ObjectWrapper {

	// object passed to be wrapped.
	private Object object = null;

	/** default ObjectWrapper constructor */
	public ObjectWrapper() {
	} // end ObjectWrapper

	/**
	 * constructor with a wrapped object.
	 * 
	 * @param object
	 *            the object to be wrapped.
	 */
	public ObjectWrapper(Object object) {
		// Null is allowed and gives the same state as the no-argument constructor.
		setValue(object);
	} // end ObjectWrapper

	/**
	 * set the object wrapped.
	 * 
	 * @param object
	 *            the wrapped object.
	 */
	public void setValue(Object object) {
		// Holds a reference, not a copy; changes to a mutable object are seen by every holder of
		// it.
		this.object = object;
	} // end setValue

	/**
	 * get the object wrapped.
	 * 
	 * @return the object wrapped.
	 */
	public Object getValue() {
		return object;
	} // end getValue

} // end class ObjectWrapper
