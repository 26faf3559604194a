package dortanor.framework.shared.util.pair.impl;

/**
 * an generic implementation of pair (tuple) note that each first/second
 * members must not be <code>null</code> (null objects are not included in pair concept)
 */
public abstract class AbstractCmdbPair {
	
	private Object _first;
	private Object _second;
	
	/**
	 * Both members go through the setters, so a pair can never hold null and equals/hashCode need
	 * no null checks.
	 */
	protected AbstractCmdbPair(Object first, Object second){
		setFirst(first);
		setSecond(second);
	}
	
	/**
	 * <p> Indicates whether some other object is "equal to" this Pair.</p>
	 * <p> NOTE: the AbstractCmdbPair is equal to another object only if it is an
	 * AbstractCmdbPair and it contains equal first and second members.</p>
	 *  
	 * @param pair
	 * @return <code>true</code> if this object is the same as specific Pair argument as defined above
	 */
	public boolean equals(Object pair){
		
		// Any AbstractCmdbPair subclass can equal any other when the members match, because the
		// check is instanceof and not an exact class match.
		if (pair instanceof AbstractCmdbPair){	
		
			// Order matters: (a, b) equals (b, a) only if a equals b.
			return ((getFirst().equals(((AbstractCmdbPair)pair)._first)) && 
					(getSecond().equals(((AbstractCmdbPair)pair)._second)));
		}
		
		return false;
	}
	
	/**
	 * computes and returns the hash value for this pair.
	 * the returned hash code is evaluated from the hash code for each of the pair's
	 * members.
	 * 
	 * @return   hash value for this object.
	 */
	public int hashCode(){
		
		// Weighting the second member keeps swapped pairs apart; for example, hashes 5 and 2 give
		// 5 + 23*2 = 51, while swapped they give 2 + 23*5 = 117.
		return (getFirst().hashCode() + (23 * getSecond().hashCode()));
	}
	
	
	/**
	 * @return Returns the first.
	 */
	protected Object getFirst() {
		return _first;
	}
	
	/**
	 * @param first The first to set.
	 */
	protected void setFirst(Object first) {
		// Rejecting null here is what lets equals and hashCode call methods on the members without
		// a check.
		if(first == null){
			throw new IllegalArgumentException("first member in pair is null !!!");				
		}
		_first = first;
	}
	
	/**
	 * @return Returns the second.
	 */
	protected Object getSecond() {
		return _second;
	}
	
	/**
	 * @param second The second to set.
	 */
	protected void setSecond(Object second) {
		if(second == null){
			throw new IllegalArgumentException("second member in pair is null !!!");				
		}
		_second = second;
	}
}
