/*
 * Hands out named loggers from LogFactory for the info, profiling, audit, model cache, model
 * topology, operation and notification channels, each getter looking its logger up by a fixed name
 * on every call. Only getMamInfoLog does more: on its first call it writes a banner with Java, OS
 * and build details to the "mam.info" log, then records in isFirstTime that the banner is done
 * before returning the logger.
 */
package dortanor.framework.shared.base.log;

import com.mercury.infra.utils.lang.SystemUtils;
import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class MamLogFactory {

    /**
     * Starts true and is cleared after the first getMamInfoLog call, so the banner is written once
     * per class load; being package-private, code in this package can also read or change it.
     */
    static boolean isFirstTime = true;

    public static Log getMamInfoLog() {
        
        if (isFirstTime){
            // The banner is logged before the flag is cleared, so if dumpLogHeader throws, the
            // flag stays true and the next call tries the banner again.
            dumpLogHeader();
            isFirstTime = false;
        }
        
        return LogFactory.getEasyLog("mam.info");        
    }

    public static Log getProfilingLog() {
        
        return LogFactory.getEasyLog("mam.profile");
    }

    public static Log getShortAuditLog() {
        
        return LogFactory.getEasyLog("mam.audit.short");
    }

    public static Log getDetailedAuditLog() {
        
        return LogFactory.getEasyLog("mam.audit.detailed");
    }

    public static Log getModelCacheLog() {
        
        return LogFactory.getEasyLog("mam.model.cache");
    }

    public static Log getModelTopologyLog() {
        
        return LogFactory.getEasyLog("mam.model.topology");
    }

    public static Log getOperationLog() {
        
        return LogFactory.getEasyLog("mam.operation");
    }

    public static Log getNotificationLog() {
        
        return LogFactory.getEasyLog("mam.notification");
    }
    
    private static void dumpLogHeader(){
        
        // Mixes literal "\n" with the platform line separator, so on Windows the banner's border
        // lines and field lines end differently.
        String logHeader = new StringBuffer().
									append("\n****************************************************************\n").
	                                append("***              MAM Server start working  \n").
	                                append("****************************************************************\n").
	                                append("***  Java Version: ").append(SystemUtils.JAVA_VERSION).append(SystemUtils.LINE_SEPARATOR).
	                                append("***  MAM Version:  ").append(getCMDBBuildNumber()).append(SystemUtils.LINE_SEPARATOR).
	                                append("***  Java Home:    ").append(SystemUtils.JAVA_HOME).append(SystemUtils.LINE_SEPARATOR).
	                                append("***  OS Name:      ").append(SystemUtils.OS_NAME).append(" ").append(SystemUtils.OS_VERSION).append(SystemUtils.LINE_SEPARATOR).
	                                append("****************************************************************\n").toString();
        
        LogFactory.getEasyLog("mam.info").info(logHeader);
    }
    
    
    
    private static  String getCMDBBuildNumber() {
        
        // Package.getPackage returns null when no class of that package has been loaded by the
        // calling class loader.
        Package pkg = Package.getPackage("com.mercury.topaz.mam.shared.base.log");
        // The version comes from the Implementation-Version manifest entry; either a missing
        // package or a missing entry falls through to "N/A".
        if (pkg != null && pkg.getImplementationVersion() != null){
            
            // For example, an implementation version of 8.0.1 gives "MAM build #8.0.1".
            return new StringBuffer().append("MAM build #").append(pkg.getImplementationVersion()).toString();
        }
                
        return "N/A";
    }
    
    
    public static void main(String[] args) {
        
        getCMDBBuildNumber();
    }

}
