package dortanor.server.world.pql;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * Data Access Object for the user PQL needs.
 */
public class PQLManagerDAO
{
	protected Category cat = Category.getInstance(this.getClass().getName());
	private static PQLManagerDAO instance = null;
	Hashtable patternTable = new Hashtable();
	private static Object semaphore = new Object();

	/**
	 * Constructor
	 */
	private PQLManagerDAO()
	{
	}

	/**
	 * Singleton: Do not allow external instantiation.
	 * @return The singleton instance.
	 */
	public static PQLManagerDAO getInstance()
	{
		// The unsynchronized first check lets later calls skip the lock once the instance is set.
		if (instance == null)
		{
			synchronized (semaphore) {
				// Second null check under the lock so that two threads that both saw null before
				// locking create only one instance.
				if (instance == null)
				{
					instance = new PQLManagerDAO();
				}
			}
		}
		return instance;
	}

	/**
	 * Always returns an empty vector.
	 */
	public ObjectStateHolderVector getAttrAffectedPQLsUpdateRF(StringVector delAttrs, boolean updateRF)
	{
		// A new vector on each call, so callers never share the returned instance.
		ObjectStateHolderVector vector = new ObjectStateHolderVector();
		return vector;
	}
}
