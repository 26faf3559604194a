/*
 * Holds one attribute condition (name, value, operator) together with the EventContainerId it
 * belongs to. It converts to and from an ObjectStateHolder of type "pqlnodecondition" whose name,
 * value and operator attributes carry the condition, and renders a readable string using
 * knowledge-base aliases. Operators 12 and 13 carry no value: the first constructor nulls it,
 * serialization writes a placeholder, and the string form omits it.
 */
package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.parser.OperatorParserPql;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Date;

public class TopoAttributeCondition {

  /**
   * Placeholder written as the stored value when operator 12 or 13 leaves the value null.
   */
  protected static final String NULL_VALUE = "xxx";

  protected EventContainerId id;
  protected AttributeStateHolder attribute;

  public TopoAttributeCondition(EventContainerId id, AttributeStateHolder attr) {
    this.id = id;
    this.attribute = attr;

    // handle null values
    if (attr.getOperator() == 13 ||
        attr.getOperator() == 12) {
      attribute.setValue(null);
    }
  }

  /**
   * Reads back the three attributes written by toObjectStateHolder; the value is kept as stored,
   * so a 12 or 13 condition restored here holds the placeholder string rather than null.
   */
  public TopoAttributeCondition(ObjectStateHolder objSH) throws DortanorException {
    this.id = EventContainerId.Factory.restoreId(objSH);

    String attrName = objSH.getAttribute("pqlnodecondition_name").getStringValue();
    Object attrVal = objSH.getAttribute("pqlnodecondition_value").getValue();
    int opr = objSH.getAttribute("pqlnodecondition_operator").getIntegerValue();

    this.attribute = new AttributeStateHolder(attrName, attrVal, opr);
  }

  public ObjectStateHolder toObjectStateHolder() throws DortanorException {
    ObjectStateHolder objSH;
    // The holder is keyed by the link id or the object id, matching what the condition's id refers
    // to.
    if (id.isLink()) {
      CmdbLinkID linkId = EventContainerId.getLinkId(id);
      objSH = new ObjectStateHolder("pqlnodecondition", 5, linkId);
    }
    else {
      CmdbObjectID objectId = EventContainerId.getObjectId(id);
      objSH = new ObjectStateHolder("pqlnodecondition", 5, objectId);
    }

    objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_name", attribute.getName(), 0));

    // Add attribute
    if (attribute.getValue() != null) {
      Object objectVal = attribute.getValue();
      // Values are stored in string form, for example Integer 5 becomes "5"; a Date is formatted
      // through DateParser instead.
      String val = "" + objectVal;
      if (objectVal instanceof Date)
        val = DateParser.parse(attribute.getDateValue());
      objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_value", val, 0));
    }
    else if (attribute.getOperator() == 12 ||
             attribute.getOperator() == 13) {
      objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_value", NULL_VALUE, 0));
    }
    else {
      // Only operators 12 and 13 may have a null value; any other operator reaching here with null
      // fails.
      throw new DortanorEventException("Value condition is NULL!!!");
    }

    objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(attribute.getOperator()), 0));
    return objSH;
  }

  public int getOperator() {
    return attribute.getOperator();
  }

  public EventContainerId getId() {
    return id;
  }

  public AttributeStateHolder getAttribute() {
    return attribute;
  }

  public void setAttribute(AttributeStateHolder attr) {
    attribute = attr;
  }

  public String toString(KnowledgeBaseModel baseKB) {
    StringBuffer strBuf = new StringBuffer();
    // Prefers the knowledge-base alias for display and falls back to the raw attribute name when
    // the attribute is not found.
    AttributeInfo attributeInfo = baseKB.findAttribute(attribute.getName());
    String displayName;
    if (attributeInfo != null) {
      displayName = attributeInfo.getAlias();
    }
    else {
      displayName = attribute.getName();
    }

    // make string like: [displayName] [operator] [value]
    strBuf.append(displayName + " ");
    strBuf.append(OperatorParserPql.toString(attribute.getOperator()));

    // For operators 12 and 13 the output is just the name and operator, with no value appended.
    if (attribute.getOperator() != 12 &&
        attribute.getOperator() != 13) {
      strBuf.append(" " + attribute.getValue());
    }

    return strBuf.toString();
  }
}
