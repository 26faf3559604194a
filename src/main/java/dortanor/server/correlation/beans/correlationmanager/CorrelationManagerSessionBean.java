package dortanor.server.correlation.beans.correlationmanager;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.correlation.EventTopologyRulesManager;
import dortanor.server.model.beans.DortanorSessionModel;

import java.util.Hashtable;

import javax.ejb.EJBException;

/**
 * The correlation manager session bean: each method hands on to the topology rules manager of this
 * server.
 */
public class CorrelationManagerSessionBean extends DortanorSessionModel {

	/**
	 * The manager is built on first use; where the remote method declares no DortanorException,
	 * a failure to build it reaches the caller as EJBException.
	 */
	private static EventTopologyRulesManager manager() {
		try {
			return EventTopologyRulesManager.getInstance();
		} catch (DortanorEventException e) {
			// The wrapping applies to every method of this bean, including those that declare
			// DortanorException.
			throw new EJBException(e);
		}
	}

	public void activateRule(String ruleName, boolean isActive) throws DortanorException {
		manager().activateRule(ruleName, isActive);
	}

	public StringVector retrieveTopologyRules() {
		return manager().retrieveTopologyRules();
	}

	public void saveCorrelation() throws DortanorException {
		// Called only to build the manager before the static save runs. If building fails, the
		// EJBException is thrown and nothing is saved.
		manager();
		EventTopologyRulesManager.saveCorrelationData();
	}

	public Hashtable getBaseRootCause(EventContainerId objectId, String category) throws DortanorException {
		return manager().getBaseRootCause(objectId, category);
	}

	public void closeMap(Integer mapId) throws DortanorException {
		// As in saveCorrelation, the manager is built before the static removal of the map data.
		manager();
		EventTopologyRulesManager.removeMapData(mapId);
	}

	public StringVector getTopologyRulesNamesBasedOnPql(String pqlName) {
		return manager().getRulesNamesBasedOnPql(pqlName);
	}

	public StringVector ruleNamesContainingDeletedAttr(StringVector deletedAttrNames) {
		return manager().ruleNamesContainingDeletedAttr(deletedAttrNames);
	}
}
