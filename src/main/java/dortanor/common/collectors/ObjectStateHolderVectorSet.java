package dortanor.common.collectors;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.zip.Zipper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * Keeps insertion order in objectsVector and finds duplicates through objectsSet, keyed by the
 * element under each comparator filter. Only the vector is serialized; the map is rebuilt on read.
 */
public class ObjectStateHolderVectorSet implements Serializable,Cloneable{
	
	
	protected static Category logger = Category.getInstance(ObjectStateHolderVectorSet.class);
	
	private ObjectStateHolderVector objectsVector;
	
	private LayoutComparator comparator;
	
	private transient HashMap objectsSet = new HashMap();
		
	public ObjectStateHolderVectorSet(LayoutComparator comparator){
		objectsVector = new ObjectStateHolderVector();
		// Cloned so that filter iteration in this set does not disturb the caller's comparator or
		// other sets.
		this.comparator = (LayoutComparator)comparator.clone();
	}
	
	public static ObjectStateHolderVectorSet create(byte[] zippedData) throws IOException, ClassNotFoundException{
		return (ObjectStateHolderVectorSet)Zipper.unZipToObject(zippedData);
	}
	
	public byte[] toZip() throws IOException{
		return Zipper.zip(this);
	}
	
	
	public void add(ObjectStateHolder element){
		add(element,true);
	}

	/**
	 * ignoreIP is not used; this behaves the same as add(element).
	 */
	public void add(ObjectStateHolder element,String ignoreIP){
		add(element,true);
	}
	
	/**
	 * Add a new element to the set. Actually this will added to the objectsSet anyway, and the vector acording
	 * to the addToVector param
	 * @param element		the element to be added.
	 * @param addToVector	a boolean indicator indicates if to add it to the vector.
	 * @return true if the object is added and false if it has been found to be already exists
	 */
	private synchronized boolean add(ObjectStateHolder element,boolean addToVector){
		// An element counts as a duplicate if it matches under any one filter; it is still stored
		// under the filters where it was not yet present.
		boolean exists = false;
		//we init the correct filter
		try{
			comparator.setWorkOnNewObject(element);
			element.setcomparator(comparator);
			//check if the object already exists (we must go thrue all the filters to validate this)
			while(comparator.nextFilter()){
				// A hash of -1 means the current filter does not apply to this element, so it is
				// skipped.
				int hash = comparator.hashCode(element);
				if (hash!= -1){
					if (objectsSet.containsKey(element)) {
						exists = true;
					} else {
						objectsSet.put(element,element);
					}
				}
			}
			
			//only if not loaded and demand to be added to the vector
			if ((!exists) && addToVector)
				objectsVector.add(element);
			
		} catch(Exception e){
		  // Errors are only logged, and the method then reports the element as newly added.
		  logger.warn("",e);
			
		}
		
		return !exists;
	}
	
	public synchronized void removeObject(ObjectStateHolder element){
		//we init the correct filter
		comparator.setWorkOnNewObject(element);
		element.setcomparator(comparator);
		//check if the object already exists (we must go thrue all the filters to validate this)
		while(comparator.nextFilter()){
			int hash = comparator.hashCode(element);
			if (hash!= -1){
				objectsSet.remove(element);
				objectsVector.remove(element);
			}
		}
	}
	public void addOrReplaceInHash(ObjectStateHolder element,String ignoreIP) {
		addOrReplaceInHash(element);
	}
	/**
	 * Add a new element to this set. If the element exists in the set, replace the old one by the new one,
	 * otherwise append the new element
	 *
	 * @param element he element to be added
	 */
	public synchronized void addOrReplaceInHash(ObjectStateHolder element){
		try{
			//we init the correct filter
			comparator.setWorkOnNewObject(element);
			element.setcomparator(comparator);
			
			//check if the object already exists (we must go thrue all the filters to validate this)
			boolean needToAdd = true;
			while(comparator.nextFilter()){
				int hash = comparator.hashCode(element);
				if (hash!= -1){
					// The stored element is kept, so the map and the vector point at the same
					// object, whose attributes are overwritten.
					ObjectStateHolder oldObj = (ObjectStateHolder) objectsSet.get(element);
					if (oldObj == null) {
						objectsSet.put(element, element);
					} else {
						needToAdd = false;
						// The same instance is already stored under an earlier filter; copying its
						// attributes onto itself is skipped.
						if (oldObj == element) continue;
						oldObj.setAttributeAll(element.getAttributeAll());
					}
				}
			}
			if(needToAdd){
				objectsVector.add(element);
			}
		} catch (Exception e){
		  logger.warn("Error processing addOrReplaceInHash of ObjectStateHolderVectorSet",e);
			
		}
		
	}
	
	public ObjectStateHolderVector getObjectsAsVector(){
		return objectsVector;
	}
	
	/**
	 * Returns the live internal map; changing it breaks its match with the vector.
	 */
	public HashMap getObjectsAsMap(){
		return objectsSet;
	}
	
	
	public void addAll(ObjectStateHolderVector vector){
		if (vector == null) {
		  logger.warn("vector is null");
			return;
		}
		
		for (Enumeration en = vector.elements(); en.hasMoreElements();){
			add((ObjectStateHolder)en.nextElement(),true);
		}
	}
	
	public void addAll(ObjectStateHolderVectorSet collectorsResults){
		if (collectorsResults == null) {
		  logger.warn("vector is null");
			return;
		}
		
		for (Enumeration en = collectorsResults.getObjectsAsVector().elements(); en.hasMoreElements();){
			add((ObjectStateHolder)en.nextElement());
		}
	}
	
	public synchronized boolean contains(ObjectStateHolder element){
		boolean contains = false;
		
		//we init the correct filter
		comparator.setWorkOnNewObject(element);
		element.setcomparator(comparator);
		
		//check if the object already exists (we must go thrue all the filters to validate this)
		while(comparator.nextFilter()){
			// Stops at the first filter that finds a match.
			contains = objectsSet.containsKey(element);
			if (contains) break;
		}
		
		
		return contains;
	}
	
	
	public synchronized void clear(){
		objectsSet.clear();
		objectsVector.clear();
	}
	
	public ObjectStateHolder get(int i){
		return (ObjectStateHolder)objectsVector.get(i);
	}
	
	public synchronized ObjectStateHolder getStoredValue(ObjectStateHolder element){
		

		//we init the correct filter
		element.setcomparator(comparator);
		comparator.setWorkOnNewObject(element);
		ObjectStateHolder ret = null;
		//check if the object already exists (we must go thrue all the filters to validate this)
		while(comparator.nextFilter()){
			ret = (ObjectStateHolder)objectsSet.get(element);
			if (ret != null){
				break;
			}
		}
		
		
		
		return ret;
	}
	
	public int size(){
		return objectsVector.size();
	}
	
	
	public String toXmlString(){
		return objectsVector.toXmlString();
	}
	
	/**
	 * Rebuilds the transient map with addToVector false, so the vector is not duplicated;
	 * duplicates already in the vector stay.
	 */
	private synchronized void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		
		s.defaultReadObject();
		objectsSet = new HashMap();		
		for (Enumeration en = objectsVector.elements(); en.hasMoreElements();){
			ObjectStateHolder current = (ObjectStateHolder)en.nextElement();
			add(current,false);
		}
	}

	
	private synchronized void writeObject(ObjectOutputStream s)
	  throws IOException {
		s.defaultWriteObject();
	} 

}
