/*
 * Holds the per-query-node settings of a map view: the label function, the status, compound-status
 * and acknowledge mappings, and status blocking. It also holds the group-by rules, the symbol and
 * event alerts, and the compound function that combines child states. It is built either from an
 * existing ViewNodeInfo or by reading optional attributes from an ObjectStateHolder, where each
 * setting is applied only if its attribute and value are present. The accessors pass values on
 * from the wrapped ViewNodeInfo. Equality compares the settings that shape the node, not its group
 * number or alerts.
 */
package dortanor.server.mapserver.view;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.GroupByDefinition;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewNodeInfo;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.GroupByAttribute;
import dortanor.server.mapserver.grouprules.GroupByClass;
import dortanor.server.mapserver.grouprules.GroupByPql;
import dortanor.server.mapserver.grouprules.GroupRuleHolder;
import dortanor.server.mapserver.symbols.SymbolAlertManager;

import org.apache.log4j.Category;

public class PqlNodeInfo {
  
    protected static Category cat = Category.getInstance(PqlNodeInfo.class.getName());

	/**
	 * Set only when the holder has no group id.
	 */
	boolean dataMissing = false;
	/**
	 * Created when the first group rule is built; stays null when no group-by definition yields a
	 * known rule type.
	 */
	GroupRuleHolder groupRule = null;
	SymbolAlertManager pqlSymbolAlert = null;
	EventBasicRuleVector pqlEventAlert = null;

    ICompound compoundFunction = null;
    ViewNodeInfo info = null;
		
	/**
	 * Takes the compound function type from the node info's propagate function; group rules and
	 * alerts stay null and dataMissing stays false.
	 */
	public PqlNodeInfo(MapView view, ViewNodeInfo viewNodeInfo){
		info = viewNodeInfo;
		int type = info.getPropagateFunction();
		compoundFunction = view.getViewEnvironment().getCacheManager().getCompoundFunction(type);
		
	}
	
	public PqlNodeInfo(MapView view, ObjectStateHolder obj) throws Exception{
		int pqlNodeNumber;
		// The attribute names are fixed keys into the holder, and any of them may be absent.
		AttributeStateHolder groupIdAttr = obj.getAttribute("pqlnodeinfo_pqlgroup");
		AttributeStateHolder compoundFuncAttr = obj.getAttribute("pqlnodeinfo_compoundfunction");		
		AttributeStateHolder labelFuncAttr = obj.getAttribute("pqlnodeinfo_labelfuncton");
		AttributeStateHolder statusMappingAttr = obj.getAttribute("pqlnodeinfo_statusmapping");
		AttributeStateHolder compoundStatusMappingAttr = obj.getAttribute("pqlnodeinfo_compoundstatusmapping");
		AttributeStateHolder statusBlockAttr = obj.getAttribute("pqlnodeinfo_statusblock");
		AttributeStateHolder ackMappingAttr = obj.getAttribute("pqlnodeinfo_ackmapping");
		AttributeStateHolder groupByDefAttr = obj.getAttribute("pqlnodeinfo_groupbydef");
		AttributeStateHolder alertAttr = obj.getAttribute("pqlnodeinfo_symbolalert");
		AttributeStateHolder eventalertAttr = obj.getAttribute("pqlnodeinfo_eventalert");
		
		try{
			// Without a group id the data is marked missing and the settings go to a node info of
			// no group, which the view does not hold.
			if (groupIdAttr != null && groupIdAttr.getValue() != null){
				// This group id is the number passed to every group rule built below.
				pqlNodeNumber = groupIdAttr.getIntegerValue();
				info = new ViewNodeInfo(pqlNodeNumber);
				// Registers the new node info with the view's definition data before its remaining
				// settings are filled in.
				view.getViewDefinitionData().addViewNodeInfo(info);
				info.setPqlNodeNumber(pqlNodeNumber);
			}else{
				dataMissing = true;
				info = new ViewNodeInfo(0);
			}

			// Type 1 is used when the holder gives no compound function; the view's cache manager
			// maps the type to the function.
			int type = 1;
			if (compoundFuncAttr != null && compoundFuncAttr.getValue() != null)
			type = compoundFuncAttr.getIntegerValue();
			compoundFunction = view.getViewEnvironment().getCacheManager().getCompoundFunction(type);
			
			
			if (labelFuncAttr != null && labelFuncAttr.getValue() != null)
			info.setLabelFunction(labelFuncAttr.getStringValue());
			if (statusMappingAttr != null && statusMappingAttr.getValue() != null)
			info.setStatusMapping(statusMappingAttr.getIntegerValue());
			if (compoundStatusMappingAttr != null && compoundStatusMappingAttr.getValue() != null)
			info.setCompoundStatusMapping(compoundStatusMappingAttr.getIntegerValue());
			if (statusBlockAttr != null && statusBlockAttr.getValue() != null)
			info.setBlockStatus(statusBlockAttr.getBooleanValue());
			if (ackMappingAttr != null && ackMappingAttr.getValue() != null)
			info.setAckMapping(ackMappingAttr.getIntegerValue());
			
			if(alertAttr != null && alertAttr.getValue() != null)
			{
				// The attribute value is expected to be a nested holder. Any other type throws
				// ClassCastException, which the catch below does not handle.
				ObjectStateHolder data = (ObjectStateHolder) alertAttr.getValue();
				pqlSymbolAlert = new SymbolAlertManager(data);
			}
			
			if(eventalertAttr != null && eventalertAttr.getValue() != null)
			{
				ObjectStateHolderVector data = (ObjectStateHolderVector) eventalertAttr.getValue();
				pqlEventAlert = new EventBasicRuleVector(data);
			}
			
			if(groupByDefAttr != null && groupByDefAttr.getValue() != null)
			{
				ObjectStateHolderVector groupByVec = (ObjectStateHolderVector) groupByDefAttr.getValue();
				// Each definition is stored on the node info and also turned into a group rule, in
				// holder order.
				for(int i=0; i<groupByVec.size(); i++){
					GroupByDefinition groupByDef = new GroupByDefinition(groupByVec.get(i));
					info.addToGroupDefinitions(groupByDef);
					createGrouprule(groupByDef);
				}
			}
		}catch(DortanorException ex){
			if(cat.isDebugEnabled()) cat.debug("PqlNodeInfo constractor failed",ex);
		}
	}

