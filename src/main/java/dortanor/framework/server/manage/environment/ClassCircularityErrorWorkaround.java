package dortanor.framework.server.manage.environment;

import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;

/**
 * Class <code>ClassCircularityErrorWorkaround</code> was implemented as a
 * solution to the Circular Dependent Classes problem resulting 
 * in ClassCircularityError.
 */
class ClassCircularityErrorWorkaround {
	/**
	 * The only effect of construction is a single info-level log line, written when info logging
	 * is enabled.
	 */
	ClassCircularityErrorWorkaround() {
		Log infoLogger = MamLogFactory.getMamInfoLog();
		if (infoLogger.isInfoEnabled() ) {
			infoLogger.info("ClassCircularityErrorWorkaround was invoked.");
		}
	}
}
