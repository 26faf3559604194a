package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * <p>Title: SymbolNode</p>
 * <p>Description: contain information about a node in <code>Symbolnfo Object</code> --> <code>SymbolNodeVector</code> to <code>SymbolsInfo Object</code>.</p>
 * <p>n object, which stores the symbols: links, nodes, rules, attributes, etc..</p>
 * <p>Symbol includes all the symbol information: label, icon, cu-id, color.</p>
 * <p>SymbolNode symbols include information about nodes only.</p>
 *
 */

public class SymbolNode extends SymbolBase implements Serializable
{
	/** class attribute */
	 private CmdbObjectID symbolId = null;

	/** map node coordinations after the layout, automatic or not */
	 protected java.awt.Rectangle coordinationsCurrent = null;

	/** object manual coordinations */
	 protected java.awt.Rectangle coordinationsManual = null;

	/** object id,linked objectId that this symbol refers to */
	 protected CmdbObjectID objectId = null;

	 protected CmdbObjectIds allSoftIds = null;
	 protected CmdbObjectID softLinkRealSymbolId = null;

	 protected String iconName = null;

	 protected String label = null;

	 /** map name where this node presents */
	 protected String path = "";

	 /** layer which related to this node */
	 protected LayerLayout layerProperties = null;


	/** creates empty SymbolNode */
	 protected SymbolNode()
	{
		super();
		// The node class defaults to "mapnode"; the copy constructor sets it again after
		// super(symbol).
		setNodeClass("mapnode");
	}

	/** creates empty SymbolNode with given symbolid */
	 protected SymbolNode(CmdbObjectID symbolId)
	{
		// Runs the no-arg constructor first so the node class is set before the id is assigned.
		this();
		this.symbolId=symbolId;
	}

	/** creates a copy of the given symbol with the given symbolid */
	 protected SymbolNode(SymbolNode symbol,CmdbObjectID symbolId)
		{
			// Copies every field of the given symbol, then replaces only the symbol id.
			this(symbol);
			this.symbolId = symbolId;
	}

	/** creates a copy of the given symbol */
	 protected SymbolNode(SymbolNode symbol)
	{
		super(symbol);
		// Fields are shared by reference, so the copy and the source hold the same Rectangle and
		// CmdbObjectIds instances.
		this.objectId=symbol.objectId;
		this.symbolId = symbol.symbolId;
		this.coordinationsManual= symbol.coordinationsManual;
		this.allSoftIds = symbol.allSoftIds;
		this.softLinkRealSymbolId = symbol.softLinkRealSymbolId;
		this.iconName = symbol.iconName;
		this.label = symbol.label;
		// Resets the node class to "mapnode" even when the source symbol carried another class.
		setNodeClass("mapnode");
	}

	/** creates SymbolNode from the given <code>ObjectStateHolder</code>.
	 * *@param osh: The <code>ObjectStateHolder</code> containing the symbol information. */
	 public SymbolNode(ObjectStateHolder osh)
	{
		super(osh);
		// The symbol id comes from the holder's own id, while the linked object id comes from the
		// "mapnode_nodeId" attribute.
		this.symbolId =osh.getCmdbObjectId();
		// Each attribute is optional; a missing or null attribute leaves the field at its default,
		// so path stays "".
		try {
			AttributeStateHolder nodeid= osh.getAttribute("mapnode_nodeId");
			if(nodeid!=null && nodeid.getValue()!=null)
				objectId=(CmdbObjectID) nodeid.getValue();

			AttributeStateHolder softLinkRealSymbolId = osh.getAttribute("mapnode_softLinkRealSymbolId");
			if( softLinkRealSymbolId != null && softLinkRealSymbolId.getValue() != null )
					this.softLinkRealSymbolId = (CmdbObjectID) softLinkRealSymbolId.getValue();

			AttributeStateHolder soft = osh.getAttribute("mapnode_softlink");
			if( soft != null && soft.getValue() != null )
				allSoftIds = stringVectorToSoftIds((StringVector) soft.getValue());

			AttributeStateHolder lablatr = osh.getAttribute("mapnode_label");
			if(lablatr!=null && lablatr.getValue()!=null) {
				label = lablatr.getStringValue();
			}

			AttributeStateHolder iconatr= osh.getAttribute("mapnode_icon");
			if(iconatr!=null && iconatr.getValue()!=null){
				// Icon names are interned, the same as in setIconName.
				iconName=iconatr.getStringValue().intern();
			}


			AttributeStateHolder layerp = osh.getAttribute("mapnode_layerproperties");
			if (layerp != null && layerp.getValue() != null) {
				ObjectStateHolder val = (ObjectStateHolder)layerp.getValue();
				layerProperties = new LayerLayout(val);
			}

			AttributeStateHolder man= osh.getAttribute("mapnode_manualCord");
			if(man!=null && man.getValue()!=null) {
				// The stored string "0#0#0#0" gives null, meaning no manual coordinates.
				coordinationsManual = transformCoordinatesToRectangle(man.getStringValue());
			}

			AttributeStateHolder pathatr= osh.getAttribute("mapnode_path");
			if(pathatr!=null && pathatr.getValue()!=null){
				path=pathatr.getStringValue();
			}

		}
		catch (DortanorIllegalParameterException e){
			// A failure is logged only, so the node is kept with whatever fields were read before
			// the error.
			cat.error("SymbolNode.SymbolNode failed !",e);
		}
	}

