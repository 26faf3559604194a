/*
 * Builds an event topology rule from a stored ObjectStateHolder and works out, for each element of
 * its PQL pattern, which attribute names a query result must carry for that element. The
 * constructor calls init, then checkPqlExistence, then setPqlResultFormat, which fills rfPerNode,
 * then setTypesOfNodes, which records in nodeAndType whether each affected node number is an
 * object or a link. Trigger elements get operational-state attributes per condition category,
 * attributes named in String action parameters, message attributes and attributes used in
 * conditions. Non-trigger links get only their two ends. toObjectStateHolder and toDb write the
 * rule back out, and equality rests on the name alone.
 */
package dortanor.server.correlation;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.cmdb.CmdbDefinitionConverter;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.pql.PQLAttributeCondition;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.common.utils.tools.LabelFunctionUtil;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

final class EventTopologyRuleAttr extends TopologyBase {
  /**
   * Logger named after this class; the Class object is resolved once through loadClass and cached
   * in eventTopologyRuleAttrClass.
   */
  private static final Category cat = Category.getInstance((EventTopologyRuleAttr.eventTopologyRuleAttrClass == null ? (EventTopologyRuleAttr.eventTopologyRuleAttrClass = loadClass("dortanor.server.correlation.EventTopologyRuleAttr")) : EventTopologyRuleAttr.eventTopologyRuleAttrClass).getName());

  /**
   * Maps each pattern element number, link or node, to the attribute names its query results need;
   * every element starts with an empty vector, and trigger elements and all links are filled in
   * afterwards.
   */
  private final Hashtable rfPerNode = new Hashtable();
  /**
   * Maps affected node numbers to OBJECT or LINK; a number the pattern knows as neither gets no
   * entry, so getType returns null for it.
   */
  private Hashtable nodeAndType = new Hashtable();
  static Class eventTopologyRuleAttrClass;

  // //////////////////////////// CONSTRUCTORS ///////////////////////////
  /**
   * Constructor. Create a topology rule from ObjectStateHolder.
   */
  public EventTopologyRuleAttr(ObjectStateHolder topologyRule) throws DortanorException {
    super();

    // The existence check runs before the pattern is read, so a PQL missing on the server fails
    // construction before either later step fetches it by pqlName.
    init(topologyRule);
    checkPqlExistence();
    setPqlResultFormat();
    // Only affected node numbers are typed here; trigger-only numbers get no type.
    setTypesOfNodes(getAffectedNodeNumbers());
  }

  // //////////////////////////// SETTERS ///////////////////////////

  public final void setPqlName(String pqlName) {
    this.pqlName = pqlName;
  }

