/*
 * Tracks which user names are logged in and which process names are running, and logs both lists
 * on request. All state sits in two static sets shared by every caller, and every mutator and the
 * report are static synchronized methods. Callers pair loginUser with logoutUser and startProcess
 * with finishProcess. Each call is logged at debug level, and printStatistics writes both sets at
 * info level.
 */
package dortanor.common.utils;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;

public class SystemMonitor {

	/**
	 * The logger is named after this class, looked up once and cached in systemMonitorClass. That
	 * field has no initializer, so it is still null when this line runs, and the first branch
	 * always calls class$.
	 */
	private static Category cat = Category.getInstance((SystemMonitor.systemMonitorClass == null ? (systemMonitorClass = class$("dortanor.common.utils.SystemMonitor")) : SystemMonitor.systemMonitorClass).getName());
	
	/**
	 * getInstance returns this object, but every field and method is static, so holding the
	 * instance gives the same shared state as calling the statics directly.
	 */
	private static SystemMonitor instance = new SystemMonitor();	
	/**
	 * A set keeps one entry per name, so names are not counted. After startProcess("job") twice, a
	 * single finishProcess("job") removes it.
	 */
	private static HashSet processes = new HashSet();
	private static HashSet loggedUsers = new HashSet();
	
	public static SystemMonitor getInstance() {
		return instance;
	}
	
	/**
	 * The static synchronized methods lock the class object, so adds, removes and the report never
	 * interleave on the unsynchronized HashSets.
	 */
	public static synchronized void loginUser(String userName) {
        if(cat.isDebugEnabled())
            cat.debug("login user : " + userName);

		loggedUsers.add(userName);
	}
	
	public static synchronized void logoutUser(String userName) {
        if(cat.isDebugEnabled())
            cat.debug("logout user: " + userName);

		loggedUsers.remove(userName);
	}
	
	public static synchronized void startProcess(String processName) {
        if(cat.isDebugEnabled())
            cat.debug("start process : " + processName);

		processes.add(processName);
	}
	
	public static synchronized void finishProcess(String processName) {
        if(cat.isDebugEnabled())
            cat.debug("finish process: " + processName);

		processes.remove(processName);
	}
	
	public static synchronized void printStatistics() {
        if(cat.isInfoEnabled()) {
    		cat.info("==========================================================");
    		cat.info("Logged users:");
    	
    		// The iteration runs under the class lock, so the mutators here cannot change the set
    		// mid-loop. Names come out in HashSet order, which is unspecified.
    		Iterator iter = loggedUsers.iterator();
    		while(iter.hasNext()) {
    			String userName = (String)iter.next();
    			cat.info("\t" + userName);
    		}
    	
    		cat.info("----------------------------------------------------------");
    		cat.info("Running processes:");
    	
    		iter = processes.iterator();
    		while(iter.hasNext()) {
    			String processName = (String)iter.next();
    			cat.info("\t" + processName);
    		}
    		cat.info("==========================================================");
        }
	}

    // generated for use of <code>Class.forName</code> by a Category
    static Class class$(String className) {
        // The checked ClassNotFoundException becomes an Error, so a failed lookup inside the
        // static initializer aborts class loading instead of needing a throws clause.
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	/**
	 * This is filled lazily by the logger initializer above.
	 */
	static Class systemMonitorClass;
}
