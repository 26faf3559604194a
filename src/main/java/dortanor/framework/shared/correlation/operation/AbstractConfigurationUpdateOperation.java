/*
 * Base for configuration operations that change rules; it meets MamUpdate's needs here.
 */
package dortanor.framework.shared.correlation.operation;

import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.update.MamUpdate;

public abstract class AbstractConfigurationUpdateOperation extends AbstractConfigurationOperation implements MamUpdate {

	/**
	 * Left empty, so update operations copy nothing back from the response.
	 */
	public void updateUpdateWithResponse(MamResponse response) {
	}

}
