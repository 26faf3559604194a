/*
 * Holds the conditions of a join between two CMDB classes, each PropertyCondition pairing an
 * attribute name of the first class (its property name) with an attribute name of the second class
 * (its property value). Callers fill the conditions through a constructor, create or
 * setConditionAttribute, then query them by end, look up operators, or check them against the
 * class model after naming both classes with setClassNames. Conversion to an ObjectStateHolder
 * carries only the id and an empty conditions vector. The node and link queries of the interface
 * all return empty vectors, since the join refers to no query nodes.
 */
package dortanor.common.system.types.pql.functions;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.PropertyCondition;

import java.io.Serializable;

import org.apache.log4j.Category;

public class PQLParamjoin_f implements PQLFunctionParam,Serializable {
	/**
	 * No shown code reassigns this, so toObjectStateHolder takes the object-id branch unless a
	 * subclass changes it.
	 */
	protected EventContainerId m_Id = EventContainerId.OBJET_ID_UKNKOWN;
	public static final String PARAM_CLASS="pqlparamjoin";
	public static final String CONDITION_ATTR="pqlparamjoin_conditions";
	/**
	 * Null until a constructor with conditions, create or setConditionAttribute runs; the loops
	 * below would then throw NullPointerException, which only getEnd1AttributeName and
	 * getEnd2AttributeName catch (they return an empty vector).
	 */
	protected PropertyCondition[] m_Condition;
	/**
	 * Read only by isValid, so setClassNames must be called before it.
	 */
	private String className1;
	private String className2;
	
	static transient Category cat = Category.getInstance(PQLParamjoin_f.class);

	public PQLParamjoin_f(){
	}

	public PQLParamjoin_f(PropertyCondition[] condition) throws DortanorException {
		create(condition);
	}

	public void setClassNames(String className1, String className2) {
		this.className1 = className1;
		this.className2 = className2;
	}

	/**
	 * With end1 true the name is matched against each property name, otherwise against each
	 * property value; the first match wins. Example: for one condition (a LIKE b), ("b", false)
	 * returns LIKE but ("b", true) finds nothing and falls back to EQUEL.
	 */
	public ConditionOperator getAttributeOprator(String attributeName,boolean end1) throws DortanorException {
		for(int i = 0;i < m_Condition.length; i++){
			PropertyCondition condition = m_Condition[i];
			if(end1){
				if(condition.getPropertyName().equals(attributeName))
					return condition.getOperator();
			}
			else
				if(condition.getPropertyValue().equals(attributeName))
					return condition.getOperator();
		}
		//if we not exit in the loop return default operator
		return ConditionOperator.EQUEL;
	}

	/**
	 * Returns true for an empty array, since the loop never runs.
	 */
	public boolean isOprEq4All() {
		for(int i = 0;i < m_Condition.length; i++){
			PropertyCondition condition = m_Condition[i];

			if(condition.getOperator() != ConditionOperator.EQUEL)
				return false;
		}

		return true;
	}

	/**
	 * Copies the slots into a new array, so later changes to the caller's array slots do not reach
	 * this object; the condition objects themselves stay shared.
	 */
	public void create(PropertyCondition[] condition) throws DortanorException {
		m_Condition = new PropertyCondition[condition.length];
		for(int i = 0;i< condition.length; i++)
			m_Condition[i] = condition[i];
	}

	// OSH conversion functions
	public ObjectStateHolder toObjectStateHolder() throws DortanorException {
		ObjectStateHolder objSH;
		try {
			if (m_Id.isLink()) {
				CmdbLinkID linkId = EventContainerId.getLinkId(m_Id);
				objSH = new ObjectStateHolder(PARAM_CLASS, 5, linkId);

			}
			else {
				CmdbObjectID objectId = EventContainerId.getObjectId(m_Id);
				objSH = new ObjectStateHolder(PARAM_CLASS, 5, objectId);
			}

			// the conditions are not written into the vector, it stays empty
			ObjectStateHolderVector vec = new ObjectStateHolderVector();
			for(int i = 0;i < m_Condition.length; i++){
			PropertyCondition condition = m_Condition[i];
			}//end of for
			objSH.setAttribute(new AttributeStateHolder(CONDITION_ATTR,vec,14));

			return objSH;
		}
		catch (Exception ex) {
			// Any failure, including id conversion, surfaces as a DortanorException.
			throw new DortanorException(ex);
		}
	}