  /**
   * Builds rfPerNode from the rule's PQL pattern. Any failure, including a trigger with a null
   * condition list or a missing class, is rethrown as an DortanorException, so construction fails.
   */
  private void setPqlResultFormat() throws DortanorException {
    try {
      Pattern pattern = CmdbConverter.getCmdbPattern(pqlName);

      // Element numbers are collected first so that every link and node has an entry even if it
      // receives no attributes below.
      IntegerVector pqlLinks = new IntegerVector();
      ReadOnlyIterator roIter = pattern.getPatternGraph().getLinkNumbersIterator();
      while (roIter.hasNext()) {
        PatternElementNumber link = (PatternElementNumber) roIter.next();
        int nodeNumberInt = link.getNumber();
        pqlLinks.add(nodeNumberInt);
      }

      IntegerVector pqlNodes = new IntegerVector();
      roIter = pattern.getPatternGraph().getNodeNumbersIterator();
      while (roIter.hasNext()) {
        PatternElementNumber node = (PatternElementNumber) roIter.next();
        int nodeNumberInt = node.getNumber();
        pqlNodes.add(nodeNumberInt);
      }

      // presetting unused entries with empty result format
      for (int index = 0; index < pqlLinks.size(); index++)
        rfPerNode.put(pqlLinks.get(index), new StringVector());
      for (int index = 0; index < pqlNodes.size(); index++)
        rfPerNode.put(pqlNodes.get(index), new StringVector());

      // The pattern is converted to a holder and back, and the graph walked below is the rebuilt
      // pqlDef; if the conversion yields null, every entry stays empty.
      ObjectStateHolder pqlDefSH = CmdbDefinitionConverter.patternToOSH(pattern);

      if (pqlDefSH != null) {
        Pattern pqlDef = CmdbDefinitionConverter.oshToPattern(pqlDefSH);

        ReadOnlyIterator linksIter = pqlDef.getPatternGraph().getLinksIterator();
        while (linksIter.hasNext()) {
          PatternLink link = (PatternLink) linksIter.next();
          Integer nodeNumber = new Integer(link.getElementNumber().getNumber());
          String className = link.getCondition().getClassCondition().getClassName();

          StringVector resultFormat;
          // A trigger link of one condition with category C ends up as the state attribute for C,
          // then attributes from String action parameters, then link_end1 and link_end2, then any
          // message and condition attributes not already listed.
          if (isTrigger(nodeNumber)) {
            TopoTriggerNodeBase triggerBase = getTriggerByNodeNumber(nodeNumber);
            Vector conditions = triggerBase.getConditions();
            StringVector categories = new StringVector();
            for (int i = 0; i < conditions.size(); i++) {
              TopologyCondition condition = (TopologyCondition) conditions.get(i);
              categories.add(condition.getCategory());
            }
            resultFormat = getResultFormatLink(nodeNumber, className, categories);

            // add message attrs
            StringVector resultFormatOfMessages = triggerBase.getMessageAttrsForRF(triggerBase.getAllMessages());
            for (int i = 0; i < resultFormatOfMessages.size(); i++) {
              String messageAttr = (String) resultFormatOfMessages.get(i);
              if (!resultFormat.contains(messageAttr))
                resultFormat.add(messageAttr);
            }

            // add the attributes used by the conditions
            setConditionResultFormat(nodeNumber, resultFormat);
          } else
            resultFormat = getResultFormatLink();

          // Replaces the empty vector preset above for this link number.
          rfPerNode.put(nodeNumber, resultFormat);
        }

        ReadOnlyIterator nodesIter = pqlDef.getPatternGraph().getNodesIterator();
        while (nodesIter.hasNext()) {
          PatternNode node = (PatternNode) nodesIter.next();
          Integer nodeNumber = new Integer(node.getElementNumber().getNumber());
          // Non-trigger nodes are skipped and keep the empty vector, unlike non-trigger links,
          // which always get their two end attributes.
          if (isTrigger(nodeNumber)) {
            String className = node.getCondition().getClassCondition().getClassName();
            TopoTriggerNodeBase triggerBase = getTriggerByNodeNumber(nodeNumber);
            Vector conditions = triggerBase.getConditions();
            StringVector categories = new StringVector();
            for (int i = 0; i < conditions.size(); i++) {
              TopologyCondition condition = (TopologyCondition) conditions.get(i);
              categories.add(condition.getCategory());
            }

            StringVector resultFormat = getResultFormatObject(nodeNumber, className, categories);

            // add message attrs
            StringVector resultFormatOfMessages = triggerBase.getMessageAttrsForRF(triggerBase.getAllMessages());
            for (int i = 0; i < resultFormatOfMessages.size(); i++) {
              String messageAttr = (String) resultFormatOfMessages.get(i);
              if (!resultFormat.contains(messageAttr))
                resultFormat.add(messageAttr);
            }

            // add the attributes used by the conditions
            setConditionResultFormat(nodeNumber, resultFormat);

            rfPerNode.put(nodeNumber, resultFormat);
          }
        }

      }
    } catch (Exception ex) {
      if (cat.isDebugEnabled())
        cat.debug("Failed to setPqlResultFormat", ex);
      // Only the cause's text is carried into the new exception; its stack trace reaches only the
      // debug log.
      throw new DortanorException("Failed to " + "setPqlResultFormat" + ex);
    }

  }

  // //////////////////////////// GETTERS ///////////////////////////

  public Hashtable getResultFormat() {
    // Returns the live table, so changes a caller makes show up in this rule.
    return rfPerNode;
  }

  /**
   * Return the result format of the attributes that are needed for the script evaluation (in PQL results).
   * 
   * @param nodeNumber
   * @param className
   * @param categories
   * @return
   * @throws DortanorException
   */

  private StringVector getResultFormatObject(Integer nodeNumber, String className, StringVector categories) throws DortanorException {
    StringVector resultFormat = new StringVector();

    for (int i = 0; i < categories.size(); i++) {
      String category = (String) categories.get(i);
      // Each category adds its state attribute without a duplicate check, so two conditions with
      // the same category list it twice.
      resultFormat.add(CategoryTools.getOperStateAttrNameByCategory(category));
    }

    // Attributes found in String action parameters are appended after the state attributes,
    // skipping names already present.
    addOtherResultFormat(resultFormat, nodeNumber, className);

    return resultFormat;
  }

