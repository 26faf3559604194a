/*
 * Holds one CMDB link shown in a map view, together with the pattern element numbers of the link
 * and its two ends and the tree nodes of the symbols at each end. One constructor takes the end
 * tree nodes and derives the end element numbers from the pql ids of their MapSymbolNode user
 * objects. The other reads the end numbers from the query pattern's link and looks up the end
 * symbols in the view by a computed symbol id. Setters let callers fill or replace any part
 * afterwards, and the no-argument constructor leaves every reference null and brother at 0.
 */
package dortanor.server.mapserver;

import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class MapLinkData {

	protected static Category cat = Category.getInstance(MapLinkData.class.getName());
	
	/**
	 * Plain value read and written through getBrother and setBrother; it starts at 0.
	 */
	int brother;
	
	PatternElementNumber linkElementNUmber;
	
	/**
	 * pattern element number of end1
	 */
	PatternElementNumber end1ElementNumber;
	/**
	 * pattern element number of end2
	 */
	PatternElementNumber end2ElementNumber;
	
	/**
	 * Tree nodes of the end symbols. The first constructor expects each user object to be a
	 * MapSymbolNode, and the second may leave either node null.
	 */
	DefaultMutableTreeNode end1Symbol;
	DefaultMutableTreeNode end2Symbol;
	CmdbLink link;
	
	public MapLinkData(){
	}
	
	/**
	 * @param link
	 * @param linkElementNumber
	 * @param end1
	 * @param end2
	 * the end element numbers are taken from the pql ids of the end symbols
	 */
	public MapLinkData(CmdbLink link, PatternElementNumber linkElementNumber, DefaultMutableTreeNode end1, DefaultMutableTreeNode end2){
		this.linkElementNUmber = linkElementNumber;
		this.link = link;
		end1Symbol = end1;
		end2Symbol = end2;
		// A user object of another type throws ClassCastException here, and a null end throws
		// NullPointerException.
		MapSymbolNode mapSymbolNode1 = (MapSymbolNode) end1.getUserObject();
		MapSymbolNode mapSymbolNode2 = (MapSymbolNode) end2.getUserObject();
		
		// Each end's element number is made from the pql id stored in its symbol, not read from a
		// pattern.
		this.end1ElementNumber = PatternElementNumberFactory.createElementNumber(mapSymbolNode1.getPqlId());
		this.end2ElementNumber = PatternElementNumberFactory.createElementNumber(mapSymbolNode2.getPqlId());
	}
	
	
	
	/**
	 * Resolves both ends from the pattern graph and the view, and does not need the end tree nodes
	 * up front.
	 */
	public MapLinkData(CmdbLink link, Pattern pattern, PatternElementNumber linkElementNumber, MapView view, CmdbClassModel classmodel){
		this.linkElementNUmber = linkElementNumber;
		this.link = link;
		
		PatternGraph patternGraph = pattern.getPatternGraph();
		// If the pattern has no link under this element number, plink is null and the next line
		// throws NullPointerException.
		PatternLink plink = patternGraph.getLink(linkElementNumber);
		this.end1ElementNumber = plink.getEnd1Number();
		this.end2ElementNumber = plink.getEnd2Number();
		
		// One DataFactory is built from the class model and reused for both end symbol ids.
		DataFactory dataFactory = DataFactoryCreator.create(classmodel);
		// The symbol id is computed from the view id, the end's object id, the end's element
		// number as group and a null parent. The tree lookup finds the node only if the view
		// stored it under that same id.
		CmdbObjectID symbolIdEnd1 = SymbolFactory.getObjectSymbolId(view.getId(), link.getEnd1(), new Integer(end1ElementNumber.getNumber()), null , dataFactory);
		this.end1Symbol = view.getTreeNode(symbolIdEnd1);
		// A missing symbol is only warned about; end1Symbol stays null, so getEndSymbol1 returns
		// null.
		if (end1Symbol == null) {
			cat.warn("MapLinkData: end1 of link not found by symbolId: " 
					 + symbolIdEnd1 
					 + ", viewId: " + view.getId() 
					 + ", end1 nodeId: " + link.getEnd1() 
					 + ", groupId: " + end1ElementNumber.getNumber()
					 + ", parentId: " + null);
		}
		CmdbObjectID symbolIdEnd2 = SymbolFactory.getObjectSymbolId(view.getId(), link.getEnd2(), new Integer(end2ElementNumber.getNumber()), null, dataFactory);
		this.end2Symbol = view.getTreeNode(symbolIdEnd2);
		// Same handling for end2: a missing symbol leaves end2Symbol null after the warning.
		if (end2Symbol == null) {
			cat.warn("MapLinkData: end2 of link not found. viewId: " 
					 + view.getId() 
					 + ", end2 nodeId: " + link.getEnd2() 
					 + ", groupId: " + end2ElementNumber.getNumber()
					 + ", parentId: " + null);
		}
	}
	
	public PatternElementNumber getLinkElementNumber(){
		return linkElementNUmber;
	}
	/**
	 * The setter name keeps the field's spelling, unlike the getter above.
	 */
	public void setLinkElementNUmber(PatternElementNumber linkElementNUmber){
		this.linkElementNUmber = linkElementNUmber;
	}
	
	public PatternElementNumber getEnd1ElementNumber(){
		return end1ElementNumber;
	}
	public void setEnd1ElementNumber(PatternElementNumber end1ElementNumber){
		this.end1ElementNumber = end1ElementNumber;
	}
	
	public PatternElementNumber getEnd2ElementNumber(){
		return end2ElementNumber;
	}
	public void setEnd2ElementNumber(PatternElementNumber end2ElementNumber){
		this.end2ElementNumber = end2ElementNumber;
	}
	
	public DefaultMutableTreeNode getEndSymbol1(){
		return end1Symbol;
	}
	public void setEnd1Symbol(DefaultMutableTreeNode end1Symbol){
		this.end1Symbol = end1Symbol;
	}
	
	public DefaultMutableTreeNode getEndSymbol2(){
		return end2Symbol;
	}
	public void setEnd2Symbol(DefaultMutableTreeNode end2Symbol){
		this.end2Symbol = end2Symbol;
	}
	/**
	 * @return Returns the link.
	 */
	public CmdbLink getLink() {
		return link;
	}
	/**
	 * @param link The link to set.
	 */
	public void setLink(CmdbLink link) {
		this.link = link;
	}
	/**
	 * @return Returns the brother.
	 */
	public int getBrother() {
		return brother;
	}
	/**
	 * @param brother The brother to set.
	 */
	public void setBrother(int brother) {
		this.brother = brother;
	}
	/**
	 * The end symbols are printed through the tree nodes' own toString.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("MapLinkData cmdb link: ");
		buf.append(link);
		buf.append(", linkElementNUmber: ");
		buf.append(linkElementNUmber);
		buf.append(", symbolEnd1: ");
		buf.append(getEndSymbol1());
		buf.append(", symbolEnd2: ");
		buf.append(getEndSymbol2());
		return buf.toString();
	}

}
