/*
 * Wraps the state holder of one CMDB link as a map edge between two MapNode ends, and keeps the
 * link id and its pql group number. Two links are equal when their link id, group and the ids of
 * both ends match. Ends are compared in order, so a link with its ends swapped is a different
 * link.
 */
package dortanor.server.mapserver;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class MapLink {

	private CmdbLinkID linkId;
	private int pqlGroup;
	private ObjectStateHolder obj;
	protected static Category cat = Category.getInstance(MapLink.class.getName());
	private MapNode linkEnd1;
	private MapNode linkEnd2;
	/**
	 * Errors while reading the holder are logged and not thrown, so a partly built link can remain
	 * with a null id or a group of 0.
	 */
	public MapLink(ObjectStateHolder osh, MapNode end1, MapNode end2){
		try{
			linkId = osh.getCmdbLinkId();
			AttributeStateHolder pqlg = osh.getAttribute("mapnode_pqlgroup");
			// pqlGroup stays 0 when the "mapnode_pqlgroup" attribute is absent or has a null
			// value.
			if(pqlg != null && pqlg.getValue() != null){
				pqlGroup = pqlg.getIntegerValue();
			}
			
			//TODO: do clone
			obj = osh;
			
			linkEnd1 = end1;
			linkEnd2 = end2;
			
			// A null end is only logged. hashCode and equals call getId on the ends, so they throw
			// NullPointerException for such a link.
			if((linkEnd1 == null) || (linkEnd2 == null) ){
				//error
				cat.error("got null in MapLink " + osh.toXmlString());
			}
		}
		catch(Exception e){
			cat.error("cant create mapNode with objectstateholder: "+osh , e);		
		}		
	}
	
	public ObjectStateHolder getObjectStateHolder(){
		return obj;
	}
	
	/**
	 * @return Returns the first end node.
	 */
	public MapNode getEnd1() {
		return linkEnd1;
	}
	
	/**
	 * @return Returns the second end node.
	 */
	public MapNode getEnd2() {
		return linkEnd2;
	}

	/**
	 * @return Returns the linkClass.
	 */
	public String getLInkClass() {
		return obj.getObjectClass();
	}

	/**
	 * @return Returns the id.
	 */
	public CmdbLinkID getId() {
		return linkId;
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
		buf.append("mapLink id: ");
		buf.append(linkId);
		buf.append(", pqlGroup: ");
		buf.append(pqlGroup);
		buf.append(", end1: ");
		buf.append(linkEnd1);
		buf.append(", end2: ");
		buf.append(linkEnd2);
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes a string joined with underscores from the link id, the group and the first end's
		// id.
		CmdbObjectID end1 = getEnd1().getId();
		CmdbObjectID end2 = getEnd1().getId();
		String res = linkId + "_" + pqlGroup + '_' + end1 + '_' + end2;
		int ha = res.hashCode();
		return ha;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Ends are matched only by their MapNode ids, not by their groups. A null linkId on this
		// object makes the call throw.
		if(o instanceof MapLink){
			MapLink myLink = (MapLink)o;
			CmdbLinkID id = myLink.getId();
			int group = myLink.getPqlGroup();
			CmdbObjectID end1 = myLink.getEnd1().getId();
			CmdbObjectID end2 = myLink.getEnd2().getId();
			if( (linkId.equals(id)) 
				 && pqlGroup == group 
				 && getEnd1().getId().equals(end1)
				 && getEnd2().getId().equals(end2)
			){
				return true;
			}
		}
		return false;
	}

}