  /** Return the result format of the attributes that are needed for the script evaluation (in PQL results) for a Link trigger */
  private StringVector getResultFormatLink(Integer nodeNumber, String className, StringVector categories) throws DortanorException {
    // For a link trigger the two end attributes follow the object attributes.
    StringVector resultFormat = getResultFormatObject(nodeNumber, className, categories);
    resultFormat.add("link_end1");
    resultFormat.add("link_end2");
    return resultFormat;
  }

  /** Return the result format of a Link that is not a trigger: only its two ends */
  private static StringVector getResultFormatLink() {
    StringVector resultFormat = new StringVector();
    resultFormat.add("link_end1");
    resultFormat.add("link_end2");
    return resultFormat;
  }

  /**
   * Add to the result format the additional attributes that are needed for the script evaluation (in PQL results).
   * 
   * @param resultFormat
   *          StringVector, the current result format
   * @param nodeNumber
   *          Integer
   * @param className
   *          String
   * @throws DortanorException
   */
  private void addOtherResultFormat(StringVector resultFormat, Integer nodeNumber, String className) throws DortanorException {
    try {
      // The trigger is looked up in the trigger table by node number; a null condition list adds
      // nothing, and null conditions in it are skipped.
      Vector vec = ((TopoTriggerNodeBase) getTriggerNodeNumbers().get(nodeNumber)).getConditions();
      if (vec != null) {
        for (int index = 0; index < vec.size(); index++) {
          TopologyCondition condition = (TopologyCondition) vec.get(index);
          if (condition != null) {
            ActionInvocationData action = condition.getAction();
            ParamHashTable paramTable = action.getParamHashTable();
            Enumeration paramEnum = paramTable.elements();

            while (paramEnum.hasMoreElements()) {
              Param param = (Param) paramEnum.nextElement();
              // Only parameters typed "String" are scanned for attribute names; other parameter
              // types add nothing.
              if (param.getType().equals("String")) {
                // collect all the attributes of the class

                CmdbAttributes atts = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getAllAttributes();
                ArrayList attsColl = new ArrayList();
                ReadOnlyIterator it = atts.getIterator();
                while (it.hasNext())
                  attsColl.add(it.next());

                // Returned names are added once each; a null result adds nothing.
                String[] otherAttributes = LabelFunctionUtil.getAttributes((String) param.getValue(), attsColl);
                if (otherAttributes != null) {

                  for (int index3 = 0; index3 < otherAttributes.length; index3++) {
                    String attrName = otherAttributes[index3];
                    if (!resultFormat.contains(attrName))
                      resultFormat.add(attrName);

                  }

                }
              }
            }
          }
        }
      }

    } catch (Exception ex) {
      if (cat.isDebugEnabled())
        cat.debug("Failed to addOtherResultFormat", ex);
      throw new DortanorException("Failed to " + "addOtherResultFormat" + ex);
    }

  }

  // //////////////////////////// General Utils ///////////////////////////

  private boolean isTrigger(Integer nodeNumber) {
    // A node counts as a trigger only when its number is a key of the trigger table.
    return this.getTriggerNodeNumbers().containsKey(nodeNumber);
  }

  // //////////////////////////// OSH converters ///////////////////////////

  public final ObjectStateHolder toDb() {
    // Same holder as toObjectStateHolder, except the trigger nodes attribute is set again from
    // getTriggerNodesDb, replacing the value set there.
    ObjectStateHolder eventTopologyRuleSH = toObjectStateHolder();
    try {
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_triggernodes", getTriggerNodesDb(), 14));
    } catch (Exception ex) {
      cat.error("FAiled " + "toObjectStateHolder" + " for " + "EventTopologyRuleAttr" + " " + ex);
    }
    return eventTopologyRuleSH;
  }

  public final ObjectStateHolder toObjectStateHolder() {
    ObjectStateHolder eventTopologyRuleSH = new ObjectStateHolder("eventtopologyrules", 4);
    try {
      // Affected node numbers are copied into this fresh vector before being stored, so the holder
      // does not share the rule's vector.
      IntegerVector allAffectedsVector = new IntegerVector();

      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_name", getRuleName()));
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_pqlname", getPqlName(), 0));
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_triggernodes", getTriggerNodes(), 14));
      allAffectedsVector.addAll(getAffectedNodeNumbers());
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_affectednodes", allAffectedsVector, 14));
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_isactive", Boolean.valueOf(getIsActive()), 0));
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_description", getDescription(), 0));
      eventTopologyRuleSH.setAttribute(new AttributeStateHolder("eventtopologyrules_owner", getOwner(), 0));
    } catch (Exception ex) {
      cat.error("FAiled " + "toObjectStateHolder" + " for " + "EventTopologyRuleAttr" + " " + ex);
    }
    return eventTopologyRuleSH;
  }

