/*
 * Defines a map link symbol that stands for a group of links between two end objects, as produced
 * by a grouping rule. The constructor takes the key, icon, label, minimum size, pql node and
 * directedness from the rule. It sets the link class to mapgrouplink before building link
 * categories. Identity depends on the key and both ends. addSonToGroup counts member links.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.GroupByClass;
import dortanor.server.mapserver.grouprules.KeyAndIcon;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

public class MapLinkGroup  extends MapSymbolLink  implements Serializable {
	protected String key;
	protected String icon;
	protected String groupClass;
	protected int minimumInGroup;
	protected ObjectStateHolderVector groupMembers;
	boolean isNotDirected;

	/**
	 * Category creation failures are logged, but the declared Exception can still come from the
	 * super constructor or the rule calls.
	 */
	public MapLinkGroup(			
			BaseGroupRule groupRule,
			KeyAndIcon keyAndIcon,
			MapView view,
			CmdbObjectID fatherId,
			CmdbObjectID end1,
			CmdbObjectID end2,
			CmdbLinkID symbolId)
	throws java.lang.Exception
	{
		super(symbolId);
		key = keyAndIcon.getKey();  
		
		icon = keyAndIcon.getIcon();
		// Class-based grouping uses the key as the real class. Any other rule reports links_group.
		if (groupRule instanceof GroupByClass) {
			groupClass = key;
		} else {
			groupClass = "links_group";
		}
		String groupLabel = groupRule.getGroupLabel(keyAndIcon.getLabel());
		if (groupLabel != null)
			labelCenter = groupLabel.intern();
		else
			labelCenter = groupLabel;
			
		labelCenter = groupRule.getGroupLabel(keyAndIcon.getLabel()); 
		minimumInGroup   = groupRule.getMinimumInGroup();
		pqlId = groupRule.getGroupPqlNodeNumber();
		viewId = view.getId();        
		parentId = fatherId;
		groupMembers = new ObjectStateHolderVector();     
		className = "mapgrouplink";
		setParams();
		this.end1 = end1;
		this.end2 = end2;
		isNotDirected = groupRule.isNotDirected();            
		nodeClass = "mapgrouplink";
		try {createLinkCategories(view);}         catch (Exception e) {cat.error("MapGroup failed.",e);}	
	}

	private void setParams() {
	}

	/**
	 * Hashes the string key_end1_end2, which stays consistent with equals because equal keys and
	 * ends give equal strings. End order matters, so (a, b) and (b, a) are different groups even
	 * when the rule is not directed.
	 */
	public int hashCode() {
		String code = key +'_'+end1+'_'+end2;
		return code.hashCode();
	}
	public boolean equals(Object o) {
		if (o instanceof MapLinkGroup) {
			MapLinkGroup otherGroup = (MapLinkGroup) o; 
			if (key.equals(otherGroup.key) &&
					end1.equals(otherGroup.end1) &&
					end2.equals(otherGroup.end2)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns null on any failure, unlike MapGroup.toOSH, so callers must check for null.
	 */
	public ObjectStateHolder toOSH() {
		try {
			ObjectStateHolder group = super.toOSH();
			group.setAttribute(new AttributeStateHolder("mapgrouplink_minimumingroup",new Integer(minimumInGroup)));              
            group.setAttribute(new AttributeStateHolder("maplink_notDirected",Boolean.valueOf(isNotDirected))); 			
			group.setAttribute(new AttributeStateHolder("mapgrouplink_key",key));
			group.setAttribute(new AttributeStateHolder("mapnode_realclass", groupClass));			
			return group;
		} catch (Exception e) {
			cat.error("MapLinkGroup.toOSH failed !",e);
			return null;
		}        
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}



	/**
	 * Increments the member count inherited from MapSymbolLink, once per added link.
	 */
	public void addSonToGroup() throws java.lang.Exception {
		sonsSymbolCount++;
	}
	public String toString() {
		return "link group - symbol id "+getSymbolId()+" key = "+key+" label = "+labelCenter;		
	}    

}
