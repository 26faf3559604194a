/*
 * Models one link drawn on a map view between the objects end1 and end2, with three labels, an
 * undirected flag, and manual and current bend-point lists. The ObjectStateHolder constructor and
 * toOSH map these fields to and from "maplink" attributes. Manual coordinates travel as a
 * "#"-separated string through transformCoordinatesToVector and transformCoordinatesToString.
 * Identity rests on symbolId, the holder's own link ID, which equals and hashCode compare, while
 * linkId is a separate ID carried in the "mapnode_nodeId" attribute.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.awt.Point;
import java.util.Iterator;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class represent LINK in view (Map)
 *
 */

public class SymbolLink extends SymbolBase {
	
	/**
	 * Set only by constructors and has no setter. It keys equals and hashCode, so links built with
	 * the no-argument constructor have a null symbol id and all equal each other.
	 */
	private CmdbLinkID symbolId=null;
	protected CmdbLinkID linkId;
	protected CmdbObjectID end1;
	protected CmdbObjectID end2;
	/**
	 * List of java.awt.Point bend points. Only this list is saved by toOSH; coordinationsCurrent
	 * is held in memory only.
	 */
	protected Vector coordinationsManual=null;
	protected Vector coordinationsCurrent=null;

	protected String labelTop=null;
	protected String labelCenter=null;
	protected String labelBottom=null;
	protected boolean isBiDirected=false;
	
	public SymbolLink() {
		this.setNodeClass("maplink");
	}
	
	protected SymbolLink(CmdbLinkID linkID) {
		this();
		symbolId = linkID;
	}
	
	/**
	 * The manual coordinate Vector is shared with the source, not copied. coordinationsCurrent is
	 * not copied at all, so it starts null.
	 */
	public SymbolLink(SymbolLink link) {
		super(link);
		linkId=link.linkId;
		symbolId=link.symbolId;
		end1=link.end1;
		end2=link.end2;
		coordinationsManual=link.coordinationsManual;
		labelTop=link.labelTop;
		if(link.labelCenter!=null)
			labelCenter=link.labelCenter.intern();
		else
			labelCenter=link.labelCenter;
			
		labelBottom=link.labelBottom;	
		isBiDirected=link.isBiDirected();
		setNodeClass("maplink");
	}
	
	public SymbolLink(ObjectStateHolder osh) {
		super(osh);
		// symbolId comes from the holder's own link ID, while linkId is read from the
		// "mapnode_nodeId" attribute below.
		symbolId = osh.getCmdbLinkId();
	
	    try {
			AttributeStateHolder nodeid = osh.getAttribute("mapnode_nodeId");
			if(nodeid!=null && nodeid.getValue()!= null ) {
				linkId=(CmdbLinkID)nodeid.getValue();
			}
			
			AttributeStateHolder atend1 = osh.getAttribute("link_end1");
			if( atend1!=null && atend1.getValue()!=null ) {
				// Link ends are stored as nested object holders, and only their object IDs are
				// kept.
				ObjectStateHolder tmp= (ObjectStateHolder)atend1.getValue();
				end1=tmp.getCmdbObjectId();
			}
			
			AttributeStateHolder atend2 = osh.getAttribute("link_end2");
			if(atend2!=null && atend2.getValue()!=null ) {
				ObjectStateHolder tmp2= (ObjectStateHolder)atend2.getValue() ;
				end2=tmp2.getCmdbObjectId();
			}
			
			AttributeStateHolder cLabel= osh.getAttribute("mapnode_label");
			if(cLabel!=null && cLabel.getValue()!=null ) {
				labelCenter=cLabel.getStringValue().intern();
			}
			
			// Read after "mapnode_label", so when both are present "maplink_label" wins; toOSH
			// writes the same text under both keys.
			AttributeStateHolder UcLabel= osh.getAttribute("maplink_label");
			if(UcLabel!=null && UcLabel.getValue()!=null ) {
				labelCenter=UcLabel.getStringValue().intern();
			}
			// End2 feeds labelTop and End1 feeds labelBottom, and toOSH uses the same pairing.
			AttributeStateHolder tLabel= osh.getAttribute("maplink_labelEnd2");
			if(tLabel!=null && tLabel.getValue()!=null ) {
				labelTop=tLabel.getStringValue();
			}
			AttributeStateHolder bLabel= osh.getAttribute("maplink_labelEnd1");
			if(bLabel!=null && bLabel.getValue()!=null ) {
				labelBottom=bLabel.getStringValue();
			}
			
			AttributeStateHolder man= osh.getAttribute("maplink_manualCord");
			if (man!=null && man.getValue()!=null) {
				String val=man.getStringValue();
				coordinationsManual = transformCoordinatesToVector(val); 
			}
			
			AttributeStateHolder notDirectedAttr= osh.getAttribute("maplink_notDirected");
			if (notDirectedAttr!=null && notDirectedAttr.getValue()!=null) {
				// A missing attribute leaves the link directed (false). This matches toOSH, which
				// writes the attribute only when it is true.
				isBiDirected=notDirectedAttr.getBooleanValue();
			}
			
			AttributeStateHolder attrclass= osh.getAttribute("mapnode_realclass");
			if (attrclass!=null && attrclass.getValue()!=null) {
				setClassName(attrclass.getStringValue());
			}
			
			// Overrides any class name taken from "mapnode_realclass". toOSH writes the name back
			// only under "mapnode_realclass".
			AttributeStateHolder attrc= osh.getAttribute("maplink_realclass");
			if (attrc!=null && attrc.getValue()!=null) {
				setClassName(attrc.getStringValue());
			}
			
	    }
	    catch (DortanorIllegalParameterException e) {
	    	// The exception is logged and swallowed, so fields read before the failing attribute
	    	// stay set and the rest keep their defaults.
	    	cat.error("SymbolLink.SymbolLink failed !",e);
	    }

	}
	
