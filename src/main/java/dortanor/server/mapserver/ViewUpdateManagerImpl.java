package dortanor.server.mapserver;

import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorMapServerException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolView;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.viewrules.ViewRule;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Category;

class ViewUpdateManagerImpl implements ViewUpdateManager
{
	protected static   Category cat = Category.getInstance(ViewUpdateManagerImpl.class.getName());
	protected static   Category catTimes = Category.getInstance("mapperformance");

	private ViewUpdateEnvironment viewUpdateEnv;

	public ViewUpdateManagerImpl(ViewUpdateEnvironment viewUpdateEnv)
	{
		this.viewUpdateEnv = viewUpdateEnv;
	}

	public ViewUpdateEnvironment getViewUpdateEnvironment()
	{
		return viewUpdateEnv;
	}

	public MamCustomerID getCustomerID()
	{
		return viewUpdateEnv.getCustomerID();
	}

	public CmdbClassModel getClassModel()
	{
		return viewUpdateEnv.getClassModel();
	}

	public CacheManager getCacheManager()
	{
		return viewUpdateEnv.getCacheManager();
	}

	public ViewQueryManager getViewQueryManager()
	{
		return viewUpdateEnv.getViewQueryManager();
	}

	public void attachPqlToViewFromUpdateBean(TqlResultMap viewObjects, String pqlId, CmdbIdsVector viewsIds) throws Exception
	{
	// attach to all views the new pql
		for (int j = 0; j < viewsIds.size(); j++)
		{
			CmdbObjectID viewId = (CmdbObjectID)viewsIds.get(j);
			if (cat.isDebugEnabled())
			{
				cat.debug("in attachPqlToViewFromUpdateBean working for view " + viewId);
			}

			attachPqlToViewFromBean(pqlId, viewObjects, viewId);
			if (cat.isDebugEnabled())
			{
				cat.debug("------- end of work for view " + viewId);
			}

		}

	}

	/**
	 * Checks that every pql group number stored in the view definition is one of the given pql
	 * node numbers.
	 */
	public void checkViewNodeExistInPql(String pqlName, ObjectStateHolder viewDefFromUser, IntegerVector pqlNodesNumbers) throws DortanorMapServerException
	{
		HashSet allNodesNotExist = new HashSet();

		AttributeStateHolder pqlinfoAttr = viewDefFromUser.getAttribute("mapview_pqlnodesinformation");
		ObjectStateHolderVector nodeInformation;
		if (pqlinfoAttr != null)
		{
			nodeInformation = (ObjectStateHolderVector)pqlinfoAttr.getValue();
			for (int hh = 0; hh < nodeInformation.size(); hh++)
			{
				ObjectStateHolder cur = nodeInformation.get(hh);
				AttributeStateHolder groupIdAttr = cur.getAttribute("pqlnodeinfo_pqlgroup");
				if (groupIdAttr != null)
				{
					Integer viewPqlNode = (Integer)groupIdAttr.getValue();
					boolean found = false;
					for (int ii = 0; ii < pqlNodesNumbers.size(); ii++)
					{
						int pql = pqlNodesNumbers.get(ii);
						int view = viewPqlNode.intValue();
						if (pql == view)
						{
							found = true;
						}
					}

					if (found == false)
					{
						allNodesNotExist.add(viewPqlNode);
						// The first view node missing from the pql aborts the check, so the set
						// and the message name only that one node. Nothing is checked when the
						// view has no node information attribute, and entries without a group
						// attribute are skipped.
						throw new DortanorMapServerException("node " + allNodesNotExist + " exist in view but not in pql " + pqlName, 10);
					}
				}
			}
		}
	}