	public CmdbObjectID  getSymbolId() {
		return symbolId;
	}

	public void setSymbolId(CmdbObjectID symbolId) {
		this.symbolId = symbolId;

	}
	/** returns the object's Id */
	public CmdbObjectID getObjectId() {
		return objectId;
	}

	/** sets the object Id */
	public void setObjectId(CmdbObjectID objectId) {
		this.objectId  = objectId;
	}

	/** return the Symbol icon name */
	 public String getIconName() {
		return iconName;
	}
	/** sets the Symbol icon name */
	 public void setIconName(String iconName) {
		if(iconName!=null)
		{
			// Interned like icon names read from an ObjectStateHolder.
			this.iconName = iconName.intern();
		}
		else
			this.iconName=null;
	}


	/** return the Symbol label */
	 public String getLabel() {
		return label;
	}
	/** sets the Symbol label */
	 public void setLabel(String label) {
		this.label = label;
	}


	/** returns the symbol's linked objectid */
	public CmdbObjectIds getSoftIds() {
			return allSoftIds;
		}

    public Rectangle getCoordinationsManual()
    {
        return coordinationsManual;
    }

    public Rectangle getCoordinationsCurrent()
    {
        return coordinationsCurrent;
    }


    /** sets object manual coordinations */
    public void setCoordinationsManual( Rectangle coordinations )
    {
    this.coordinationsManual = coordinations;

    }

public void setCoordinationsManual( String coordinations )
{
 // Expects the "x#y#width#height" form; a null string throws NullPointerException.
 this.coordinationsManual = transformCoordinatesToRectangle( coordinations );
}

    public void setCoordinationsCurrent(Rectangle coordinations)
    {
            this.coordinationsCurrent = coordinations;
    }

	/*
	* build an ObjectStateHolder from SymbolNode
	* repesenting the Symbol to be sent to client
	*/
	 public ObjectStateHolder toOSH(){
		ObjectStateHolder osh = super.toOSH();
		osh.setCmdbObjectId(getSymbolId());
		try{
			// nodeId and softLinkRealSymbolId are always written, even when null; the other
			// attributes are written only when set.
			osh.setAttribute( new AttributeStateHolder("mapnode_nodeId", objectId));
			osh.setAttribute( new AttributeStateHolder("mapnode_softLinkRealSymbolId", softLinkRealSymbolId));
			osh.setObjectClass(getNodeClass());

			// An empty soft-id set is not written, so it reads back as null.
			if( allSoftIds != null && allSoftIds.size() > 0 ) {
				StringVector softIds = softIdsToStringVector( allSoftIds );
				osh.setAttribute( new AttributeStateHolder("mapnode_softlink", softIds));
			}

			if( label != null ){
				osh.setAttribute( new AttributeStateHolder("mapnode_label", label ));
			}

			if( iconName != null ){
				osh.setAttribute( new AttributeStateHolder("mapnode_icon", iconName ));
			}

			if(layerProperties!=null) {
				osh.setAttribute(new AttributeStateHolder("mapnode_layerproperties", layerProperties.toObjectStateHolder()));
			}

			if( coordinationsManual!= null ){
				// Written as "x#y#width#height" with each value truncated to int, e.g.
				// 10#20#100#40.
				osh.setAttribute( new AttributeStateHolder("mapnode_manualCord",
			transformCoordinateToString( coordinationsManual)));
			}

			// coordinationsCurrent is never written, so it does not survive a round trip through
			// toOSH.
			if( path != null ){
				osh.setAttribute( new AttributeStateHolder("mapnode_path", path));
			}

		}

		catch (DortanorIllegalParameterException e){
			cat.error("SymbolNode.toOSH failed !",e);
		}

		return osh;
	}


