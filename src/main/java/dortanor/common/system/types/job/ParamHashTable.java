package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * This class contains an encapsulated Hashtable of Param objects. <br>
 * The idea is to have quick lookup based on the Param name.
 *
 */
public final class ParamHashTable implements Serializable {

	static final Category cat = Category.getInstance(ParamHashTable.class.getName());


	// fields
	//
	private final Hashtable paramHashTable = new Hashtable();

	/** Constructs empty hashtable */
	public ParamHashTable() {
	}


	/**
	 * Constructs ParamHashTable from ObjectStateHolderVector
	 *
	 * @param paramSHV  Vector of Param's objectStateHolder
	 */
	public ParamHashTable(ObjectStateHolderVector paramSHV)
		throws DortanorException {
		init(paramSHV);
	}


	/** Initializes HashTable */
	private void init(ObjectStateHolderVector paramSHV)
		throws DortanorException {
		// A null or empty vector leaves the table empty.
		if (paramSHV == null || paramSHV.isEmpty())
			return;

		for (int index=0; index<paramSHV.size(); index++) {
			ObjectStateHolder paramSH = (ObjectStateHolder)paramSHV.get(index);
			// A holder that fails Param validation throws out of the constructor.
			Param param = new Param(paramSH);
			// Params with the same name overwrite each other, so the last one in the vector wins.
			put(param);
		}
	}


	/**
	 * Clears the Hashtable
	 *
	 */
	public void clear() {
		paramHashTable.clear();
	}

	/**
	 * Gets a particular Param
	 *
	 * @param paramName name of the requested Param
	 * @return the requested Param object if
	 * found, null otherwise
	 */
	public Param getParamByName(String paramName) {
		return (Param)paramHashTable.get(paramName);
	}

	/**
	 * Gets the value of a particular Param
	 *
	 * @param paramName name of the requested Param
	 * @return the value of the requested Param if
	 * found, null otherwise
	 */
	public Object getParamValue(String paramName) {
		Param param = (Param)paramHashTable.get(paramName);
		return (param == null) ? null : param.getValue();
	}

	/**
	 * Returns an <code>Enumeration</code> of the values in
	 * this hashtable.
	 *
	 * @return an <tt>Enumeration</tt> of the values in this hashtable.
	 */
	public final Enumeration elements() {
		return paramHashTable.elements();
	}

	/**
	 * Returns a <code>Collection</code> of the values in
	 * this hashtable.
	 *
	 * @return a <tt>Collection</tt> of the values in this hashtable.
	 */
	public final Collection values() {
		return paramHashTable.values();
	}

	/**
	 * Puts a Param object in it's hashtable
	 *
	 */
	public final void put(Param param) {
		// Keyed by name; a Param whose name is null makes Hashtable throw NullPointerException.
		paramHashTable.put(param.getName(), param);
	}

	/**
	 * Puts the contents of a Hashtable of params into the current hashtable
	 *
	 */
	public final void put(ParamHashTable paramHashTable) {
		// The parameter hides the field, so elements() below enumerates the argument; its Params
		// are added by reference, not copied.
		if (paramHashTable == null)
			return;

		for (Enumeration enumeration=paramHashTable.elements();
			 enumeration.hasMoreElements(); ) {
			Param param = (Param)enumeration.nextElement();
			put(param);
		}
	}

	/**
	 * Removes a Param object from it's hashtable
	 *
	 */
	public final void remove(Param param) {
		// Removes by name, so whatever Param is stored under that name goes, not necessarily this
		// instance.
		paramHashTable.remove(param.getName());
	}

	/**
	 * Returns number of elements
	 *
	 * @return the number of elements
	 */
	public int size() {
		return paramHashTable.size();
	}

	/**
	 * Does the Hashtable contain anything
	 *
	 * @return true if there is anything, else false
	 */
	public boolean isEmpty() {
		return paramHashTable.isEmpty();
	}


	/**
	 * This method returns all the eligible attributes of the
	 * Param in its ObjectStateHolder container for storage in a
	 * Database
	 *
	 * @return ObjectStateHolderVector for storage in DB
	 */
	public final ObjectStateHolderVector toDb() {
		ObjectStateHolderVector paramSHV = new ObjectStateHolderVector();
		// Hashtable enumeration order is unspecified, so the vector order need not match insertion
		// order.
		for (Enumeration enumeration=paramHashTable.elements();
			 enumeration.hasMoreElements();) {
			Param param =(Param)enumeration.nextElement();
			ObjectStateHolder paramSH = param.toDb();
			if (paramSH != null)
				paramSHV.add(paramSH);
		}
		return paramSHV;
	}

	/**
	 * This method returns all the eligible attributes of the
	 * Param in its ObjectStateHolder container
	 *
	 * @return ObjectStateHolder representation of the Params
	 */
	public final ObjectStateHolderVector toOSHV() {
		ObjectStateHolderVector paramSHV = new ObjectStateHolderVector();
		for (Enumeration enumeration=paramHashTable.elements();
			 enumeration.hasMoreElements();) {
			Param param =(Param)enumeration.nextElement();
			ObjectStateHolder paramSH = param.toOSH();
			if (paramSH != null)
				paramSHV.add(paramSH);
		}
		return paramSHV;
	}

	/**
	 * Param.getValueString finds this method by reflection, so a ParamHashTable stored as a param
	 * value is sent as zipped XML.
	 */
	public String toXmlString() {
		return toOSHV().toXmlString();
	}

	/**
	 * This method is used to log the Param objects
	 *
	 * @return string representation of the Param
	 */
	public final String toString() {
		String params = "";
		if (size() > 0) {
			for (Enumeration enumeration = paramHashTable.elements();
				 enumeration.hasMoreElements();) {
				Param param = (Param)enumeration.nextElement();
				params += param;
			}
		}
		return params;
	}

	/**
	 * This method does clone of the object.
	 *
	 * @return a new ParamHashTable object with cloned Params.
	 */
	public final Object clone() {

		// Each Param is cloned into a new table, but the cloned Params still share their value
		// objects with the originals.
		ParamHashTable cloneClass = new ParamHashTable();

		try {
			for(Enumeration enumeration = elements(); enumeration.hasMoreElements();) {
				Param param = (Param)enumeration.nextElement();
				Param clonedParam = (Param)param.clone();
				cloneClass.paramHashTable.put(
					clonedParam.getName(), clonedParam);
			}

		} catch(Exception ex) {}

		return cloneClass;
	}
}
