package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrStatistics;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventContainerIdList;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.packaging.PackageDeployer;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public final class EventTopologyRulesManager extends EventRulesManager implements PackageDeployer
{
	static final Category catStat = Category.getInstance("CorrStatistics");

	private static Hashtable corrStatistics = null;
	private static ChangeListenerID tqlListenerID = null;
	private static ChangeListenerID tqlDefListenerID = null;

	/**
	 * Walks the tree twice depth-first. The first pass gives object nodes labels and possibly new
	 * map numbers. The second pass records link end numbers and fills mapNodes with number-to-node
	 * entries. Nodes queued in nodesToRemove are never removed.
	 */
	private void buildMapForRootCause(DefaultMutableTreeNode treeNode, Hashtable mapNodes){
		Enumeration enumeration = treeNode.depthFirstEnumeration();
		IntegerVector formerNodes = new IntegerVector();
		Vector nodesToRemove = new Vector();

		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode recTreeNode = (DefaultMutableTreeNode) enumeration.nextElement();
			ObjectStateHolder objSH = (ObjectStateHolder)recTreeNode.getUserObject();

			if (cat.isDebugEnabled()) {
				cat.debug("EventTopologyRulesManager.getBaseRootCause TREENODE root : "+recTreeNode.isRoot());
				cat.debug("EventTopologyRulesManager.getBaseRootCause TREENODE level: "+recTreeNode.getLevel());
				cat.debug("EventTopologyRulesManager.getBaseRootCause TREENODE : "+objSH.toXmlString());
			}

			try{

				AttributeStateHolder attrSH = objSH.getAttribute("map_node");
				if (attrSH != null) {
					Integer nodeNumber = new Integer(attrSH.getIntegerValue());
					attrSH = objSH.getAttribute("recursivemap_isobject");
					Enumeration children = treeNode.children();
					// Link nodes are skipped in the first pass and are only handled in the second
					// pass, where they read the numbers already set on their neighbours.
					if (attrSH != null && attrSH.getBooleanValue() == false) {
						continue;
					} else {
						EventContainerId eventContainerId = EventContainerId.Factory.restoreId(objSH);
						if (!eventContainerId.isLink()) {
							CmdbObjectID objectId = EventContainerId.getObjectId(eventContainerId);
							String label = worldSelectorDAO.getGlobalLabelFunction(objectId);
							objSH.setAttribute(new AttributeStateHolder("mapnode_label", label));
						}

						objSH.setAttribute(new AttributeStateHolder("recursivemap_isobject", Boolean.TRUE));

						formerNodes.clear();
						// Object nodes at odd depth are renumbered. Their link children sit at the
						// next level, and the object under each link is found through getNextNode.
						if (recTreeNode.getLevel() % 2 != 0) {
							while (children.hasMoreElements()) {
								DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
								ObjectStateHolder childObjSH = (ObjectStateHolder)childNode.getUserObject();
								attrSH = childObjSH.getAttribute("recursivemap_isobject");
								if (attrSH != null && attrSH.getBooleanValue() == false) {
									// getNextNode on a link node returns its first child in
									// preorder, which is the object at the link's far end. A link
									// with no child would give null here.
									DefaultMutableTreeNode childNode2 = childNode.getNextNode();
									childObjSH = (ObjectStateHolder)childNode2.getUserObject();
									if (EventContainerId.Factory.restoreId(childObjSH).equals(
											EventContainerId.Factory.restoreId(objSH))) {
										attrSH = childObjSH.getAttribute("map_node");
										// A link whose far end is the same object but has no
										// "map_node" is queued and adds no number.
										if (attrSH == null) {
											nodesToRemove.add(childNode);
											continue;
										} else {
											Integer childNodeNumber = new Integer(attrSH.getIntegerValue());
											attrSH = objSH.getAttribute("map_node");
											formerNodes.add(childNodeNumber);
										}
									}
									continue;
								} else if (attrSH == null) {
									nodesToRemove.add(childNode);
								}
							}

							Integer temp = null;
							Integer temp2 = null;
							IntegerVector allTemp = new IntegerVector();

							// collect candidate node numbers relative to this node's number
							for(int i = 0; i < formerNodes.size(); i++){
								if(temp == null){
									temp = (Integer)formerNodes.get(i);
									// A single matching child is taken as the candidate directly,
									// since there is nothing to compare it with.
									if(formerNodes.size() == 1)
										allTemp.add(temp);
								} else{
									temp2 = (Integer)formerNodes.get(i);
									// Each pair is compared with this node's number, and at most
									// one candidate is added per later entry. Example: node 3 with
									// children 5 then 8 adds 5, since 5 < 8 and 3 < 5.
									if(temp.intValue() < temp2.intValue() && nodeNumber.intValue() < temp.intValue()){
										allTemp.add(temp);
									}else if(temp2.intValue() < temp.intValue() && nodeNumber.intValue() < temp2.intValue()){
										// When the new entry is smaller than the held one but
										// still above this node, it replaces the held value as the
										// comparison base and nothing is added.
										temp =  temp2;
									}else if(temp.intValue() < nodeNumber.intValue() && nodeNumber.intValue() < temp2.intValue()){
										allTemp.add(temp2);	
									}else if(temp2.intValue() < nodeNumber.intValue() && nodeNumber.intValue() < temp.intValue()){
										allTemp.add(temp);
									}
								}
							}

							// the smallest candidate becomes the node's map number
							temp = null;
							for(int i = 0; i < allTemp.size(); i++){
								if(temp == null){
									temp = (Integer)allTemp.get(i);
								}else{
									temp2 = (Integer)allTemp.get(i);
									if(temp.intValue() > temp2.intValue()){
										temp = temp2;
									}
								}
							}
							// If no candidate was found, the node keeps its current "map_node".
							if(temp != null){
								objSH.setAttribute(new AttributeStateHolder("map_node", temp));
							}


						}
					}
				} else {
					// A node without "map_node" is queued and the walk stops at once, so nodes
					// after it in depth-first order keep their original attributes.
					nodesToRemove.add(recTreeNode);
					break;
				} 
			} catch (Exception ex) {
				// A failure on one node is printed and the walk continues with the next node.
				ex.printStackTrace();
			}
		}

		// The second pass reads the numbers fixed by the first pass, so the passes cannot be
		// merged or reordered.
		enumeration = treeNode.depthFirstEnumeration();
		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode recTreeNode = (DefaultMutableTreeNode) enumeration.nextElement();
			ObjectStateHolder objSH = (ObjectStateHolder)recTreeNode.getUserObject();
			ObjectStateHolderVector objSHV = new ObjectStateHolderVector();
			try{
				AttributeStateHolder attrSH = objSH.getAttribute("map_node");
				// Throws when "map_node" is missing. The catch below then skips the node, so it is
				// left out of mapNodes.
				Integer nodeNumber = new Integer(attrSH.getIntegerValue());
				attrSH = objSH.getAttribute("recursivemap_isobject");
				if (attrSH != null && attrSH.getBooleanValue() == false) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)recTreeNode.getParent();
					ObjectStateHolder parentObjSH = (ObjectStateHolder)parentNode.getUserObject();
					attrSH = parentObjSH.getAttribute("map_node");
					Integer parentNodeNumber = new Integer(attrSH.getIntegerValue());
					// Only the first child is used as the link's second end. A link node with no
					// children throws here, and the node is left out of mapNodes.
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)recTreeNode.getChildAt(0);
					ObjectStateHolder childObjSH = (ObjectStateHolder)childNode.getUserObject();
					attrSH = childObjSH.getAttribute("map_node");
					Integer childNodeNumber = new Integer(attrSH.getIntegerValue());

					ObjectStateHolder end1 = (ObjectStateHolder)objSH.getAttribute("link_end1").getValue();
					end1.setAttribute(new AttributeStateHolder("pqllink_end1number",parentNodeNumber));

					ObjectStateHolder end2 = (ObjectStateHolder)objSH.getAttribute("link_end2").getValue();
					end2.setAttribute(new AttributeStateHolder("pqllink_end2number",childNodeNumber));
				}
				objSHV.add(objSH);
				// Each number maps to a vector with just this node, so a later node with the same
				// number replaces the earlier entry.
				mapNodes.put(nodeNumber,objSHV);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void printStatistics()
    {
        // Throws NullPointerException when corrStatistics has not been assigned, since it starts
        // as null.
        Enumeration ruleNames = corrStatistics.keys();
        if(catStat.isDebugEnabled())
        {
            catStat.debug("----------------- Start printing statistics for active rules-----------------");
        }
        while(ruleNames.hasMoreElements())
        {
            String ruleName = (String)ruleNames.nextElement();
            CorrStatistics corrStat = (CorrStatistics)corrStatistics.get(ruleName);
            corrStat.printStatistics();
        }

        if(catStat.isDebugEnabled())
        {
            catStat.debug("----------------- End printing statistics for active rules-----------------");
        }
    }

	private static Collection getTriggerNodes(EventTopologyRuleAttr eventTopologyRuleAttr)
	{
		// Only the keys are returned. They are a live view of the map, not a copy.
		return eventTopologyRuleAttr.getTriggerNodeNumbers().keySet();
	}

	private CmdbIdsVector eventContainerIdListToCmdbIdsVector(EventContainerIdList eventContainerIdList)
	{
		CmdbIdsVector cmdbIdsVector = new CmdbIdsVector();
		for(int i=0; i<eventContainerIdList.size(); i++)
		{
			EventContainerId id = eventContainerIdList.get(i);
			if(id.isLink())
			{
				CmdbLinkID linkId = EventContainerId.getLinkId(id);
				cmdbIdsVector.add(linkId);
			}
			else
			{
				CmdbObjectID objectId = EventContainerId.getObjectId(id);
				cmdbIdsVector.add(objectId);
			}
		}
		return cmdbIdsVector;
	}

	private static EventContainerIdList cmdbIdsVectorToEventContainerIdList(CmdbIdsVector cmdbIdsVector)
	{
		EventContainerIdList eventContainerIdList = new EventContainerIdList();
		// Entries are split by cmdbIdsVector.isLink(i), so a wrong flag would fail on the cast to
		// the link or object ID type.
		for(int i=0; i<cmdbIdsVector.size(); i++)
		{
			Object id = cmdbIdsVector.get(i);
			if(cmdbIdsVector.isLink(i))
			{
				EventContainerId eventContainerId = EventContainerId.Factory.restoreFromLinkId((CmdbLinkID)id);
				eventContainerIdList.add(eventContainerId);
			}
			else
			{
				EventContainerId eventContainerId = EventContainerId.Factory.restoreFromObjectId((CmdbObjectID)id);
				eventContainerIdList.add(eventContainerId);
			}
		}
		return eventContainerIdList;
	}

	private static ObjectStateHolder getObjSH(EventContainerId id, String classNameOfObj)
	{
		ObjectStateHolder triggerInfo = null;
		String className = classNameOfObj;
		try
		{
			if(id.isLink())
			{
				CmdbLinkID cmdbLinkId = EventContainerId.getLinkId(id);
				if(className == null)
					className = worldSelectorDAO.getLinkClass(cmdbLinkId).getName();
				// Returns null instead of throwing when the class lookup fails, because the catch
				// below swallows every exception.
				triggerInfo = new ObjectStateHolder(className, 6, cmdbLinkId);
			}
			else
			{
				CmdbObjectID cmdbObjectId = EventContainerId.getObjectId(id);
				if(className == null)
					className = worldSelectorDAO.getObjectClass(cmdbObjectId).getName();
				triggerInfo = new ObjectStateHolder(className, 6, cmdbObjectId);
			}

		}
		catch(Exception ex)
		{}
		return triggerInfo;
	}

	private static String getClassName(EventContainerId id)
	{
		String className = null;
		try
		{
			if(id.isLink())
			{
				CmdbLinkID cmdbLinkId = EventContainerId.getLinkId(id);
				className = worldSelectorDAO.getLinkClass(cmdbLinkId).getName();
			}
			else
			{
				CmdbObjectID cmdbObjectId = EventContainerId.getObjectId(id);
				className = worldSelectorDAO.getObjectClass(cmdbObjectId).getName();
			}
		}
		catch(DortanorDataException exp)
		{
			// Error code 10001 maps to the class name "data". Any other data error leaves the name
			// null.
			if(10001 == exp.getErrorCode())
			{
				className = "data";
			}
		}
		catch(Exception ex)
		{
			className = null;
		}
		return className;
	}

	public static ChangeListenerID getCorrTqlDefListenerID()
	{
		return tqlDefListenerID;
	}

	public static ChangeListenerID getCorrTqlListenerID()
	{
		return tqlListenerID;
	}

	private static HashSet getIds(ObjectStateHolderVector triggersData)
	{
		// Because this is a set, duplicate IDs among the triggers appear only once and their order
		// is not kept.
		HashSet set = new HashSet();
		for(int i=0; i<triggersData.size(); i++)
		{
			ObjectStateHolder objSH = (ObjectStateHolder)triggersData.get(i);
			EventContainerId id = EventContainerId.Factory.restoreId(objSH);
			if(id.isLink())
			{
				CmdbLinkID linkId = EventContainerId.getLinkId(id);
				set.add(linkId);
			}
			else
			{
				CmdbObjectID objectId = EventContainerId.getObjectId(id);
				set.add(objectId);
			}
		}
		return set;
	}
}
