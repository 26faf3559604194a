/*
 * Declares link state kept per pattern key; removeAll hands back the links stored under that key.
 */
package dortanor.framework.server.correlation.runtime.actions;

import dortanor.framework.server.correlation.runtime.actions.links.Links;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

public interface CorrelationActionState {

	public abstract Links removeAll(CmdbPatternID key);

}
