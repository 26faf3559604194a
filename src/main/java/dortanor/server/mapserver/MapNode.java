/*
 * Represents one CMDB object as a map node, identified by its object id together with its pql
 * group, so the same object in two groups gives two unequal nodes. It also holds sets of son and
 * brother nodes that callers fill through addSon and addBrother. Because those sets use equals and
 * hashCode, a node with the same id and group is stored only once.
 */
package dortanor.server.mapserver;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.HashSet;

import org.apache.log4j.Category;

public class MapNode {

	private CmdbObjectID objectId;
	private int pqlGroup;
	
	protected static Category cat = Category.getInstance(MapNode.class.getName());
	
	//TODO: do I still need to keep the whole object ????
	private ObjectStateHolder obj;
	/**
	 * Raw HashSets. Adding a node equal to one already present leaves the set unchanged.
	 */
	HashSet sons = new HashSet();
	HashSet brothers = new HashSet();
	
	/**
	 * Errors are logged and not thrown, so objectId or obj may stay null and pqlGroup 0. With obj
	 * null, getObjectClass throws NullPointerException.
	 */
	public MapNode(ObjectStateHolder osh){
		try{
			objectId = osh.getCmdbObjectId();
			AttributeStateHolder pqlg = osh.getAttribute("mapnode_pqlgroup");
			// pqlGroup stays 0 when the "mapnode_pqlgroup" attribute is absent or null.
			if(pqlg != null && pqlg.getValue() != null){
				pqlGroup = pqlg.getIntegerValue();
			}
			obj = osh;
		}
		catch(Exception e){
			cat.error("cant create mapNode with objectstateholder: "+osh , e);
		}
	}
	
	public String getObjectClass(){
		return obj.getObjectClass();
	}
	public ObjectStateHolder getObjectStateHolder(){
		return obj;
	}
	
	/**
	 * Builds a node from id and group alone. obj stays null, so getObjectStateHolder returns null
	 * and getObjectClass throws NullPointerException.
	 */
	public MapNode(CmdbObjectID a_objId, int a_pqlGroup){
		objectId = a_objId;
		pqlGroup = a_pqlGroup;
	}
	/**
	 * @return Returns the id.
	 */
	public CmdbObjectID getId() {
		return objectId;
	}

	

	/**
	 * @return Returns the pqlGroup.
	 */
	public int getPqlGroup() {
		return pqlGroup;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("mapNode id: ");
		buf.append(objectId);
		buf.append(", pqlGroup: ");
		buf.append(pqlGroup);
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Consistent with equals: an id that prints as abc with group 3 hashes the string "abc_3".
		String res = objectId + "_" + pqlGroup;
		int ha = res.hashCode();
		return ha;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if(o instanceof MapNode){
			MapNode myNode = (MapNode)o;
			CmdbObjectID id = myNode.getId();
			int group = myNode.getPqlGroup();
			// A null objectId on this node makes the call throw NullPointerException.
			if( (objectId.equals(id)) && pqlGroup == group ){
				return true;
			}
		}
		return false;
	}
	
	public void addSon(MapNode son){
		sons.add(son);
	}
	/**
	 * Returns the live set, so changes made by the caller change this node's sons; getBrothers
	 * behaves the same way.
	 */
	public HashSet getSons(){
		return sons;
	}
	
	public void addBrother(MapNode brother){
		brothers.add(brother);
	}
	public HashSet getBrothers(){
		return brothers;
	}
		

}
