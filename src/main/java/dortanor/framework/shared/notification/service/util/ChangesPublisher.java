/*
 * Delivers a set of CMDB changes to a listener. A fine-grained listener gets onStartDeployment,
 * then each change in iterator order executed against it, then onFinishDeployment. A
 * coarse-grained listener gets the whole set in one onChanges call.
 */
package dortanor.framework.shared.notification.service.util;

import dortanor.framework.shared.change.CmdbChange;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.util.iterator.ReadOnlyIterator;

public class ChangesPublisher {

	public static void publish(CmdbChangeListenerFineGrained fineGrainedListener, CmdbChanges changes) {

		fineGrainedListener.onStartDeployment();

		ReadOnlyIterator iterator = changes.getChangesIterator();
		while (iterator.hasNext()) {
			CmdbChange change = (CmdbChange) iterator.next();
			// If any execute call throws, the loop stops and onFinishDeployment is never reached.
			change.execute(fineGrainedListener);
		}
		fineGrainedListener.onFinishDeployment();

	}

	public static void publish(CmdbChangeListenerCorseGrained changeListenerCorseGrained, CmdbChanges changes) {
		changeListenerCorseGrained.onChanges(changes);

	}

}
