package dortanor.common.collectors;

import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class holds basic data objects like jdom classes and so forth
 * Currently holds only utility functions like validation of jdom objects
 *
 */
public class BaseData implements Serializable{
	/**
	 * Transient because log4j categories are not serializable; readObject restores it after
	 * deserialization.
	 */
	protected transient Category cat;
	
	/**
	 * Each subclass logs under its own class name, since getClass() returns the runtime type.
	 */
	public BaseData(){
		String name = this.getClass().getName();
		cat = Category.getInstance(name);
	}

	/**
	 * Validate that a string is exist and not null
	 * @param toCheck		the string to validate
	 * @param addedErrorMessage added error message if throwing exception
	 * @throws CollectorsException
	 */
	protected void validThatExists(String toCheck,String addedErrorMessage) throws CollectorsException{
		// Both null and the empty string count as missing; whitespace-only text passes.
		if (toCheck == null || toCheck.equals(""))
			throw new CollectorsException("xml does not hold " + addedErrorMessage);
		
	}
	
	/**
	 * Validate that a feature which is a part of jdom element is exist and not null
	 * @param elementToCheck	the element to validate
	 * @param addedErrorMessage	added error message if throwing exception
	 * @throws CollectorsException
	 */
	protected void validNotNull(Element elementToCheck,String addedErrorMessage) throws CollectorsException{
		if (elementToCheck == null)
			throw new CollectorsException("xml does not hold " + addedErrorMessage);
	}
	
	/**
	 * Validate that a feature which is a part of jdom element is exist and not null
	 * @param attributeToCheck	the attribute to validate
	 * @param addedErrorMessage	added error message if throwing exception
	 * @throws CollectorsException
	 */
	protected void validNotNull(Attribute attributeToCheck,String addedErrorMessage) throws CollectorsException{
		if (attributeToCheck == null){
			throw new CollectorsException("xml does not hold " + addedErrorMessage);
		}
	}
	
	/**
	 * Without this the transient category would be null after deserialization and any logging call
	 * would throw.
	 */
	private void readObject(ObjectInputStream stream)
		 throws Exception{
			 stream.defaultReadObject();
			 String name = this.getClass().getName();
			 cat = Category.getInstance(name);
	}
	
}
