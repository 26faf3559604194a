/*
 * A configuration operation that is also a MamQuery, running through the same cast-and-wrap path.
 */
package dortanor.framework.shared.correlation.operation;

import dortanor.framework.shared.manage.operation.query.MamQuery;

public abstract class AbstractConfigurationQueryOperation extends AbstractConfigurationOperation implements
		MamQuery {
}
