package dortanor.framework.shared.correlation;

import dortanor.framework.server.manage.subsystem.CommonManager;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;

/**
 * Runs the correlation engine from a CI or a link and returns the result as a TqlResultMap. Root
 * cause, impact under a named rule and possible impact each have an object ID form and a link ID
 * form.
 */
public interface CorrelationAnalyser extends CommonManager {
	
	/**
	 * Invoke the correlation engine by obeject and returess the
	 * TqlResultMap result.
	 * @param objId - the requested CI.
	 * @return - TqlResultMap of the result.
	 */
	public TqlResultMap getRootCause(CmdbObjectID objId);
	
	/**
	 * Invoke the correlation engine by link and return the
	 * TqlResultMap result.
	 * @param linkID - the requested link ID.
	 * @return - TqlResultMap of the result.
	 */
	public TqlResultMap getRootCause(CmdbLinkID linkID);

	/**
	 * Invoke the correlation engine.
	 * @param objID - the requested CI.
	 * @param ruleName - the name of the correlation rule.
	 * @return - TqlResultMap of the result.
	 */
	public TqlResultMap showImpact(CmdbObjectID objID, String ruleName);
	
	/**
	 * Invoke the correlation engine.
	 * @param linkID - the requested link.
	 * @param ruleName - the name of the correlation rule.
	 * @return - TqlResultMap of the result.
	 */
	public TqlResultMap showImpact(CmdbLinkID linkID, String ruleName);
	
	/**
	 * Invoke the correlation engine.
	 * @param objID - the requested CI.
	 * @return - TqlResultMap of the result.
	 */
	public TqlResultMap showPossibleImpact(CmdbObjectID objID);
	
	/**
	 * Invoke the correlation engine.
	 * @param linkID - the requested link ID.
	 * @return - TqlResultMap of the result.
	 */
	public TqlResultMap showPossibleImpact(CmdbLinkID linkID);
}