	public void setBiDirected(boolean isBiDirected) {
		this.isBiDirected=isBiDirected;
	}
	
	public boolean isBiDirected() {
		return isBiDirected;
	}
	
	/**
	 * Returns the live Vector, so changes made by the caller alter this link's stored points.
	 */
	public Vector getCoordinationsManual() {
		return coordinationsManual;
	}

	public Vector getCoordinationsCurrent() {
		return coordinationsCurrent;
	}
	
	public void setCoordinationsManual(String coordinations) {
		coordinationsManual=transformCoordinatesToVector(coordinations);
	}
	
	public void setCoordinationsCurrent(Vector coordinations) {
		coordinationsCurrent=coordinations;
	}
	
	public void setCoordinationsManual(Vector coordinations) {
		coordinationsManual=coordinations;
	}
	
	/**
	 * Clears only the manual points and leaves coordinationsCurrent as it is.
	 */
	public void resetAllCordinations() {
		coordinationsManual=null;
	}
	
	public ObjectStateHolder toOSH() {
		ObjectStateHolder osh = super.toOSH();
		osh.setCmdbLinkId(symbolId);
		osh.setObjectClass(getNodeClass());
		try {
			osh.setAttribute(new AttributeStateHolder("mapnode_nodeId",linkId));
			osh.setAttribute(new AttributeStateHolder("link_end1",new ObjectStateHolder("object",6,end1)));
			osh.setAttribute(new AttributeStateHolder("link_end2",new ObjectStateHolder("object",6,end2)));
			if(labelCenter!=null) {
				osh.setAttribute(new AttributeStateHolder("mapnode_label",labelCenter));
				osh.setAttribute(new AttributeStateHolder("maplink_label",labelCenter));
			}
			if (labelBottom!=null)
				osh.setAttribute(new AttributeStateHolder("maplink_labelEnd1",labelBottom));
			if (labelTop!=null)
				osh.setAttribute(new AttributeStateHolder("maplink_labelEnd2",labelTop));
			
			if(coordinationsManual!=null) {
				// An empty Vector is written as an empty string, which
				// transformCoordinatesToVector reads back as an empty Vector rather than null.
				osh.setAttribute(new AttributeStateHolder("maplink_manualCord",transformCoordinatesToString(coordinationsManual)));
			}
			
			if(isBiDirected)
				osh.setAttribute(new AttributeStateHolder("maplink_notDirected",Boolean.valueOf(isBiDirected)));
			
			if(getClassName()!=null)
				osh.setAttribute(new AttributeStateHolder("mapnode_realclass",getClassName()));
		}
		catch (DortanorIllegalParameterException e) {
        	cat.error("SymbolLink.toOSH failed !",e);
        }
       return osh;
	}

