package dortanor.common.system.defines;

/**
 * This class defines the names of Dortanor' major subsystems.
 * The subsystems names are used when the server needs to convert
 * int subsystem name to string, or for received msgs, when the message
 * indicates from which subsystem it was sent.
 */
public class DortanorSubsystem{
			
	/**
	 * Undefined subsystem
	 */
	public static final int UNDEFINED = 0;
	
	/**
	 * Collector sub-system
	 */
	public static final int COLLECTORS = 1;
	
	/**
	 * Correlation sub-system
	 */
	public static final int CORRELATION = 2;
	
	/**
	 * Active Event sub-system
	 */
	public static final int ACTIVE_EVENT = 3;
	
	/**
	 * Event sub-system
	 */
	public static final int EVENT_MANAGER = 4;
	
	/**
	 * PQL sub-system
	 */
	public static final int PQL = 5;

	/**
	 * World sub-system. The world holds the managed objects.
	 */
	public static final int WORLD = 6;
	
	/**
	 * Map Server sub-system.
	 */
	public static final int MAP_SERVER = 7;
	
 
	/**
	 * PQL Manager sub-system
	 */
	public static final int PQL_MANAGER = 8;
	
	/**
	 * Collectors task sub-system
	 */
	public static final int COLLECTORS_TASK = 9;
	
	/**
	 * Collectors results sub-system
	 */
	public static final int COLLECTORS_RESULT = 10;
	
        /**
	 * Foldering sub-system
	 */
	public static final int FOLDERING = 11;
    
	 /**
	  * Knowledge base subsystem
	 */
	public static final int KNOWLEDGEBASE = 12;
	/**
	 * Role Manager  sub-system
	 */
	public static final int ACL = 13;
	
	/**
	 * Convert int subsystem to string subsystem name
	 */
	public static String toSubsystemName(int subsystemId){
		// Every ID from 1 to 13 returns its own name. UNDEFINED and any unknown ID return
		// "UNDEFINED", so the method never returns null.
		switch(subsystemId){
			case COLLECTORS:
				return "COLLECTORS";
			case CORRELATION:
				return "CORRELATION";
			case ACTIVE_EVENT:
				return "ACTIVE_EVENT";
			case EVENT_MANAGER:
				return "EVENT_MANAGER";
			case PQL:
				return "PQL";
			case WORLD:
				return "WORLD";
			case MAP_SERVER:
				return "MAP_SERVER";
			case PQL_MANAGER:
				return "PQL_MANAGER";
			case COLLECTORS_TASK:
				return "COLLECTORS_TASK";
			case COLLECTORS_RESULT:
				return "COLLECTORS_RESULT";
			case FOLDERING:
				return "FOLDERING";
		    case KNOWLEDGEBASE:
		    	return "KNOWLEDGEBASE";
			case ACL:
				return "ACL";
			case UNDEFINED:
			default:			
				return "UNDEFINED";				
		}//switch				
	}//toSubsystemName	
	
	/**
	 * Convert int subsystem to string jms pending subsystem notation
	 */
	public static String toJMSPendingName(int subsystemId){
		// No subsystem ID is handled here; every input, valid or not, returns the same error text.
		switch(subsystemId){
			default:			
				return "ERROR - not supported in J2F";				
		}//switch				
	}//toJMSPendingName
	
}
