/*
 * Gives correlation actions access to the CMDB for one named TQL. start must run before every
 * other method: it records the TQL name and context, creates the per-node result-format map and an
 * empty layout, and turns the pattern on. stop turns it off again. Actions register attribute
 * lists per node through add2ResultFormat, which merges them into one layout and pushes that
 * layout to the CMDB. getAnyRelatives queries the relatives of newly added trigger IDs and
 * flattens each result map into trigger-to-affected fat links.
 */
package dortanor.framework.server.correlation.runtime.actions;

import dortanor.common.system.types.collections.StringList;
import dortanor.framework.server.correlation.runtime.actions.links.FatLinks;
import dortanor.framework.server.correlation.runtime.actions.links.LinksFactory;
import dortanor.framework.server.correlation.runtime.actions.links.SimpleFatLink;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;
import dortanor.framework.server.correlation.types.CmdbIdWrappers;
import dortanor.framework.server.correlation.types.CmdbUpdateMap;
import dortanor.framework.server.correlation.types.UpdateMap;
import dortanor.framework.server.utils.CmdbUtils;
import dortanor.server.common.cmdb.CmdbConverter;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetRelatives;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.relative.PatternRelatives;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultCmdbActionsHelper implements CmdbActionsHelper {

	static Log logger = LogFactory.getEasyLog(DefaultCmdbActionsHelper.class);

	private String tqlName;
	/**
	 * Maps each pattern node to a map from action key to that action's attribute list.
	 */
	private Map resultFormatMap;
	/**
	 * Layout merged over all registered nodes and keys; attributes are only ever appended to it.
	 */
	private PatternLayout currentLayout;
	private CmdbContext cmdbContext;

	private CmdbUtils cmdbUtils;

	public void start(String tqlName, CmdbContext cmdbContext) {

		// The guard means the message string is built only when debug logging is on.
		if (logger.isDebugEnabled()) logger.debug(
				new StringBuffer().append("start(").append(tqlName).append(":").append(cmdbContext.getCustomerID()).append(
						") - start").toString());

		this.tqlName = tqlName;
		this.cmdbContext = cmdbContext;
		// Calling start again discards every registered result format and the merged layout.
		this.resultFormatMap = new HashMap();
		this.currentLayout = PatternLayoutFactory.createLayout();
		cmdbUtils = new CmdbUtils(cmdbContext);
		cmdbUtils.setPatternActivationState(tqlName, true);

		if (logger.isDebugEnabled()) logger.debug("start(String, CmdbContext) - end");
	}

	public UpdateMap getTqlFullResults() {

		// Wraps the complete current TQL result as an update map; actions feed it into executeAdd
		// when they start.
		TqlResultMap map = CmdbConverter.getTqlResults(tqlName, cmdbContext);

		return new CmdbUpdateMap(tqlName, map);
	}

	public FatLinks getAnyRelatives(CmdbIdWrappers currentAdd, PatternElementNumber trigger, PatternElementNumbers affected) {

		if (logger.isDebugEnabled()) logger.debug(
				new StringBuffer().append("getAnyRelatives(").append(cmdbContext).append(":").append(currentAdd).append(
						", ").append(trigger).append(", ").append(affected).append(") - start").toString());

		PatternRelatives resultRelatives = getRelatives(currentAdd, trigger, affected);

		if (logger.isDebugEnabled()) logger.debug(
				new StringBuffer().append("got relatives: ").append(resultRelatives).toString());

		FatLinks links = LinksFactory.createFatLinks();

		map2FatLinks(currentAdd, trigger, affected, resultRelatives, links);

		if (logger.isDebugEnabled()) logger.debug(
				new StringBuffer().append("got the folowing links: ").append(links).toString());

		return links;
	}

	PatternRelatives getRelatives(CmdbIdWrappers currentAdd, PatternElementNumber trigger, PatternElementNumbers affected) {

		CmdbPatternID id = CmdbPatternIDFactory.createObjectID(tqlName);

		TqlQueryGetRelatives getRelatives = new TqlQueryGetRelatives(id, affected, trigger, currentAdd.toCmdbObjectIds());

		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		// Once executed, the same query object holds the result, so the result is read from
		// getRelatives and not from a return value.
		cmdbApi.executeCMDBOperation(getRelatives, getCmdbContext(), true);

		PatternRelatives resultRelatives = getRelatives.getRelativesResult();

		return resultRelatives;
	}

	private void map2FatLinks(CmdbIdWrappers currentAdd, PatternElementNumber trigger, PatternElementNumbers affected,
			PatternRelatives resultRelatives, FatLinks links) {

		ReadOnlyIterator maps = resultRelatives.getRelativesIterator();

		while (maps.hasNext()) {
			TqlResultMap map = (TqlResultMap) maps.next();

			CmdbObjects triggerObjects = map.getObjects(trigger);

			// Each relatives map is one match; a map with no trigger object is skipped.
			if (!triggerObjects.getObjectsIterator().hasNext()) continue;

			// Only the first trigger object in a map is used; any further trigger objects in that
			// map are ignored.
			CmdbObject triggerObject = (CmdbObject) triggerObjects.getObjectsIterator().next();
			CmdbIdWrapper tid = CmdbIdWrapper.Factory.getIdByObject(triggerObject.getID());

			// Relatives of trigger IDs that are not in currentAdd are dropped, so only the
			// triggers just added produce links.
			if (!currentAdd.contains(tid)) continue;

			add2Links(trigger, affected, links, map, triggerObject, tid);

		}

	}

	/**
	 * Emits one link for each affected object in each affected node. For example, affected nodes
	 * holding 3 objects and 1 object give 4 links, all with the same trigger object.
	 */
	private void add2Links(PatternElementNumber trigger, PatternElementNumbers affected, FatLinks links, TqlResultMap map,
			CmdbObject triggerObject, CmdbIdWrapper tid) {
		Iterator affectedNodes = affected.getElementIdsIterator();
		while (affectedNodes.hasNext()) {
			PatternElementNumber affectedNode = (PatternElementNumber) affectedNodes.next();
			add2LinksByObject(trigger, links, map, triggerObject, tid, affectedNode);
		}

	}

	private void add2LinksByObject(PatternElementNumber trigger, FatLinks links, TqlResultMap map, CmdbObject triggerObject,
			CmdbIdWrapper tid, PatternElementNumber affectedNode) {
		CmdbObjects objects = map.getObjects(affectedNode);

        ReadOnlyIterator objItr = objects.getObjectsIterator();
		while (objItr.hasNext()) {
			CmdbObject affectedObject = (CmdbObject) objItr.next();
			// Each link carries the trigger ID, the affected ID, both pattern nodes and the whole
			// trigger object.
			SimpleFatLink link = new SimpleFatLink(tid, CmdbIdWrapper.Factory.getIdByObject(affectedObject.getID()), trigger,
					affectedNode, triggerObject);
			links.add(link);
		}
	}

	private CmdbContext getCmdbContext() {

		return cmdbContext;
	}

	public TqlResultMap getAllRelatives(CmdbIdWrappers currentAdd, PatternElementNumber triggerNode,
			PatternElementNumbers affectedNodes) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	public TqlResultMap getMap4RangeCalc() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	/**
	 * Stores the list under the node and key and replaces any earlier list for that key.
	 * Attributes already appended to the layout from the earlier list stay there.
	 */
	public void add2ResultFormat(CmdbPatternID key, PatternElementNumber node, StringList resultFormat) {
		

		Map map = getMap(node);

		map.put(key,resultFormat);

		// The merged layout is sent to the CMDB only when append reports a change, so registering
		// attributes already present causes no write.
		if (currentLayout.append(getLayout(node, resultFormat))) {

			cmdbUtils.setResultFormat(tqlName, currentLayout);
			
		}

	}

	/**
	 * Creates the per-node key map on first use, so this never returns null.
	 */
	private Map getMap(PatternElementNumber node) {
		
		Map map = (Map) resultFormatMap.get(node);
		if (map == null) {
			map = new HashMap();
			resultFormatMap.put(node, map);
		}
		return map;
	}

	/**
	 * Builds a layout for one node whose keys are the attribute names in list order. For example,
	 * a list of severity and name gives that node exactly those two keys.
	 */
	public PatternLayout getLayout(PatternElementNumber node, StringList resultFormat) {
		ElementSimpleLayout simpleLayout = PatternLayoutFactory.createElementSimpleLayout();
		Iterator itr = resultFormat.iterator();

		while (itr.hasNext()) {
			simpleLayout.addKey((String) itr.next());
		}
		PatternLayout layout = PatternLayoutFactory.createLayout();
		layout.setElementLayout(node, simpleLayout);
		return layout;
	}


	private void updateResultFormat() {
	}

	// Removing attributes from the result format is not supported; this always throws.
	@SuppressWarnings("unchecked")
	public void removeFromResultFormat(CmdbPatternID key, PatternElementNumber node) {
		
		Map map = getMap(node);
		
		// The key's entry leaves the node map here, and this removal stays in place even though
		// the method later throws.
		StringList list = (StringList)map.remove(key);
		
		
		// Collects the attributes still used by the other keys on this node, so the loop below
		// keeps only attributes unique to the removed key.
		Iterator itr = map.values().iterator();
		
		StringList temp = new StringList();
		
		while(itr.hasNext()){
			StringList other = (StringList)itr.next();
			temp.addAll(other);
		}
		
		
		Iterator iter = list.iterator();
		
		while (iter.hasNext()) {
			String attr = (String) iter.next();
			if(temp.contains(attr)){
				iter.remove();
			}
		}
		
		throw new UnsupportedOperationException("we can't remove any thing from the result format yet");
	}

	/**
	 * Needs a prior start, because cmdbUtils is created there. Registered formats stay until the
	 * next start.
	 */
	public void stop() {
		cmdbUtils.setPatternActivationState(tqlName, false);
	}

}