	/*
	 * @see SymbolBase#toXmlString()
	 */
	public String toXmlString() {
			  return toOSH().toXmlString(); 
	}

	
	public String getLabelTop() {
		return labelTop;
	}
	
	public void setLabelTop(String labelTop) {
		this.labelTop = labelTop;
	}
	
	public String getLabelCenter() {
		return labelCenter;
	}
	
	public void setLabelCenter(String labelCenter) {

		// Non-null labels are interned here, as in the copy and holder constructors, so identical
		// label text shares one String instance.
		if(labelCenter!=null)
			this.labelCenter=labelCenter.intern();
		else
			this.labelCenter=labelCenter;
	}
	
	public String getLabelBottom() {
		return labelBottom;
	}
	
	public void setLabelBottom(String labelBottom) {
		this.labelBottom = labelBottom;
	}
	
	// Serializes the points as "x#y#x#y#..."
	protected String transformCoordinatesToString(Vector coords) {
		// Each coordinate is truncated to int, and a trailing "#" follows the last y. For points
		// (10,20) and (30,40) the result is "10#20#30#40#", and a null Vector gives an empty
		// string.
		String path="";
		if (coords!=null) {
			for (Iterator iterator = coords.iterator();iterator.hasNext();)	{
				Point point = (Point)iterator.next();
				path+=(int)point.getX()+"#"+(int)point.getY()+"#";
			}
		}
		return path;
	}

	protected Vector transformCoordinatesToVector(String coords) {
		Vector points=new Vector(0);
		if (coords!=null && coords.length()>0) {
			// StringTokenizer skips the empty token after a trailing "#", so "10#20#30#40#" yields
			// two points. Tokens are taken as x,y pairs: an odd count makes the second nextToken
			// throw NoSuchElementException, and non-numeric text makes parseInt throw
			// NumberFormatException; neither is caught here.
			StringTokenizer token=new StringTokenizer(coords, "#");
			while(token.hasMoreTokens())	{
				String x=token.nextToken();
				String y=token.nextToken();
				Point point=new Point(Integer.parseInt(x), Integer.parseInt(y));
				points.add(point);
			}
		}
		return points;
	}
	
	public String toString()
	{
		String s=super.toString();
		s+="[label = "+labelCenter+"]";
		s+="[end1 = "+end1+"]";
		s+="[end2 = "+end2+"]";
		s+="[is B directed = "+isBiDirected()+"]";
		return s;
	}
		
	public Object clone() throws CloneNotSupportedException {		
		// The manual Vector is replaced by its own clone, so adding or removing points on the copy
		// leaves this link alone. Vector.clone is shallow, so the Point objects stay shared.
		SymbolLink sl= (SymbolLink)super.clone();
		if(coordinationsManual!=null) {
			sl.setCoordinationsManual((Vector)this.getCoordinationsManual().clone());
		}
		return sl;
	}


	public CmdbLinkID getSymbolId() {
		return symbolId;
	}

	/**
	 * @return CmdbLinkID
	 */
	public CmdbLinkID getLinkId() {
		return linkId;
	}
	
	public void setLinkId(CmdbLinkID linkId) {
		 this.linkId = linkId;
	}
	
	/**
	 * @return CmdbObjectID of the End1
	 */
	public CmdbObjectID getEnd1() {
		return end1;
	}
	
	public void setEnd1(CmdbObjectID end) {
		 this.end1 = end;
	}
	
	/**
	 * @return CmdbObjectID of the End2
	 */
	public CmdbObjectID getEnd2() {
		return end2;
	}
	
	public void setEnd2(CmdbObjectID end) {
		 this.end2 = end;
	}
	
    /* (non-Javadoc)
     * Return true if both links hold equal symbol ids
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Links compare only by symbolId, so two links with different ends or labels but the same
        // symbol id are equal, including a SymbolMetaLink and a plain SymbolLink.
        if(obj!=null && obj instanceof SymbolLink)
            return Objects.equals(this.getSymbolId(), ((SymbolLink)obj).getSymbolId());
        else
            return false;
    }
    
    /* (non-Javadoc)
     * Returns a hashcode (the hashcode of the symbol id - CmdbLinkID)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // A link without a symbol id, as the no-argument or Vector-based constructors build it,
        // hashes to 0.
        return Objects.hashCode(this.getSymbolId());
    }

}