	// conditions are not restored from an ObjectStateHolder
	public void create(ObjectStateHolder objSH) throws DortanorException {
	}

	/**
	 * Unlike create, keeps the caller's array itself, so later edits to it show here.
	 */
	public void setConditionAttribute(PropertyCondition[] condition){
		m_Condition = condition;
	}

	public PropertyCondition[] getConditions(){
		return m_Condition;
	}
	
	/**
	 * Names come out in condition order, parallel to getEnd2AttributeName, so index i of both
	 * lists is one pair.
	 */
	public StringVector getEnd1AttributeName(){
		try{
			StringVector end1Attributes=new StringVector();
			
			for(int i = 0;i < m_Condition.length; i++){
				PropertyCondition condition = m_Condition[i];
				
				end1Attributes.add(condition.getPropertyName());
			}
			return end1Attributes;
		}catch (Exception ex) {
			return new StringVector();
		}
	}
	
	public StringVector getEnd2AttributeName(){
		try{
			StringVector end2Attributes=new StringVector();
			
			for(int i = 0;i < m_Condition.length; i++){
				PropertyCondition condition = m_Condition[i];
				// The property value is typed as an Object and added without conversion.
				end2Attributes.add((Object)condition.getPropertyValue());
			}
			return end2Attributes;
		}catch (Exception ex) {
			return new StringVector();
		}
	}
	
	/**
	 * @return all nodes numbers in the function parameter
	 */
	public IntegerVector getAllNodeNumbers(){
		// A join parameter names no query nodes, so callers always get an empty vector.
		return new IntegerVector();
	}
	
	/**
	 * @return all links numbers in the function parameter
	 */
	public IntegerVector getAllLinksNumbers(){
		return new IntegerVector();
	}

	/**
	 * @return the node numbers at the ends of the given link
	 * @param linkNodeNumber - link node number
	 */
	public IntegerVector getlinkEnds(int linkNodeNumber) throws DortanorPQLException{
		return new IntegerVector();
	}//end of method
	
	/**
	 * @return true if the CMDB has got the right classes and attributes for the join parameter
	 * @param kb - current knowledge base
	 */
	public boolean isValid(KnowledgeBaseModel kb) throws DortanorException{
		CmdbAttribute attrInfoOne = null;
		CmdbAttribute attrInfoTwo = null;
		for(int k = 0;k < m_Condition.length; k++){
			PropertyCondition attr = m_Condition[k];
 			// The class model is queried anew for each condition; a missing class is only logged
 			// here, and the attribute check below then decides.
 			CmdbClass cmdbClass1 = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className1);
			if (cmdbClass1 == null) {
				cat.error("No such class - "+className1);
	 		}
			else {
				attrInfoOne = cmdbClass1.getAttributeByName(attr.getPropertyName());
	 		}
	 		CmdbClass cmdbClass2 = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className2);
			if (cmdbClass2 == null) {
				cat.error("No such class - "+className2);
	 		}
			else {
				attrInfoTwo = cmdbClass2.getAttributeByName((String)attr.getPropertyValue());
	 		}

			// Stops at the first condition whose attributes are not both found or whose types
			// differ; an empty array or all matching pairs give true.
			if(attrInfoOne == null || attrInfoTwo == null){
				cat.error("**** Invalid joinf parameter Cant find one of the attributes in KnowledgeBase! "+attr.getPropertyName()+" , "+attr.getPropertyValue());
				return false;
			}
			else if(attrInfoOne.getType() != attrInfoTwo.getType()){
				cat.error("**** Invalid Joinf parameter attributes don't have the same type: "+attrInfoOne.getName()+" : "+attrInfoTwo.getName());
				return false;
			}
		}//end of for

		return true;
	}

	/**
	 * Override the equals method
	 */
	public boolean equals(Object other){
		// Conditions are compared by position, so the same conditions in another order are not
		// equal.
		PQLParamjoin_f otherParam = (PQLParamjoin_f)other;

		if(m_Condition.length != otherParam.m_Condition.length )
			return false;

		for(int i=0;i<m_Condition.length;i++){
			PropertyCondition cond1 = m_Condition[i];
			PropertyCondition cond2 = otherParam.m_Condition[i];

			if(cond1.getOperator()!=cond2.getOperator())
				return false;

			if((cond1.equals(cond2))!=true)
				return false;
		}//end for

		return true;
	}//end method
}//end of class
