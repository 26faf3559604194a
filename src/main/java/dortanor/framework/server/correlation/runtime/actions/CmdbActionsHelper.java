package dortanor.framework.server.correlation.runtime.actions;

import dortanor.common.system.types.collections.StringList;
import dortanor.framework.server.correlation.runtime.actions.links.FatLinks;
import dortanor.framework.server.correlation.types.CmdbIdWrappers;
import dortanor.framework.server.correlation.types.UpdateMap;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;

/**
 * The propose of <code>CmdbActionsHelper</code> is to provide an abstract
 * access level to the CMDB for actions.
 */
public interface CmdbActionsHelper {

	/**
	 * informs <code>this</code> to start again.
	 * 
	 * @param tqlName  name of the tql to operate on.
	 * @param cmdbContext
	 */
	public void start(String tqlName, CmdbContext cmdbContext);

	/**
	 * informs <code>this</code> to stop and clean all it's recourses.
	 */
	public void stop();

	
	/**
	 * get all tql full resultes.
	 * @return
	 */
	public UpdateMap getTqlFullResults();
	
	/**
	 * returns the affected by anyOf type.
	 * 
	 * @param currentAdd
	 * @param trigger
	 * @param affected
	 * @return the affected by anyOf type.
	 */
	public FatLinks getAnyRelatives(CmdbIdWrappers currentAdd, PatternElementNumber trigger, PatternElementNumbers affected);

	/**
	 * Gets a map of the tql being handled of all the objects being part of the
	 * tql.
	 * 
	 * @return a map of all the objects in the tql.
	 */
	public TqlResultMap getMap4RangeCalc();

	/**
	 * Gets the relatives of the <code>trigger</code> type, across the
	 * <code>affected</code> types, returned as a map.
	 * 
	 * @param currentAdd
	 * @param triggerNode
	 * @param affectedNodes
	 * @return all relatives of <code> the triggert</code> type, across the
	 *         <code>affected</code> nodes.
	 */
	public TqlResultMap getAllRelatives(CmdbIdWrappers currentAdd, PatternElementNumber triggerNode,
			PatternElementNumbers affectedNodes);

	
	/**
	 * Registers the result format of the given key for the given node.
	 * 
	 * @param key
	 * @param node
	 * @param resultFormat
	 */
	public  void add2ResultFormat(CmdbPatternID key, PatternElementNumber node, StringList resultFormat);
	
	/**
	 * Removes the result format of the given key for the given node.
	 * 
	 * @param key
	 * @param node
	 */
	public  void removeFromResultFormat(CmdbPatternID key, PatternElementNumber node);
}
