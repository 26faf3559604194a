package dortanor.server.utils;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

/**
 * Stores and reads the customer key.
 *
 */
public class KeyUtil {

	/**
	 * Replaces the stored key with a String of the customer name and the key separated by "_"
	 * @param name the customer name
	 * @param key the key to be stored
	 * @throws Exception 
	 */
	public static void setCustomerKey(String name, String key) throws Exception {
		
		// The current key object is read before it is removed, then replaced by a new object of
		// class "key" with id 6.
		ObjectStateHolder mykey = getCustomerKey();
		WorldManagerDAO  world = WorldManagerDAO.getInstance();
		world.removeObject(mykey);
		// Stores name and key joined by "_" as UTF-8 bytes, e.g. name "acme" and key "123" give
		// the bytes of "acme_123".
		byte[] val = (new StringBuffer()).append(name).append("_").append(key).toString().getBytes("UTF-8");
		ObjectStateHolder newOsh = new ObjectStateHolder("key",6);
		newOsh.setAttribute(new AttributeStateHolder("key_key",val));
		world.createObject(newOsh);

	}
	
	/**
	 * get the stored global key object with its "key_key" attribute
	 * @return
	 * @throws DortanorException
	 */
	public static ObjectStateHolder getCustomerKey() throws DortanorException {
		WorldSelectorDAO world = WorldSelectorDAO.getInstance();
		// The key is always the object of class "key" with id 6; only the "key_key" attribute is
		// requested.
		ObjectStateHolder toget = new ObjectStateHolder("key",6);
		ObjectLayout layout = new ObjectLayout();
		layout.add("key_key");		
		ObjectStateHolder result = world.getObject(toget,layout);
		
		return result;
		
	}
	
}