	/**
	 * Sorts the pql results into nodes and links. The returned vector holds three items in this
	 * order: the object vector, the link vector, and the set of CMDB ids of every entry.
	 */
	public Vector translateFromPqlHashToOSHVector(Hashtable pqlResults, MapView view, boolean isAddPqlNodeNumber, String pqlName) throws DortanorException
	{
		ObjectStateHolderVector allObjects = new ObjectStateHolderVector();
		ObjectStateHolderVector allLinks = new ObjectStateHolderVector();
		ObjectStateHolderVector linksWithChildrules = new ObjectStateHolderVector();
		ObjectStateHolderVector linksWithNoRules = new ObjectStateHolderVector();
		HashSet allRealObjectsIds = new HashSet();

		try
		{
			HashSet allFatherRules = new HashSet();

			// A null view means there are no father rules, so every link goes to the no-rules
			// group.
			if (view != null)
			{
				Vector fatherSons = view.getFatherRules();
				for (int j = 0; j < fatherSons.size(); j++)
				{
					ViewRule curRule = (ViewRule)fatherSons.get(j);
					int linkId = curRule.getPqlLinkId();
					allFatherRules.add(new Integer(linkId));
				}
			}

			if (cat.isDebugEnabled())
			{
				cat.debug("found links with child/parent rules: "
					+allFatherRules);
			}

			ViewCmdbConverter myConverter = new ViewCmdbConverter(getCustomerID());
			Pattern pattern = myConverter.getCmdbPattern(pqlName);
			PatternGraph patternGraph = pattern.getPatternGraph();

			Enumeration e = pqlResults.keys();
			while (e.hasMoreElements())
			{
				Integer nodeId = (Integer)e.nextElement();
				int nodenumber = nodeId.intValue();
				ObjectStateHolderVector vect = (ObjectStateHolderVector)pqlResults.get(nodeId);
				ObjectStateHolderVector myVect = new ObjectStateHolderVector();

				boolean isLinkBiDirected = false;
				if (vect != null && vect.size() > 0)
				{
					if (pqlName != null)
					{
						boolean isLink = false;
						try
						{
							isLink = patternGraph.isLink(PatternElementNumberFactory.createElementNumber(nodenumber));
						}
						catch (Exception ee)
						{
							// If the pattern lookup fails, the element is treated as not a link,
							// so it is not marked as undirected.
							cat.debug("got cmdb exception ", ee);
						}
						if (isLink)
						{
							String linkClass = patternGraph.getElementClass(PatternElementNumberFactory.createElementNumber(nodenumber));
							isLinkBiDirected = CmdbModelAdapter.isTwoSided(linkClass);
						}
					}

					for (int k = 0; k < vect.size(); k++)
					{
						ObjectStateHolder currentOriginal = (ObjectStateHolder)vect.get(k);
						ObjectStateHolder current = currentOriginal;
						// When node numbers are not wanted, every entry is put in group 1.
						Integer setPqlId = isAddPqlNodeNumber ? nodeId : new Integer(1);
						// This sets attributes on the caller's holders; no copy is made.
						current.setAttribute(new AttributeStateHolder("mapnode_pqlgroup", setPqlId));
						if(isLinkBiDirected)
						{
							current.setAttribute(new AttributeStateHolder("maplink_notDirected",
								Boolean.valueOf(isLinkBiDirected)));
						}
						myVect.add(current);
						allRealObjectsIds.add(current.getCmdbId());
					}

					// The first entry stands for the whole group. Its "recursivemap_isobject"
					// attribute, when present, takes precedence over the class model.
					ObjectStateHolder tmpOsh = (ObjectStateHolder)vect.get(0);
					boolean isObjectInPql = false;
					AttributeStateHolder isObjectAttr = tmpOsh.getAttribute("recursivemap_isobject");
					if (isObjectAttr != null && isObjectAttr.getValue() != null)
					{
						isObjectInPql = isObjectAttr.getBooleanValue();
					}
					else
					{
						String pqlNodeClass = tmpOsh.getObjectClass();
						isObjectInPql = CmdbModelAdapter.isObject(pqlNodeClass);
					}

					if (isObjectInPql)
					{
						allObjects.addAll(myVect);
					}
					else
					{
						// Links used by a child/parent rule are put ahead of the other links in
						// the returned link vector.
						if (allFatherRules.contains(nodeId))
						{
							linksWithChildrules.addAll(myVect);
						}
						else
						{
							linksWithNoRules.addAll(myVect);
						}
					}
				}
			}
		}
		catch (Exception ee)
		{
			// Any failure is wrapped, so callers only see DortanorException and no partial result
			// is returned.
			cat.error("translateFromPqlHashToOSHVector ", ee);
			throw new DortanorException(ee);
		}

		Vector result = new Vector();
		result.add(allObjects);
		allLinks.addAll(linksWithChildrules);
		allLinks.addAll(linksWithNoRules);
		result.add(allLinks);
		result.add(allRealObjectsIds);
		return result;
	}

