package dortanor.common.system.types.mapsymbols;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

/**
 * helpers for the server key part of ids
 */
public class IDTransform {

	static Category cat = Category.getInstance(IDTransform.class);

    /**
     * Factor separating the server key from the original id.
     */
    private static final int SERVER_ID_FACTOR = 10000000;
    
    /*
     * Server keys above this value are not supported by the GUI.
     */
    protected static final int MAX_NUM_OF_SERVER_SUPPORTED = 20;
    
    public IDTransform() {
    }

    /**
     * Exits the process if the server key is not supported.
     * @return originalID unchanged
     */
	public static CmdbObjectID transformID(final CmdbObjectID originalID, int serverKey) {
		
		// Keys up to and including 20 pass.
		if (serverKey > MAX_NUM_OF_SERVER_SUPPORTED ) {
			cat.fatal("serverKey is more than "  +MAX_NUM_OF_SERVER_SUPPORTED + ": " + serverKey + " this is not supported by the current GUI implementation");
			// Terminates the JVM, not just this call.
			System.exit(1);
		}
		return originalID;
		
	}

	/**
	 * Keeps the low seven decimal digits with the sign preserved, for example 30000042 gives 42
	 * and -30000042 gives -42.
	 */
	public static int getOriginalID(int newID) {
		
			if (newID>0) {
					return (newID%10000000);
				}
				else {
					return (-(-newID%10000000));
				}
	}

	/**
	 * Divides by ten times SERVER_ID_FACTOR, so 30000042 gives 0, not 3; 300000042 gives 3.
	 */
	public static int getServerKey(int newID) {
		int tmp=newID;
		int serverKey = (Math.abs(tmp/(SERVER_ID_FACTOR*10)));
		return serverKey;
	}
}
