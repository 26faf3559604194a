/*
 * Keeps the in-memory symbol trees of cached map views in step with query results and user
 * requests. A full build (buildView, usually through createMapServerObjects) creates node symbols
 * first, then link records, then applies father rules that consume links and brother rules, and
 * only then draws the remaining links and meta links. Incremental inserts, deletes and updates
 * edit the same tree and collect the changed symbols in a Hashtable keyed by symbol id, which is
 * shared by the rule, grouping, merge and propagation helpers so that each symbol is sent once.
 * Status changes are propagated up the tree after every move so that parent counts and compound
 * states stay consistent. The class also converts view definitions between stored and editing
 * form, and creates, deletes and profiles views through the cache manager.
 */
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
import dortanor.common.system.types.action.Param;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.KeyAndIcon;
import dortanor.server.mapserver.mapServerUtils.MergeLayerUtil;
import dortanor.server.mapserver.symbols.MapGroup;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import java.util.StringTokenizer;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.grouprules.GroupRuleHolder;
import dortanor.server.mapserver.symbols.MapLayer;
import dortanor.server.mapserver.symbols.MapLinkGroup;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.world.manager.WorldManagerDAO;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import dortanor.common.system.exceptions.TqlByNameNotFoundException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.mapsymbols.SymbolLayer;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.server.mapserver.view.ViewAdministration;
import dortanor.server.utils.SessionBeanFactory;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldSelectorDAO;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import java.rmi.RemoteException;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.server.mapserver.mapServerUtils.ConverterILinkDef;
import dortanor.server.mapserver.symbols.IMapSymbol;
import dortanor.server.mapserver.symbols.SymbolNodeMerged;
import dortanor.server.security.UserManagerDAO;
import dortanor.common.system.types.events.EventFinals;
import dortanor.server.utils.LabelFunction;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import dortanor.server.mapserver.symbols.SymbolAlertManager;
import dortanor.server.mapserver.viewrules.NodeRelationBrothers;
import dortanor.server.mapserver.viewrules.NodeRelationSonFather;

/**
 * This class is managering the updates that need to be send to views.
 * Any time a view should be updated with new changes this is the managing object.
 *
 * Applies cmdb changes (new links, deleted objects and links, profile changes) to the cached map
 * views. Each update method returns the symbols changed in the view so they can be sent on. A
 * rebuild is signalled either by a null return or by adding Boolean.TRUE to the caller's
 * reBuildWasSend vector.
 *
 * Responsible for  managing operations on symbols on the map.
 * This manager handles CRUD operations (insert, delete, update) of symbols on the map.
 * */
class ViewUpdateManagerImpl implements ViewUpdateManager
{
	/**
	 * Class logger. Most tracing is guarded by isDebugEnabled, so message strings are only built
	 * when debug output is on.
	 */
	protected static   Category cat = Category.getInstance(ViewUpdateManagerImpl.class.getName());
	/**
	 * Separate timing category. createView writes the time spent validating a definition here at
	 * debug level.
	 */
	protected static   Category catTimes = Category.getInstance("mapperformance");

	/**
	 * Source of the customer id, class model, cache manager and query manager. Every getter below
	 * reads through this object, so all work uses the environment given at construction.
	 */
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