	public void rebuildView(CmdbObjectID viewId, String pqlName, TqlResultMap pqlResults)
		throws Exception
	{
		// An empty result map leaves the cached view as it is and sends no update to clients.
		if (pqlResults.size() > 0)
		{
			if (cat.isInfoEnabled())
			{
				cat.info("ViewUpdateManager.rebuildView: pql results: " + pqlResults.size() + " --> re create the view: " + viewId + ". customerId: " + getCustomerID());
			}

			// then we create the nodes and links from the pql
			createMapServerObjects(pqlName, viewId, pqlResults);

			// then send to client the new map
			MapView view = getCacheManager().getView(viewId);
			updateMapServerObject(view);
		}
		else
		{
			if (cat.isInfoEnabled())
			{
				cat.info("ViewUpdateManager.rebuildView: no pql results, view is empty --> no need to recreate! viewId: " + viewId + ". customerId: " + getCustomerID());
			}
		}
	}

	public void attachPqlToViewFromBean(String pqlId, TqlResultMap allObjects, CmdbObjectID viewId) throws Exception
	{
		// A null result map makes this call do nothing.
		if (allObjects != null)
		{
			createMapServerObjects(pqlId, viewId, allObjects);
		}
	}

/**
 *  About Creating objects and links for view ------
 */
	private void createAllNodes(MapView view, TqlResultMap results)
	{
		MamCustomerID customerId = getCustomerID();
		if(cat.isDebugEnabled())
		{
			cat.debug("create all nodes. TqlResultMap.size: " + results.size() + ", customerId: " + customerId);
		}

		ReadOnlyIterator iter = results.getObjectResultEntryIterator();
		while (iter.hasNext())
		{
			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry)iter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();
			CmdbObjects objects = resultEntry.getObjects();
			if (cat.isDebugEnabled())
			{
				cat.debug("create all nodes. elementNumber: " + elementNumber.getNumber() + ", resultEntry.size: " + objects.size() + ", customerId: " + customerId);
			}

			ReadOnlyIterator objectsIter = objects.getObjectsIterator();

			while (objectsIter.hasNext())
			{
				CmdbObject newObject = (CmdbObject)objectsIter.next();
				MapSymbolNode mapNewObject = null;
				try
				{
					mapNewObject = createMapNodeGeneral(view, view.getId(), elementNumber, newObject, null, "regular", null);
				}
				catch (DortanorException e)
				{
					cat.warn("cant create node " + newObject, e);
				}

				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(mapNewObject);
				view.addNodeChild(view.getViewTreeRoot(), newNode);
			}
		}
	}

	private void createAllLinks(MapView view, LinkedHashSet allMapLinkData)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("create all links ....");
		}

		Iterator iterator = allMapLinkData.iterator();
		while (iterator.hasNext())
		{
			MapLinkData curLink = (MapLinkData)iterator.next();
			try
			{
				DefaultMutableTreeNode endSymbol1 = curLink.getEndSymbol1();
				DefaultMutableTreeNode endSymbol2 = curLink.getEndSymbol2();

				MapSymbolNode end1Node = (MapSymbolNode)endSymbol1.getUserObject();
				MapSymbolNode end2Node = (MapSymbolNode)endSymbol2.getUserObject();

				Vector end1SoftLinks = new Vector();
				Vector end2SoftLinks = new Vector();

				end1SoftLinks.add(endSymbol1);
				end2SoftLinks.add(endSymbol2);

				Vector softLinkOfSymbol1 = ViewUtils.getSoftLinkOfSymbol(end1Node, view);
				Vector softLinkOfSymbol2 = ViewUtils.getSoftLinkOfSymbol(end2Node, view);

				if (softLinkOfSymbol1 != null)
					end1SoftLinks.addAll(softLinkOfSymbol1);

				if (softLinkOfSymbol2 != null)
					end2SoftLinks.addAll(softLinkOfSymbol2);

				if (cat.isDebugEnabled())
				{
					cat.debug("vector softs end 1 " + end1SoftLinks);
				}

				if (cat.isDebugEnabled())
				{
					cat.debug("vector softs end 2 " + end2SoftLinks);
				}

				// Every pairing of end 1 (or one of its soft links) with end 2 (or one of its soft
				// links) is tried, so 2 and 3 candidates give 6 links. Pairs under the same tree
				// parent get a regular link under that parent; pairs under different parents get a
				// meta link.
				for (int i = 0; i < end1SoftLinks.size(); i++)
				{
					DefaultMutableTreeNode curEnd1 = (DefaultMutableTreeNode)end1SoftLinks.get(i);
					MapSymbolNode curEnd1Node = (MapSymbolNode)curEnd1.getUserObject();

					for (int j = 0; j < end2SoftLinks.size(); j++)
					{
						DefaultMutableTreeNode curEnd2 = (DefaultMutableTreeNode)end2SoftLinks.get(j);
						MapSymbolNode curEnd2Node = (MapSymbolNode)curEnd2.getUserObject();

						TreeNode parent1 = curEnd1.getParent();
						TreeNode parent2 = curEnd2.getParent();
						// The parents are compared by reference, so only nodes hanging under the
						// very same tree node count as siblings.
						if (parent1 == parent2)
						{
							DefaultMutableTreeNode defaultMutableTreeNodeFather = (DefaultMutableTreeNode)parent1;
							MapSymbolNode parentNode = (MapSymbolNode)defaultMutableTreeNodeFather.getUserObject();
							if (cat.isDebugEnabled())
							{
								cat.debug("create regular link for ... " + curLink + " end1 " + curEnd1Node + " end2 " + curEnd2Node);
							}

							try
							{
								MapSymbolLink mapServerLink = ViewUtils.createMapServerLink(view, curEnd1Node.getSymbolId(), curEnd2Node.getSymbolId(), parentNode.getSymbolId(), curLink.getLink(), curLink.getLinkElementNumber(), curLink.getBrother(), getViewUpdateEnvironment());
								DefaultMutableTreeNode newLink = new DefaultMutableTreeNode(mapServerLink);
								view.addNodeChild(defaultMutableTreeNodeFather, newLink);
							}
							catch (DortanorException e)
							{
								cat.error("cant create link: " + curLink, e);
							}
						}
						else
						{
							try
							{
								MapLinkData link = new MapLinkData(curLink.getLink(), curLink.getLinkElementNumber(), curEnd1, curEnd2);
								if (cat.isDebugEnabled())
								{
									cat.debug("..about to create meta link .. for " + link + " end1 " + curEnd1Node + " end2 " + curEnd2Node);
								}

								createMetaLink(view, link);
							}
							catch (Exception e)
							{
								cat.error("create meta link failed: " + curLink, e);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				cat.error("cant create " + curLink, e);
			}
		}
	}

	/**
	 * A LinkedHashSet keeps the links in result order for the rule passes and drawing; any
	 * duplicates are dropped according to MapLinkData equality.
	 */
	private LinkedHashSet createTmpLinkWithReference(TqlResultMap results, Pattern pattern, MapView view)
	{
		LinkedHashSet allLinks = new LinkedHashSet();

		CmdbClassModel classModel = getViewUpdateEnvironment().getClassModel();

		ReadOnlyIterator iter = results.getLinkResultEntryIterator();
		while (iter.hasNext())
		{
			CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)iter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();
			CmdbLinks links = resultEntry.getLinks();
			ReadOnlyIterator linksIter = links.getLinksIterator();

			while (linksIter.hasNext())
			{
				CmdbLink link = (CmdbLink)linksIter.next();
				MapLinkData linkdata = new MapLinkData(link, pattern, elementNumber, view, classModel);
				allLinks.add(linkdata);
			}
		}

		return allLinks;
	}

	public void buildView(MapView view, TqlResultMap fromTql) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("@@in buildView. customerId: " + getCustomerID());
		}

		String pqlName = view.getPqlName();
		ViewCmdbConverter myConverter = new ViewCmdbConverter(getCustomerID());
		Pattern pattern = myConverter.getCmdbPattern(pqlName);

		// build only when the tql results come from this exact version of the pattern
		if (isTheSameVersion(fromTql, pattern))
		{
			// The order matters: nodes must exist in the view tree before link data is resolved
			// against them, father rules must run first so they can remove the links they consume,
			// and createAllLinks draws only what is left.
			createAllNodes(view, fromTql);
			LinkedHashSet allLinksData = createTmpLinkWithReference(fromTql, pattern, view);
			applyFatherRules(view, allLinksData);
			applyBrotherRules(view, allLinksData);
			createAllLinks(view, allLinksData);
			if (cat.isDebugEnabled())
			{
				cat.debug("@@after build !!!. customerId: " + getCustomerID());
			}
		}
		else
		{
			if (cat.isInfoEnabled())
			{
				cat.info("@@after build !!!. The tql results are not from the right version of the pattern - do nothing. customerId: " + getCustomerID());
			}
		}
	}

	private boolean isTheSameVersion(TqlResultMap fromTql, Pattern pattern)
	{
		long tqlResultsVersion = fromTql.getCmdbVersion().getPatternVersion().getVersionNumber();
		long patternVersion = pattern.getPatternVersion().getVersionNumber();

		if(tqlResultsVersion == patternVersion)
		{
			return true;
		}

		if(cat.isInfoEnabled())
		{
			cat.info("Tql results version different from pattern version. tqlResultsVersion: " + tqlResultsVersion + ", patternVersion: " + patternVersion + ", customerId: " + getCustomerID());
		}

		return false;
	}

	private void applyBrotherRules(MapView view, LinkedHashSet allLinksData) throws Exception
	{
		//apply all brotherRules!!!!!!!!
		Vector allBrothersRules = view.getBrothersRules();
		Iterator i = allLinksData.iterator();
		while (i.hasNext())
		{
			MapLinkData currentLink = (MapLinkData)i.next();
			Enumeration rule = allBrothersRules.elements();
			boolean ruleApplied = false;
			// Only the first brother rule that applies is used for a link. Unlike father rules,
			// the link stays in the set and is still drawn by createAllLinks. An exception here
			// ends the whole build.
			while (rule.hasMoreElements() && !ruleApplied)
			{
				ViewRule currentRule = (ViewRule)rule.nextElement();
				ruleApplied = currentRule.applyRuleWithMapLink(currentLink, view, getViewUpdateEnvironment());
			}
		}
	}

	private void applyFatherRules(MapView view, LinkedHashSet allLinksData) throws Exception
	{
		Vector allFatherRules = view.getFatherRules();
		Iterator iterator = allLinksData.iterator();
		while (iterator.hasNext())
		{
			MapLinkData current = (MapLinkData)iterator.next();
			boolean isRuleApplied = false;
			Enumeration rule = allFatherRules.elements();
			// Rules are tried in the view's order and the first one that applies wins; an
			// exception from one rule is logged and the next rule is still tried.
			while (rule.hasMoreElements() && !isRuleApplied)
			{
				ViewRule currentRule = (ViewRule)rule.nextElement();
				try
				{
					isRuleApplied = currentRule.applyRuleWithMapLink(current, view, getViewUpdateEnvironment());
					if (isRuleApplied)
					{
						// a link used by a child/parent rule is not drawn as a regular link
						iterator.remove();
						if (cat.isDebugEnabled())
						{
							cat.debug("link was used ..." + current + " was used by child/parent rule: " + currentRule);
						}

					}
				}
				catch (Exception e)
				{
					cat.error("cant apply rule " + currentRule, e);
				}
			}
		}
	}

	public void updateMapServerObject(MapView view) throws Exception
	{
		SymbolView myView = (SymbolView)view.getViewTreeRoot().getUserObject();

		// The temp type is reset to 0 before the view is sent.
		myView.setTempType(0);

		MessageSenderSessionAttr messageSenderSessionAttr = null;

		try
		{
			messageSenderSessionAttr = MsgManagerDAO.init();

			MsgManagerDAO.sendMsg(getCustomerID(), myView, "map_create_object", view.getId(), messageSenderSessionAttr, view.getViewName());

			if (cat.isDebugEnabled())
			{
				cat.debug("event was send about view update !!! " + myView);
			}
		}
		catch (Exception e)
		{
			cat.error("updateMapServerObject failed - sending event about view update: " + myView, e);
		}
		finally
		{
			// The session is closed even when init or send fails, and then it may still be null.
			MsgManagerDAO.close(messageSenderSessionAttr);
		}
	}

};
