/*
 * Defines a map node that stands for a group of symbols built by a grouping rule. It takes its
 * key, icon, label, minimum size and pql node from the rule and the KeyAndIcon. Group identity
 * depends only on the key. Serialization adds the icon, minimum size, key and real class to what
 * MapSymbolNode writes.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.GroupByClass;
import dortanor.server.mapserver.grouprules.KeyAndIcon;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class MapGroup  extends MapSymbolNode  {
	protected static  final transient int DEFAULT_STATE = 1;
	/**
	 * When true, the group label is replaced once by a child's label through setLabelByChild,
	 * which then clears the flag.
	 */
	boolean sholdSetLabelByFirstChild = false;
	protected String key;
	protected String icon;
	protected String groupClass;    
	protected transient int minimumInGroup;
	protected transient ObjectStateHolderVector groupMembers;
	
	/**
	 * An empty or null icon falls back to a default icon name. The real class is the key for
	 * class-based grouping and objects_group otherwise. Failures while building node categories
	 * are logged, not thrown, so the group is still created.
	 */
	public MapGroup(			
			BaseGroupRule groupRule,
			KeyAndIcon keyandicon,
			MapView view,            
			CmdbObjectID fatherId,
			CmdbObjectID symbolId)
	{
		super(symbolId);
		key = keyandicon.getKey();
		icon = keyandicon.getIcon();        
		if (icon == null || icon.length()==0) {             
			setIconName("mapgroupdefaulticon");
			icon = "mapgroupdefaulticon";
			if(cat.isDebugEnabled())
				cat.debug("seting default group icon ");
		}        
		if (groupRule instanceof GroupByClass) {
			groupClass = key;
		} else {
			groupClass = "objects_group";
		}
		label = groupRule.getGroupLabel(keyandicon.getLabel());

		viewId = view.getId();
		minimumInGroup = groupRule.getMinimumInGroup();
		pqlId = groupRule.getGroupPqlNodeNumber();        
		parentId = fatherId;
		groupMembers = new ObjectStateHolderVector();        
		sholdSetLabelByFirstChild = groupRule.shouldSetLabelbyFirstChild(); 
		setParames();
		try { createNodeCategories(view); } catch (Exception e) { cat.error("MapGroup failed.",e); }
	}
	

	private void setParames() {
		try {
			objectId = getSymbolId();
			setNodeClass("mapgroup");
				} catch (Exception e) {
					cat.error("MapGroup.setParames failed !",e);
				}
			}

	public ObjectStateHolderVector getMembers() {
		return groupMembers;
	}

	public void resetMembers() {
		groupMembers = new ObjectStateHolderVector();
	}
	 /**
	  * Hash and equality use only the key, so groups with the same key but different views or
	  * parents count as equal. The key must be non-null for hashCode and equals to work.
	  */
	 public int hashCode() {
	        return key.hashCode();
	}
	public boolean equals(Object o) {
		if (o instanceof MapGroup) {
			MapGroup myGroup = (MapGroup) o;
			String objKey= myGroup.key;
			if ( key.equals(objKey)) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Failures are logged, and the holder is returned with the attributes set so far.
	 */
	public ObjectStateHolder toOSH() {
		ObjectStateHolder group = super.toOSH();
		try {
			group.setAttribute(new AttributeStateHolder("mapnode_icon",icon));
			
			group.setAttribute(new AttributeStateHolder("mapgroup_minimumingroup",new Integer(minimumInGroup)));			

			group.setAttribute(new AttributeStateHolder("mapgroup_key",key));			

			group.setAttribute(new AttributeStateHolder("mapnode_realclass", groupClass));
			
			
		} catch (Exception e) {
			cat.error("MapGroup.toOSH failed !",e);
		}         
		return group;		
	}
	public boolean isSholdSetLabelByFirstChild() {
		return sholdSetLabelByFirstChild;	}

	/**
	 * Copies the child's label and clears the flag, so later children do not change it.
	 */
	public void setLabelByChild(MapSymbolNode child) {
		label = child.getLabel();
		sholdSetLabelByFirstChild = false;
	}

	public int getMinimumInGroup() {
		return minimumInGroup;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String toString() {
		return " symbol id = "+getSymbolId()+" key = "+key+" label = "+label+" icon = "+icon+" type = "+tempType+super.toString();		
	}    
	
    
}