	/**
	 * Builds a rule for the node's group number from one definition and appends it to the holder;
	 * an unknown type builds nothing.
	 */
	private void createGrouprule(GroupByDefinition gbdef){
		int minimum= gbdef.getMinimum();
		boolean notDirected = gbdef.isNotDirected();
		String groupLabel = gbdef.getLabel(); 
		String groupIcon = gbdef.getIcon();
		String params = gbdef.getParams();
		int groupByOrder = gbdef.getOrder();
		int groupByType = gbdef.getType();
		BaseGroupRule groupRuleTemp = null;
		// 1 = group by class, 2 = group by PQL, 3 = group by attribute
		switch (groupByType){
			case 1:
			groupRuleTemp = new GroupByClass(groupLabel,groupIcon,minimum,info.getPqlNodeNumber(),notDirected,groupByOrder);
			break;
			case 2:
			groupRuleTemp = new GroupByPql(groupLabel,groupIcon,minimum,info.getPqlNodeNumber(),notDirected,groupByOrder);
			break;
			case 3:
			groupRuleTemp =  new GroupByAttribute(groupLabel,groupIcon,params,minimum,info.getPqlNodeNumber(),notDirected,groupByOrder);
			break;
		}
		if(groupRuleTemp != null){
			if(groupRule==null)
				groupRule = new GroupRuleHolder();
			groupRule.add(groupRuleTemp);
		}
	}
	
	public String getLabelFunction(){
		return info.getLabelFunction();
	}
	
	public int getPqlGroup(){
		return info.getPqlNodeNumber();
	}
	
	public boolean isDataMissing(){
		return dataMissing;
	}
	
	public int getStatusMapping(){
		return info.getStatusMapping();
	}
	
	public int getCompoundStatusMapping(){
		return info.getCompoundStatusMapping();
	}
	
	public int getAckMapping(){
		return info.getAckMapping();
	}

	public boolean getIsBlockStatus() {
		return info.isBlockStatus();
	}
	
	public GroupRuleHolder getGroupRule()
	{
		return groupRule;
	}
	
	public SymbolAlertManager getSymbolAlertDef()
	{
		return pqlSymbolAlert;
	}
	
	public EventBasicRuleVector getEventAlert()
	{
		return pqlEventAlert;
	}

	public ICompound getCompoundFunction() {
		return compoundFunction;
	}

	/**
	 * Lists the group, the label function, both status mappings and the symbol alert; group rules
	 * and the compound function are left out.
	 */
	public String toString(){
	   return new StringBuffer().append("pqlGroup: ").append( info.getPqlNodeNumber()).append(" labelFunction: ").append(info.getLabelFunction()).append(" statusMapping ").append(info.getStatusMapping()).append(" compound statusMapping ").append(info.getCompoundStatusMapping()).append(" alertDef ").append(this.pqlSymbolAlert).toString();
	}
	
	public boolean equals(Object obj){
		if (!(obj instanceof PqlNodeInfo))
			return false;
		PqlNodeInfo toCompare = (PqlNodeInfo)obj;
		
		// Together the two label checks make labels equal when both are null or both are equal
		// strings.
		if (info.getLabelFunction() != null && toCompare.info.getLabelFunction() != null && !info.getLabelFunction().equals(toCompare.info.getLabelFunction()) )
			return false;
		if ((info.getLabelFunction() != null && toCompare.info.getLabelFunction() == null) || (info.getLabelFunction() == null && toCompare.info.getLabelFunction() != null))
			return false;
		if ((groupRule == null && toCompare.groupRule != null) || (groupRule != null && toCompare.groupRule == null))
			return false;
		if (groupRule != null && toCompare.groupRule != null && !groupRule.equals(toCompare.groupRule))
			return false;
		// Requires both compound functions to be non-null.
		if (compoundFunction.getType() != toCompare.compoundFunction.getType())
			return false;
		
		// Symbol alerts, event alerts and the group number are not compared, so nodes that differ
		// only in those are equal.
		return ((getStatusMapping() == toCompare.getStatusMapping() ) && (getCompoundStatusMapping() == toCompare.getCompoundStatusMapping() )
			&& (info.isBlockStatus() == toCompare.info.isBlockStatus())
  		&& (getAckMapping() == toCompare.getAckMapping()));
	}
	
	
}
