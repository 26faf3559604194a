/*
 * Defines the son-to-father view rule on top of ViewRule. getResults wraps the two symbol nodes in
 * a NodeRelationSonFather. applyRule passes a link to the inherited applyFather, with link end 2
 * as father and end 1 as son. whoStays answers END2_SHOULD_STAY, so the end that is kept is the
 * same end applyRule treats as father.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRule;
import dortanor.framework.shared.view.manager.ViewEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.server.mapserver.MapLinkData;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import javax.swing.tree.DefaultMutableTreeNode;

public class ViewRuleSon extends ViewRule{

	public ViewRuleSon(ViewGenericRule viewDefinitionData,ViewEnvironment viewEnv)
	{
		super(viewDefinitionData,viewEnv);
	}
	public ViewRuleSon(ViewTqlNodeRule viewDefinitionData,ViewEnvironment viewEnv)
	{
		super(viewDefinitionData,viewEnv);
	}
	public ViewRuleSon(ObjectStateHolder viewDefinitionData,ViewDefinitionData defData,ViewEnvironment viewEnv)throws Exception{
		super(viewDefinitionData,defData,viewEnv);
	}
	public NodeRelation getResults(MapSymbolNode end1,MapSymbolNode end2)throws DortanorException
	{
		NodeRelation relation = new NodeRelationSonFather(end1,end2);
		
		return relation;

	}
	public void applyRule(MapLinkData aMapLink,MapView mapView,ViewUpdateEnvironment env)throws DortanorException
	{
		// End 2 is the father and end 1 the son; swapping them would invert the relation that
		// whoStays assumes.
		DefaultMutableTreeNode father = aMapLink.getEndSymbol2(),son = aMapLink.getEndSymbol1();

		applyFather(mapView,father,son,env );
		
	}
	public String whoStays()
	{
		return(END2_SHOULD_STAY);

	}
}
