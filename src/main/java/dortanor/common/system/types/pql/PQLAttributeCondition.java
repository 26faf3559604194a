/*
 * Holds one attribute condition of a PQL node or link: an id plus an AttributeStateHolder with
 * name, value and operator. It converts that condition to and from an ObjectStateHolder of class
 * pqlnodecondition that has name, value and operator attributes. toObjectStateHolder writes each
 * value as a string, so a condition restored from that output holds a string rather than a Date or
 * number. Operators 12 and 13 are handled apart in each direction: the first constructor clears
 * their value, serialization stores NULL_VALUE, and toString prints no value.
 */
package dortanor.common.system.types.pql;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.parser.OperatorParserPql;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;
import java.util.Date;

public class PQLAttributeCondition implements Serializable{
        
    /**
     * Written as the value for operators 12 and 13, which carry none; the ObjectStateHolder
     * constructor does not turn it back into null.
     */
    protected static final String NULL_VALUE="xxx";
    
    /**
     * Decides whether toObjectStateHolder keys the holder by a link id or an object id.
     */
    protected EventContainerId m_Id=null;
    protected AttributeStateHolder m_Attribute=null;
    
    /**
     * Keeps a reference to attr, so clearing the value for operators 12 and 13 also changes the
     * caller's AttributeStateHolder.
     */
    public PQLAttributeCondition(EventContainerId id, AttributeStateHolder attr){
        m_Id=id;
        m_Attribute=attr;
        // operators 12 and 13 take no value
        if(attr.getOperator()==13 || attr.getOperator()==12)
            m_Attribute.setValue(null);
    }
    
    /**
     * Reads the three attributes that toObjectStateHolder writes and rebuilds the id from the same
     * holder; the value is kept as stored, so for operators 12 and 13 it stays NULL_VALUE.
     */
    public PQLAttributeCondition(ObjectStateHolder objSH) throws DortanorException{
        m_Id=EventContainerId.Factory.restoreId(objSH);
        String attrName=objSH.getAttribute("pqlnodecondition_name").getStringValue();
        Object attrVal=objSH.getAttribute("pqlnodecondition_value").getValue();
        int opr=objSH.getAttribute("pqlnodecondition_operator").getIntegerValue();
        m_Attribute=new AttributeStateHolder(attrName,attrVal,opr);        
    }
    
    /**
     * A null value throws DortanorPQLException for every operator except 12 and 13; for those two
     * it is written as NULL_VALUE.
     */
    public ObjectStateHolder toObjectStateHolder() throws DortanorException{
        ObjectStateHolder objSH=null;
        
        if(m_Id.isLink()){
            CmdbLinkID cmdbLinkId=EventContainerId.getLinkId(m_Id);
            objSH=new ObjectStateHolder("pqlnodecondition",5,cmdbLinkId);
        }else{
            CmdbObjectID cmdbObjectId=EventContainerId.getObjectId(m_Id);
            objSH=new ObjectStateHolder("pqlnodecondition",5,cmdbObjectId);
        }
        
        objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_name",m_Attribute.getName(),0));
        if(m_Attribute.getValue()!=null){
            Object objectVal=m_Attribute.getValue();
            String val=""+objectVal;
            // Dates are formatted by DateParser from getDateValue; any other value goes through
            // string concatenation, so Integer 5 becomes "5".
            if(objectVal instanceof Date){
            	val=DateParser.parse(m_Attribute.getDateValue());
            }
            objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_value",val,0));
        }else{
            if(m_Attribute.getOperator()==12 || m_Attribute.getOperator()==13){
                objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_value",NULL_VALUE,0));
            }else{
                throw new DortanorPQLException("Value condition is NULL!!!");
            }
        }
        objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_operator",new Integer(m_Attribute.getOperator()),0));
        
        return objSH;
    }
    
    public EventContainerId getId(){
        return m_Id;
    }
    
    public AttributeStateHolder getAttribute(){
        return m_Attribute;
    }
    
    public void setAttribute(AttributeStateHolder attr){
        m_Attribute=attr;        
    }
    
    /**
     * Uses the knowledge base alias when findAttribute knows the name and the raw name otherwise.
     * It appends the operator text from OperatorParserPql and then the value, except for operators
     * 12 and 13, with single spaces between the parts.
     */
    public String toString(KnowledgeBaseModel baseKB){
        StringBuffer strBuf=new StringBuffer();
        AttributeInfo attrISH=baseKB.findAttribute(m_Attribute.getName());
        String displayName=null;
        if(attrISH!=null){
            displayName=attrISH.getAlias();
        }else{
            displayName=m_Attribute.getName();
        }
        strBuf.append(displayName+" ");
        strBuf.append(OperatorParserPql.toString(m_Attribute.getOperator()));
        if(m_Attribute.getOperator()!=12 && m_Attribute.getOperator()!=13){
            strBuf.append(" "+m_Attribute.getValue());
        }
        
        return strBuf.toString();
    }
    public int getOperator(){
        return m_Attribute.getOperator();
    }


    
    
}