  /**
   * Add to the result format the attributes used by the conditions of the given trigger node.
   * 
   * @param nodeNumber
   *          Integer
   * @param resultFormat
   *          StringVector
   */
  private void setConditionResultFormat(Integer nodeNumber, StringVector resultFormat) {
    // Each condition's table holds vectors of attribute conditions; every attribute name they use
    // is appended once to the given result format.
    TopoTriggerNodeBase trigger = getTriggerByNodeNumber(nodeNumber);
    Vector conditions = trigger.getConditions();
    for (int j = 0; j < conditions.size(); j++) {
      TopologyCondition condition = (TopologyCondition) conditions.get(j);

      Hashtable conditionsTable = condition.getCoditions();
      for (Iterator attrsIter = conditionsTable.values().iterator(); attrsIter.hasNext();) {
        Vector attrsVec = (Vector) attrsIter.next();
        for (int i = 0; i < attrsVec.size(); i++) {
          PQLAttributeCondition attrCond = (PQLAttributeCondition) attrsVec.get(i);
          String attrName = attrCond.getAttribute().getName();
          if (!resultFormat.contains(attrName))
            resultFormat.add(attrName);
        }
      }
    }
  }

  /**
   * Fails construction when the PQL is not defined on the CMDB server. The DortanorEventException
   * thrown inside is caught below and wrapped again as an DortanorException, so its 60025 code does
   * not reach the caller.
   */
  private void checkPqlExistence() throws DortanorException {

    String pqlName = getPqlName();
    String ruleName = getRuleName();

    try {
      // A failure inside isPqlExist is caught by the same handler and also becomes a
      // DortanorException.
      if (!CmdbConverter.isPqlExist(pqlName)) {
        cat.error("Can not save rule \"" + ruleName + "\". The pql : \"" + pqlName + "\" does not exist on the current server. ");
        throw new DortanorEventException("Can not save rule \"" + ruleName + "\". The pql : \"" + pqlName + "\" does not exist on the current server. ",
            60025);
      }
    } catch (Exception ex) {
      if (cat.isDebugEnabled())
        cat.debug("Failed to check isPqlExsist for pql: " + pqlName, ex);
      throw new DortanorException("Failed to check isPqlExsist for pql: " + pqlName + " " + ex);
    }
  }

  /**
   * Two rules with the same name are equal even if their PQL, triggers or other settings differ.
   */
  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (!(o instanceof EventTopologyRuleAttr))
      return false;

    final EventTopologyRuleAttr event = (EventTopologyRuleAttr) o;

    if (name != null ? !name.equals(event.name) : event.name != null)
      return false;

    return true;
  }

  public int hashCode() {
    int result;
    // Hashes only the name, matching equals; a null name hashes to 0.
    result = (name != null ? name.hashCode() : 0);
    return result;
  }

  private void setTypesOfNodes(IntegerVector nodes) {
    // The pattern is fetched again by pqlName rather than reused from setPqlResultFormat.
    Pattern pattern = CmdbConverter.getCmdbPattern(this.pqlName);
    for (int i = 0; i < nodes.size(); i++) {
      setTypeOfNode((Integer) nodes.get(i), pattern);
    }
  }

  private void setTypeOfNode(Integer node, Pattern pattern) {
    // The plain number is wrapped as a pattern element number so the graph can be asked whether it
    // is a node or a link.
    PatternElementNumber nodeElemnt = PatternElementNumberFactory.createElementNumber(node.intValue());
    EventContainerId.Type type;

    // The node check comes first, so a number the graph reports as both is typed OBJECT.
    if (pattern.getPatternGraph().isNode(nodeElemnt))
      type = EventContainerId.OBJECT;
    else if (pattern.getPatternGraph().isLink(nodeElemnt))
      type = EventContainerId.LINK;
    else
      return;

    nodeAndType.put(node, type);
  }

  public EventContainerId.Type getType(Integer node) {
    return ((EventContainerId.Type) nodeAndType.get(node));
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, so class initialization fails with an
   * Error, not a checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