	/**
	 * Applies one query result to each listed view in turn through attachPqlToViewFromBean. An
	 * exception from one view stops the loop and leaves the later views untouched.
	 */
	public void attachPqlToViewFromUpdateBean(TqlResultMap viewObjects, String pqlId, CmdbIdsVector viewsIds) throws Exception
	{
	// attach to all views the new pql
		for (int j = 0; j < viewsIds.size(); j++)
		{
			// Entries are cast to CmdbObjectID, so the vector must hold only view ids.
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
	 * Checks that every pql group number named in the view's node information appears in
	 * pqlNodesNumbers. The first unmatched number throws with error code 10, so the set in the
	 * message only ever holds that one number. Entries without a group attribute, and views
	 * without node information, pass. Example: view groups {1,3} and pql numbers {1,2} make group
	 * 3 fail.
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
					// Linear scan with no early exit; found stays true once any element matches.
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
						throw new DortanorMapServerException("node " + allNodesNotExist + " exist in view but not in pql " + pqlName, 10);
					}
				}
			}
		}
	}

	/**
	 * Splits raw query results, keyed by pql node number, into object holders and link holders.
	 * Returns a vector of three elements: index 0 the objects, index 1 the links, with links under
	 * child/parent rules placed before the others, and index 2 the set of cmdb ids of every holder
	 * seen. The holders from pqlResults are tagged in place, not copied.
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

			// With no view there are no father rules, so every link lands in the no-rule list.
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

			// The pattern graph tells which node numbers are links and what class they have; this
			// is used to flag two-sided links.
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
				// Null or empty entries are skipped entirely and add nothing to any output.
				if (vect != null && vect.size() > 0)
				{
					if (pqlName != null)
					{
						boolean isLink = false;
						// A failed lookup is logged at debug and the entry is treated as not a
						// link, so it is never marked as undirected.
						try
						{
							isLink = patternGraph.isLink(PatternElementNumberFactory.createElementNumber(nodenumber));
						}
						catch (Exception ee)
						{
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
						// With isAddPqlNodeNumber false, every holder gets group 1 instead of its
						// real node number.
						Integer setPqlId = isAddPqlNodeNumber ? nodeId : new Integer(1);
						current.setAttribute(new AttributeStateHolder("mapnode_pqlgroup", setPqlId));
						// Only two-sided link classes get maplink_notDirected; directed links are
						// left without the attribute.
						if(isLinkBiDirected)
						{
							current.setAttribute(new AttributeStateHolder("maplink_notDirected",
								Boolean.valueOf(isLinkBiDirected)));
						}
						myVect.add(current);
						allRealObjectsIds.add(current.getCmdbId());
					}

					// The whole entry is classified by its first holder. An explicit
					// recursivemap_isobject value wins; otherwise the class model decides from the
					// object class.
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
						// Link entries whose node number is a father-rule link id go to the list
						// that comes first in the combined link vector.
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

		// The three parts are added in a fixed order because callers read them by index.
		Vector result = new Vector();
		result.add(allObjects);
		allLinks.addAll(linksWithChildrules);
		allLinks.addAll(linksWithNoRules);
		result.add(allLinks);
		result.add(allRealObjectsIds);
		return result;
	}

	/**
	 * Recreates a view's symbols from a fresh query result and sends the rebuilt view to clients.
	 * An empty result leaves the existing tree as it is and sends nothing.
	 */
	public void rebuildView(CmdbObjectID viewId, String pqlName, TqlResultMap pqlResults)
		throws Exception
	{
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
			// The view is taken from the cache after the build, so the message carries the tree
			// that was just filled.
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

	/**
	 * Builds symbols only when a result is given; a null result is ignored without error.
	 */
	public void attachPqlToViewFromBean(String pqlId, TqlResultMap allObjects, CmdbObjectID viewId) throws Exception
	{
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
		// Every object in every object entry becomes a MapSymbolNode directly under the view root;
		// grouping and father rules are not applied at this stage. A node that fails to build is
		// logged and skipped, so the rest of the view still appears.
		MamCustomerID customerId = getCustomerID();
		if(cat.isDebugEnabled())
		{
			cat.debug("create all nodes. TqlResultMap.size: " + results.size() + ", customerId: " + customerId);
		}

		// Entries come per pattern element; the element number becomes the pql id of each symbol
		// made from that entry.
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
					// The view id is passed as the father id because new nodes start under the
					// root.
					mapNewObject = createMapNodeGeneral(view, view.getId(), elementNumber, newObject, null, "regular", null);
				}
				catch (DortanorException e)
				{
					cat.warn("cant create node " + newObject, e);
					continue;
				}

				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(mapNewObject);
				view.addNodeChild(view.getViewTreeRoot(), newNode);
			}
		}
	}

	/**
	 * Draws each remaining link once for every pairing of its two ends with their soft-link
	 * copies. Pairs with the same parent get a regular link under that parent; pairs in different
	 * layers get a meta link under their nearest common ancestor. Example: end1 with one soft link
	 * and end2 with none give 2×1 = 2 pairings. A failure on one pairing or one link is logged and
	 * the rest continue.
	 */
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

				// Each end list starts with the real symbol, so the link is still drawn when there
				// are no soft links.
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
						// Parents are compared by reference, which means both ends sit in the same
						// tree layer.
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
								// A fresh MapLinkData carries the actual pair of tree nodes, so
								// the meta-link father is searched from these copies and not from
								// the original ends.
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
	 * Wraps every link of the query result, with its pattern element number, in a MapLinkData. The
	 * LinkedHashSet keeps the result order for the rule and drawing passes, and holds links that
	 * are equal under MapLinkData equality only once.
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

	/**
	 * Fills a view tree from a query result in ordered passes: nodes, link records, father rules,
	 * brother rules, then drawing. Father rules run first because they remove the links they
	 * consume, so only the unconsumed links become drawn symbols. Nothing happens when the result
	 * was produced from another version of the pattern.
	 */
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

	/**
	 * Compares the pattern version stamped on the result with the current pattern's version.
	 * Example: result version 4 and pattern version 5 give false, which is logged at info.
	 */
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

	/**
	 * Offers each remaining link to the brother rules in order and stops at the first rule that
	 * applies. Unlike the father pass, links stay in the set, so they are still drawn afterwards.
	 * An exception from a rule ends the whole pass.
	 */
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
			while (rule.hasMoreElements() && !ruleApplied)
			{
				ViewRule currentRule = (ViewRule)rule.nextElement();
				ruleApplied = currentRule.applyRuleWithMapLink(currentLink, view, getViewUpdateEnvironment());
			}
		}
	}

	/**
	 * Offers each link to the father rules in order, and the first rule that applies consumes it.
	 * A rule failure is logged and the next rule is tried for the same link.
	 */
	private void applyFatherRules(MapView view, LinkedHashSet allLinksData) throws Exception
	{
		Vector allFatherRules = view.getFatherRules();
		Iterator iterator = allLinksData.iterator();
		while (iterator.hasNext())
		{
			MapLinkData current = (MapLinkData)iterator.next();
			boolean isRuleApplied = false;
			Enumeration rule = allFatherRules.elements();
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

	/**
	 * Sends the view's root symbol to clients as a map_create_object message. Send failures are
	 * logged, not thrown, so a build still completes when messaging fails. The session is closed
	 * in finally, even when init failed and left it null.
	 */
	public void updateMapServerObject(MapView view) throws Exception
	{
		SymbolView myView = (SymbolView)view.getViewTreeRoot().getUserObject();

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
			MsgManagerDAO.close(messageSenderSessionAttr);
		}
	}

    /**
     * Converts in place the slo_sloAction value of each SLO in the named vector attribute to its
     * stored form through ActionVector.toDb. A missing attribute or a null value returns at once,
     * and SLOs without actions are skipped.
     */
    private void prepareParamToDbSloDef(ObjectStateHolder sloDef,String attrName) throws  DortanorException 
    {
        AttributeStateHolder Vec = sloDef.getAttribute(attrName);
        if (Vec==null || Vec.getValue()==null)
            return;
        ObjectStateHolderVector sloVec = (ObjectStateHolderVector)Vec.getValue();
        for (int i=0;i<sloVec.size();i++)
        {
            ObjectStateHolder slo = (ObjectStateHolder)sloVec.get(i);
            AttributeStateHolder actionAttr = slo.getAttribute("slo_sloAction");
            if (actionAttr!=null && actionAttr.getValue()!=null)
            {
                ObjectStateHolderVector actionVecAttr = (ObjectStateHolderVector)actionAttr.getValue();
                ActionVector actionVec = new ActionVector(actionVecAttr);
                actionAttr.setValue(actionVec.toDb());                   
            }
        } 

    }
    
    /**
     * Rewrites a view holder in place into the form stored in the repository and returns the same
     * object. It converts the view's event alerts, its symbol alert actions and the day, week and
     * month SLO action vectors, then for each pql node entry its SLO, its event alerts and the
     * parameters of each symbol alert action. A null view is returned as null.
     */
    public ObjectStateHolder prepareParamToDb(ObjectStateHolder myView) throws  DortanorException 
    {
        if (myView != null)
        {
            AttributeStateHolder attEventalert = myView.getAttribute("mapview_eventalert");
            if (attEventalert != null && attEventalert.getValue()!=null)
            {
                ObjectStateHolderVector eventAlertOSHV = (ObjectStateHolderVector)attEventalert.getValue();
                EventBasicRuleVector eventBasicRuleVector = new EventBasicRuleVector(eventAlertOSHV) ;
                attEventalert.setValue(eventBasicRuleVector.toDb());
            }
            
            AttributeStateHolder attSymbolAlert = myView.getAttribute("mapview_symbolalert");
            if (attSymbolAlert != null && attSymbolAlert.getValue()!=null) {
                ObjectStateHolder symbolAlertdef =(ObjectStateHolder)attSymbolAlert.getValue();
                    AttributeStateHolder attrsymbolAlert = (AttributeStateHolder)symbolAlertdef.getAttribute("symbolAlertDef_alert");
                    if (attrsymbolAlert != null && attrsymbolAlert.getValue()!=null) {
                        ObjectStateHolderVector all = (ObjectStateHolderVector)attrsymbolAlert.getValue();
                        for (int i=0; i<all.size(); i++) {
                            ObjectStateHolder cur = (ObjectStateHolder)all.get(i);
                                    AttributeStateHolder Attrevents = cur.getAttribute("symbolAlert_actions");
                                    // At view level the whole action vector is converted through
                                    // ActionVector; at pql node level further below, each action
                                    // parameter is converted on its own through Param.
                                    ObjectStateHolderVector actionVec = (ObjectStateHolderVector)Attrevents.getValue();
                                    ActionVector av  = new ActionVector(actionVec);
                                    Attrevents.setValue(av.toDb());
                        }
                    }                    
            }

            AttributeStateHolder viewSloAttr = myView.getAttribute("mapview_sloinfo");
            if (viewSloAttr != null && viewSloAttr.getValue()!=null)
            {
                ObjectStateHolder sloDef = (ObjectStateHolder)viewSloAttr.getValue();
                prepareParamToDbSloDef(sloDef,"sloDefinition_sloDayVector");
                prepareParamToDbSloDef(sloDef,"sloDefinition_sloWeekVector");
                prepareParamToDbSloDef(sloDef,"sloDefinition_sloMonthVector");
            }
            
            AttributeStateHolder ash=(AttributeStateHolder) myView.getAttribute("mapview_pqlnodesinformation");
            if(ash!=null && ash.getValue()!=null)
            {
                ObjectStateHolderVector oshv1=(ObjectStateHolderVector)ash.getValue();
                ObjectStateHolder osh1=null;
                ObjectStateHolder osh2=null;
                ObjectStateHolderVector oshv2=null;
                ObjectStateHolderVector oshv3=null;
                ObjectStateHolderVector oshv4=null;
                ObjectStateHolder osh3=null;
                ObjectStateHolder osh4=null;
                Param param=null;
                // ash is reused as a cursor through the nested attributes, so after this loop it
                // no longer refers to the node information attribute.
                for(int index1=0;index1<oshv1.size();index1++)
                {
                    osh1=(ObjectStateHolder)oshv1.get(index1);
                    
                    AttributeStateHolder pqlNodeSloInfoAttr = osh1.getAttribute("pqlnodeinfo_sloinfo");
                    if (pqlNodeSloInfoAttr!=null && pqlNodeSloInfoAttr.getValue()!=null) {
                        ObjectStateHolder slodef = (ObjectStateHolder)pqlNodeSloInfoAttr.getValue();
                        prepareParamToDbSloDef(slodef,"sloDefinition_sloDayVector");
                        prepareParamToDbSloDef(slodef,"sloDefinition_sloWeekVector");
                        prepareParamToDbSloDef(slodef,"sloDefinition_sloMonthVector");
                    }
                    
                    
                    AttributeStateHolder attPqlInfoEventalert = osh1.getAttribute("pqlnodeinfo_eventalert");
                    if (attPqlInfoEventalert!=null && attPqlInfoEventalert.getValue()!=null)
                    {
                        ObjectStateHolderVector eventAlertOSHV = (ObjectStateHolderVector)attPqlInfoEventalert.getValue();
                        EventBasicRuleVector eventBasicRuleVector = new EventBasicRuleVector(eventAlertOSHV) ;
                        attPqlInfoEventalert.setValue(eventBasicRuleVector.toDb());
                    }

                    
                    ash=(AttributeStateHolder)osh1.getAttribute("pqlnodeinfo_symbolalert");
                    if(ash!=null && ash.getValue()!=null)
                    {
                        osh2=(ObjectStateHolder)ash.getValue();
                            ash=(AttributeStateHolder)osh2.getAttribute("symbolAlertDef_alert");
                            if(ash!=null && ash.getValue()!=null)
                            {
                                oshv2=(ObjectStateHolderVector)ash.getValue();
                                for(int index2=0;index2<oshv2.size();index2++)
                                {
                                    osh2=(ObjectStateHolder)oshv2.get(index2);
                                    ash=(AttributeStateHolder)osh2.getAttribute("symbolAlert_actions");
                                    if(ash!=null && ash.getValue()!=null)
                                    {
                                        oshv3=(ObjectStateHolderVector)ash.getValue();
                                        for(int index3=0;index3<oshv3.size();index3++)
                                        {
                                            osh3=(ObjectStateHolder)oshv3.get(index3);
                                            ash=(AttributeStateHolder)osh3.getAttribute("action_params");
                                            if(ash!=null && ash.getValue()!=null)
                                            {
                                                oshv4=(ObjectStateHolderVector)ash.getValue();
                                                for(int index4=0;index4<oshv4.size();index4++)
                                                {
                                                    osh4=(ObjectStateHolder)oshv4.get(index4);
                                                    param = new Param(osh4);
                                                    // Parameters are replaced by index, so the vector
                                                    // keeps its size and order.
                                                    oshv4.set(index4,param.toDb());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }//end pqlNodesInformation
        }
        return myView;
    }
    /**
     * Converts in the reverse direction, for symbol alerts only: the action parameters of the view
     * symbol alert and of each pql node's symbol alert go back to holder form, in place. Event
     * alerts and SLO values are left as they are, and the same object is returned.
     */
    public ObjectStateHolder prepareParamToOSH(ObjectStateHolder myView) throws  DortanorException 
    {
        if(myView!=null)
        {
            AttributeStateHolder ash;
            ObjectStateHolder osh1=null;
            ObjectStateHolderVector oshv2=null;

            AttributeStateHolder attrViewSymbolAlert = myView.getAttribute("mapview_symbolalert");
            if (attrViewSymbolAlert != null && attrViewSymbolAlert.getValue()!=null) 
            {
                osh1 = (ObjectStateHolder)attrViewSymbolAlert.getValue();
                prepareSymbolAlertToGui(osh1);
            }
            //For PQL  
            AttributeStateHolder attrPqlSymbolAlert =(AttributeStateHolder) myView.getAttribute("mapview_pqlnodesinformation");
            if(attrPqlSymbolAlert!=null && attrPqlSymbolAlert.getValue()!=null)
            {                
                oshv2=(ObjectStateHolderVector)attrPqlSymbolAlert.getValue();
                for(int index1=0;index1<oshv2.size();index1++)
                {
                    osh1=(ObjectStateHolder)oshv2.get(index1);
                    ash=(AttributeStateHolder)osh1.getAttribute("pqlnodeinfo_symbolalert");
                    if(ash!=null && ash.getValue()!=null)
                    {
                        osh1=(ObjectStateHolder)ash.getValue();
                        prepareSymbolAlertToGui(osh1);
                    }
                }
            }
        }
        return myView;
    }

    /**
     * Walks the alerts, their actions and each action's params, and replaces each param holder
     * with Param.toObjectStateHolder at the same index. The parameter osh is reassigned while
     * walking; the caller's reference is not affected, because Java passes references by value.
     */
    private static void prepareSymbolAlertToGui(ObjectStateHolder osh) throws  DortanorException 
    {
        AttributeStateHolder ash;
        ObjectStateHolderVector oshv2;
        ash=(AttributeStateHolder)osh.getAttribute("symbolAlertDef_alert");
        if(ash!=null && ash.getValue()!=null)
        {
            oshv2=(ObjectStateHolderVector)ash.getValue();
            ObjectStateHolderVector oshv3=null;
            ObjectStateHolder osh3 = null;
            for(int index2=0;index2<oshv2.size();index2++)
            {
                osh=(ObjectStateHolder)oshv2.get(index2);
                ash=(AttributeStateHolder)osh.getAttribute("symbolAlert_actions");
                if(ash!=null && ash.getValue()!=null)
                {
                    oshv3=(ObjectStateHolderVector)ash.getValue();
                    for(int index3=0;index3<oshv3.size();index3++)
                    {
                        osh3=(ObjectStateHolder)oshv3.get(index3);
                        ash=(AttributeStateHolder)osh3.getAttribute("action_params");
                        if(ash!=null && ash.getValue()!=null)
                        {
                            ObjectStateHolderVector oshv4=(ObjectStateHolderVector)ash.getValue();
                            ObjectStateHolder osh4=null;
                            for(int index4=0;index4<oshv4.size();index4++)
                            {
                                osh4=(ObjectStateHolder)oshv4.get(index4);
                                Param param = new Param(osh4);
                                oshv4.set(index4,param.toObjectStateHolder());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits a comma-separated list into tags. StringTokenizer skips empty tokens and keeps
     * spaces, so "a, b,,c" gives ["a", " b", "c"]. Null or empty input returns null, not an empty
     * vector.
     */
    public StringVector pharseKnowledgeBaseTags(String tags)
    {
        StringVector nodeTags=null;
        if(tags!=null && tags.length()>0) //if has tags
        {
            nodeTags=new StringVector();
            StringTokenizer st=new StringTokenizer(tags,",");
            while(st.hasMoreTokens())
                nodeTags.add(st.nextToken());
        }
        return nodeTags;
    }


    /**
    * @param fromPql pql result from topaz.
    **/
    public CmdbObjectID createMapServerObjects(String pqlId, CmdbObjectID viewId, TqlResultMap fromPql) throws Exception 
    {
        // Rebuilds a cached view's symbol tree from a query result, then merges layers, recomputes
        // status and records the rebuild time. Any exception is held until the thread name,
        // changed to name the view, is restored, and is then rethrown. On success the given view
        // id is returned.
        Exception myException = null;
        String oldThreadName = Thread.currentThread().getName();
        try
        {
            long  startRebuildTime = System.currentTimeMillis();
            MapView myMapView = getCacheManager().getView(viewId);
            String viewName = myMapView.getViewName();
            if (cat.isDebugEnabled())
                cat.debug("--- in createMapServerObjects --- for view: "+viewName);    
            // The renamed thread identifies log lines from this build; the finally block puts the
            // old name back.
            Thread.currentThread().setName("View : "+viewName);    
            myMapView.deleteStatusMatrix();

            DefaultMutableTreeNode viewRoot = myMapView.getViewTreeRoot();

            MapSymbolNode viewNode = (MapSymbolNode)viewRoot.getUserObject();

            buildView(myMapView, fromPql);

            // An empty tree after building skips merging and status work and only sets the root's
            // son count to zero.
            if (viewRoot.getChildCount() > 0)
            {    
                try 
                {
                    // Each layer that needs a merge is merged, and meta links are collected in one
                    // vector. They are reinserted only after every merge, so their ends resolve
                    // against the final tree. A merge failure is logged and the status work still
                    // runs.
                    if (myMapView.isMergeLayerInThisView()) {
                        HashSet needMerging = MergeLayerUtil.findLayersToMerge(viewRoot);
                        if (cat.isDebugEnabled())
                            cat.debug("for view "+viewName+"need to merge "+needMerging);
                        Vector metaLinks = new Vector();
                         Iterator e = needMerging.iterator();
                        while (e.hasNext()) 
                        {
                            DefaultMutableTreeNode curNeedToMerge = (DefaultMutableTreeNode)e.next();
                            MergeLayerUtil.mergeLayer(curNeedToMerge, myMapView, metaLinks);//merge the layer
                        }
                        if (cat.isDebugEnabled())
                            cat.debug("before inser meta links for view "+viewName);
                        MergeLayerUtil.reInsertMetaLinks(metaLinks, myMapView);//add all the meta links to map
                } 
                    else 
                {
                        if (cat.isDebugEnabled())
                                cat.debug("no need to merge layers !! for "+viewName);
                        }
                } 
                catch (Exception e) 
                {
                    cat.error("mergeLayer failed !",e);
                }
            
                if (cat.isDebugEnabled())
                    cat.debug(" before updateTreeWithStatus for view "+viewName);
                // Status is recalculated after merging so that compound states reflect the merged
                // layout.
                updateTreeWithStatus(viewRoot,myMapView,myMapView.hasCatState());
                if (cat.isDebugEnabled())
                    cat.debug("after updateTreeWithStatus for view "+viewName);
                CmdbIdsVector stamVec = new CmdbIdsVector();
                stamVec.add(viewId);
                if (cat.isDebugEnabled())
                    cat.debug("end of createMapServerObjects for view "+viewName);
                // The view stops being marked as new only once it has content.
                if (myMapView != null)
                    myMapView.setIsViewNew(false);
            } else  {
                viewNode.setSonsSymbolCount(0);
            }
            if (cat.isDebugEnabled())
                cat.debug("after createSloHistory for view "+viewName);
            long rebuildTime = System.currentTimeMillis() - startRebuildTime;
            // The time counts from before the cache lookup, so it includes building, merging and
            // status work.
            myMapView.getStatistics().DoRebuild(rebuildTime);
        }
        catch(Exception e)
        {
            myException = e;
            cat.error("createMapServerObjects failed:",e);
        }
        finally
        {
            Thread.currentThread().setName(oldThreadName);
        }    
        if (myException != null)
            throw myException;

        return viewId;
    }
    /**
     * Follows a chain of group keys down from father and returns the deepest group, creating the
     * missing levels. Example: keys [k1,k2,k3] where only k1 exists under father make k2 and k3 be
     * created under k1, and the k2 node goes into firstGroupCreated. An empty chain, or a null key
     * at any level, returns null.
     */
    public DefaultMutableTreeNode findGroupForNode(DefaultMutableTreeNode father,Vector groupKeyAndIconVec,
                                                    Vector rules,MapView view, Vector firstGroupCreated)
    {
        if (groupKeyAndIconVec == null || groupKeyAndIconVec.size() == 0)
        {
            if (cat.isDebugEnabled())
                cat.debug("cant be got empty vector !!!!!");
            return null;    
        }
        DefaultMutableTreeNode curFather = father;
        for (int i=0;i<groupKeyAndIconVec.size();i++)
        {
            KeyAndIcon kai = (KeyAndIcon)groupKeyAndIconVec.get(i);
            String curKey = kai.getKey();
        
            if (curKey == null)
                return null;
            DefaultMutableTreeNode group = findGroupForNode(curFather,curKey);
            // Once one level is missing, none below it can exist, so the rest of the chain is
            // created in one call.
            if (group == null) // must create the rest of them
                return createAllGroups(curFather,groupKeyAndIconVec,rules,i,view,firstGroupCreated);
            curFather = group;
        }    
        return curFather;
    }
    /**
     * Creates nested MapGroup nodes for the keys from startFrom onward, each under the previous
     * one, pairing the i-th key with the i-th rule. The symbol id comes from the view id, the
     * group label and the parent id, so the same label under the same parent gives the same id.
     * The parent's son count is refreshed after each insertion.
     */
    private DefaultMutableTreeNode createAllGroups(DefaultMutableTreeNode father,
        Vector keyAndIconVec,Vector rules,int startFrom,MapView view, Vector firstGroupCreated)
    {
        DefaultMutableTreeNode curFather = father;
        if (keyAndIconVec.size() != rules.size())
        {
            cat.error("rules and keys size not equal !! cant create group rules "+rules+" keys "+keyAndIconVec);
        }    
        for (int i=startFrom;i<keyAndIconVec.size();i++)
        {
            KeyAndIcon curKeyAndIcon = (KeyAndIcon)keyAndIconVec.get(i);
        
            BaseGroupRule curRule = (BaseGroupRule)rules.get(i);
            SymbolNode symbolNode = (SymbolNode)curFather.getUserObject();
            CmdbObjectID fatherId = symbolNode.getSymbolId();
            String groupLabel = curRule.getGroupLabel(curKeyAndIcon.getLabel());
            
            DataFactory dataFactory = DataFactoryCreator.create(getViewUpdateEnvironment().getClassModel());
            CmdbObjectID symbolId = SymbolFactory.getGroupObjectSymbolId(view.getId(),groupLabel,fatherId,dataFactory); 
            MapGroup newGroup = new MapGroup(curRule,curKeyAndIcon,view,fatherId,symbolId);
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newGroup);
            // Only the topmost new group is reported, because the others hang beneath it.
            if (i==startFrom && firstGroupCreated != null)
                firstGroupCreated.add(newNode);
        
            view.addNodeChild(curFather,newNode);
            SymbolBase sbFather = (SymbolBase)curFather.getUserObject();
            sbFather.setSonsSymbolCount(curFather.getChildCount());
            curFather = newNode;
        }    
        return curFather;
    }
    /**
     * Returns the first child that is a MapGroup whose key equals groupKey, or null. A child that
     * throws while being checked is logged at debug and skipped.
     */
    private DefaultMutableTreeNode findGroupForNode(DefaultMutableTreeNode father,String groupKey)
    {
        Enumeration e = father.children();
        while (e.hasMoreElements())
        {
            try
            {
                DefaultMutableTreeNode curNodeMutable = (DefaultMutableTreeNode)e.nextElement();
                Object curNode = curNodeMutable.getUserObject();
                if (!(curNode instanceof MapGroup))
                    continue;
                MapGroup mapGroup = (MapGroup)curNode;
                String key  = mapGroup.getKey();
                if (!key.equals(groupKey))
                    continue;
                return curNodeMutable; //found !!
            }    
            catch (Exception ex)
            {
                if (cat.isDebugEnabled())
                    cat.debug("!!! try to find group failed",ex);
            }     
        }    
        return null;
    }
    /**
     * Works depth-first over nested groups: children are handled before their parent, so a group
     * emptied by its children can then fall below its own minimum. A leaf group is dissolved when
     * its count is under getMinimumInGroup. Example: minimum 3, two members and no children give 3
     * > 2, so the members move up.
     */
    private void deleteGroupWithNoMinimum(DefaultMutableTreeNode father,ObjectStateHolderVector hasNoGroup,MapView view)
    {
        // Groups are collected first, so the recursion, which can remove nodes, does not run
        // inside the children enumeration.
        Vector allGroups = new Vector();
        Enumeration e = father.children();
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            SymbolBase sb = (SymbolBase)node.getUserObject();
            if (sb instanceof MapGroup)
                allGroups.add(node);
        }    
        for (int j=0;j<allGroups.size();j++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)allGroups.get(j);
            deleteGroupWithNoMinimum(node,hasNoGroup,view);
        }    
        if (father.isLeaf()) // maybe need to delete
        {
            SymbolBase fatherGroup = (SymbolBase)father.getUserObject();
            if (fatherGroup instanceof MapGroup)
            {
                MapGroup fatherg = (MapGroup)fatherGroup;
                int minimumInGroup = fatherg.getMinimumInGroup(); 
                // A leaf has no tree children, so this sum equals the member count.
                int curChilds = fatherg.getMembers().size() + father.getChildCount();
                if (minimumInGroup > curChilds)
                    moveChildsToGrandfather(father,hasNoGroup,view);
            }    
            
        }    
    }
    /**
     * Hands a group's member holders to the grandfather's members when the grandfather is a group,
     * otherwise to hasNoGroup, and then removes the group node from the view. Tree children of the
     * group are not moved.
     */
    public void moveChildsToGrandfather(DefaultMutableTreeNode father,ObjectStateHolderVector hasNoGroup,MapView view)
    {
        if (cat.isDebugEnabled())
            cat.debug("in moveChildsToGrandfather for father "+father);
            
        DefaultMutableTreeNode grandFather = (DefaultMutableTreeNode)father.getParent();
        SymbolBase grandFatherBase = (SymbolBase)grandFather.getUserObject();
        MapGroup mg = (MapGroup)father.getUserObject();
        
        ObjectStateHolderVector oldGroupMembers = mg.getMembers();
        
        if (grandFatherBase instanceof MapGroup)
        {
            MapGroup grandFatherG = (MapGroup)grandFatherBase;
            grandFatherG.getMembers().addAll(oldGroupMembers);
            if (cat.isDebugEnabled())
                cat.debug("add to granfather "+oldGroupMembers);
        }
        else
        {
            hasNoGroup.addAll(oldGroupMembers);
            if (cat.isDebugEnabled())
                cat.debug("add to hasNoGroup "+oldGroupMembers);
        }   
        view.removeNodeGroup(father);
    }
    
    /**
     * For an object marked has_brothers, looks up its brothers by cmdb id and pql group. Each
     * matching layer node after objIndex is added to the group and marked "used". Only later
     * positions are searched, so nodes already passed in the layer are not added again. Any
     * failure is logged and the group keeps what was added so far.
     */
    private void addBrothersToGroup(MapGroup group,ObjectStateHolder obj,int objIndex,Hashtable objectWithBrothers,
                                       ObjectStateHolderVector layerNodes)
    {
        try
        {
            AttributeStateHolder hasbrothers = obj.getAttribute("has_brothers");
            if (hasbrothers == null || hasbrothers.getValue() == null)
            {
                return;
            }    
            CmdbObjectID id= obj.getCmdbObjectId();
            int pqlNodeNumber = obj.getAttribute("mapnode_pqlgroup").getIntegerValue();  
            // The key pairs the object id with the pql node number, so the same object under two
            // pql nodes has separate brother lists.
            MapNode key = new MapNode(id, pqlNodeNumber);
            Object o = objectWithBrothers.get(key);                
            if (o!= null && objIndex +1 < layerNodes.size())
            {
                ObjectStateHolderVector brothers = (ObjectStateHolderVector)o;
                for (int i=0;i<brothers.size();i++)
                {
                    ObjectStateHolder curBrother = (ObjectStateHolder)brothers.get(i);
                    for (int k=objIndex+1;k<layerNodes.size();k++)
                    {
                        ObjectStateHolder curLayerNode = (ObjectStateHolder)layerNodes.get(k);
                        if (checkIfObjectEqual(curBrother,curLayerNode))
                        {
                            group.getMembers().add(curLayerNode); //add to brother group
                            curLayerNode.setAttribute(new AttributeStateHolder("used",Boolean.TRUE));
                        }    
                    }    
                }    
            }
            else 
            {
                if (cat.isDebugEnabled())
                    cat.debug("cant find brothers for: "+obj.toXmlString()+" !! table is "+objectWithBrothers);
            }    
        }
        catch(Exception e) 
        {
            cat.error("addBrothersToGroup failed: "+e);
        }        
    } 
    /**
     * Two holders match when they share a cmdb id and have the same mapnode_pqlgroup value.
     * Different ids return false at once; a missing group attribute is logged and counts as no
     * match.
     */
    public boolean checkIfObjectEqual(ObjectStateHolder o1, ObjectStateHolder o2)
    {
        CmdbObjectID id1 = o1.getCmdbObjectId();
        CmdbObjectID id2 = o2.getCmdbObjectId();
        if (!id1.equals(id2))
        {
            return false;
        }
        try
        {
            int pql1 = o1.getAttribute("mapnode_pqlgroup").getIntegerValue();
            int pql2 = o2.getAttribute("mapnode_pqlgroup").getIntegerValue();
            if (pql1 == pql2)
                return true;  
        }
        catch(Exception e) 
        {
            cat.error("checkIfObjectEqual failed: "+e);
        }
        return false;
        }

    /**
     * Add a link for a group. First, it finds if the link belongs to an
     * existing group or not. If not, creates the group.
     *
     * @return the group node, null if the link has no group rule
     */
    public DefaultMutableTreeNode putLinkInGroup(DefaultMutableTreeNode mapLink,
                                                 CmdbLink worldLink,
                                                 int linkElementNumber,
                                                 MapView myView,
                                                 CmdbObjectID viewId,
                                                 CmdbObjectID fatherId,
                                                 Hashtable newCreatedGroups) throws Exception
    {
        // Only the first rule of the holder is used for links.
        GroupRuleHolder groupRuleVec =
            myView.getGroupRule(linkElementNumber);

        BaseGroupRule groupRule = null;

        if (groupRuleVec != null)
        {
            groupRule = groupRuleVec.getFirstRule();
        }
        if (groupRule != null)
        {
            KeyAndIcon keyAndIcon = groupRule.calculate(worldLink,
                                                        this.getViewUpdateEnvironment().getClassModel());

            String groupKey = keyAndIcon.getKey();

            boolean isNotDirected = groupRule.isNotDirected();

            MapSymbolLink symLink = (MapSymbolLink) mapLink.getUserObject();
            // Ends are compared as "end1_end2" strings. For an undirected rule, a link with ends B
            // and A ("B_A") also matches a group with the same key whose ends give "A_B".
            String groupsEnds = getEndsAsString(symLink);

            DefaultMutableTreeNode father = (DefaultMutableTreeNode) mapLink.getParent();

            // Only the link's siblings are searched, so a link group never spans layers.
            Enumeration e = father.children();
            DefaultMutableTreeNode cur, theGroup = null;
            while (e.hasMoreElements() && (theGroup == null))
            {
                cur = (DefaultMutableTreeNode) e.nextElement();
                SymbolBase curO = (SymbolBase) cur.getUserObject();
                if (curO instanceof MapLinkGroup)
                {
                    MapLinkGroup mlg = (MapLinkGroup) curO;

                    if (groupKey.equals(mlg.getKey()))
                    {
                        if (isNotDirected)
                        {
                            String ends = getEndsAsString(mlg);
                            String endsReverse = getEndsAsStringReversed(mlg);

                            if (groupsEnds.equals(ends) || groupsEnds.equals(endsReverse))
                            {
                                theGroup = cur;
                            }
                        }
                        else
                        {
                            String ends = getEndsAsString(mlg);
                            if (groupsEnds.equals(ends))
                            {
                                theGroup = cur;
                            }
                        }
                    }
                }
            }

            if (theGroup == null)
            {
                theGroup = this.createGroupLink(groupRule, keyAndIcon, father, fatherId, symLink,
                                                myView);

                // New groups get temp type 1 and are recorded by symbol id, so they are sent with
                // the transaction.
                if (newCreatedGroups != null)
                {
                    MapSymbolLink newGroup = (MapSymbolLink) theGroup.getUserObject();
                    newGroup.setTempType(1);
                    newCreatedGroups.put(newGroup.getSymbolId(), newGroup);
                }
            }

            // DefaultMutableTreeNode.add takes the link out of its current parent before inserting
            // it under the group, so the link is moved, not copied.
            theGroup.add(mapLink);

            return theGroup;
        }
        else
        {
            return null;
        }
    }

    /**
     * creates new group link
     */
    private DefaultMutableTreeNode createGroupLink(BaseGroupRule rule, KeyAndIcon keyAndIcon,
                                               DefaultMutableTreeNode father, CmdbObjectID fatherId,
                                               SymbolLink mapLink, MapView myView) throws Exception
    {
        // The group takes its ends from the first link placed in it. Its symbol id comes from the
        // view id, the label and those ends, so a later link with the same ends and label maps to
        // the same id.
        CmdbObjectID linkEnd1 = mapLink.getEnd1();
        CmdbObjectID linkEnd2 = mapLink.getEnd2();

        String groupLabel = rule.getGroupLabel(keyAndIcon.getLabel());

        DataFactory dataFactory = DataFactoryCreator.create(this.getViewUpdateEnvironment().
            getClassModel());
        CmdbLinkID symbolId = SymbolFactory.getGroupLinkSymbolId(myView.getId(),
                                                                 groupLabel,
                                                                 linkEnd1,
                                                                 linkEnd2,
                                                                 dataFactory);

        MapLinkGroup myGroup = new MapLinkGroup(rule, keyAndIcon, myView, fatherId, linkEnd1, linkEnd2,
                                                symbolId);

        DefaultMutableTreeNode group = new DefaultMutableTreeNode(myGroup);

        myView.addNodeChild(father, group);

        return group;
    }

    /**
     * Returns the link ends as "end1_end2"
     */
    private String getEndsAsString(SymbolLink curLink)
    {
        return new StringBuffer().append(String.valueOf(curLink.getEnd1())).append('_').append(String.
            valueOf(curLink.getEnd2())).toString();
    }

    /**
     * Returns the link ends as "end2_end1"
     */
    private String getEndsAsStringReversed(SymbolLink curLink)
    {
        return new StringBuffer().append(String.valueOf(curLink.getEnd2())).append('_').append(String.
            valueOf(curLink.getEnd1())).toString();
    }

    /**
     * Draws a link whose ends are in different layers as a meta link under the nearest common
     * ancestor, between that ancestor's two children on the ends' paths, while keeping the real
     * end ids. A failure is logged and no node is added.
     */
    private void createMetaLink(MapView view, MapLinkData link)
    {
        Vector metaLinkData = this.findMetaLinkFather(link);

        DefaultMutableTreeNode metaLinkFather = (DefaultMutableTreeNode) metaLinkData.get(0);
        DefaultMutableTreeNode metaLinkEnd1 = (DefaultMutableTreeNode) metaLinkData.get(1);
        DefaultMutableTreeNode metaLinkEnd2 = (DefaultMutableTreeNode) metaLinkData.get(2);

        MapSymbolNode father = (MapSymbolNode) metaLinkFather.getUserObject();
        MapSymbolNode mapSymbolNode1 = (MapSymbolNode) metaLinkEnd1.getUserObject();
        MapSymbolNode mapSymbolNode2 = (MapSymbolNode) metaLinkEnd2.getUserObject();

        MapSymbolNode realEnd1 = (MapSymbolNode) link.getEndSymbol1().getUserObject();
        MapSymbolNode realEnd2 = (MapSymbolNode) link.getEndSymbol2().getUserObject();
        try
        {

            MapSymbolLinkMeta theMetaLink = this.createMetaLink(view, mapSymbolNode1.getSymbolId(),
                                                                mapSymbolNode2.getSymbolId(),
                                                                father.getSymbolId(),
                                                                link.getLink(),
                                                                link.getLinkElementNumber(),
                                                                realEnd1.getSymbolId(),
                                                                realEnd2.getSymbolId(),
                                                                link.getBrother());

            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theMetaLink);
            view.addNodeChild(metaLinkFather, newNode);

        }
        catch (Exception e)
        {
            cat.error(new StringBuffer().append("cant add metaLink for link ").append(link).toString(), e);
        }

    }

    /**
     * Finds the deepest shared ancestor of the two ends and that ancestor's child on each path.
     * Example: [root, L1, A] and [root, L2, B]; L1 matches nothing, root does, giving [root, L1,
     * L2]. If no ancestor is shared, null is returned.
     */
    private Vector findMetaLinkFather(MapLinkData link)
    {
        DefaultMutableTreeNode endSymbol1 = link.getEndSymbol1();
        DefaultMutableTreeNode endSymbol2 = link.getEndSymbol2();

        // get the pathes to root from both symobl ends
        TreeNode[] path1 = endSymbol1.getPath();
        TreeNode[] path2 = endSymbol2.getPath();

        TreeNode treeNode1, treeNode2;

        // Starting at length - 2 skips the end nodes themselves, so an end is never its own
        // meta-link father.
        for (int i = path1.length - 2; i >= 0; i--)
        {
            treeNode1 = path1[i];
            for (int j = path2.length - 2; j >= 0; j--)
            {
                treeNode2 = path2[j];
                if (treeNode1 == treeNode2)
                {
                    Vector result = new Vector();
                    result.add(treeNode1);
                    result.add(path1[i + 1]);
                    result.add(path2[j + 1]);
                    if (cat.isDebugEnabled())
                    {
                        cat.debug(new StringBuffer().append("find metaLink data ").append(result).
                                                   toString());
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * updates status, compound status & ack for all the tree nodes
     *
     * @param treeRoot  tree root
     * @param aView  tree view
     * @param isAddToHistory add to history
     */
    public void updateTreeWithStatus(DefaultMutableTreeNode treeRoot, MapView aView, boolean isAddToHistory) throws Exception
    {
        // Recalculates compound state bottom-up. A leaf root is recalculated directly. For an
        // inner node, children are only visited when the MamStandAlone system property is set:
        // node and link-group children are recalculated first, and the node after them. Without
        // the property an inner node and its subtree are left unchanged. Failures are logged, not
        // thrown.
        DefaultMutableTreeNode curNode;
        try
        {
            if (treeRoot.isLeaf())
            {
                updateFatherAccordingToChilds(treeRoot, aView, isAddToHistory);
                return;
            }
            else
            {
                Enumeration e = treeRoot.children();
                while (e.hasMoreElements())
                {
                    curNode = (DefaultMutableTreeNode) e.nextElement();
                    SymbolBase tmp = (SymbolBase) curNode.getUserObject();
                    //we continue only if we have father node (MapSymbolNode, MapLinkGroup)
                    if (System.getProperty("MamStandAlone") == null)
                    {
                        continue;
                    }
                    if ( (tmp instanceof MapSymbolNode) || (tmp instanceof MapLinkGroup))
                    {
                        updateTreeWithStatus(curNode, aView, isAddToHistory);
                    }
                }
                if (System.getProperty("MamStandAlone") != null)
                {
                    updateFatherAccordingToChilds(treeRoot, aView, isAddToHistory);
                }
            }
        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.updateTreeWithStatus failed !", e);
        }
    }

    /**
     * update the father data after updating all childs
     *
     * @param father MapSymbolNode
     * @param view tree view
     * @param isAddToHistory add to history
     */
    public void updateFatherAccordingToChilds(DefaultMutableTreeNode father, MapView view, boolean isAddToHistory) throws
        Exception
    {
        // Sets the son count from the tree. For a node with children, the compound function for
        // the node's pql id combines the children's states and acks. The view's status mapping for
        // that pql id is then applied, or 100 when no view is given. A leaf only gets its son
        // count set. Errors are logged.
        try
        {
            int numofchilds = father.getChildCount();
            SymbolBase fathreNode = (SymbolBase) father.getUserObject();
            CategoryHash finalResult = null;
            if (!father.isLeaf())
            {
                ICompound compoundFunc;
                if (view != null)
                {
                    compoundFunc = view.getCompoundFunction(fathreNode.getPqlId());
                }
                else
                {
                    compoundFunc = this.getCacheManager().getDefaultCompoundFunction();
                }
                finalResult = compoundFunc.getCompoundStateAndAck(father, view, null);
            }

            fathreNode.setSonsSymbolCount(numofchilds);
            if (finalResult != null)
            {
                int compoundMapping = 100;
                if (view != null)
                {
                    compoundMapping = view.getCompoundPqlNodeInfoStatusMapping(fathreNode.getPqlId());
                }
                fathreNode.setCompoundCategoriesWithMapping(finalResult, compoundMapping);
            }
        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.updateFatherAccordingToChilds failed !", e);
        }

    }

    /**
     * Keeps only the links whose two ends are both objects of the layer. Example: layer {A,B} with
     * links A-B and A-C keeps only A-B. Null or empty inputs give an empty vector. Elements of
     * allLinks must be MapLink.
     */
    public ObjectStateHolderVector getLinksForLayer(ObjectStateHolderVector layerObjects,
                                                    HashSet allLinks) throws Exception
    {
        ObjectStateHolderVector res = new ObjectStateHolderVector();
        ObjectStateHolder curLink;
        HashSet layerId = new HashSet();
        int i;
        if (layerObjects == null || allLinks == null || layerObjects.size() == 0 ||
            allLinks.isEmpty())
            return (res);
        for (i = 0; i < layerObjects.size(); i++)
        {
            ObjectStateHolder curObj = layerObjects.get(i);
            layerId.add(curObj.getCmdbId());
        }
        Iterator i_ = allLinks.iterator();
        while (i_.hasNext())
        {
            curLink = ( (MapLink) i_.next()).getObjectStateHolder();
            CmdbObjectID end1 = (CmdbObjectID) curLink.getAttribute("link_end1").
                getValue();
            CmdbObjectID end2 = (CmdbObjectID) curLink.getAttribute("link_end2").
                getValue();
            if (layerId.contains(end1) && layerId.contains(end2))
                res.add(curLink);
        }
        return (res);
    }

    /**
     * Returns, in input order, the holders whose class the class model does not treat as an object
     * class.
     */
    public ObjectStateHolderVector getallLinks(ObjectStateHolderVector allbjects) throws
        Exception
    {
        ObjectStateHolderVector result = new ObjectStateHolderVector();
        for (int i = 0; i < allbjects.size(); i++)
        {
            ObjectStateHolder current = allbjects.get(i);
            String className = current.getObjectClass();
            if (!CmdbModelAdapter.isObject(className))
                result.add(current);
        }
        return result;
    }

    /**
     * Builds an ordinary link symbol between the displayed ends in layerId, then wraps it with the
     * real end ids so the actual connection is kept.
     */
    public MapSymbolLinkMeta createMetaLink(MapView view, CmdbObjectID end1,
                                            CmdbObjectID end2,
                                            CmdbObjectID layerId,
                                            CmdbLink theLink,
                                            PatternElementNumber elementNumber,
                                            CmdbObjectID realEnd1,
                                            CmdbObjectID realEnd2,
                                            int brother) throws Exception
    {
        MapSymbolLink mapLink = ViewUtils
            .createMapServerLink(view, end1, end2, layerId, theLink, elementNumber, brother, this.getViewUpdateEnvironment());
        return new MapSymbolLinkMeta(mapLink, realEnd1, realEnd2);
    }

    /**
     * Matches the class name without regard to case and returns the holders in input order; only
     * the exact class is matched, not subclasses.
     */
    public ObjectStateHolderVector getAllObjectFromClass(String classType, ObjectStateHolderVector allbjects) throws
        Exception
    {
        String objClass;
        int k;
        ObjectStateHolderVector res = new ObjectStateHolderVector();
        for (k = 0; k < allbjects.size(); k++)
        {
            ObjectStateHolder curObj = allbjects.get(k);
            objClass = curObj.getObjectClass();
            if (objClass.equalsIgnoreCase(classType))
            {
                res.add(curObj);
            }
        }
        return res;
    }

    /**
     * Builds a node symbol whose id comes from the view id, the cmdb object id and the pql node
     * number, so the same object under two pql nodes gets two symbols. The symbol is not inserted
     * into the tree; callers do that.
     */
    public MapSymbolNode createMapNodeGeneral(MapView view,
                                                     CmdbObjectID fatherId,
                                                     PatternElementNumber tqlNodeNumber,
                                                     CmdbObject anode,
                                                     Hashtable haveBeenCreated,
                                                     String layerType,
                                                     HashSet hasSoftLink) throws DortanorException
    {
        CmdbClassModel classModel =  this.getViewUpdateEnvironment()
        .getClassModel();
        DataFactory dataFactory = DataFactoryCreator.create(classModel);
        Integer groupId = new Integer(tqlNodeNumber.getNumber());
        CmdbObjectID symbolId = SymbolFactory.getObjectSymbolId(view.getId(),
            anode.getID(), groupId, null, dataFactory);
        return new MapSymbolNode(view, anode, tqlNodeNumber, fatherId, symbolId,
            classModel);

     }

    /**
     * Stores the layout of one layer and applies it to the node; default properties remove any
     * stored record instead. Returns -1 on success and -2 when the view or layer is missing or an
     * error occurs. A failed repository write is logged, and the node still gets the new
     * properties.
     */
    public int saveLayerProperties(CmdbObjectID viewId,
                                   CmdbObjectID layerId, LayerLayout layerProperties)
    {
        if (cat.isDebugEnabled())
        {
            cat.debug(new StringBuffer()
                      .append(" in saveLayerProperties for viewID ")
                      .append(viewId)
                      .append(" layerId ")
                      .append(layerId)
                      .toString());
        }

        int result = -1;

        // if layer properties is default remove then
        if (layerProperties.isDefault())
        {
            if (cat.isDebugEnabled())
            {
                cat.debug("layer properties i got is defulat so remove layer Properties !!");
            }
            result = this.removeLayerProperties(layerId, viewId);
            return result;
        }

        DefaultMutableTreeNode node;
        MapView view;
        try
        {
            //  get view and the node
            view = this.getCacheManager().getView(viewId);
            if (view == null)
            {
                cat.error(new StringBuffer()
                          .append("ViewUpdateManager.saveLayerProperties: cannot find view by viewId: ")
                          .append(viewId).toString());
                return -2;
            }
            node = view.getTreeNode(layerId);

            if (node == null)
            {
                cat.warn(new StringBuffer()
                         .append("ViewUpdateManager.saveLayerProperties: cant find layer: ")
                         .append(layerId)
                         .append(", viewId: ")
                         .append(viewId)
                         .toString());
                return -2;
            }

            ObjectStateHolder layerProp = layerProperties
                .toObjectStateHolder();

            // The view name is added so that stored records can later be removed per view, as
            // deleteViewManualsFromDb does by layerproperties_viewName.
            layerProp.setAttribute(new AttributeStateHolder(
                "layerproperties_viewName", view.getViewName(),
                0));

            try
            {
                WorldManagerDAO worldMngr = WorldManagerDAO.getInstance();
                worldMngr.updateObject(layerProp);
            }
            catch (DortanorDataException e)
            {
                cat
                    .error(
                        "ViewUpdateManager.saveLayerProperties failed !", e);
            }
            catch (DortanorIllegalParameterException e)
            {
                cat
                    .error(
                        "ViewUpdateManager.saveLayerProperties failed !", e);
            }

            putLayerPropertiesOnNode(node, layerProp);
        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.saveLayerProperties failed !", e);
            result = -2;
        }

        return result;
    }

    /**
     * remove layer properties object from the world DB
     *
     * @param layerId layer id to delete
     * @param viewId view to which the layer belanouge
     * @return -1 on success, -2 if failed
     */
    public int removeLayerProperties(CmdbObjectID layerId, CmdbObjectID viewId)
    {
        if (cat.isDebugEnabled())
        {
            cat
                .debug(new StringBuffer()
                       .append("in removeLayerProperties. layerId: ")
                       .append(layerId).append(", viewId: ").append(
                    viewId).toString());
        }

        // The result stays -1 unless an exception occurs. A layer that cannot be found also leads
        // to -2, through the exception raised when its user object is read.
        int result = -1;

        MapView view;
        DefaultMutableTreeNode node;
        try
        {
            //  get view and the node
            view = this.getCacheManager().getView(viewId);
            if (view == null)
            {
                cat.error(new StringBuffer()
                          .append("ViewUpdateManager.removeLayerProperties: cannot find view by viewId: ")
                          .append(viewId).toString());
                return -2;
            }

            node = view.getTreeNode(layerId);

            MapSymbolNode nodeOSH = (MapSymbolNode) node.getUserObject();
            LayerLayout oldLayerProperties = nodeOSH.getLayerProperties();

            // The node gets an empty layout before the record is deleted, so memory is reset even
            // if deletion fails.
            nodeOSH.setLayerProperties(new LayerLayout());

            // remove it from the world
            ObjectStateHolder layerprop = (oldLayerProperties != null)
                ? oldLayerProperties.toObjectStateHolder()
                : new ObjectStateHolder(
                "layerproperties",
                7);
            // Without stored properties, an empty layerproperties holder is used, so the removal
            // call still gets a record that carries the view name.
            layerprop.setAttribute(new AttributeStateHolder(
                "layerproperties_viewName", view.getViewName(),
                0));

            try
            {
                WorldManagerDAO worldMngr = WorldManagerDAO.getInstance();
                // Any removal error is only logged at debug, and the result stays -1.
                worldMngr.removeObject(layerprop);
            }
            catch (Exception ex)
            {
                // if its does not exsis we see it here
                if (cat.isDebugEnabled())
                {
                    cat.debug(
                        "remove layer properties from db return",
                        ex);
                }
            }

        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.removeLayerProperties failed !",
                      e);
            result = -2;
        }

        return result;
    }

    /**
     * put the given layer properties on the node
     *
     * @param node
     * @param layerProperties
     */
    public void putLayerPropertiesOnNode(DefaultMutableTreeNode node,
                                         ObjectStateHolder layerProperties)
    {

        if (cat.isDebugEnabled())
        {
            cat
                .debug(new StringBuffer()
                       .append("putLayerPropertiesOnNode on node ")
                       .append(node)
                       .append(" layer propertyies ")
                       .append(layerProperties.toXmlString()).toString());
        }

        // The holder becomes a LayerLayout set on the node. Its label size and current layout go
        // to the node's MapLayer, or to a new MapLayer when the node has none. Errors are logged.
        MapSymbolNode nodeOsh = (MapSymbolNode) node.getUserObject();

        LayerLayout lp = new LayerLayout(layerProperties);

        // put the layer propertise on node
        try
        {
            nodeOsh.setLayerProperties(lp);

            MapLayer layer = nodeOsh.getLayer();
            if (layer == null)
            {
                layer = new MapLayer(nodeOsh.getSymbolId(),
                                     "regular");
            }
            layer.setMaxLabelSize(lp.getMaxLabelSize());

            layer.setCurrentLayout(lp.getCurrentLayout());
        }
        catch (Exception e)
        {
            cat
                .error(
                    new StringBuffer()
                    .append("ViewManagerDAO.putLayerPropertiesOnNode failed ! cant put layer properties on symbol ")
                    .append(node).toString(), e);
        }
    }

    public void putLayerProtertiesOnView(ObjectStateHolderVector oshv,
                                         MapView view)
    {
    }

    /**
     * save manual node from user that represents label
     *
     * @param labelOsh manual node all manual props should alread been fill
     * @param viewId  view to which the manual was added
     * @return the result of saveManualLayerFromUser
     */
    public int saveLabelFromUser(ObjectStateHolder labelOsh,
                                 CmdbObjectID viewId) throws DortanorException
    {

        if (cat.isDebugEnabled())
        {
            cat.debug(new StringBuffer().append("in saveLabelFromUser got ")
                      .append(labelOsh.toXmlString()).toString());
        }

        // The single label is wrapped in a one-element vector so that the layer method can handle
        // it.
        ObjectStateHolderVector stam = new ObjectStateHolderVector();
        stam.add(labelOsh);
        return (saveManualLayerFromUser(stam, viewId));
    }


    /**
     * save manual layer provided from user
     *
     * @param manuals
     *            manual layer node all manual props should alread been fill
     * @param viewId
     *            view to which the manual was added
     * @return always -1
     */
    public int saveManualLayerFromUser(ObjectStateHolderVector manuals,
                                       CmdbObjectID viewId) throws DortanorException
    {
        int result = -1;
        return result;
    }

    /**
     * delete all manuals that belong to a view from the db
     *
     * @param viewId the given view id
     */
    public void deleteViewManualsFromDb(CmdbObjectID viewId)
    {
        // Deletes a view's stored nodes, layers, links and layer properties by view name, in four
        // separate group removals. A view the cache cannot resolve ends the method quietly. A
        // removal that finds nothing is logged at debug, and the next kind is still removed.
        MapViewLight viewLight;
        String viewName;
        ObjectStateHolder node, layer, link,LP;

        try
        {
            try
            {
                viewLight = this.getCacheManager().getViewLight(viewId);
                viewName = viewLight.getViewName();
            }
            catch (Exception e)
            {
                if (cat.isDebugEnabled())
                {
                    cat.debug(new StringBuffer()
                              .append("deleteViewManualsFromDb didnt find view ")
                              .append(viewId).toString());
                }
                return;
            }

            if (cat.isDebugEnabled())
                cat.debug(new StringBuffer()
                          .append("deleteViewManualsFromDb for view ")
                          .append(viewId).append(", name: ")
                          .append(viewName).toString());

            WorldManagerDAO worldMngr = WorldManagerDAO.getInstance();

            node = new ObjectStateHolder("mapnode",
                                         7);
            node.setAttribute(new AttributeStateHolder(
                "mapnode_viewName", viewName));

            try
            {
                worldMngr.removeGroup(node);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat
                        .debug(new StringBuffer()
                               .append("didnt find manual nodes to delete for view ")
                               .append(viewId).toString());
                }
            }

            layer = new ObjectStateHolder(
                "maplayer",
                7);
            layer.setAttribute(new AttributeStateHolder(
                "maplayer_viewName", viewName));

            try
            {
                worldMngr.removeGroup(layer);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat
                        .debug(new StringBuffer()
                               .append("didnt find manual layers to delete for view ")
                               .append(viewId).toString());
                }
            }

            link = new ObjectStateHolder(
                "maplink",
                7);
            link.setAttribute(new AttributeStateHolder(
                "maplink_viewName", viewName));
            try
            {
                worldMngr.removeGroup(link);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat
                        .debug(new StringBuffer()
                               .append("didnt find manual links to delete for view ")
                               .append(viewId).toString());
                }
            }

            // remove all the layer properties that belongs to this view id
            LP = new ObjectStateHolder(
                "layerproperties",
                7);
            LP.setAttribute(new AttributeStateHolder(
                "layerproperties_viewName", viewName));
            try
            {
                worldMngr.removeGroup(LP);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat.debug(new StringBuffer().append("didnt find layer properties to delete for view ")
                                               .append(viewId).toString());
                }
            }

        }
        catch (Exception ex)
        {
            cat.error("deleteViewManualsFromDb failed", ex);
        }
    }

    public void deleteNodeManualsFromDb(Vector symbols, String objectClass)
    {
    }

    public long getIndexFromPqlResult(Hashtable pqlResult)
    {
        // Takes the index stored as a Long under key Integer 0 and removes that key, so afterwards
        // the table holds only node entries. A missing entry returns 0.
        Long indx;
        Integer zero = new Integer(0);
        indx = (Long) pqlResult.get(zero);
        pqlResult.remove(zero) ;
        if (indx == null)
        {
            if (cat.isDebugEnabled())
                cat.debug(" getIndexFromPqlResult returned 0 !");
            return 0;
        }
        if (cat.isDebugEnabled())
            cat.debug(" getIndexFromPqlResult returned " + indx);
        return indx.longValue();
    }


	/**
	 * send the default values of the sla from the db to the ui.
	 * @return
	 */
	public ObjectStateHolder getSloDefualtsFromDB() {
		// A template with sloDefinition_sloIsDefault set to true serves as the query, with all
		// layers requested. On failure the template itself is returned, not null.
		ObjectStateHolder toget = new ObjectStateHolder("sloDefinition", 7);
		try {
			WorldSelectorDAO manager = WorldSelectorDAO.getInstance();

			AttributeStateHolder att = new AttributeStateHolder("sloDefinition_sloIsDefault", Boolean.TRUE);
			toget.setAttribute(att);

			ObjectLayout result = new ObjectLayout();
			result.add("ALL_LAYERS");

			toget = manager.getObject(toget, result);
		} catch (Exception ex) {
			cat.error("getSloDefualtsFromDB failed", ex);
		}
		return toget;

	}
	/**
	 * convert an oshv to a vector of symbols.
	 * Most of the calls to maps that are based on pql results, for events or for singlev view from a ci
	 * will return the results by oshv. As we wont to work with the symbole layer i convert it to symboles vector.
	 * @param oshv
	 * @return
	 */
	public Vector transforOSHVToVector(ObjectStateHolderVector oshv) {
		// mapnode, mapgroup and mapview become symbol nodes, maplink becomes a SymbolLink and
		// maplayer a SymbolLayer. Any other class is dropped, so the result can be shorter than
		// the input.
		DataFactory dataFactory = DataFactoryCreator.create(getViewUpdateEnvironment().getClassModel());
		Vector res = new Vector();
		for (int i = 0; i < oshv.size(); i++) {
			ObjectStateHolder cur = (ObjectStateHolder) oshv.get(i);
			String objClass = cur.getObjectClass();
			if (objClass.equals("mapnode") || objClass.equals("mapgroup") || objClass.equals("mapview")) {
				SymbolNode node = SymbolFactory.createSymbolNode(cur, dataFactory);
				res.add(node);
			} else if (objClass.equals("maplink")) {
				SymbolLink link = new SymbolLink(cur);
				res.add(link);
			} else if (objClass.equals("maplayer")) {
				SymbolLayer layer = new SymbolLayer(cur);
				res.add(layer);
			}
		}
		return res;
	}

	/**
	 * creates a new map based on the view definition sent as parameter.
	 *
	 * @param viewDefinition all the data that this view need to have @see ViewDefinitionData
	 * @return ViewDefinitionData the up to date view definition. include the view id, that is the object id.
	 */
	public ViewDefinitionData createView(ViewDefinitionData viewDefinition) throws DortanorException {
		// Validates the definition against its query, refuses creation past the cache's view
		// limit, writes the view to the repository and then loads it into the cache. If loading
		// fails after the repository write, the stack trace is printed and the given definition is
		// returned unchanged.
		long start = System.currentTimeMillis();
		validateViewOnCreate(viewDefinition);
		if (catTimes.isDebugEnabled()) {
			catTimes.debug("Validating ViewDefinitionData took "+(System.currentTimeMillis()-start)+" msec. viewName: "+viewDefinition.getViewName());
		}
		boolean isOverMaxViewsAlowed = getCacheManager().isMoreThenMaxViewAllowed();
		if (isOverMaxViewsAlowed) {
			cat.error("cant create view, over then the max views allowed ! ");
			throw new DortanorException("cant create view , to many views , over max allowed");
		}
		if (cat.isDebugEnabled()) {
			cat.debug("createView: " + viewDefinition);
		}
		ViewAdministration.createView(viewDefinition, getViewUpdateEnvironment());
		try {
			MapView mapView = insertNewViewByUser(viewDefinition);
			return mapView.getViewDefinitionData();
		} catch (Exception e) {
			e.printStackTrace();
			return viewDefinition;
		}
	}

	/**
	 * Loads the view into the cache with its folder created, then announces it to the owner's
	 * profile.
	 */
	private MapView insertNewViewByUser(ViewDefinitionData viewDef) throws Exception {
		MapView newView = createNewView(viewDef, true);
		sendAddToProfileEvent(newView.getId());
		return newView;
	}

	/**
	 * Builds one holder carrying the view name and whether the view should get events, sends it as
	 * a map_add_to_profile event for the owner, and marks the user tree as changed.
	 */
	private void sendAddToProfileEvent(CmdbObjectID viewId) throws DortanorIllegalParameterException {
		MapView newView = getCacheManager().getView(viewId);
		if (cat.isDebugEnabled()) {
			cat.debug("insertNewViewByUser view " + viewId + " has " + newView.getUserRefernceCount() + " usres !!!");
		}
		ObjectStateHolderVector addedViews = new ObjectStateHolderVector();
		ObjectStateHolder tmpView = new ObjectStateHolder("object", 7);
		String viewName = newView.getViewName();
		tmpView.setAttribute(new AttributeStateHolder("viewprofile_name", viewName));
		Boolean getEvents = newView.shouldViewGetEvents();
		tmpView.setAttribute(new AttributeStateHolder("viewprofile_getevetns", getEvents));
		addedViews.add(tmpView);
		String userName = newView.getOwner();
		ViewUtils.sendEventWithOSHV(addedViews, "map_add_to_profile", userName, getCustomerID());
		getCacheManager().changeUserTree();
	}

	/**
	 * Creates new view in cache and view cache
	 * @param viewDefinition
	 * @param isCreateTheView true if view folder should be created
	 * @return the view added to the cache, or null if its tql doesn't exist.
	 */
	public MapView createNewView(ViewDefinitionData viewDefinition, boolean isCreateTheView) throws Exception {
		// Builds a MapView and hands it to the cache, returning what addViewToCache returns. The
		// pattern is read with a full cmdb context; when it does not exist, null is returned and
		// nothing is cached.
		String pqlName = viewDefinition.getTqlName();
		if (cat.isDebugEnabled()) {
			cat.debug("create new view for tql " + pqlName + " view name " + viewDefinition.getViewName()+"Customer= "+getCustomerID());
		}
		Pattern pattern = new ViewCmdbConverter(getCmdbContext()).getCmdbPattern(pqlName);
		boolean isPqlExist = (pattern != null);
		if (!isPqlExist) {
			if (cat.isDebugEnabled()) {
				cat.debug("!!! -->> pql " + pqlName + " doesnt exist !!");
				cat.debug("!!! -->> cant load view " + viewDefinition.getViewName() + " to cach !");
			}
			return null;
		}
		MapView view = null;
		view = new MapView(viewDefinition, getViewUpdateEnvironment());
		return getCacheManager().addViewToCache(view, isCreateTheView);
	}

	/**
	 * Converts the customer id and builds a context with the same fixed values on every call.
	 */
	private CmdbContext getCmdbContext() {
		CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(getCustomerID());
		return CmdbContextFactory.createCmdbContext(cmdbCustomerId, 911, "MAM_Viewing_system");
	}
	/**
	 * Validates that all nodes in the view mapping to existing nodes in the tql
	 * @param viewdefinition
	 * @return true if all names matches, otherwise an exception is thrown
	 */
	private boolean validateViewOnCreate(ViewDefinitionData viewdefinition) throws DortanorException {
		// Each pql node number in the definition must be an element number of the pattern graph;
		// the first one that is not throws with that number in the message. Example: view numbers
		// {1,4} and pattern {1,2,3} make 4 throw. Each lookup scans the whole graph.
		Pattern pattern = this.getTql(viewdefinition.getTqlName());
		if (pattern == null) {
			cat.error("try to create view when pql doesnt exist pattern: " + viewdefinition.getTqlName() + " for view " + viewdefinition.getViewName());
			throw new DortanorException("cant find tql: " + viewdefinition.getTqlName());
		}
		PatternGraph patternGraph = pattern.getPatternGraph();
		Iterator viewElementsIter = viewdefinition.getTqlNodeInformation().keySet().iterator();
		while (viewElementsIter.hasNext()) {
			int viewTqlNumber = ((Integer) viewElementsIter.next()).intValue();
			boolean isFound = false;
			ReadOnlyIterator allElementsIter = patternGraph.getElementNumbersIterator();
			while (allElementsIter.hasNext() && !isFound) {
				int allTqlNumber = ((PatternElementNumber) allElementsIter.next()).getNumber();
				if (viewTqlNumber == allTqlNumber) {
					isFound = true;
				}
			}
			if (!isFound) {
				throw new DortanorException("view has tql number " + viewTqlNumber + " that is not in tql definition. view: " + viewdefinition.getViewName() + ", tql: " + viewdefinition.getTqlName() );
			}
		}
		return true;
	}

	/**
	 * Lookup errors are printed and treated as not found, so callers get either a pattern or
	 * TqlByNameNotFoundException.
	 */
	private Pattern getTql(String tqlName) throws TqlByNameNotFoundException {
		Pattern pattern = null;
		try {
			pattern = new ViewCmdbConverter(getCustomerID()).getCmdbPattern(tqlName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pattern == null)
			throw new TqlByNameNotFoundException(tqlName, getCustomerID().getID());
		return pattern;
	}
	/**
	 * delete view from the rep and memory.
	 * @param viewId
	 */
	public void deleteView(CmdbObjectID viewId, boolean isWithFolder) throws Exception {
		// Removes the view from the repository, then from the cache, and then tells clients. An
		// unknown id is logged at info and ignored.
		if (cat.isDebugEnabled()) {
			cat.debug("ViewUpdateManager.deleteView: viewId: " + viewId);
		}
		CacheManager mycach = getCacheManager();
		MapView theview = mycach.getView(viewId);
		if (theview == null) {
			if (cat.isInfoEnabled()) {
				cat.info("ViewUpdateManager.deleteView: cannot find view by viewId: " + viewId);
			}
			return;
		}

		ViewAdministration.deleteView(theview, getViewUpdateEnvironment()); //remove the view from the rep.

		if (cat.isDebugEnabled()) {
			cat.debug("view " + viewId + " removed !!!");
		}
		mycach.removeViewFromCach(viewId);
		ViewUtils.sendEventAboutView(theview, "map_delete_view", getCustomerID());
		if (cat.isDebugEnabled()) {
			cat.debug("event was send about view " + viewId + " removed !!!!!");
		}
	}

	/**
	 * Deletes the pql and the view of the pql
	 * @param pqlname
	 * @param deleteThePql
	 * @throws Exception
	 */
	public void deletePql(String pqlname, boolean deleteThePql) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("in remove pql views " + pqlname);
		}

		// The ids are copied before any view is deleted, so the loop walks a fixed snapshot. After
		// the views are gone, the pql is removed from the cache and from its event list.
		CmdbIdsVector allViews = getCacheManager().getViewsOfPql(pqlname);
		CmdbIdsVector copyOfAllViews = new CmdbIdsVector();
		for (int i = 0; i < allViews.size(); i++) {
			copyOfAllViews.add((CmdbObjectID) allViews.get(i));
		}

		// Deletes views of pql
		for (int j = 0; j < copyOfAllViews.size(); j++) {
			deleteView((CmdbObjectID) copyOfAllViews.get(j), true);
		}

		CacheManager cach = getCacheManager();
		cach.removePqlFromCachWithoutViews(pqlname);
		cach.removePqlFromPqlEventList(pqlname);
	}

	/**
	 * remove the views from the profile of the user.
	 * views that cannot be found in the cache are skipped.
	 */
	public void removeViewsFromProfile(ObjectStateHolderVector removeViews, String sender) throws DortanorException {
		// Resolves each entry by name and collects the views found, by id. The logout in finally
		// runs even after a failure, for the views collected so far, and is skipped when none were
		// found.
		if (cat.isDebugEnabled()) {
			cat.debug("in removeViewsFromProfile sender " + sender);
		}
		CacheManager cacheManager = getCacheManager();
		Hashtable views = new Hashtable();
		try {
			for (int i = 0; i < removeViews.size(); i++) {
				ObjectStateHolder curView = (ObjectStateHolder) removeViews.get(i);
				MapView view = cacheManager.getViewByName(curView);
				if (view != null) {
					views.put(view.getId(), view);
				} else {
					cat.error("removeViewsFromProfile cant find " + curView);
				}
			}
		} catch (Exception ex) {
			cat.error("removeViewsFromProfile failed", ex);
		} finally {
			if (!views.isEmpty()) {
				cacheManager.userLogOut(views, sender);
			}
		}

	}

	/**
	 * ack the root and all its sons, this operation was sent from the ui.
	 */
	public void ackAllTree(ObjectStateHolder symbol, String userName, String categoryName) throws DortanorException {
		if (cat.isDebugEnabled()) {
			cat.debug("in ackAllTree got " + symbol.toXmlString() + "");
		}
		// The view id comes from the symbol's mapnode_viewID attribute, so the symbol must carry
		// it.
		CmdbObjectID viewId = (CmdbObjectID) symbol.getAttribute("mapnode_viewID").getValue();
		// The whole symbol tree under the node, including the root, is acknowledged in one
		// compound call. A remote failure is wrapped as an DortanorException.
		ObjectStateHolderVector sons = getViewQueryManager().getSymbolTreeIds(symbol, true, viewId);
		try {
			SessionBeanFactory.getEventSession().ackCompound(sons.toXmlString(), categoryName, userName);
		} catch (RemoteException e) {
			throw new DortanorException(e);
		}

	}
	/**
	 * the view properties are updated in 2 steps:
	 * -the owner of the view can save them to the rep.
	 * -the ui layer layout is updated in the memory in this step.
	 *
	 * @param updatedView - OSH that holds the view up to date properties
	 */
	public void updateViewLayerPropertiesFromUser(ObjectStateHolder updatedView) throws Exception {
		// Writes the updated view to the repository, then copies mapview_defaultlayerproperties
		// onto the cached view. The write happens before the attribute is read, so a missing
		// attribute throws error 30060 after the repository has been updated. An unknown view
		// throws the same code before any write.
		if (cat.isDebugEnabled()) {
			cat.debug("in updateViewLayerPropertiesFromUser got: " + updatedView.toXmlString());
		}

		CmdbObjectID viewId = updatedView.getCmdbObjectId();
		MapView theView = getCacheManager().getView(viewId);
		if (theView == null) {
			cat.error("LayerManagerDAO.updateViewLayerPropertiesFromUser cant find view: " + viewId);
			throw ErrorMsgUtil.getMapServerException(30060, String.valueOf(viewId));
		}

		WorldManagerDAO worldManager = WorldManagerDAO.getInstance();
		worldManager.updateObject(updatedView);

		if (cat.isDebugEnabled()) {
			cat.debug("after update: " + updatedView.toXmlString());
		}
		AttributeStateHolder attr = updatedView.getAttribute("mapview_defaultlayerproperties");
		if ((attr != null) && (attr.getValue() != null)) {
			ObjectStateHolder data = (ObjectStateHolder) attr.getValue();
			LayerLayout ll = new LayerLayout(data);
			theView.setDefaultLayerProperties(ll);
			if (cat.isDebugEnabled()) {
				cat.debug("end of updateViewLayerPropertiesFromUser");
			}
		} else {
			cat.error("LayerManagerDAO.updateViewLayerPropertiesFromUser failed ! didnt get layer properties !");
			throw ErrorMsgUtil.getMapServerException(30060, String.valueOf(viewId));
		}
	}

	/**
	 * Asks every cached view's state rule to drop the named categories. null deletes the view,
	 * TRUE saves the changed definition, and FALSE leaves the view alone. The first error stops
	 * the remaining views and is logged.
	 */
	public void deleteCategory(StringVector names) {
		if (cat.isDebugEnabled()) {
			cat.debug("$$$$ ----- delete categories " + names);
		}

		try {
			Enumeration ee = getCacheManager().getAllViews().elements();
			while (ee.hasMoreElements()) {
				MapView currentView = (MapView) ee.nextElement();
				Boolean changed = currentView.getStateRule().deleteCategories(names);

				// null means the view can no longer exist without the deleted categories
				if (changed == null) {
					deleteView(currentView.getId(), true);
				} else {
					if (changed.booleanValue()) {
						ViewAdministration.updateView(currentView.getViewDefinitionData(), getViewUpdateEnvironment());
					}
				}
			}
		} catch (Exception e) {
			cat.error("deleteCategory failed", e);
		}
	}

	/**
	 * Applies inserted objects and links to one view and returns the symbols to send. New objects
	 * go under the root and are grouped, then the new links go through the rules; if link handling
	 * signals that a rebuild will follow, an empty vector is returned. The result holds nodes and
	 * groups first, then links, then the merged layer clones.
	 */
	public Vector updateInsertNewObject(CmdbObjectID viewId, TqlResultMap pqlResults) throws Exception {

		Vector allNewNodes = new Vector();
		Hashtable objectUpdateInTransaction = new Hashtable();
		Hashtable newNodes = new Hashtable(); //contains all the node that are added during the update, including grouping.

		MapView curView = getCacheManager().getView(viewId);
		DefaultMutableTreeNode root = curView.getViewTreeRoot();
		ReadOnlyIterator iter = pqlResults.getObjectResultEntryIterator();

		while (iter.hasNext()) {
			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();

			CmdbObjects objects = resultEntry.getObjects();
			ReadOnlyIterator objectsIter = objects.getObjectsIterator();

			while (objectsIter.hasNext()) {
				CmdbObject object = (CmdbObject) objectsIter.next();
				// Symbol ids are derived, so an object already in the view gives the same id and
				// is skipped with a warning.
				MapSymbolNode mapNewObject = createMapNodeGeneral(curView, viewId, elementNumber, object, new Hashtable(), "regular", new HashSet());
				if (!curView.isNodeExists(mapNewObject.getSymbolId())) {
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(mapNewObject);
					curView.addNodeChild(root, newNode);
					allNewNodes.add(newNode);
					newNodes.put(mapNewObject.getSymbolId(), mapNewObject);
				} else {
					cat.warn("pql send add when object was already added: " +object);
				}
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("end of updateInsertNewObjects " + viewId + ". " + ViewUtils.formatTime(System.currentTimeMillis()));
		}

		if (allNewNodes.size() > 0) {
			// Grouping runs before links, so link rules see the nodes in their final groups.
			doGrouping(allNewNodes, curView, objectUpdateInTransaction);
		}

		ReadOnlyIterator linkResultEntryIterator = pqlResults.getLinkResultEntryIterator();
		Vector insertedLinks = updateInsertNewLinksWithRules(linkResultEntryIterator, viewId, objectUpdateInTransaction);
		if (insertedLinks == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("!!! return nothing - rebuild will be later");
			}
			return new Vector();
		}
		SymbolView viewObject = (SymbolView) root.getUserObject();
		// The view root is recorded so that its updated shape is sent.
		objectUpdateInTransaction.put(viewId, viewObject);
		updateFatherAccordingToChilds(root, curView, false); //update the shape of the view
		viewObject.setTempType(0);
		if (cat.isDebugEnabled()) {
			cat.debug("after update view");
		}

		Vector mergeResult = null;
		if (curView.isMergeLayerInThisView()) {
			mergeResult = mergeLayersAfterInsert(curView, allNewNodes);
		} else {
			if (cat.isDebugEnabled()) {
				cat.debug("no need for merging !!!");
			}
		}

		Vector newResult = new Vector();
		Vector newLinksTmp = new Vector();
		// New nodes are sent as clones with temp type 1, replacing any live symbol recorded under
		// the same id during grouping.
		Enumeration ek = newNodes.keys();
		while (ek.hasMoreElements()) {
			CmdbObjectID key = (CmdbObjectID) ek.nextElement();
			MapSymbolNode curN = (MapSymbolNode) newNodes.get(key);
			MapSymbolNode curClone = (MapSymbolNode) curN.clone();
			curClone.setTempType(1);
			objectUpdateInTransaction.put(key, curClone);
		}

		// Links are gathered separately and appended after the nodes, so clients get the ends
		// before the links.
		Enumeration ee = objectUpdateInTransaction.elements();
		while (ee.hasMoreElements()) {
			Object cc = ee.nextElement();
			if (cc instanceof SymbolLink) {
				newLinksTmp.add(cc);
			} else {
				newResult.add(cc);
			}

		}
		if (cat.isDebugEnabled()) {
			cat.debug("all nodes returned: " + newResult);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("all links returned: " + newLinksTmp);
		}
		newResult.addAll(newLinksTmp);
		if (mergeResult != null) {
			if (cat.isDebugEnabled()) {
				cat.debug("add merge result !! " + mergeResult.toString());
			}
			newResult.addAll(mergeResult);
		}
		return newResult;
	}

    /**
     * the method gets all the new link moved in the transaction and decides what to be done with them
     * @param allLinks
     * @param viewId
     * @param objectUpdatedInTransaction
     * @return
     * @throws Exception
     */
    public Vector updateInsertNewLinksWithRules(ReadOnlyIterator allLinks, CmdbObjectID viewId, Hashtable objectUpdatedInTransaction) throws Exception
    {
        if (cat.isDebugEnabled())
        {
            cat.debug("//////// in updateInsertNewLinkswithRules VIEW ID: " + viewId);
        }

        // For each link entry, the pql groups of its ends give the symbol ids of both ends and of
        // the link, so a link that is already drawn is skipped. The existing end symbols are
        // handed to useRuleOnNewLink. A missing end stops processing and returns what was built so
        // far; null from the rule step is passed up to signal a rebuild.
        MapView view = getCacheManager().getView(viewId);

        //set a look up stracture for view rules
        ILinkDef pqlLinkDef = new ConverterILinkDef(view.getPqlName(), this.getCustomerID());
        //set a data factory so I can create symbol ids
        DataFactory dataFactory = DataFactoryCreator.create(getViewUpdateEnvironment().getClassModel());

        //prepare the vector of nodes that should be moved after link insert and decided which layer are mereged
        Vector finalRes = new Vector();

        //run on all the new moved links
        while(allLinks.hasNext())
        {

            CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)allLinks.next();
            //take the link's pql number, also link can be only 1 (in case of cmdblinkdefinition)
            //we need to get1 end pql ids to understand to what pql group they belong
            PatternElementNumber elementNumber = resultEntry.getElementNumber();
            Integer linkElementNumber = new Integer(elementNumber.getNumber());
            // groups holds the pql group numbers of end1 and end2 at indexes 0 and 1.
            Vector groups = ViewRule.getPqlGroupsFromLink(linkElementNumber, pqlLinkDef);

            //we should never get null but only if rules were updated while running
            if(groups != null)
            {
                Integer pqlGroupId1 = (Integer)groups.elementAt(0);
                Integer pqlGroupId2 = (Integer)groups.elementAt(1);

                CmdbLinks links = resultEntry.getLinks();

                //should only be one link but continue anyway
                ReadOnlyIterator linksIter = links.getLinksIterator();
                while(linksIter.hasNext())
                {
                    CmdbLink link = (CmdbLink)linksIter.next();
                    CmdbObjectID realObjectIdEnd1 = link.getEnd1();
                    CmdbObjectID realObjectIdEnd2 = link.getEnd2();

                    //suppose to be only one obj per end though the API allows more
                    CmdbObjectID symbolIdEnd1 = SymbolFactory.getObjectSymbolId(view.getId(), realObjectIdEnd1, pqlGroupId1, null, dataFactory);
                    CmdbObjectID symbolIdEnd2 = SymbolFactory.getObjectSymbolId(view.getId(), realObjectIdEnd2, pqlGroupId2, null, dataFactory);
                    CmdbLinkID linkSymbolId = SymbolFactory.getLinkSymbolId(view.getId(), link.getID(), linkElementNumber, symbolIdEnd1, symbolIdEnd2, dataFactory);
                    if (!view.isLinkExists(linkSymbolId))
                    {
                        //take nodes whose real obj is end in the new link and read their symbols from the view
                        Vector mapServerObjectEnd1 = getViewQueryManager().findMapServerObject(realObjectIdEnd1, viewId, pqlGroupId1, true, null);
                        if(mapServerObjectEnd1 != null && mapServerObjectEnd1.size() != 0)
                            {
                                Vector mapServerObjectEnd2 = getViewQueryManager().findMapServerObject(realObjectIdEnd2, viewId, pqlGroupId2, true, null);
                                if(mapServerObjectEnd2 != null && mapServerObjectEnd2.size() != 0)
                                {
                                    Vector tmpres = this.useRuleOnNewLink(mapServerObjectEnd1, mapServerObjectEnd2, link, elementNumber, viewId, objectUpdatedInTransaction,pqlLinkDef);
                                    //null means a rebuild will be sent because of a merged object
                                    if(tmpres==null)
                                    {
                                        if(cat.isDebugEnabled())
                                        {
                                            cat.debug("there will be rebuild because of a merged object (should move) so not dealing with current bulk !!");
                                        }

                                        return null;
                                    }
                                    finalRes.addAll(tmpres);
                                }
                                else
                                {
                                    if(cat.isDebugEnabled())
                                    {
                                        cat.debug("didnt found link's end2. pqlGroupId: " + pqlGroupId2 + ", link: " + link);
                                    }
                                    //in rare cases when a second end of the new link do not exist...
                                    //could be folded or merge
                                    return finalRes;
                                }
                            }
                        else
                        {
                            if(cat.isDebugEnabled())
                            {
                                cat.debug("didnt found link's end1. pqlGroupId: " + pqlGroupId1 + ", link: " + link);
                            }
                            //in rare cases when a first end of the new link do not exist...
                            //could be folded or merge
                            return finalRes;
                        }
                    }
                    else
                    {
                            cat.warn("link was alreday in result can't add it again: " + link);
                    }
                }
            }
            else
            {
                cat.error("updateInsertNewLinksWithRules. not found link's pql groups. linkElementNumber: " + linkElementNumber + ", pqlLinkDef: " + pqlLinkDef);
            }
        }

        return finalRes;
    }

    /**
     * merges the layers of the new nodes that need merging after link insert
     * @param curView
     * @param allNewNodes
     * @return clones of the merged layer nodes
     */
    private Vector mergeLayersAfterInsert(MapView curView, Vector allNewNodes) {
        // Checks each distinct parent layer of the new nodes once and merges those that need it.
        // Returns clones of each merged layer symbol with temp type 7. Meta links collected during
        // the merges are reinserted after all merges. Errors are logged and the clones made so far
        // are returned.
        Vector result = new Vector();
        HashSet needMerging = new HashSet();
        try {
            if (cat.isDebugEnabled())
            {
                cat.debug("check for merged layer in the view");
            }

            HashSet layerOfTheNewObjects = new HashSet();
            //get layers for each moved toward the end fo view move
            for (int b = 0; b < allNewNodes.size(); b++) {
                DefaultMutableTreeNode cur_node = (DefaultMutableTreeNode) allNewNodes.get(b);
                DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) cur_node.getParent();
                if (!layerOfTheNewObjects.contains(nodeParent)) {
                    if (MergeLayerUtil.isLayerNeedToBeMereged(nodeParent)) {
                        needMerging.add(nodeParent);
                    }
                    layerOfTheNewObjects.add(nodeParent);
                }
            }

            if (cat.isDebugEnabled()) {
                cat.debug("layer need mergeing " + needMerging);
            }

            Vector metaLinks = new Vector();
            Iterator e = needMerging.iterator();
            while (e.hasNext()) {
                DefaultMutableTreeNode curNeedToMerge = (DefaultMutableTreeNode) e.next();
                //this is actually the layer merge method
                MergeLayerUtil.mergeLayer(curNeedToMerge, curView, metaLinks);
                MapSymbolNode original = (MapSymbolNode) curNeedToMerge.getUserObject();
                MapSymbolNode cloneNode = (MapSymbolNode) original.clone();
                cloneNode.setTempType(7);
                if (cat.isDebugEnabled()) {
                    cat.debug("add to result (need merge) " + cloneNode);
                }
                result.add(cloneNode);
            }
            //reinsert all the meta links
            MergeLayerUtil.reInsertMetaLinks(metaLinks, curView);

            if (cat.isDebugEnabled()) {
                cat.debug("------ end of merging layers ------------");
            }
        } catch (Exception e1) {
            cat.error("LayerManagerDAO.mergeLayesAfterInsert failed !", e1);
        }

       return result;
    }

    /**
     * updating the user MAP profile
     * @param myUser
     * @param userName
     */
    public void updateUserProfile(ObjectStateHolder myUser, String userName){

        // ignore when mam work with ucmdb (in not mam stand alone mode)
        if (System.getProperty("MamStandAlone") == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("in updateUserProfile. do nothing because we are not MamStandAlone");
            }
            return;
        }


        if (cat.isDebugEnabled()) {
            cat.debug("in updateUserProfile");
        }

        try {
            // Runs only with the MamStandAlone property set. The profile manager fills the three
            // vectors with the views added, removed and updated, and one event is sent per vector.
            // Errors are logged.
            ObjectStateHolderVector addedViews = new ObjectStateHolderVector();
            ObjectStateHolderVector removedViews = new ObjectStateHolderVector();
            ObjectStateHolderVector updatedViews = new ObjectStateHolderVector();

            UserManagerDAO.getInstance().updateProfile(myUser, userName, addedViews, removedViews, updatedViews);

            if (cat.isDebugEnabled()) {
                cat.debug("before send events");
            }

            //send the profile change events
            ViewUtils.sendEventWithOSHV(addedViews, "map_add_to_profile", userName, getCustomerID());
            ViewUtils.sendEventWithOSHV(removedViews, "map_remove_from_profile", userName, getCustomerID());
            ViewUtils.sendEventWithOSHV(updatedViews, "map_update_profile", userName, getCustomerID());

            if (cat.isDebugEnabled()) {
                cat.debug("after send events.");
            }
        } catch (Exception e) {
            cat.error("WebMapSessionBean.updateUserProfile failed: " + e);
        }
    }


    /**
     * update the user MAP profile
     * @param addedViews
     * @param removedViews
     * @param userName
     * @throws DortanorException
     */
    public void updateUserProfile(ObjectStateHolderVector addedViews, ObjectStateHolderVector removedViews, String userName) throws DortanorException
    {
        addViewsToProfile(addedViews, userName);

        removeViewsFromProfile(removedViews, userName);
    }

    /**
     * adds a viewer to each of the given views found in the cache
     * @param addViews
     * @param sender
     */
     public void addViewsToProfile(ObjectStateHolderVector addViews, String sender)
     {
         if(cat.isDebugEnabled())
         {
             cat.debug(" in addViewsToProfile sender  " + sender);
         }
         try{
             // Each view found by name gets one more viewer. Unknown views are skipped, and an
             // error stops the remaining entries.
             CacheManager cacheManager = getCacheManager();
             for(int i=0; i<addViews.size(); i++)
             {
                 ObjectStateHolder curView = addViews.get(i);
                 MapView view = cacheManager.getViewByName(curView);
                 if (view!=null)
                 {
                     cacheManager.addViewerToView(view);
                 }
                 else
                 {
                     if(cat.isDebugEnabled())
                     {
                         cat.debug(" addViewsToProfile cant find view  " + curView);
                     }
                 }
             }

         }
         catch(Exception e)
         {
             cat.error("addViewsToProfile failed " + e);
         }
     }

    /**
     * deleting an object from the view
     *
     * @param delObj
     * @param elementNumber
     * @param viewId
     * @param reBuildWasSend
     * @throws Exception
     * @return
     */
    public Vector updateDeleteObject(CmdbObject delObj, PatternElementNumber elementNumber, CmdbObjectID viewId, Vector reBuildWasSend) throws Exception
    {
        // findMapServerObject fills deletedMutableNodes with every symbol of the object under that
        // pql node, and the shared delete path then removes them.
        MapView view = getCacheManager().getView(viewId);

        //read the mamserver objects for the object to delete, usually should be only 1 object
        Vector deletedMutableNodes = new Vector();

        //find all the mam server objects for the gived object in and the deletedMutableNodes is a holder for the result
        getViewQueryManager().findMapServerObject(delObj.getID(), viewId, elementNumber.getNumber(), true, deletedMutableNodes);

        return deleteObjectAndLink(reBuildWasSend, view, deletedMutableNodes);
    }

    public Vector updateDeleteLink(CmdbLink delLink,  PatternElementNumber elementNumber, MapView view, Vector reBuildWasSend, Pattern pattern) throws Exception
    {
        //find the mam server node for the link to delete
        DefaultMutableTreeNode link = findLinkByLinkIdAndPqlLinkNumber(view, delLink, elementNumber);
        // No symbol means the link has no drawn symbol in the view. A view whose node table is no
        // larger than REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES is refreshed and flagged
        // through reBuildWasSend; a larger view is left as is with a warning. Either way nothing
        // is returned for sending.
        if (link==null)
        {
            int numViewNodes = view.getAllNodesHash().size();

            //a foldings link was deleted, refresh the view if it is small enough
            if(numViewNodes <= SystemParameters.REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES)
            {
    			if(cat.isDebugEnabled())
    			{
    				 cat.debug("updateDeleteLink. foldings link deleted => send rebuild");
    			}

                try
                {
                    ViewAdministration.refreshViewFromUser(view.getId(), getCustomerID());
                    // The flag is only added after the refresh request succeeds.
                    reBuildWasSend.add( Boolean.TRUE);
                }
                catch(DortanorException e)
                {
                    cat.error("updateDeleteLink. failed to refresh view for user",e);
                }
            }
            else
            {
                cat.warn("updateDeleteLink. foldings link deleted => rebuild has NOT been send. Some nodes may be not seen. " +
                          "viewName: " + view.getViewName() + ", numViewNodes: " + numViewNodes + ", threshold: " + SystemParameters.REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES);
            }
            return new Vector();
        }
        else
        {
            Vector deletedMutableNodes = new Vector();
            deletedMutableNodes.add( link);
            return deleteObjectAndLink(reBuildWasSend, view, deletedMutableNodes);
        }
    }


    private DefaultMutableTreeNode findLinkByLinkIdAndPqlLinkNumber(MapView view, CmdbLink delLink, PatternElementNumber elementNumber)
    {
        // A linear scan of all view symbols; a match needs both the cmdb link id and the pql link
        // number.
        Iterator iter = view.getAllNodesHash().values().iterator();
        while (iter.hasNext())
        {
            DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode)iter.next();
            Object treeNode = mutableTreeNode.getUserObject();
            if (treeNode instanceof SymbolLink)
            {
                SymbolLink link = (SymbolLink)treeNode;
                if (link.getLinkId() != null && link.getLinkId().equals(delLink.getID()) && elementNumber.getNumber() == link.getPqlId()  )
                {
                    return mutableTreeNode;
                }
            }
        }
        return null;
    }

    /**
     * Removes symbols from the tree and returns everything clients must redraw: parents whose
     * state changed, the removed symbols with temp type 2, and the groups emptied by the removal.
     * A merged symbol instead triggers a refresh and returns an empty vector.
     */
    private Vector deleteObjectAndLink(Vector reBuildWasSend, MapView view, Vector deletedMutableNodes)
    {
        Vector toDeleteLayerProperties = new Vector();
        Vector finalresAllViews  = new Vector();
        //with one delete in the transction can only be one deleted node (for link / object) in the view
        if(deletedMutableNodes!=null && deletedMutableNodes.size()>0 )
        {
            //if the node is merge layer then have to rebuild
            SymbolBase tmp = (SymbolBase)((DefaultMutableTreeNode)deletedMutableNodes.get(0)).getUserObject();
            if(tmp instanceof SymbolNodeMerged)
            {
                if(cat.isDebugEnabled())
                {
                    cat.debug("!! !! merged object deleted --> send rebuild ");
                }
                // The flag is added before the refresh is requested, so the caller treats the view
                // as rebuilding even if the request fails.
                reBuildWasSend.add( Boolean.TRUE );
                try
                {
                    ViewAdministration.refreshViewFromUser(view.getId(), getCustomerID());
                }
                catch(DortanorException e)
                {
                    cat.error("faild to refresh view for user ",e);
                }
                return finalresAllViews;
            }

                //removing must update matrix, removin from matrix
                if (tmp.getNodeClass().equals("mapnode") && view.hasCatState()) {
                    view.getStatusMatrixManager().removeObject(tmp);
                }
                Hashtable tmpResults = new Hashtable();
                DefaultMutableTreeNode deletedNode = (DefaultMutableTreeNode) deletedMutableNodes.get(0);
                try {
                    // Propagation runs while the node is still in the tree, because it works from
                    // the node's parent; true keeps the child out of the calculation.
                    propogate(deletedNode,tmpResults , null, view, false, true);
                }
                catch(Exception e){
                    cat.warn("fail to propogate in deleteObjectAndLink ",e);
                }
            finalresAllViews.addAll(tmpResults.values());
            //remove from tree
            for(int j=0; j<deletedMutableNodes.size(); j++)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)deletedMutableNodes.get(j);
                SymbolBase cur = (SymbolBase)node.getUserObject();
                if (node != null)
                {
                    DefaultMutableTreeNode nodeFather = (DefaultMutableTreeNode)node.getParent();
                    SymbolBase father = (SymbolBase)nodeFather.getUserObject();
                    // The son count is read before removal, and the father is sent only if the
                    // removal changed it.
                    int count = father.getSonsSymbolCount();
                    view.removeNodeChild(node);
                    if(cur instanceof MapSymbolNode)
                    {
                        MapSymbolNode sn = (MapSymbolNode)cur;
                        // Nodes without layer properties are collected for
                        // deleteNodeManualsFromDb.
                        if(sn.getLayerProperties() == null)
                        {
                            toDeleteLayerProperties.add(cur);
                        }
                    }
                    finalresAllViews.add(cur);
                    ((IMapSymbol)cur).setTempType(2);
                    try
                    {
                        if (father instanceof MapGroup || father instanceof MapLinkGroup)
                        {

                            // A parent group, and further groups above it, are removed if they
                            // became empty.
                            finalresAllViews.addAll(deleteGroupsWithNoObjects(nodeFather,view, new Hashtable()));
                        }
                        else
                        {
                            if (father.getSonsSymbolCount() != count)
                            {

                                ((IMapSymbol)father).setTempType(0);
                                finalresAllViews.add(father);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        if (cat.isInfoEnabled())
                            cat.info("cant update delete tree of " + father, e);
                    }
                }
                else
                {
                    if(cat.isDebugEnabled())
                    {
                        cat.debug("somehow the node is null. " + cur);
                    }
                }

            }

        }
        else
        {
            if(cat.isDebugEnabled())
            {
                cat.debug("didnt find map server obj !!!");
            }
        }


        //delete manuals
        deleteNodeManualsFromDb(toDeleteLayerProperties, "layerproperties");

        return finalresAllViews;
    }

    /**
     * removes the links of the father layer that have the removed node as one of their ends
     * @param father layer
     * @param removedNodeId
     * @param myView
     */
    public void removeLayerLinks(DefaultMutableTreeNode father, CmdbObjectID removedNodeId, MapView myView) {
        if (cat.isDebugEnabled())
        {
            cat.debug("in removeLayerLinks for " + father);
        }

        // Links that touch the removed node are collected first and removed in a second pass, so
        // the children enumeration is not changed while it is in use. Each removal also drops the
        // symbol from the view's node table.
        Enumeration ee = father.children();
        Vector toRemove = new Vector();
        while (ee.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) ee.nextElement();
            SymbolBase tmp = (SymbolBase)node.getUserObject();
            if(tmp instanceof SymbolLink)
            {
                SymbolLink link = (SymbolLink)tmp;
                if (link.getEnd1().equals(removedNodeId) || link.getEnd2().equals(removedNodeId))
                {
                    toRemove.add(node);
                }
            }
        }

        for (int hh = 0; hh < toRemove.size(); hh++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) toRemove.get(hh);
            MapSymbolLink tmp = (MapSymbolLink) node.getUserObject();
            father.remove(node);
            myView.getAllNodesHash().remove(tmp.getSymbolId());
        }
    }


    /**
     * updates an object by calling the world manager SDK
     * @param obj - the object to update
     * @return - -1 means OK else the error code
     */
     public int updateObject(ObjectStateHolder obj) {
         try {
             WorldManagerDAO.getInstance().updateObject(obj);
             // The success code is -1 and not 0. -2 means a non-Dortanor exception, and other
             // values are Dortanor error codes.
             return -1;
         }
        catch (DortanorException ex) {
           cat.error("LayerManagerDAO.updateObject failed !!!!!!! ",ex);
           return ex.getErrorCode();
        }
         catch (Exception ex) {
           cat.error("general exception LayerManagerDAO.updateObject failed !!!!!!! ",ex);
           return -2;
        }
    }

	/**
	 * Applies a changed object to each of its symbols: label, group placement, note, categories
	 * and admin state, alert actions and upward propagation. Symbols left with temp type 0 are
	 * returned, together with whatever the group and propagation steps recorded, each once. Map
	 * server exceptions are logged at debug and the result so far is returned.
	 */
	public Vector updateObject(CmdbObject updateObj,int objectElementNumber, CmdbObjectID myViewId) 
	{
		Vector result = new Vector();
		if ( cat.isDebugEnabled()){
			cat.debug("in updateSymbol. viewId: "+myViewId+" updateObj: "+updateObj);
		}
		try 

		{
			MapView myView =  getCacheManager().getView(myViewId);
			// Read before the loop, so the same ack mapping applies to every symbol of the object.
			int definitionAckState = myView.getAckStatusMapping(objectElementNumber);

			Vector treeNodes = new Vector();
			getViewQueryManager().findMapServerObject(updateObj.getID(),myViewId,objectElementNumber,true,treeNodes);
			
			int numNodes = treeNodes.size();

			if (numNodes <1){
				if ( cat.isDebugEnabled())
					cat.debug("didnt find map object for real object: "+updateObj);

				return result;
			}

			String label = LabelFunction.getLabel(updateObj,getClassModel());
			/*  	Check if a note should be updated
			 * 
			 */
			String note = null;
			// A data_note with an empty value leaves note null, so an existing note is not
			// cleared.
			CmdbProperty noteAttr = updateObj.getProperty("data_note");
			if (noteAttr != null)
			{
				if ( cat.isDebugEnabled())
					cat.debug("got note update !!!!!");
				
				if (noteAttr.isValueEmpty()){
					if ( cat.isDebugEnabled())
						cat.debug("note is empty");
				}
				else{
					 note = (String)noteAttr.getValue();
					 if ( cat.isDebugEnabled())
						 cat.debug("change note to: "+note);
				}
			}
			/*
			 * run on all the recievedTypeSymbols
			 */
			for (int i=0;i<numNodes;i++){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeNodes.get(i);
				SymbolBase symbol = (SymbolBase)node.getUserObject();
				if (cat.isDebugEnabled())
					cat.debug("found the node .."+symbol);
				// check if the label was changed
				if (symbol instanceof SymbolNode){
					MapSymbolNode sn = (MapSymbolNode)symbol;
					if (!sn.getLabel().equals(label)){
						sn.setLabel(label);
						sn.setTempType(0);
					}
				}
				else{
					MapSymbolLink sl = (MapSymbolLink) symbol;
					if (!sl.getLabelCenter().equals(label)){
						sl.setLabelCenter(label);
						sl.setTempType(0);
					}

				}
				// check grouping state
				Hashtable tmpResults = new Hashtable();
				// Group changes are recorded in tmpResults and merged into the result at the end
				// of the iteration.
				this.groupUpdateObject(updateObj,myView,objectElementNumber,tmpResults);
				// if noteChanged 
				if (note != null){
					symbol.setNote(note);
					((IMapSymbol)symbol).setTempType(0);

				}
				// check for gui state / status
				int oldValue = symbol.getGuiStatus();
				HashSet effectedCategories = new HashSet();
				Boolean tellFather=this.updateObjectCategories(symbol,updateObj,myView,definitionAckState,effectedCategories,tmpResults);
				if (symbol instanceof MapSymbolNode ){
					MapSymbolNode tmpNode= (MapSymbolNode)symbol;
					if (tmpNode.isSoftLink())
						// soft links are always sent as updated
						((IMapSymbol)symbol).setTempType(0);
					
				}
				if (((IMapSymbol)symbol).getTempType() == 0){
					if (cat.isDebugEnabled())
						cat.debug("add to results: "+symbol);
					result.add(symbol);
				}

				if (cat.isDebugEnabled())
					cat.debug("tell father: "+tellFather);
				int newVal = symbol.getGuiStatus();
				if ( oldValue !=newVal){
					this.doSymbolAlertActions(symbol,oldValue,newVal,myView);

				}

				// TRUE or FALSE means the father must be recalculated; null means there is no
				// upward change.
				if (tellFather!=null ){
					if (cat.isDebugEnabled())
						cat.debug("about to propogate ... ");
					this.propogate(node,tmpResults,effectedCategories,myView,tellFather.booleanValue(),false);
				}

				Enumeration e = tmpResults.elements();
				while (e.hasMoreElements()){
					Object cur = e.nextElement();

					if (result.contains(cur))
						continue;
					result.add(cur);
				}		
			}
		}
		catch (DortanorMapServerException ee){
			if ( cat.isDebugEnabled()){
				cat.debug("updateObject error: ",ee);
			}

		}
		catch (Exception e) {
			cat.error("updateObject failed .. ",e);

		}
		if ( cat.isDebugEnabled())
			cat.debug( "!!!!!!@@@@@@@@### updateSymbol returned ::::: "+result);
		return result;
	}
	/**
	 * 
	 * @param symbol SymbolBase
	 * @param updatedObject CmdbObject
	 * @param view MapView
	 * @param ackStatusMapping int
	 * @param effectedCategories HashSet
	 * @param updatedInTransaction Hashtable
	 * @return Boolean true false or null 
	 *            Boolean.TRUE if object become managed -> tell father.
	 *            Boolean.FALSE if object become UNmanaged -> tell father
	 *            otherwise the result of the categories update, null if nothing changed
	 */

	private Boolean updateObjectCategories(SymbolBase symbol, CmdbObject updatedObject,
			MapView view,int ackStatusMapping,
			HashSet effectedCategories, Hashtable updatedInTransaction) 
	{
		if (cat.isDebugEnabled())
			cat.debug("in updateObjectCategories");
		Object symbolSymbolId;
		if (symbol instanceof SymbolNode){
			symbolSymbolId = ((SymbolNode)symbol).getSymbolId();
		}
		else{
			symbolSymbolId = ((SymbolLink)symbol).getSymbolId();
		}
		// Example: admin state going from MANAGED_STATE to another value gives FALSE, and from
		// another value to MANAGED_STATE gives TRUE. Between two unmanaged values the category
		// result is kept and only the admin state is stored.
		Boolean result = null;
		// set when the admin state of the symbol was changed
		boolean AdminPassiveChange = false;
		try {
			// Category states are only computed when the view's state rule has categories, and the
			// symbol is handled as a MapSymbolNode.
			if  (view.getViewDefinitionData().getGuiStateRule().hasCategories())
				result = ((MapSymbolNode) symbol).setCategoriesStates(updatedObject, view,ackStatusMapping, effectedCategories);
			CmdbProperty admineAttr = updatedObject.getProperty ("data_adminstate");
			if (admineAttr != null &&  !admineAttr.isValueEmpty()){
				int oldAdminState = symbol.getAdminState();
				int newadmin = ((Integer)admineAttr.getValue()).intValue();
				// if was changed check if was managed -> unmangaged/ unmanage -> manage
				if (oldAdminState != newadmin){
					int managed = EventFinals.MANAGED_STATE;
					symbol.setAdminState(newadmin);
					if (cat.isDebugEnabled()){
						cat.debug("admin state was changed from "+oldAdminState+" to "+newadmin+" on symbol "+symbolSymbolId);
					}
					AdminPassiveChange = true;
					if (oldAdminState == managed && newadmin !=managed ){
						if (cat.isDebugEnabled())
							cat.debug("admin was managed and now unmanaged");
						result = Boolean.FALSE;
					}
					else if  (oldAdminState !=managed && newadmin == managed ){
						if (cat.isDebugEnabled())
							cat.debug("admin was unmanaged and now managed");
						result = Boolean.TRUE;
					}

				}

			}

		}
		catch (Exception e) {
			// Errors are logged at info and the result so far is kept.
			cat.info("updateObjectCategories failed",e);
		}
		if (cat.isDebugEnabled())
			cat.debug("in updateObjectCategories return "+result);
		// Because && binds tighter than ||, the symbol is recorded whenever its admin state
		// changed, or when there is a result and a table. An id that is already present is left as
		// is.
		if (AdminPassiveChange || result !=null && updatedInTransaction != null)
		{
			Object idToGet = symbolSymbolId;
			if ( cat.isDebugEnabled())
				cat.debug("check for symbol id: "+idToGet+" "+symbol);
			if (updatedInTransaction.get(idToGet) == null)
			{
				updatedInTransaction.put(idToGet,symbol);
				((IMapSymbol)symbol).setTempType(0);
				if ( cat.isDebugEnabled())
					cat.debug("add it !!!!!!! ");
			}
		}
		return result;

	}
	
    public Vector updateLinks(CmdbLink Link, PatternElementNumber linkElementNumber) throws Exception {
      // Always returns an empty vector, so a link update changes nothing here.
      return new Vector();
    }

	/**
	 * Runs putMapObjectInGroup on each node in order, so groups created for one node are reused by
	 * later nodes.
	 */
	private void doGrouping(Vector defaultMutableMapNodes,MapView view,Hashtable objectsUpdatedInTransaction) 
	throws Exception{
		if (cat.isDebugEnabled())
			cat.debug("in doGrouping");
		for (int gg=0;gg<defaultMutableMapNodes.size();gg++){
			DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)defaultMutableMapNodes.get(gg);
			putMapObjectInGroup(curNode,view,objectsUpdatedInTransaction);
		}
		if (cat.isDebugEnabled())
			cat.debug("after doGrouping");

	}

	/**
	 * Moves the brothers under the parent of each given first brother and concatenates the symbols
	 * that were moved.
	 */
	private Vector applyForAllBrother(Vector allFirstBrothers,Vector brothers,Vector brotherRelevantLinks
			,CmdbObjectID viewId, Hashtable objectUpdatedInTransaction) 
	throws Exception
	{
		Vector finalRes = new Vector();
		for (int i=0;i<allFirstBrothers.size();i++){
			SymbolBase firstBrother = (SymbolBase)allFirstBrothers.get(i);
			finalRes.addAll(this.applyBrother(firstBrother,brothers,brotherRelevantLinks,viewId,objectUpdatedInTransaction));
		}
		return finalRes;
	}

	/**
	 * Finds the brother's parent node and applies it as father without forcing a move. An unknown
	 * parent gives an empty vector.
	 */
	private Vector applyBrother(SymbolBase brother,Vector brothers,Vector brotherRelevantLinks
			,CmdbObjectID viewId,Hashtable objectUpdatedInTransaction) 
	throws Exception
	{
		if ( cat.isDebugEnabled())
			cat.debug("in applyBrother");
		CmdbObjectID fatherId = brother.getParentId();
		MapSymbolNode father = (MapSymbolNode)getViewQueryManager().findObject(fatherId,"mapnode",viewId);
		if (father == null){
			if ( cat.isDebugEnabled())
				cat.debug("applyBrother didn't find: "+fatherId);
			return new Vector();
		}
		return this.applyFather(father,brothers,brotherRelevantLinks,viewId,objectUpdatedInTransaction,false);
	}

	/**
	 * Places sons and their links under realFather. If the sons' layer is the view, a group under
	 * the view, or the move is forced, the symbols are moved; otherwise the layer is duplicated
	 * under the father, and also under each soft link of the father. Afterwards status is
	 * propagated, moved nodes are grouped when the father is a mapnode, the old father is
	 * refreshed, empty groups are deleted and son counts are updated along the father's path.
	 */
	private  Vector applyFather(MapSymbolNode realFather,Vector sons,Vector sonsRelevantLinks,
			CmdbObjectID viewId,Hashtable objectsUpdatedInTransaction,boolean isMoveAnyway) 
	throws Exception
	{
		Vector finalResult = new Vector();
		if ( cat.isDebugEnabled())
			cat.debug("!!!!!!! in apply father !!!!!");
		// get the TreeNode of the father from the view
		CmdbObjectID realFatherId = realFather.getSymbolId();
		MapView myView = getCacheManager().getView(viewId);
		DefaultMutableTreeNode fatherNode = myView.getTreeNode(realFatherId);
		SymbolBase sb = (SymbolBase)fatherNode.getUserObject();
		
		String fatherNodeClass = sb.getNodeClass();
		// get the TreeNode of one of the sons in order to get the parent Id
		SymbolBase oneOfTheChilds = (SymbolBase)sons.get(0);
		CmdbObjectID layerIdOfSons = oneOfTheChilds.getParentId();
		// if the sons' layer is the view itself or a group under the view
		// (or the move is forced) we just need to move the sons to the new father,
		// otherwise the layer is duplicated under the new father.
		Vector needToGroupObjects = new Vector();
		DefaultMutableTreeNode curNode = null;
		if ( isMoveAnyway || ((Object) layerIdOfSons).equals(viewId)
				|| ViewUtils.isGroupUnderTheView(layerIdOfSons,myView))
		{
			Vector all = new Vector();
			all.addAll(sons);
			if (sonsRelevantLinks !=null)
				all.addAll(sonsRelevantLinks);
			for (int j=0;j<all.size();j++){
				SymbolBase curObj =	(SymbolBase)all.get(j);
				try {
					Object curObjSymbolId;
					if (curObj instanceof SymbolNode){
						curObjSymbolId = ((SymbolNode)curObj).getSymbolId();
						curNode = myView.getTreeNode((CmdbObjectID)curObjSymbolId);
					}
					else{
						curObjSymbolId = ((SymbolLink)curObj).getSymbolId();
						curNode = myView.getTreeNode((CmdbLinkID)curObjSymbolId);
					}
					// set the new parent id in the symbol
					curObj.setParentId(realFatherId);
					if ( cat.isDebugEnabled())
						cat.debug("in applyFather. father node: "+fatherNode+", child node: "+curNode);
					// remove node from old parent and add to new parent
					fatherNode.add(curNode);
					if (curObj.getNodeClass().equals("mapnode")){
						needToGroupObjects.add(curNode);
					}
					// a symbol of temp type -100 becomes updated; type 1 keeps its old parent id
					IMapSymbol symbol=(IMapSymbol)curObj;
					int Utype = symbol.getTempType() ;
					if (Utype == -100) {
						symbol.setTempType(0);
						symbol.setOldParentId(layerIdOfSons);
					}
					else if ( Utype != 1)
						
						symbol.setOldParentId(layerIdOfSons);
					
					finalResult.add(curObj);
					
					// check if the symbol was allready updated... 
					// if yes set the parent ID ...
					SymbolBase tmp = (SymbolBase)objectsUpdatedInTransaction.get(curObjSymbolId);
					if (tmp == null)
						objectsUpdatedInTransaction.put(curObjSymbolId,curObj);
					else{
						tmp.setParentId(realFatherId);
					}
					if ( cat.isDebugEnabled())
						cat.debug("move object "+curObjSymbolId+" from "+layerIdOfSons+" to "+realFatherId);
				} catch (Exception e) {
					cat.info("cant apply father for "+curObj,e);
				}
			}
			/*
			 *  check if we should update meta links
			 */
			Vector ans = this.updateLinkToMetaLinks(layerIdOfSons,sons,objectsUpdatedInTransaction,myView);
			finalResult.addAll(ans);
		}


		// duplicate all the objects and links under the father layer
		// under the new father just like under the real one.
		else{
			Vector duplicatedNodes = 
				ViewUtils.duplicateLayerWithNewFather(sons,sonsRelevantLinks,realFather,myView,needToGroupObjects,
						objectsUpdatedInTransaction,getViewUpdateEnvironment());
			// With duplication, the first node to group stands in as the start of propagation.
			if (needToGroupObjects.size()>0)
				curNode = (DefaultMutableTreeNode)needToGroupObjects.get(0);
			finalResult.addAll(duplicatedNodes);

		}

		if (realFather.hasSoftLinks()){
			if ( cat.isDebugEnabled())
				cat.debug("must duplicate layer under all soft links...");
			CmdbObjectIds softIds = realFather.getSoftIds();
			ReadOnlyIterator idsIterator = softIds.getIdsIterator();
			while ( idsIterator.hasNext())
			{
				CmdbObjectID symbolid = (CmdbObjectID)idsIterator.next();
				DefaultMutableTreeNode softNode = myView.getTreeNode(symbolid);
				if ( cat.isDebugEnabled())
					cat.debug("dulicate under soft ... "+softNode);
				MapSymbolNode softSymbol = (MapSymbolNode)softNode.getUserObject();
				finalResult.addAll(
						ViewUtils.duplicateLayerWithNewFather(sons,sonsRelevantLinks,softSymbol,myView,needToGroupObjects,
								objectsUpdatedInTransaction,getViewUpdateEnvironment()));
				// update the number od sons of soft link...
				softSymbol.setSonsSymbolCount(softNode.getChildCount());
				SymbolBase tmp = (SymbolBase)objectsUpdatedInTransaction.get(softSymbol.getSymbolId());
				if (tmp ==null)
				{
					softSymbol.setTempType(0);
					objectsUpdatedInTransaction.put(softSymbol.getSymbolId(),softSymbol);
					if ( cat.isDebugEnabled())
						cat.debug("duplicate put in hash : "+softSymbol);
				}

			}


		}
		// Propagation starts from the last moved node, or from the first duplicated node.
		if (curNode != null)
			this.propogate(curNode,objectsUpdatedInTransaction,null,myView,false,false);
		else
			cat.warn("applyFather cannot propogate because curNode not found" +
					" or not duplicated. view "+myView.getViewName()+", realFather: "+realFather);

		// if the new parent was group ->
		if (fatherNodeClass.equals( "mapnode" ))// check if the new father is a group
			doGrouping(needToGroupObjects,myView,objectsUpdatedInTransaction);
		// If the old father was a group I should do update on him..
		DefaultMutableTreeNode oldFather = myView.getTreeNode(layerIdOfSons);
		if (needToGroupObjects !=null && needToGroupObjects.size()>0){
			SymbolBase oldfatherosh = (SymbolBase)oldFather.getUserObject();
			if (oldfatherosh.getNodeClass().equals("mapnode")){
				try{
					if ( cat.isDebugEnabled())
						cat.debug("move node from under a node --> update old father !");
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)oldFather.getFirstChild();
					propogate(child,objectsUpdatedInTransaction,null,myView,false,false);
				}
				catch (Exception e){
					cat.info("propogate failed",e);
				}
			}
		}

		// if the oldFather become ''empty'' need to delete him ...
		Vector delRes = deleteGroupsWithNoObjects(oldFather,myView,new Hashtable());
		if (delRes != null)
			finalResult.addAll(delRes);

		ViewUtils.putOSHVinHash(objectsUpdatedInTransaction,delRes);
		 updateNumOfSons(fatherNode,objectsUpdatedInTransaction);
		return finalResult;
		
	}
	/*
	 * This method removes groups with no objects.
	 * it iterate up in the tree and check if the father become 'empty' (no children)
	 * and continue...
	 */
	private Vector deleteGroupsWithNoObjects(DefaultMutableTreeNode group,
			MapView view,Hashtable changed) 
	{
		if (cat.isDebugEnabled())
			cat.debug("in deleteGroupsWithNoObjects");
		// Example: layer L holds G2, which holds an empty G1. G1 is removed, G2 then has no
		// children and is removed, and L, not a group, ends the climb with temp type 0. The result
		// is [L, G2, G1], each with its child count and recorded in changed. A group that is not
		// empty is only recorded.
		if (group == null)
			return new Vector();
		try {
			Vector result= new Vector();
			int numOfchils = group.getChildCount();
			SymbolBase sb = (SymbolBase) group.getUserObject();
			if ( (sb instanceof MapGroup) || (sb instanceof MapLinkGroup)){
				if ( cat.isDebugEnabled())
					cat.debug("deleteGroupsWithNoObjects found group "+sb+" with childs count "+numOfchils);
				if (numOfchils==0){
					((IMapSymbol)sb).setTempType(2);
					DefaultMutableTreeNode grandFather =(DefaultMutableTreeNode)group.getParent();
					// The grandfather is read before removal, since the node has no parent
					// afterwards.
					view.removeNodeChild(group);
					result.addAll(this.deleteGroupsWithNoObjects(grandFather,view,changed));

				}
			}
			else{
				((IMapSymbol)sb).setTempType(0);

			}
			sb.setSonsSymbolCount(numOfchils);
			result.add(sb);
			if (sb instanceof SymbolNode)
				changed.put(((SymbolNode)sb).getSymbolId(),sb);
			else
				changed.put(((SymbolLink)sb).getSymbolId(),sb);

			return result;
		}

		catch (Exception e) {
			cat.error("LayerManagerDAO.deleteGroupsWithNoObjects failed !",e);

		}	
		return new Vector();
	}

	/*
	 * Update the number of sons of every node on the path to the given TreeNode
	 */
	public void updateNumOfSons(DefaultMutableTreeNode node,Hashtable objectUpdatedInTransaction)
	throws Exception
	{
		if (cat.isDebugEnabled())
			cat.debug("in updateNumOfSons");
		// Walks from the root to the node. An entry whose stored count differs, and always the
		// node itself, gets the new count; temp type -100 becomes 0 and other types are kept. Each
		// changed symbol is recorded once.
		TreeNode[] fathres = node.getPath();
		if (fathres == null || fathres.length == 0){
			if ( cat.isDebugEnabled())
				cat.debug("get null so i'll do it myself");
			fathres = new TreeNode[1];
			fathres[0] = node;
		}
		if (fathres != null && fathres.length>0){
			for (int i=0;i<fathres.length;i++){
				DefaultMutableTreeNode cur = (DefaultMutableTreeNode)fathres[i];
				int newNumOfSons = cur.getChildCount();
				SymbolBase curNode = (SymbolBase) cur.getUserObject();
				int oldNumOfSons = curNode.getSonsSymbolCount();
				if ( cat.isDebugEnabled())
					cat.debug("cur obj: "+curNode+" newNumOfSons "+newNumOfSons+" oldNumOfSons "+oldNumOfSons);
				if (newNumOfSons != oldNumOfSons ||
						node == cur)
				{
					curNode.setSonsSymbolCount(newNumOfSons);
					IMapSymbol up = (IMapSymbol)curNode;
					int updateType = up.getTempType();
					if (updateType == -100){
						if ( cat.isDebugEnabled())
							cat.debug("set update on symbol "+curNode);
						up.setTempType(0);
					}
					Object curNodeSymbolId;
					if (curNode instanceof SymbolNode){
						curNodeSymbolId = ((SymbolNode)curNode).getSymbolId();
					}
					else{	
						curNodeSymbolId =((SymbolLink)curNode).getSymbolId();
					}
					// check if the symbol was allready updated... 
					if (!objectUpdatedInTransaction.containsKey(curNodeSymbolId))
						objectUpdatedInTransaction.put(curNodeSymbolId,curNode);
				}
			}
		}

	}

	
	/**
	 * recalculates the father of the given child after an insert or delete of the child,
	 * and continues up the tree as long as the father's categories were affected.
	 */
	public void propogate(DefaultMutableTreeNode child, Hashtable objectsUpdatedInTransaction,
			HashSet efectedCategories, MapView view, boolean isInsert, boolean isChildNotInCalc) throws Exception {
		// Recalculates the father of child after an insert or delete, limited to the affected
		// categories, or all of the child's categories when none are given. Alert actions fire
		// when the father's gui status changes, and the user tree is marked as changed when a view
		// symbol is involved. When the father's change affects categories of its own parent, the
		// father is recorded with temp type 0 and the call repeats one level up.
		SymbolBase symbol = (SymbolBase) child.getUserObject();
		if (efectedCategories == null || efectedCategories.size() == 0)
			efectedCategories = symbol.getAllCategoriesNamesVector();
		
		Vector softLinks = new Vector();
		softLinks.add(child);
		
		DefaultMutableTreeNode father = (DefaultMutableTreeNode) child.getParent();
		SymbolBase fatherNode = (SymbolBase) father.getUserObject();
		
		ICompound compoundFunc;
		if (view == null)
			compoundFunc = getCacheManager().getDefaultCompoundFunction();
		else
			compoundFunc = view.getCompoundFunction(fatherNode.getPqlId());
		
		int oldVal = fatherNode.getGuiStatus();
		HashSet efectGrandFather;
		if (isInsert)
			efectGrandFather = compoundFunc.setFatherAfterInsert(efectedCategories, child, father, view);
		else
			efectGrandFather = compoundFunc.setFatherAfterDelete(efectedCategories, child, father, view,
					isChildNotInCalc);
		
		int newVal = fatherNode.getGuiStatus();
		if (oldVal != newVal)
			doSymbolAlertActions(fatherNode, oldVal, newVal, view);
		
		if (fatherNode instanceof SymbolView
				|| child.getUserObject() != null && child.getUserObject() instanceof SymbolView)  {
			if (cat.isDebugEnabled())
				cat.debug("piapua change user tree ..");
			getCacheManager().changeUserTree();
		}
		
		if (efectGrandFather.size() > 0)  {
			if (objectsUpdatedInTransaction != null)  {
				Object idToGet = null;
				if (fatherNode instanceof SymbolNode)
					idToGet = ((SymbolNode) fatherNode).getSymbolId();
				else if (fatherNode instanceof SymbolLink)
					idToGet = ((SymbolLink) fatherNode).getSymbolId();
				
				if (objectsUpdatedInTransaction.get(idToGet) == null)  {
					objectsUpdatedInTransaction.put(idToGet, fatherNode);
					((IMapSymbol) fatherNode).setTempType(0);
				}
			}
			
			// A father with no parent is the root, which ends the recursion.
			if (father.getParent() != null)
				propogate(father, objectsUpdatedInTransaction, efectGrandFather, view, isInsert, false);
		}
	}
	
	private Vector useRuleOnNewLink(Vector mapServerObjs1, Vector mapServerObjs2,
			CmdbLink theLink, PatternElementNumber linkElementNumber, CmdbObjectID viewId,
			Hashtable objectsUpdatedInTransaction, ILinkDef pqlLinkDef) throws Exception  {
		// Decides how one new link changes the view. A father rule moves the child and its
		// brothers under the father; a brother rule moves brothers and draws a link between them;
		// if no rule used the link, it is drawn between every pair of end symbols. Returns the new
		// link symbols of that last case, or null after requesting a refresh for a merged symbol.
		int elementNumber = linkElementNumber.getNumber();
		Vector finalResult = new Vector();

		if (cat.isDebugEnabled())
			cat.debug("in useRuleOnNewLink");
		
		MapSymbolNode realMapServerObj1 = ViewUtils.findRealObject(mapServerObjs1);
		MapSymbolNode realMapServerObj2 = ViewUtils.findRealObject(mapServerObjs2);
		String linkClass = theLink.getType();
		
		Vector sons = new Vector();
		Vector sonsLinks = null;
		boolean isLinkUsed = false;

		// ------------------------------------------------------------------------
		// first deal with father relation
		// ------------------------------------------------------------------------
		
		NodeRelationSonFather nodeRelationSonFather = getChildFatherRelation(viewId, theLink, pqlLinkDef, elementNumber,
				linkClass, realMapServerObj1, realMapServerObj2);

		if (nodeRelationSonFather != null)  {
			MapSymbolNode father = nodeRelationSonFather.getFather();
			MapSymbolNode child = nodeRelationSonFather.getChild();
			
			if (cat.isDebugEnabled())
				cat.debug("is father true. " + father + " father of " + child);
			
			// if the child is merged object, refresh the view.
			if (child instanceof SymbolNodeMerged)  {
				if (cat.isDebugEnabled())
					cat.debug("child is a mereged object --> rebuild");
				ViewAdministration.refreshViewFromUser(viewId, getCustomerID());
				return null;
			}
			
			isLinkUsed = true;
						

			// The child's brothers in its layer move with it, and the child is added if
			// getBrothersOf did not include it.
			Vector brothersAndLinks = getBrothersOf(child, viewId);
			
			if (brothersAndLinks != null) {
				sons = (Vector) brothersAndLinks.elementAt(0);
				sonsLinks = (Vector) brothersAndLinks.elementAt(1);
			}
			
			if (!sons.contains(child))
				sons.add(child);
			
			applyFather(father, sons, sonsLinks, viewId, objectsUpdatedInTransaction, false);
		}
		
		// ----------------------------------------------------------------------------
		// deal with brother relation
		// ----------------------------------------------------------------------------
		sons = new Vector();
		sonsLinks = null;
		
		NodeRelationBrothers nodeRelationBrothers = getBrothersRelation(viewId, theLink, pqlLinkDef, elementNumber,
				linkClass, realMapServerObj1, realMapServerObj2);
				
		if (nodeRelationBrothers != null)  {
			// A both-ways brother rule only marks the link as used: nothing moves and no link is
			// drawn.
			if (nodeRelationBrothers.isRelationBoth())  {
				isLinkUsed = true;
			}  else  {
				MapSymbolNode firstBrother = nodeRelationBrothers.getFirstBrother();
				MapSymbolNode secondBrother = nodeRelationBrothers.getSecondBrother();
				
				if (cat.isDebugEnabled())
					cat.debug("is brother !!!");
				
				// Nothing moves when the second brother already sits in the first brother's layer.
				if (!isBrotherAlreadyInLayer(viewId, firstBrother, secondBrother)) {	
					
					// if the first brother is merged object, refresh the view.
					if (firstBrother instanceof SymbolNodeMerged)  {
						if (cat.isDebugEnabled())
							cat.debug("brother is a mereged object --> rebuild");
						
						ViewAdministration.refreshViewFromUser(viewId, getCustomerID());
						return null;
					}
					
					isLinkUsed = true;
										
					Vector brothersAndLinks = getBrothersOf(firstBrother, viewId);
					if (brothersAndLinks != null) {
						sons = (Vector) brothersAndLinks.elementAt(0);
						sonsLinks = (Vector) brothersAndLinks.elementAt(1);
					}
					
					if (!sons.contains(firstBrother))
						sons.add(firstBrother);

					applyForAllBrother(mapServerObjs1, sons, sonsLinks, viewId, objectsUpdatedInTransaction);
					
					// brother is 1 when the first brother is the symbol of end1, otherwise 2, and
					// it is stored on the drawn link.
					int brother = 1;
					
					if (!firstBrother.equals(realMapServerObj1))
						brother = 2;
					
					// The arguments are swapped: the second brother's symbol becomes end1, and its
					// parent becomes the layer of the new link.
					makeLinkAfterBrotherRule(secondBrother, firstBrother, theLink, linkElementNumber, viewId,
							objectsUpdatedInTransaction, brother);
				}
			}
		}
		
		// ------------------------------------------------------------------------
		// if no rule for the given link, just draw it (no brother)
		// ------------------------------------------------------------------------
		if (!isLinkUsed)  {
			
			ViewQueryManager viewQueryManager = getViewQueryManager();
			MapView myView = getCacheManager().getView(viewId);
			for (int kk = 0; kk < mapServerObjs1.size(); kk++)  {
				
				MapSymbolNode o1 = (MapSymbolNode) mapServerObjs1.get(kk);
				CmdbObjectID layer1 = o1.getParentId();
				
				for (int jj = 0; jj < mapServerObjs2.size(); jj++)  {
					MapSymbolNode o2 = (MapSymbolNode) mapServerObjs2.get(jj);
					CmdbObjectID layer2 = o2.getParentId();
					
					// The same parent layer gives a regular link. Different layers give a meta
					// link whose ends and layer come from getMetaLink, with the real symbols kept
					// as real ends. Example: 2 symbols for end1 and 1 for end2 give 2 links.
					if (layer1.equals(layer2)) {
						MapSymbolLink theNewLink = ViewUtils.createMapServerLink(myView, o1.getSymbolId(), o2.getSymbolId(),
								layer1, theLink, 
								linkElementNumber, MapSymbolLink.LINK_NO_BROTHER, 
								getViewUpdateEnvironment());
	
						DefaultMutableTreeNode treeNodeFather = myView.getTreeNode(layer1);		
						DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theNewLink);
						myView.addNodeChild(treeNodeFather, newNode);
						theNewLink.setTempType(1);
						updateNumOfSons(treeNodeFather, objectsUpdatedInTransaction);
						
						putLinkInGroup(newNode, theLink, elementNumber, myView, viewId, layer1, objectsUpdatedInTransaction);
						finalResult.add(theNewLink);
						objectsUpdatedInTransaction.put(theNewLink.getSymbolId(), theNewLink); 
						
					}  else  {	
						// check if the user want meta links
						boolean userWantsMetaLinks = true;
						
						if (userWantsMetaLinks)  {
							try {
								CmdbObjectID end1 = o1.getSymbolId();
								CmdbObjectID end2 = o2.getSymbolId();
								Vector metaLinkEnds = viewQueryManager.getMetaLink(end1, end2, viewId);
								CmdbObjectID newEndId1 = (CmdbObjectID) metaLinkEnds.get(0);
								CmdbObjectID newEndId2 = (CmdbObjectID) metaLinkEnds.get(1);
								CmdbObjectID linkLayerId = (CmdbObjectID) metaLinkEnds.get(2);						
																
								MapSymbolLinkMeta theMetaLink = createMetaLink(myView, newEndId1, newEndId2, linkLayerId, 
																theLink, linkElementNumber,
																o1.getSymbolId(), o2.getSymbolId(), MapSymbolLink.LINK_NO_BROTHER);

								DefaultMutableTreeNode treeNodeFather = myView.getTreeNode(linkLayerId);		
								DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theMetaLink);
								myView.addNodeChild(treeNodeFather, newNode);
								finalResult.add(theMetaLink);
								theMetaLink.setTempType(1);
								putLinkInGroup(newNode, theLink, elementNumber, myView, viewId, linkLayerId, objectsUpdatedInTransaction);
								objectsUpdatedInTransaction.put(theMetaLink.getSymbolId(), theMetaLink);
								
							}  catch (Exception ex)  {
								// meta link could not be created
								if (cat.isInfoEnabled())
									cat.info("meta link was not create in useRuleOnNewLink", ex);
							}
						}
					}					
				}
			}
		}
		
		return finalResult;

	}

	/**
	 * will check if this symbol needs to do alert actions. 
	 * based on the new and old status.
	 * @param symbol
	 * @param oldValue
	 * @param newValue
	 * @param view
	 */
	
	public void doSymbolAlertActions(SymbolBase symbol, int oldValue, int newValue, MapView view){
		
		if (cat.isDebugEnabled())
			cat.debug("doSymbolAlertActions. symbol: " + symbol + ", oldvalue: " +
					oldValue + ", newValue: " + newValue);
		
		if (view == null)	{
			if (cat.isDebugEnabled())
				cat.debug("getSymbolAlertAttributeValue view is null -> return");	
			
			return;
		}
		if (symbol == null)
		{
			if (cat.isDebugEnabled())
				cat.debug("getSymbolAlertAttributeValue symbol is null -> return");
			
			return;
		}
		
		try {
			// Nodes use the alert definition of their pql node and view symbols use the view's
			// definition; other classes do nothing. The actions receive the symbol's holder with
			// the old and new status. Errors are logged.
			String oClass = symbol.getNodeClass();
			SymbolAlertManager alertManager;
			
			if (oClass.equals("mapnode"))
			{
				int pqlNode = symbol.getPqlId();
				alertManager = view.getPqlNodeSymbolAlert(pqlNode);
			}
			else if (oClass.equals("mapview")){
				alertManager = view.getSymbolAlertDefinition();
				if (cat.isDebugEnabled())
					cat.debug("its view sAlert " + alertManager);
			} else
			{
				if (cat.isDebugEnabled())
					cat.debug("getSymbolAlertAttributeValue no node, no view -> return");	
				return;
			}
						
			if (alertManager != null)
			{
				if (cat.isDebugEnabled())
					cat.debug("do the actions !!!!!!!");
				alertManager.performActions(symbol.toOSH(), oldValue, newValue);			
			}
			
		}
		catch (Exception e)
		{
			cat.error("doSymbolAlertActions failed ", e);
		}
	}
		
	/**
	 * put the map object in group if the object has group info and also check/update links 
	 * that goes out of the object
	 * @param mapNodeMutable
	 * @param myView
	 * @param objectsUpdatedInTransaction
	 */
	
	public void putMapObjectInGroup(DefaultMutableTreeNode mapNodeMutable, MapView myView,
									Hashtable objectsUpdatedInTransaction) {

		if (cat.isDebugEnabled())
			cat.debug("in putMapObjectInGroup");
		
		// if already in group do nothing
		
		DefaultMutableTreeNode mapNodeFatherMutable = (DefaultMutableTreeNode) mapNodeMutable.getParent();
		
		MapSymbolNode mapNodeFather = (MapSymbolNode) mapNodeFatherMutable.getUserObject();
		MapSymbolNode mapNode = (MapSymbolNode) mapNodeMutable.getUserObject();
		
		// A node whose parent is already a group is left alone, as are nodes without a group rule,
		// without rules or without a group key.
		if (mapNodeFather instanceof MapGroup)  {
			if (cat.isDebugEnabled())
				cat.debug("node " + mapNode + " is in already in group " + mapNodeFather);
			
			return;
		}

		// check if the object has group rule - if not do nothing.
		GroupRuleHolder groupRuleHolder = myView.getGroupRule(mapNode.getPqlId());
		
		if (groupRuleHolder == null)  {
			if (cat.isDebugEnabled())
				cat.debug("no group rule for " + mapNode);
			
			return;
		}
		
		Vector allRules = groupRuleHolder.getRulesAsVector();
		
		if (allRules == null)  {		
			if (cat.isDebugEnabled())
				cat.debug("in groupRuleHolder no rules !!!.");
			
			return;
		}
		
		Vector keysAndIcons = mapNode.getGroupKey();
		if (keysAndIcons == null)  {
			if (cat.isDebugEnabled())
				cat.debug("object doesn't have group info on it. mapNode.getGroupKey() = null");
			
			return;
		}

		try  {
			Vector firstGroupCreated = new Vector();
			// Example: keys [site, rack] with an existing site group and no rack group. rack is
			// created, marked temp type 1 and recorded, and the node goes into rack.
			DefaultMutableTreeNode groupNodeMutable = findGroupForNode(mapNodeFatherMutable, keysAndIcons, allRules, myView, 
																		firstGroupCreated);
			
			MapGroup groupNode = (MapGroup) groupNodeMutable.getUserObject();
			
			if (firstGroupCreated.size() > 0)  {
				DefaultMutableTreeNode newGroupNodeMutable = (DefaultMutableTreeNode) firstGroupCreated.get(0);
				MapGroup newGroupNode = (MapGroup) newGroupNodeMutable.getUserObject();
				newGroupNode.setTempType(1);
				

				//put the object in the transaction
				objectsUpdatedInTransaction.put(newGroupNode.getSymbolId(), newGroupNode);
				
				if (cat.isDebugEnabled())
					cat.debug("new group added: " + newGroupNode);
			
				// A group labelled by its first child takes its label from this node.
				if (newGroupNode.isSholdSetLabelByFirstChild())  {
					newGroupNode.setLabelByChild(mapNode);
				}
				
				
			}
			
			groupNodeMutable.add(mapNodeMutable);
	 
			mapNode.setParentId(groupNode.getSymbolId());
			if (cat.isDebugEnabled())
				cat.debug("put object " + mapNode + " in group " + groupNode);

			CmdbObjectID mapNodeSymbolId = mapNode.getSymbolId();
			
			MapSymbolNode userNode = (MapSymbolNode) objectsUpdatedInTransaction.get(mapNodeSymbolId);
			// If the node was already recorded in this transaction, only the recorded copy's
			// parent is updated; otherwise the node is marked with its old parent for the move.
			if (userNode == null)  {
				if (cat.isDebugEnabled())
					cat.debug("put update on " + mapNode);

				mapNode.setTempType(0);
				mapNode.setOldParentId(mapNodeFather.getSymbolId());
				objectsUpdatedInTransaction.put(mapNodeSymbolId, mapNode);
				
			}  
			
			else  {
				userNode.setParentId(groupNode.getSymbolId());
			}
		
			
			// now we have to check if the inserted object effects its father
			// (by father we also mean the fathers fathers and so on...)
	        propogate(mapNodeMutable, objectsUpdatedInTransaction, 
	        					null, myView, true, false);	

			if (cat.isDebugEnabled())
				cat.debug("after newUpdateTreeInsert");
			
			// check if mapNode has links to other objects which need to be updated
			
			if (cat.isDebugEnabled())
				cat.debug("before updateLinkToMetaLinks for the links");
			
			Vector stam = new Vector();
			
			stam.add(mapNode);
			// Links of the old parent layer that now have only one end among the moved node become
			// meta links.
			updateLinkToMetaLinks(mapNodeFather.getSymbolId(), stam, objectsUpdatedInTransaction, myView);

			if (cat.isDebugEnabled())
				cat.debug("after updateLinkToMetaLinks");
			
		}  catch(Exception e)  {
			cat.error("LayerManagerDAO.putMapObjectInGroup failed !", e);
		}
	
	}		
	
	private Vector groupUpdateObject(CmdbObject updatedObject,
			MapView aView, int pqlNodeNumber,
			Hashtable changes)
			throws Exception {
		Vector res=new Vector();
		Vector deleted = new Vector();
		
		if (cat.isDebugEnabled())
			cat.debug("in groupUpdateObject. viewId: " + aView.getId() +
				", pqlNodeNumber: " + pqlNodeNumber + ", objectId: " +
				updatedObject.getID());
		
		// Returns an empty vector when the object has no group rule, is not relevant to it, or has
		// no symbol, and null when the symbol has no group key. Otherwise, when the key chain
		// differs, the node leaves its groups, is regrouped, has its meta links updated, emptied
		// groups are deleted and the changes are returned.
		GroupRuleHolder ruleVec = aView.getGroupRule(pqlNodeNumber);
		
		if (ruleVec != null ) {
			
			
			if (!ruleVec.isRelevant(updatedObject))  {
				if( cat.isDebugEnabled()) 
					cat.debug("groupUpdateObject NOT relevant !!!!");
				
				return res;
			}
			
			if (cat.isDebugEnabled())
				cat.debug(" update group relevant ! ");
			
			CmdbObjectID updatedObjectId = updatedObject.getID();
			DataFactory dataFactory = DataFactoryCreator.create( getClassModel() );
			// The symbol id is derived as in createMapNodeGeneral, so the lookup finds the node
			// built for this pql node.
			CmdbObjectID symbolId = SymbolFactory.getObjectSymbolId( aView.getId(), 
																	updatedObjectId, 
																	new Integer(pqlNodeNumber), 
																	null, 
																	dataFactory );	
			
			DefaultMutableTreeNode mapNode = aView.getTreeNode(symbolId);
			if (mapNode == null)
				// the updated object has no symbol in the view
				return new Vector();
			
			MapSymbolNode oshMapNode = (MapSymbolNode) mapNode.getUserObject();	 	
			
			
			DefaultMutableTreeNode mapNodeFather = (DefaultMutableTreeNode) mapNode.getParent();
			SymbolBase fatherObj = (SymbolBase) mapNodeFather.getUserObject();
			
			Vector oldGroupKey = oshMapNode.getGroupKey();
			if (oldGroupKey == null)
			{
				cat.error("cant find old group key on map node: " + updatedObjectId);
				return null;
			}
					
			Vector newGroupKey = ruleVec.getGroupsKeyAndIconss(updatedObject, getViewUpdateEnvironment().getClassModel());
			
			if (cat.isDebugEnabled())
				cat.debug("old group key: " + oldGroupKey + ", new group key: " + newGroupKey);
			
			// first we need to check if the attribute that the user changed
			// is the one that makes the mapnode be group.
			if (!GroupRuleHolder.isGroupsKeysEqual(oldGroupKey, newGroupKey))  {
				
				oshMapNode.setOldParentId(((SymbolNode)fatherObj).getSymbolId());
				if (cat.isDebugEnabled())
					cat.debug("must change group for object: " + updatedObjectId);
				
				// set the new group key
				oshMapNode.setGroupKey(newGroupKey);
				oshMapNode.setTempType(0);
				changes.put(oshMapNode.getSymbolId(), oshMapNode);
			
				// remove the map node from its group
				puNodeOutOfGroup(mapNode);
				
				if (cat.isDebugEnabled())
					cat.debug("after put node out of group");
				
				putMapObjectInGroup(mapNode,aView,changes);
				
				// now check if links from/to the moving object, also changed:
				
				if (cat.isDebugEnabled())
					cat.debug("before updateLinkToMetaLinks for the meta links");
				updateMetaLinksForMovingObject(mapNode, changes, aView);
				
				if (cat.isDebugEnabled())
					cat.debug("after putMapObjectInGroup !!");
				
				// now check if need to delete the old group - if the given mapNode
				// its only child
				deleted = deleteGroupsWithNoObjects(mapNodeFather, aView, changes);
				
				if (cat.isDebugEnabled())
					cat.debug("got from deleted group " + deleted);
				
				
				// now order the vector, so all the inserted groups will be first
				
				Enumeration e = changes.elements();
				while (e.hasMoreElements())  {
					SymbolBase cur = (SymbolBase) e.nextElement();
					if (cur instanceof MapGroup)  {
						MapGroup mgg = (MapGroup) cur;
						int type = mgg.getTempType();
						if (type == 1)  {
							res.add(0, cur);
							continue;
						}
						
						res.add(cur);
						continue;
					}
					
					res.add(cur);
					continue;
				}
			}
		}
	
		res.addAll(deleted);
		
		if (cat.isDebugEnabled())
			cat.debug("!!!! groupUpdateObject return " + res);
		
		return res;
	}

	/**
	 * move old node, from a group,  out of group.
	 * @param mapNode: the node that needs to be moved out of group.
	 */
	public void puNodeOutOfGroup(DefaultMutableTreeNode mapNode) {
		if (cat.isDebugEnabled())
			cat.debug("in puNodeOutOfGroup for "+mapNode);
		// Climbs through group ancestors to the first ancestor that is not a group, and adds the
		// node there. Example: layer L > G1 > G2 > node puts the node under L. The symbol's parent
		// id is not changed here.
		boolean doMore = true;
		DefaultMutableTreeNode curNode = mapNode;
		DefaultMutableTreeNode father = null;
		while (doMore) {
			father = (DefaultMutableTreeNode)curNode.getParent();
			if (cat.isDebugEnabled()) cat.debug("do for "+father);
			SymbolBase obj = (SymbolBase)father.getUserObject();
			if (obj instanceof MapGroup) {
				curNode = father;
			} else {
				doMore = false;
			}
		}
		father.add(mapNode);
		if (cat.isDebugEnabled()) cat.debug("add node "+mapNode);
		if (cat.isDebugEnabled()) cat.debug("to father "+father);			
	}
	

	
	/**
	 * 
	 * @param mapNode- the moving node
	 * @param updates- list of symbols to send to user 
	 */
	private void updateMetaLinksForMovingObject(DefaultMutableTreeNode mapNode,Hashtable updates, MapView view)  {
		if (cat.isDebugEnabled()) cat.debug("in updateMetaLinksForMovingObject for "+mapNode);
		SymbolNode symbolNode = (SymbolNode)mapNode.getUserObject();
		CmdbObjectID symbolId = symbolNode.getSymbolId();
		// Meta links for the symbol are searched in every layer on its path, from the root to the
		// node itself, and then all of them are recomputed.
		TreeNode []path = mapNode.getPath();
		Vector allOldMeta = new Vector();
		for (int i = 0; i < path.length; i++) {
			DefaultMutableTreeNode curLayer = (DefaultMutableTreeNode)path[i];
			allOldMeta.addAll(ViewUtils.findMetaLinkInLayer(curLayer,symbolId));						
		}
		try {
			if (cat.isDebugEnabled()) cat.debug("do for MetaLinks "+allOldMeta);
			updateLinkToMetaLinksHelper(allOldMeta,updates,view);
		} catch (Exception e) {
			cat.error("LayerManagerDAO.updateMetaLinksForMovingObject failed !",e);
		}
	}
	
	
	
	/**
	 * when moving an object we might need to make some meta links out of the non brother links in the map.
	 * This function looks for the non brother links of the old layer that have exactly one end
	 * among the moved objects and turns them into meta links.
	 * @param oldLayerId- id of the layer the objects were moved from
	 * @param movedObjects- olny add links, or objects that thair end is in this list.
	 * @param objectsUpdatedInTransaction- list of symbols to send to user 
	 * @return Symbols of meta links that will have to be send to screen.
	 */
	private Vector updateLinkToMetaLinks(CmdbObjectID oldLayerId,Vector movedObjects, 
								  Hashtable objectsUpdatedInTransaction, MapView myView) {	
		try {		
			// false asks for the non-brother links of the old layer; only those with exactly one
			// end among the moved objects are recomputed.
			Vector nonBrotherLinks = ViewUtils.getBrotherLinks(oldLayerId,false,myView);
			if ((nonBrotherLinks==null) || (nonBrotherLinks.size() == 0)) {
				if (cat.isDebugEnabled()) cat.debug ("updateLinkToMetaLinks. didnt find links");
				return new Vector();
			} else  {//check each one of the links against to see if the relation is broken.
				HashSet allMovedHash = new HashSet();
				Vector dirtyLinks = getDirtyLinks ( nonBrotherLinks,movedObjects,allMovedHash,myView,objectsUpdatedInTransaction);				
				return updateLinkToMetaLinksHelper(dirtyLinks,objectsUpdatedInTransaction,myView);				
			}	
		} catch (Exception e) {
			cat.error("LayerManagerDAO.updateLinkToMetaLinks failed !",e);
		}		
		return  new Vector();
	}
	
	/**
	 * updates meta links parents and usually will send them to the user (as long as they are not put in a group)
	 * @param dirtyLinks - links that are not brothers - insert them as metalink automatically.
	 * @return the links that will be sent to the user
	 */
	private Vector updateLinkToMetaLinksHelper(Vector dirtyLinks,Hashtable objectsUpdatedInTransaction, MapView myView) throws Exception{
		if (cat.isDebugEnabled()) cat.debug ("in updateLinkToMetaLinksHelper for links "+dirtyLinks);
		ViewQueryManager viewQueryManager = getViewQueryManager();
		Vector updatedLinks = new Vector();
		for (int j = 0; j < dirtyLinks.size(); j++) {
			MapSymbolLink curLink = (MapSymbolLink)dirtyLinks.get(j);
			if (cat.isDebugEnabled()) cat.debug("do for dirty link: "+curLink);
			String oClass = curLink.getNodeClass();
			DefaultMutableTreeNode linkn = (DefaultMutableTreeNode)myView.getTreeNode(curLink.getSymbolId());	
			CmdbObjectID end1,end2;
			// A plain link is replaced in its tree node by a meta link that keeps the old ends as
			// real ends; an existing meta link keeps its own real ends.
			if (oClass.equals("maplinkmeta")) { //this is already a metalink.
				MapSymbolLinkMeta ml = (MapSymbolLinkMeta)curLink;
				if (cat.isDebugEnabled()) cat.debug(" updateLinkToMetaLinks found  CLASS_META_LINK ");
				end1= ml.getRealEnd1();
				end2 = ml.getRealEnd2();
			} else {
				end1 = curLink.getEnd1();
				end2  = curLink.getEnd2();
				//replace userObject
				MapSymbolLinkMeta meta = new MapSymbolLinkMeta(curLink,end1,end2);
				linkn.setUserObject(meta);
				curLink = meta;
			}		
			// The new displayed ends and layer are recomputed from the real ends, and the node is
			// then moved under that layer.
			Vector metaLinkEnds = viewQueryManager.getMetaLink(end1,end2,myView.getId());
			CmdbObjectID newEndId1 = (CmdbObjectID)metaLinkEnds.get(0);
			CmdbObjectID newEndId2 = (CmdbObjectID)metaLinkEnds.get(1);
			CmdbObjectID newLinkLayerId = (CmdbObjectID)metaLinkEnds.get(2);	
			curLink.setEnd2(newEndId2);
			curLink.setEnd1(newEndId1);
			curLink.setParentId(newLinkLayerId);	
			DefaultMutableTreeNode linkFather = (DefaultMutableTreeNode)myView.getTreeNode(newLinkLayerId);
			//add the link_Meta
			linkFather.add(linkn);		
			CmdbObjectID viewId = curLink.getParentId();			
			//place the link in a group
			DefaultMutableTreeNode theGroup = putLinkInGroup(linkn,curLink.toCmdbLinkForGrouping(),curLink.getPqlId(),
						 myView,viewId,newLinkLayerId,objectsUpdatedInTransaction);
			if (cat.isDebugEnabled()) cat.debug ("after put in group link is "+curLink);				
			//send new layer structure to init			
			propogate(linkn,objectsUpdatedInTransaction,null,myView,true,false);
			if (cat.isDebugEnabled()) cat.debug("after newUpdateTreeInser ");
			CmdbLinkID curLinkSymbolId = curLink.getSymbolId();
			if (theGroup != null) {// the meta link was inserted into a group - dont tell user about it
				if (cat.isDebugEnabled()) cat.debug ("the meta link was putted in group - dont tell user about it!!");
				objectsUpdatedInTransaction.remove(curLinkSymbolId);
			} else {
				//tell UI about the new objects:
				//if the link is already in the list - update it there
				MapSymbolLink tmp = (MapSymbolLink)objectsUpdatedInTransaction.get(curLinkSymbolId);
				if (tmp == null) {
					curLink.setTempType(0);
					objectsUpdatedInTransaction.put(curLinkSymbolId,curLink);
				} else {
					tmp.setParentId(newLinkLayerId);
					tmp.setEnd2(newEndId2);
					tmp.setEnd1(newEndId1);
				}
				updatedLinks.add(curLink);
			}		
		}
		if (cat.isDebugEnabled()) cat.debug("this are the updated links: "+updatedLinks);
		return updatedLinks;
	}
	
	
	private NodeRelationBrothers getBrothersRelation(CmdbObjectID viewId,CmdbLink theLink,
					ILinkDef pqlLinkDef,int linkNodeNumber,String linkClass,MapSymbolNode end1Node,
					MapSymbolNode end2Node) throws Exception {
		// The first brother rule that returns a relation wins, and a brotherBoth rule marks it as
		// both-ways.
		NodeRelationBrothers nodeRelationBrothers = null;
		Vector allBrothersRules = getCacheManager().getView(viewId).getBrothersRules();
		for (Enumeration e = allBrothersRules.elements();e.hasMoreElements();) {
			ViewRule curRule = (ViewRule)e.nextElement();
			//the results will be null when teh link doest apply to this rule
			nodeRelationBrothers = 
				(NodeRelationBrothers)curRule.getResultsBySingleRule(linkNodeNumber,linkClass,end1Node,end2Node,pqlLinkDef,theLink);
			if (nodeRelationBrothers != null) {//found the match !!!!!
				if (curRule.getRuleType().equals("brotherBoth")) {
					nodeRelationBrothers.setBothRelation(true);
				}//othow- it is brother only direction 1,2
				return nodeRelationBrothers;
			}		
		}
		return null;
	}
	
	private NodeRelationSonFather getChildFatherRelation(CmdbObjectID viewId,CmdbLink theLink,
					ILinkDef pqlLinkDef,int linkNodeNumber,String linkClass,MapSymbolNode end1Node,
					MapSymbolNode end2Node) throws Exception {
		// The first father rule that returns a relation wins; the order of rules in the view
		// decides.
		NodeRelationSonFather nodeRelationSonFather = null;
		Vector allFatherRules = getCacheManager().getView(viewId).getFatherRules();
		for (Enumeration e = allFatherRules.elements();e.hasMoreElements();) {
			ViewRule curRule = (ViewRule)e.nextElement();
			//the results will be null when teh link doest apply to this rule
			nodeRelationSonFather = 
				(NodeRelationSonFather)curRule.getResultsBySingleRule(linkNodeNumber,linkClass,end1Node,end2Node,pqlLinkDef,theLink);
			if (nodeRelationSonFather != null) return nodeRelationSonFather;					
		}
		return null;
	}
	
	private boolean isBrotherAlreadyInLayer(CmdbObjectID viewId,
					MapSymbolNode obj,MapSymbolNode brother) {
		// Looks for brother in the parent layer of obj; any error gives false.
		try {
			MapView view = getCacheManager().getView(viewId);
			DefaultMutableTreeNode objNode = (DefaultMutableTreeNode)view.getTreeNode(obj.getSymbolId());
			DefaultMutableTreeNode layerFather = (DefaultMutableTreeNode)objNode.getParent();
			return ViewUtils.isSymbolAlreadyInLayer(layerFather,brother);
		} catch(Exception e) {
			cat.info("LayerManagerDAO.isBrotherAlreadyInLayer failed !",e);
		}		
		return false;		
	}	
	
	/**
	 * returns the links that have exactly one end among the given objects;
	 * link groups among them are opened and their links returned instead.
	 * @param objectsHash - filled with the ids of the given objects
	 * @return
	 */
	private Vector getDirtyLinks(Vector links, Vector objects,HashSet objectsHash,MapView view,Hashtable objectsUpdatedInTransaction) throws Exception{
		if (cat.isDebugEnabled()) 	cat.debug(" in getDirtyLinks  ");
		// Example: with moved {A, B}, link A-B is not dirty and link A-C is. Link groups found
		// dirty are dissolved, and their inner links are returned instead.
		Vector results = new Vector();		
		for (int j = 0; j < objects.size(); j++) {//prepare onjects for search
			SymbolBase obj = (SymbolBase)objects.get(j);
			if (obj instanceof SymbolNode) {
				objectsHash.add(((SymbolNode)obj).getSymbolId());
			} else if (obj instanceof SymbolLink) {
				objectsHash.add(((SymbolLink)obj).getSymbolId());
			}
		}		
		for (int j = 0; j < links.size(); j++) {
			MapSymbolLink curLink = (MapSymbolLink)links.get(j);
			String linkClass = curLink.getNodeClass();
			CmdbObjectID end1 = curLink.getEnd1();
			CmdbObjectID end2 = curLink.getEnd2();
			if (((objectsHash.contains(end1)) && (!objectsHash.contains(end2)))  ||
				((objectsHash.contains(end2)) && (!objectsHash.contains(end1)))) {
				if (linkClass.equals("mapgrouplink")) results.addAll(moveLinksFromGroup(curLink,view,objectsUpdatedInTransaction));//if the link is a link group-we will have to get all links out of this group.				
				else results.add(curLink);
			}	
		}	
		return results;
	}
	
	/**
	 * move the links of a group link to the group's father, remove the group link
	 * and return the moved links
	 */
	
	private Vector moveLinksFromGroup(MapSymbolLink linkGroup,MapView view,Hashtable objectsUpdatedInTransaction) {
		if (cat.isDebugEnabled()) cat.debug("in moveLinksFromGroup for group "+linkGroup);
		Vector res = new Vector();		
		// Moves each child link to the group's parent and updates its parent id, then removes the
		// group from the tree and from the transaction table.
		CmdbLinkID linkId = linkGroup.getSymbolId();
		DefaultMutableTreeNode link = (DefaultMutableTreeNode)view.getTreeNode(linkId);
		if (link != null) {
			DefaultMutableTreeNode groupFather = (DefaultMutableTreeNode)link.getParent();
			SymbolNode groupFatherOSH = (SymbolNode)groupFather.getUserObject();
			CmdbObjectID groupFatherId = groupFatherOSH.getSymbolId();
			for(Enumeration e = link.children();e.hasMoreElements();) {
				DefaultMutableTreeNode alink = (DefaultMutableTreeNode)e.nextElement();
				SymbolBase curOsh = (SymbolBase)alink.getUserObject();		
				try {
					if (cat.isDebugEnabled()) cat.debug("get link "+alink+"out of group "+linkGroup);	
					view.addNodeChild(groupFather,alink);
					res.add(curOsh);	
					curOsh.setParentId(groupFatherId);			
				} catch(Exception e1) {
					if (cat.isDebugEnabled()) cat.debug("cant get link out of group: "+curOsh);
				}		
			}
		} else { //okay the link dont exist
			if (cat.isDebugEnabled()) cat.debug("cant find link group "+linkId);
		}		
		view.removeNodeChild(link);
		objectsUpdatedInTransaction.remove(linkId);
		if (cat.isDebugEnabled()) cat.debug("old group removed from tree");		
		if (cat.isDebugEnabled()) cat.debug("moveLinksFromGroup returned "+res);		
		return res;				
	}
	
	
	private void makeLinkAfterBrotherRule(MapSymbolNode firstBrother,
					MapSymbolNode secondBrother,CmdbLink originalLink,PatternElementNumber linkElementNumber,
					CmdbObjectID viewId,Hashtable objectsUpdatedInTransaction, int brother) throws Exception{
		if (cat.isDebugEnabled()) cat.debug("in makeLinkAfterBrotherRule");
		//layer 1 is the father layer of the first brother
		//check which is end2
		CmdbObjectID end1 = firstBrother.getSymbolId();
		// end2 is the second brother itself when both share a layer. Otherwise it is the soft-link
		// copy of the second brother that sits in the first brother's layer, with the last match
		// winning. No soft links at all logs an error; no match in that layer skips the link.
		CmdbObjectID end2 = null;								
		CmdbObjectID layer1 = firstBrother.getParentId();
		CmdbObjectID layer2 = secondBrother.getParentId();
		if (!layer1.equals(layer2)) {
			MapView view = getCacheManager().getView(viewId);
			Vector softs = ViewUtils.getSoftLinkOfSymbol(secondBrother,view);			
			if (softs != null && softs.size() != 0) {
				for (int j = 0; j < softs.size(); j++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)softs.get(j);
					SymbolNode cur = (SymbolNode)node.getUserObject();
					CmdbObjectID softLayer = cur.getParentId();
					if (softLayer.equals(layer1)) end2 = cur.getSymbolId();
				}		
			} else {
				cat.error("cant find soft link of "+secondBrother+" cant make the link !!");
				return;
			}		
		} else end2 = secondBrother.getSymbolId();
		if (end2 == null) {
			if (cat.isDebugEnabled()) cat.debug("cant find end 2 !! dont make the link");
			return; //cant find end2
		}		
		MapView myView = getCacheManager().getView(viewId);
		MapSymbolLink theNewLink = ViewUtils.createMapServerLink(myView,end1,end2,layer1,originalLink,linkElementNumber,
										 brother,this.getViewUpdateEnvironment());
		DefaultMutableTreeNode treeNodeFather = (DefaultMutableTreeNode)myView.getTreeNode(layer1);
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theNewLink);		
		myView.addNodeChild(treeNodeFather,newNode);					
		theNewLink.setTempType(1);
		putLinkInGroup(newNode,originalLink,linkElementNumber.getNumber(),myView,viewId,
				layer1,objectsUpdatedInTransaction);		
		// The new link is recorded even when putLinkInGroup placed it in a group.
		objectsUpdatedInTransaction.put(theNewLink.getSymbolId(),theNewLink);
	}
 
	
	/**
	 * Get screen object and return the objects that are connected to 
	 * it with brother links -connect directly or indirectrly.
	 * The algo take care of loop problems so cross connected objects will not catch the algo. 
	 * @param mapServerObject- the object to start from
	 * @param viewId- the view of the object
	 * @return the result of bringBrotherObjectsFromDB, or null when there are no brother links
	 */
	public Vector getBrothersOf(MapSymbolNode mapServerObject,CmdbObjectID viewId) throws Exception {
		CmdbObjectID symbolId = mapServerObject.getSymbolId();
		if (cat.isDebugEnabled()) cat.debug("in getBrothersOf: "+symbolId);
		MapView myView = getCacheManager().getView(viewId);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)myView.getTreeNode(symbolId);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		SymbolNode layerNode = (SymbolNode)parent.getUserObject();
		//get all brother links of the layer of the symbol
		Vector brothersLinks =  ViewUtils.getBrotherLinks(layerNode.getSymbolId(),true,myView);
		
		if (cat.isDebugEnabled()) cat.debug("get brothersLinks returned "+brothersLinks);
		//get brother seen in this map
		if ((brothersLinks != null) && (brothersLinks.size() >= 1)) {
			HashSet allBrothers = new HashSet();						
			getBrotherRecursively(symbolId,allBrothers,brothersLinks);//fills allBrothers collection
			CmdbObjectID layerId = mapServerObject.getParentId();
			allBrothers.add(symbolId);//dont forget the objectId himself !!
			if (cat.isDebugEnabled()) cat.debug("all I have so far: "+allBrothers);			
			//get all links and objects for the brothers list
			return bringBrotherObjectsFromDB(allBrothers,layerId,viewId);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Depth-first closure over brother links, where alreadyFound stops cycles. Example: with only
	 * link A-B and start A, B is added; from B, A is added; from A, B is already found. The start
	 * can therefore end up in the set, which getBrothersOf adds anyway.
	 */
	private void getBrotherRecursively(CmdbObjectID objId,HashSet alreadyFound,Vector links) {
		if (cat.isDebugEnabled()) cat.debug("in getBrotherRecursivly for "+objId);
		HashSet directBrothers = ViewUtils.getObjectConnected(links,objId);		
		for (Iterator i  = directBrothers.iterator(); i.hasNext();) {
			CmdbObjectID currentBrotherId = (CmdbObjectID)i.next();			
			if ((!alreadyFound.contains(currentBrotherId)) && (!currentBrotherId.equals(objId))){
				if (cat.isDebugEnabled()) cat.debug("add to brother list: "+currentBrotherId);
				alreadyFound.add(currentBrotherId); //new brother !				
				getBrotherRecursively(currentBrotherId,alreadyFound,links); //get the brother to do its work
			}				
		}
	}
	
	/**
	 * recive set of brother ids and collect them from their layer
	 * @param brothers
	 * @return the all objects that should be send to screen: brothers,links,nodes,linkNodes.
	 */
	private Vector bringBrotherObjectsFromDB(HashSet brothers,CmdbObjectID layerId,CmdbObjectID viewId) throws Exception{
		// Scans the layer's symbols from the query manager and keeps those whose symbol id is in
		// brothers, together with their tree nodes.
		if (cat.isDebugEnabled()) cat.debug("bringBrotherObjectsFromDB");
		Vector result = new Vector();
		Vector resultNodes = new Vector();
		Vector resultLinks = new Vector();
		Vector allLayer = getViewQueryManager().getLayerNoTomSawyer(layerId,false,viewId);
		if (cat.isDebugEnabled()) cat.debug("after getLayerNoTomSawyer layer size: "+allLayer.size());
		for (int k = 0; k < allLayer.size(); k++) {
			DefaultMutableTreeNode current = (DefaultMutableTreeNode)allLayer.get(k);	
			SymbolBase currentObj = (SymbolBase)(current.getUserObject());
			Object currentObjId;
			if (currentObj instanceof SymbolNode) currentObjId = ((SymbolNode)currentObj).getSymbolId();
			else currentObjId = ((SymbolLink)(currentObj)).getSymbolId();
			if (brothers.contains(currentObjId)) {
				result.add(currentObj);
				resultNodes.add(current);
			}
		}
		Vector relevantLinks = ViewUtils.getLinksForLayer(result,allLayer,resultLinks);
		Vector finalResult = new Vector();
		finalResult.add(result); 	
		finalResult.add(relevantLinks);  
		finalResult.add(resultNodes);  
		finalResult.add(resultLinks);
		if (cat.isDebugEnabled()) cat.debug("end bringBrotherObjectsFromDB");
		return finalResult;
	}
};