	private StringVector softIdsToStringVector( CmdbObjectIds ids ) {
		StringVector result = new StringVector();
		ReadOnlyIterator idsIterator = ids.getIdsIterator();
		while ( idsIterator.hasNext() ) {
			CmdbObjectID id = (CmdbObjectID) idsIterator.next();
			result.add( id.toString() );
		}
		return result;
	}


	private CmdbObjectIds stringVectorToSoftIds( StringVector ids ) {
		CmdbObjectIds result = CmdbObjectIdsFactory.create();
		for ( int i = 0; i < ids.size(); i++ ) {
			String id = ids.get( i );
			result.add( CmdbObjectID.Factory.restoreObjectID( id ) );
		}
		return result;
	}

    private String transformCoordinateToString(Rectangle coordinates) {
        StringBuffer coord=new StringBuffer(String.valueOf((int)coordinates.getX()));
        coord.append("#");
        coord.append(String.valueOf((int)coordinates.getY()));
        coord.append("#");
        coord.append(String.valueOf((int)coordinates.getWidth()));
        coord.append("#");
        coord.append(String.valueOf((int)coordinates.getHeight()));
        String coords=coord.toString();
        return coords;
    }

    // get the coordinates as string and transform into rectangle.
    private Rectangle transformCoordinatesToRectangle(String coordinates){
     // An all-zero rectangle gives null, so a manual rectangle at 0,0 with size 0 reads back as
     // none.
     if(coordinates.equals("0#0#0#0"))
        return null;
     // Needs exactly four integer tokens; fewer throw NoSuchElementException, and a non-integer
     // token throws NumberFormatException.
     StringTokenizer st=new StringTokenizer(coordinates,"#");
     String x=st.nextToken();
     String y=st.nextToken();
     String width=st.nextToken();
     String height=st.nextToken();
    Rectangle res=new Rectangle(Integer.parseInt(x),Integer.parseInt(y),Integer.parseInt(width),Integer.parseInt(height));
    return res;
    }



	public String toString() {
		String st=super.toString();
		st=st+"[label = "+label+"]";
		st=st+"[id = "+getSymbolId()+"]";
		st=st+"[icon name = "+iconName+"]";
		st=st+"[soft id = " + getSoftLinkId() + "]";
		return st;
	}

		public Object clone() throws CloneNotSupportedException
		{
			SymbolNode sn= (SymbolNode) super.clone();
			// Only the manual rectangle gets its own copy; other reference fields stay shared with
			// the original.
			if(coordinationsManual!=null)
				sn.setCoordinationsManual((Rectangle) getCoordinationsManual().clone());
			return sn;
		}

	//getters and setters

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public String toXmlString() {
		return toOSH().toXmlString();
	}

    /**
     @return Returns the layerProperties.
     */
    public LayerLayout getLayerProperties() {
    return layerProperties;
    }
    /**
     @param layerProperties The layerProperties to set.
    */
    public void setLayerProperties(LayerLayout layerProperties) {
    this.layerProperties = layerProperties;
    }
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof SymbolNode)) {
			return false;
		}
		// Compares ids by value, so two equal ids held in different objects are equal here.
		return Objects.equals(getSymbolId(), ((SymbolNode)obj).getSymbolId());
	}

	public int hashCode() {
		// A node without a symbol id hashes to 0.
		return Objects.hashCode(getSymbolId());
	}
	public boolean isSoftLink() {
		// A node counts as a soft link whenever a real symbol id is set.
		return softLinkRealSymbolId == null ? false : true;
	}
	public void setSoftLinkRealSymbolId( CmdbObjectID realsymbolId ) {
		this.softLinkRealSymbolId = realsymbolId;
	}
	public boolean hasSoftLinks() {
		return allSoftIds == null || allSoftIds.size() <= 0 ? false : true;
	}

	public CmdbObjectID getSoftLinkId() {
		return this.softLinkRealSymbolId;
	}
}
