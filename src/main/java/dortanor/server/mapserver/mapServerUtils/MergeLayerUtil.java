/*
 * Merges symbols of a map layer tree that stand for the same object. mergeLayer groups a layer's
 * node children by object id, folds each duplicate group into its first member, moves the other
 * members' children under it and repoints link ends; then it recurses into each node that has
 * children. Once nodes are merged, links with the same ends and class are folded the same way.
 * Meta links that were not merged are detached into the caller's vector, and reInsertMetaLinks
 * later hangs them under a layer chosen from their real ends. findLayersToMerge picks the layer
 * nodes that need this.
 */
package dortanor.server.mapserver.mapServerUtils;

import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.server.mapserver.symbols.IsymbolLinkMerge;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.MergedSymbolInfo;
import dortanor.server.mapserver.symbols.MergedSymbolInfoHash;
import dortanor.server.mapserver.symbols.SymbolLinkMerged;
import dortanor.server.mapserver.symbols.SymbolLinkMergedMeta;
import dortanor.server.mapserver.symbols.SymbolNodeMerged;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class MergeLayerUtil
{
	protected static Category cat = Category.getInstance(MergeLayerUtil.class.getName());

	
	/**
	 * Keys each link tree node by getIdForObjectsAndLinks and returns key to Vector of tree nodes;
	 * any vector with more than one element is a group of duplicate links.
	 */
	private static Hashtable findLinksToMerge(Vector allLinks)
	{
		Hashtable result = new Hashtable();
		
		for (Iterator i = allLinks.iterator(); i.hasNext();  )
		{
			DefaultMutableTreeNode curLink = (DefaultMutableTreeNode)i.next();
			SymbolLink sl = (SymbolLink)curLink.getUserObject();
			String realObjectId = getIdForObjectsAndLinks(sl);
			Vector val = (Vector)result.get(realObjectId);
			if (val == null)
			{
				val = new Vector();
				result.put(realObjectId,val);
			}
			val.add(curLink);
		}
		
		return result;
	}
	
	
	// groups node children by object id and indexes link children by their ends
	private static void findObjectsToMerge(DefaultMutableTreeNode layerFather, Hashtable resultSymbols, Vector allLinks, Hashtable resultLinksEnd1,Hashtable resultLinksEnd2,Hashtable metaLinks)
	{
		Enumeration e = layerFather.children();
		Hashtable resultSymbolAndLinks = null;
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
			SymbolBase sbCur = (SymbolBase)cur.getUserObject();
			if (sbCur instanceof SymbolNode)
			{
				// Only node symbols are grouped by id; a link sets this to null, so it is indexed
				// by its ends but not grouped here.
				resultSymbolAndLinks = resultSymbols;
			}
			else
			{
			 //link
				allLinks.add(cur);
				SymbolLink linkCur = (SymbolLink)sbCur;
				CmdbObjectID end1 = linkCur.getEnd1();
				Vector val = (Vector)resultLinksEnd1.get(end1);
				if (val == null)
				{
					val = new Vector();
					resultLinksEnd1.put(end1, val);
				}
				val.add(linkCur);
				
				CmdbObjectID end2 = linkCur.getEnd2();
				Vector val2 = (Vector)resultLinksEnd2.get(end2);
				if (val2 == null)
				{
					val2 = new Vector();
					resultLinksEnd2.put(end2, val2);
				}
				val2.add(linkCur);
				
				if (linkCur instanceof MapSymbolLinkMeta)
				{
					// Keyed by symbol id and holding the tree node, so merged duplicates can be
					// taken out by id and the rest detached at the end of mergeLayer.
					metaLinks.put(linkCur.getSymbolId(),cur);
				}
				
				resultSymbolAndLinks = null;
			}
			
			if (resultSymbolAndLinks != null)
			{
				String realObjectId = getIdForObjectsAndLinks(sbCur);
				
				Object mergedTmp = resultSymbolAndLinks.get(realObjectId);
				Vector val = null;
				if (mergedTmp != null)
				{
					val = (Vector)mergedTmp;
				}			
				else
				{
					val = new Vector();
					resultSymbolAndLinks.put(realObjectId,val);
				}
				val.add(cur);
			}
		}
	}
	
	
	/**
	 * Rewrites the subtree below layerFather in place and updates the view's lookup table for
	 * every removed symbol; metaLinks is shared across the recursion and collects detached meta
	 * link nodes for reInsertMetaLinks.
	 */
	public static void mergeLayer(DefaultMutableTreeNode layerFather,MapView view,Vector metaLinks)
	{
		Hashtable symbols = new Hashtable();
		Vector allLinks = new Vector();
		Hashtable end1Links = new Hashtable();
		Hashtable end2Links = new Hashtable();
		Hashtable layerMetaLinks = new Hashtable();
		
		findObjectsToMerge(layerFather, symbols,allLinks,end1Links, end2Links,layerMetaLinks);
		Enumeration e = symbols.elements();
		
		while (e.hasMoreElements())
		{
			Vector curData = (Vector)e.nextElement();
			// A group of one has nothing to merge, but is still recursed into when it has
			// children.
			if (curData.size() > 1)
			{
				DefaultMutableTreeNode first = (DefaultMutableTreeNode)curData.get(0);
				MapSymbolNode firstNode = (MapSymbolNode)first.getUserObject();
				CmdbObjectID meregedNodeSymbolId = firstNode.getSymbolId();
				SymbolNodeMerged merged = null;
				try	{
					// The code casts the clone to SymbolNodeMerged; a failed clone is logged and
					// rethrown unchecked, which stops the whole merge.
					merged = (SymbolNodeMerged)firstNode.clone();
				}
				catch(CloneNotSupportedException e1){
					cat.error("can't clone firstNode", e1);
					throw new RuntimeException("can't clone firstNode",e1); 
				}
				
				
				
				first.setUserObject(merged);
				
				// An already merged first node brings its existing merge records in through
				// MergedSymbolInfoHash.
				if(firstNode instanceof SymbolNodeMerged)
				{
					SymbolNodeMerged nm = (SymbolNodeMerged)firstNode; 
					merged.addMergeObject(new MergedSymbolInfoHash(nm));
				}
				else
				{
					merged.addMergeObject(new MergedSymbolInfo(firstNode));
				}
							
				for (int j=1;j<curData.size();j++)
				{
					DefaultMutableTreeNode cur = (DefaultMutableTreeNode)curData.get(j);
					MapSymbolNode curNode = (MapSymbolNode)cur.getUserObject();
					merged.addMergeObject(new MergedSymbolInfo(curNode));
					layerFather.remove(cur);
					CmdbObjectID curNodeSymbolId = curNode.getSymbolId();
					// Links indexed under the removed node's id now point to the surviving node,
					// so links that once ended at different duplicates get equal keys when grouped
					// below.
					changeLinksEndsAfterMerge(merged.getSymbolId(),curNodeSymbolId,end1Links,end2Links);
					view.changeTableAfterMerege(curNodeSymbolId, first);
					// The children are copied first because adding a child to first removes it
					// from cur, which would disturb an enumeration over cur's children.
					Vector tmpChilds = new Vector();
					Enumeration en = cur.children();
					while(en.hasMoreElements())
					{
						tmpChilds.add(en.nextElement());
					}
					
					for(Enumeration ee = tmpChilds.elements();ee.hasMoreElements();)
					{ 
						DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)ee.nextElement();
						first.add(curChild);
						SymbolBase sbChild = (SymbolBase)curChild.getUserObject();
						sbChild.setParentId(meregedNodeSymbolId);
						
					}
					
					// Status is recomputed after each member is folded in.
					merged.setMaxStatus();
				}
				// The surviving node now holds the children of every member, so they may contain
				// duplicates of their own.
				mergeLayer(first, view, metaLinks);
			}
			else
			{
				DefaultMutableTreeNode first = (DefaultMutableTreeNode)curData.get(0);
				if (first.getChildCount() > 0)
				mergeLayer(first, view,metaLinks);
			}
		}
		
		// Grouping runs only after the node merge, so the link keys use the rewritten end ids.
		Hashtable Links = findLinksToMerge(allLinks);
		Enumeration el = Links.elements();
		while (el.hasMoreElements())
		{
			Vector curData = (Vector)el.nextElement();
			if (curData.size() > 1)
			{
				DefaultMutableTreeNode firstLink = (DefaultMutableTreeNode)curData.get(0);
				MapSymbolLink curLink = (MapSymbolLink)firstLink.getUserObject();
				SymbolLink linkMereged;
				if (curLink instanceof MapSymbolLinkMeta)
				{
					linkMereged = new SymbolLinkMergedMeta((MapSymbolLinkMeta)curLink);
				}
				else
				{
					linkMereged = new SymbolLinkMerged(curLink);
				}
				
				
				
				IsymbolLinkMerge ilinkMerge = (IsymbolLinkMerge)linkMereged;
				firstLink.setUserObject(linkMereged);
				ilinkMerge.addMergeObject(new MergedSymbolInfo(curLink));
				for (int j=1;j<curData.size();j++)
				{
					DefaultMutableTreeNode cur = (DefaultMutableTreeNode)curData.get(j);
					MapSymbolLink curL = (MapSymbolLink)cur.getUserObject();
					ilinkMerge.addMergeObject(new MergedSymbolInfo(curL));
					layerFather.remove(cur);
					// A folded duplicate is dropped from the meta map so it is neither detached
					// nor reinserted later.
					layerMetaLinks.remove(curL.getSymbolId());
					view.changeTableAfterMerege(curL.getSymbolId(), firstLink);
					
				}
				ilinkMerge.setMaxStatus();
			}
		}
		
		// unmerged meta links are detached here and re-inserted later
		Iterator ii = layerMetaLinks.values().iterator();
		while (ii.hasNext())
		{
			DefaultMutableTreeNode curMeta = (DefaultMutableTreeNode)ii.next();
			// The check uses the node's current user object, which for the first link of a merged
			// group is the object set above.
			if (curMeta.getUserObject() instanceof MapSymbolLinkMeta)
			{
				curMeta.removeFromParent();
				metaLinks.add(curMeta);
			}
		}
	}
	
	
	private static void changeLinksEndsAfterMerge(CmdbObjectID newSymbolId,CmdbObjectID oldSymbolId, Hashtable linkse1, Hashtable linkse2)
	{
		Vector data1 = (Vector)linkse1.get(oldSymbolId);
		
		if (data1 != null)
		{
			for (int i=0;i<data1.size();i++)
			{
				SymbolLink curLink = (SymbolLink)data1.get(i);
				curLink.setEnd1(newSymbolId);
			}
		}
	
		Vector data2 = (Vector)linkse2.get(oldSymbolId);
		
		if (data2 != null)
		{
			for (int i=0;i<data2.size();i++)
			{
				SymbolLink curLink = (SymbolLink)data2.get(i);
				curLink.setEnd2(newSymbolId);
			}
		}
	}
	
	/**
	 * Failures for one meta link are logged and skipped so the rest are still inserted; the outer
	 * catch covers failures outside the loop, such as getting the query manager.
	 */
	public static void reInsertMetaLinks(Vector metaLinks,MapView myView)
	{
		try
		{
		
		
		ViewQueryManager viewQueryManager = myView.getViewQueryManager();
		for (int k=0; k<metaLinks.size(); k++)
		{
			DefaultMutableTreeNode meta = (DefaultMutableTreeNode)metaLinks.get(k);
			MapSymbolLinkMeta ml = (MapSymbolLinkMeta)meta.getUserObject();
			try
			{
			 
				
				DefaultMutableTreeNode end1 = myView.getTreeNode(ml.getRealEnd1());
				DefaultMutableTreeNode end2 = myView.getTreeNode(ml.getRealEnd2());
				CmdbObjectID newEndId1;
				CmdbObjectID newEndId2;
				CmdbObjectID newLinkLayerId;
				// Ends in the same layer keep their own symbol ids and that layer; otherwise the
				// query manager's vector is read as end1 id, end2 id and layer id at indexes 0, 1
				// and 2.
				if (end1.getParent() == end2.getParent())
				{
					SymbolNode e1Symbol = (SymbolNode)end1.getUserObject();	
					SymbolNode e2Symbol = (SymbolNode)end2.getUserObject();
					newEndId1 = e1Symbol.getSymbolId();
					newEndId2 = e2Symbol.getSymbolId(); 
					newLinkLayerId = e1Symbol.getParentId();
				}
				else
				{
						Vector metaLinkEnds = viewQueryManager.getMetaLink(ml.getRealEnd1(), ml.getRealEnd2(),myView.getId());
						newEndId1 = (CmdbObjectID)metaLinkEnds.get(0);
						newEndId2 = (CmdbObjectID)metaLinkEnds.get(1);
						newLinkLayerId = (CmdbObjectID)metaLinkEnds.get(2);
					
				}
				
				
				ml.setEnd2(newEndId2);
				ml.setEnd1(newEndId1);
				ml.setParentId(newLinkLayerId);
				
				// The meta link is attached under the tree node of the chosen layer id.
				DefaultMutableTreeNode linkFather = myView.getTreeNode(newLinkLayerId);
				linkFather.add(meta);
			}
			catch(Exception e)
			{
				cat.error("reInsertMetaLinks cant insert "+ml,e);
			}
			
		}
		}
		catch(Exception e)
		{
			cat.error("MergeLayerUtil.reInsertMetaLinks failed !",e);
		}
	}
	
	
	/**
	 * Nodes are keyed by the string form of their object id. Links are keyed by end1, end2 and
	 * class name joined with '#', for example "A#B#x". Null is returned if reading a link throws.
	 */
	private static String getIdForObjectsAndLinks(SymbolBase symbol)
	{
		if (symbol instanceof SymbolNode)
		{
			return String.valueOf(((SymbolNode)symbol).getObjectId());
		}
		else 
		{
			try
			{	
			SymbolLink sl = (SymbolLink)symbol;
			return String.valueOf(sl.getEnd1())+'#'+String.valueOf(sl.getEnd2())+'#'+sl.getClassName(); 
			}
			catch(Exception e)
			{
				cat.error("MergeLayerUtil.getLinkForId failed !",e);
			}
		}
		return null;
	}
	
	
	/**
	 * Searches depth first; once a node qualifies, its subtree is not searched further, since
	 * mergeLayer recurses on its own, and a leaf yields an empty set.
	 */
	public static HashSet findLayersToMerge(DefaultMutableTreeNode father)
	{
		HashSet result = new HashSet();
		if (!isLayerNeedToBeMereged(father))
		{
			Enumeration e = father.children();
			while (e.hasMoreElements())
			{
				DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)e.nextElement();
				result.addAll(findLayersToMerge(curChild ));
			}
		}
		else
		{
			result.add(father);
		}
		
		return result;
	}
	
	
	
	/**
	 * Only direct node children count and links are ignored; it returns true on the first repeated
	 * object id, for example at the third child when the objects are X, Y, X.
	 */
	public static boolean isLayerNeedToBeMereged(DefaultMutableTreeNode father)
	{
		HashSet objectIds = new HashSet();
		Enumeration e = father.children();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)e.nextElement();
			SymbolBase sb = (SymbolBase)curChild.getUserObject();
			if (sb instanceof SymbolNode)
			{
				CmdbObjectID  objId = ((SymbolNode)sb).getObjectId();
				if (objectIds.contains(objId))
				{
					return true;
				}
				objectIds.add(objId);
			}
		}
		return false;
	}
	
	
	
	
}
