/*
 * Builds and holds one trigger node of a topology correlation: its node number, class name,
 * affected nodes and conditions. These come either from an ObjectStateHolder record or directly
 * from other objects, and are written back out as an ObjectStateHolder record through toDb,
 * toObjectStateHolder or toXML. Three collections track the affected nodes together:
 * affectedNodesVector keeps them in order, affectedByNodeNumber keys them by node number, and
 * affectedNodeNumbers holds each type-1 node number once. addAffected keeps the three in step.
 * Setting conditions also fills the set of condition messages and the list of distinct categories,
 * and a static layout lists the record's attribute names with nested names prefixed by their
 * parent attribute.
 */
package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ClassAttr;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.ActionUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Cloneable so that clone() can return a copy whose conditions and affected entries are separate
 * objects from this trigger's.
 */
public class TopoTriggerNodeBase implements Cloneable {
   protected Integer nodeNumber = null;
   /**
    * Node numbers of affected entries whose affected type is 1, each held once; addAffected, toDb,
    * toObjectStateHolder and clone add to it.
    */
   protected IntegerVector affectedNodeNumbers = new IntegerVector();
   protected Vector conditions = new Vector();
   protected Vector affectedNodesVector = new Vector();
   /**
    * Maps an affected entry's node number to that entry; a later entry with the same number
    * replaces the earlier one here, while both stay in affectedNodesVector.
    */
   private Hashtable affectedByNodeNumber = new Hashtable();

   /**
    * Shared by all instances and filled once by the static block below; holds the flat attribute
    * names of a trigger node record.
    */
   private static final ObjectLayout objectLayout = new ObjectLayout();
   /**
    * Messages of the current conditions; being a set, two conditions with the same message count
    * once.
    */
   private HashSet allMessagesOfTrigger = new HashSet();
   /**
    * Distinct condition categories in first-seen order; addCategory skips repeats.
    */
   private StringVector categories = new StringVector();
   private String className = null;

   static {
      prepareLayouts();
   }

   /**
    * Reads the triggernodes_ attributes in this order; the class name is read before the
    * conditions because setConditions stamps it onto each condition record. A failure while
    * building affected nodes is printed and construction goes on with the entries added so far,
    * while a failure while building conditions is rethrown wrapped in a new Exception.
    */
   public TopoTriggerNodeBase(ObjectStateHolder triggerNode) throws Exception {

      // getting the node number
      AttributeStateHolder attrSH = (AttributeStateHolder) triggerNode.getAttribute("triggernodes_nodenumber");
      Integer nodeNumber = (Integer) attrSH.getValue();
      setNodeNumber(nodeNumber);

      // get the className for the conditions
      attrSH = (AttributeStateHolder) triggerNode.getAttribute("triggernodes_classname");
      className = attrSH.getStringValue();
      setClassName(className);

      // get the affected nodes
      attrSH = (AttributeStateHolder) triggerNode.getAttribute("triggernodes_affectednodes");
      ObjectStateHolderVector allNodesInfo = (ObjectStateHolderVector) attrSH.getValue();
      try {
         setAffecteds(allNodesInfo);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // get the conditions of the trigger node
      attrSH = (AttributeStateHolder) triggerNode.getAttribute("triggernodes_condition");
      try {
         ObjectStateHolderVector conditionSHVector = (ObjectStateHolderVector) attrSH.getValue();
         setConditions(conditionSHVector, className);
      } catch (Exception ex) {
         throw new Exception(ex);
      }
   }

   /**
    * Any unchecked exception from setAffecteds, such as an element that is not a
    * TopoAffectedNodeBase, is dropped, leaving the entries added before it; the given conditions
    * vector itself becomes this trigger's conditions.
    */
   public TopoTriggerNodeBase(Integer nodeNumber, Vector affectedsInfo, Vector conditions) {
      setNodeNumber(nodeNumber);
      try {
         setAffecteds(affectedsInfo);
      } catch (Exception ex) {
      }
      setConditions(conditions);
   }

   /**
    * setAffecteds puts the other trigger's entry objects into new collections here, but
    * getConditions returns the other trigger's own vector, which this trigger then uses, so both
    * triggers see the same conditions.
    */
   public TopoTriggerNodeBase(Integer nodeNumber, TopoTriggerNodeBase trigger) {
      setNodeNumber(nodeNumber);
      setClassName(trigger.getClassName());
      setAffecteds(trigger.getAffecteds());
      setConditions(trigger.getConditions());
   }

   public void setNodeNumber(Integer nodeNumber) {
      this.nodeNumber = nodeNumber;
   }

   /**
    * Adds to the affected nodes already held without clearing them; a record that fails to build
    * stops the loop, and the entries added before it are kept.
    */
   public void setAffecteds(ObjectStateHolderVector allNodesInfo) throws DortanorException {

      for (int j = 0; j < allNodesInfo.size(); j++) {
         ObjectStateHolder nodeInfo = (ObjectStateHolder) allNodesInfo.get(j);
         TopoAffectedNodeBase affectedAttrs = new TopoAffectedNodeBase(nodeInfo);
         addAffected(affectedAttrs);
      }
   }

   /**
    * Clears all three affected collections first, so afterwards they reflect exactly the given
    * entries.
    */
   public void setAffecteds(Vector affectedsInfo) {
      this.affectedNodesVector.clear();
      this.affectedByNodeNumber.clear();
      this.affectedNodeNumbers.clear();

      TopoAffectedNodeBase affectedAttrs = null;
      for (int i = 0; i < affectedsInfo.size(); i++) {
         affectedAttrs = (TopoAffectedNodeBase) affectedsInfo.get(i);
         addAffected(affectedAttrs);
      }
   }

   protected final void addAffectedNodeNumber(Integer node) {
      this.affectedNodeNumbers.add(node);
   }

   /**
    * Stamps className onto each condition record before building its condition, so every condition
    * carries the trigger's class name. The message set is cleared, but new conditions are appended
    * to the existing vector and categories from earlier calls are kept.
    */
   public final void setConditions(ObjectStateHolderVector conditionSHVector, String className) throws Exception {

      this.allMessagesOfTrigger.clear();
      for (int i = 0; i < conditionSHVector.size(); i++) {
         ObjectStateHolder conditionSH = (ObjectStateHolder) conditionSHVector.get(i);
         conditionSH.setAttribute(new AttributeStateHolder("triggernodes_classname", className));
         TopologyCondition condition = new TopologyCondition(conditionSH);

         // collect category
         String category = condition.getCategory();
         addCategory(category);

         this.allMessagesOfTrigger.add(condition.getMessage());
         this.conditions.add(condition);

      }
   }

   /**
    * Adopts the given vector as the conditions and rebuilds the message set from it; categories
    * from earlier conditions are kept, with new ones added after them.
    */
   public void setConditions(Vector conditions) {

      this.allMessagesOfTrigger.clear();
      this.conditions = conditions;
      String className = this.className;
      for (int i = 0; i < conditions.size(); i++) {
         TopologyCondition condition = (TopologyCondition) conditions.get(i);

         // collect category
         String category = condition.getCategory();
         addCategory(category);

         this.allMessagesOfTrigger.add(condition.getMessage());
      }
   }

   /**
    * Example: adding entries numbered 5 (type 1), 5 (type 1) and 7 (type 2) leaves three entries
    * in the vector, two map keys (5 pointing at the second entry, and 7), and affectedNodeNumbers
    * holding only 5.
    */
   public final void addAffected(TopoAffectedNodeBase affectedAttrs) {

      this.affectedNodesVector.add(affectedAttrs);
      this.affectedByNodeNumber.put(affectedAttrs.getNodeNumber(), affectedAttrs);
      if (affectedAttrs.getAffectedType() == 1 &&
              !affectedNodeNumbers.contains(affectedAttrs.getNodeNumber())) {

         addAffectedNodeNumber(affectedAttrs.getNodeNumber());
      }
   }

   public Integer getNodeNumber() {
      return this.nodeNumber;
   }

   public Vector getAffecteds() {
      return this.affectedNodesVector;
   }

   public Vector getConditions() {
      return this.conditions;
   }

   /**
    * Builds the same record as toObjectStateHolder except that each condition is written with its
    * toDb form. An exception part way through is swallowed, returning the record with only the
    * attributes set before it.
    */
   public final ObjectStateHolder toDb() {

      ObjectStateHolder objSH = new ObjectStateHolder("triggernodes", 4);

      try {

         objSH.setAttribute(new AttributeStateHolder("triggernodes_nodenumber", getNodeNumber()));

         objSH.setAttribute(new AttributeStateHolder("triggernodes_classname", getClassName()));

         Vector affectedsVector = getAffecteds();
         Iterator affectedsIter = affectedsVector.iterator();
         ObjectStateHolderVector affectedSHV = new ObjectStateHolderVector();
         while (affectedsIter.hasNext()) {

            TopoAffectedNodeBase affectedNodeBase = (TopoAffectedNodeBase) affectedsIter.next();

            ObjectStateHolder affectedSH = affectedNodeBase.toObjectStateHolder();
            int affectedType = affectedNodeBase.getAffectedType();

            // Registers type-1 node numbers here too, which covers entries put straight into the
            // vector returned by getAffecteds.
            if (affectedType == 1 &&
                    !affectedNodeNumbers.contains(affectedNodeBase.getNodeNumber())) {

               addAffectedNodeNumber(affectedNodeBase.getNodeNumber());
            }

            affectedSHV.add(affectedSH);
         }
         objSH.setAttribute(new AttributeStateHolder("triggernodes_affectednodes", affectedSHV));

         ObjectStateHolderVector conditions = new ObjectStateHolderVector();
         for (int i = 0; i < this.conditions.size(); i++) {
            TopologyCondition condition = (TopologyCondition) this.conditions.get(i);
            conditions.add(condition.toDb());
         }
         objSH.setAttribute(new AttributeStateHolder("triggernodes_condition", conditions));

      } catch (Exception ex) {
      }

      return objSH;
   }

   /**
    * Conditions are written with toOSH here; toXML serialises this form of the record.
    */
   public final ObjectStateHolder toObjectStateHolder() {

      ObjectStateHolder objSH = new ObjectStateHolder("triggernodes", 4);

      try {

         objSH.setAttribute(new AttributeStateHolder("triggernodes_nodenumber", getNodeNumber()));

         objSH.setAttribute(new AttributeStateHolder("triggernodes_classname", getClassName()));

         Vector affectedsVector = getAffecteds();
         Iterator affectedsIter = affectedsVector.iterator();
         ObjectStateHolderVector affectedSHV = new ObjectStateHolderVector();
         while (affectedsIter.hasNext()) {

            TopoAffectedNodeBase affectedNodeBase = (TopoAffectedNodeBase) affectedsIter.next();

            ObjectStateHolder affectedSH = affectedNodeBase.toObjectStateHolder();
            int affectedType = affectedNodeBase.getAffectedType();

            if (affectedType == 1 &&
                    !affectedNodeNumbers.contains(affectedNodeBase.getNodeNumber())) {

               addAffectedNodeNumber(affectedNodeBase.getNodeNumber());
            }

            affectedSHV.add(affectedSH);
         }
         objSH.setAttribute(new AttributeStateHolder("triggernodes_affectednodes", affectedSHV));

         ObjectStateHolderVector conditions = new ObjectStateHolderVector();
         for (int i = 0; i < this.conditions.size(); i++) {
            TopologyCondition condition = (TopologyCondition) this.conditions.get(i);
            conditions.add(condition.toOSH());
         }
         objSH.setAttribute(new AttributeStateHolder("triggernodes_condition", conditions));

      } catch (Exception ex) {
      }

      return objSH;
   }

   public final String toXML() {

      String xmlData = toObjectStateHolder().toXmlString();
      return xmlData;
   }

   /**
    * Returns the live vector, so changes made by a caller go straight into this trigger.
    */
   public IntegerVector getAffectedNodeNumbers() {

      return this.affectedNodeNumbers;
   }

   /**
    * Returns null when no entry has this node number; with duplicate numbers it gives the entry
    * added last.
    */
   public TopoAffectedNodeBase getAffectedByNodeNumber(Integer nodeNumber) {

      TopoAffectedNodeBase affected = (TopoAffectedNodeBase) this.affectedByNodeNumber.get(nodeNumber);
      return affected;
   }

   public Hashtable getAffectedByNodeNumber() {

      return this.affectedByNodeNumber;
   }

   /**
    * Deep copies conditions and affecteds so the clone can be changed on its own;
    * affectedNodeNumbers and categories are rebuilt for the clone from the copied entries.
    */
   public Object clone() {

      TopoTriggerNodeBase cloneClass = null;
      Vector affectedNodesVector = new Vector();
      Hashtable affectedByNodeNumber = new Hashtable();
      Vector conditions = new Vector();

      try {
         // super.clone copies field references, so each collection is replaced with a new one
         // below before being filled; otherwise the clone would share them with this trigger.
         // nodeNumber and className refer to the same objects as in this trigger.
         cloneClass = (TopoTriggerNodeBase) super.clone();

         //copy the conditions
         cloneClass.conditions = new Vector();
         conditions = this.conditions;
         cloneClass.allMessagesOfTrigger = new HashSet();
         cloneClass.categories = new StringVector();
         for (int i = 0; i < conditions.size(); i++) {

            TopologyCondition condition = (TopologyCondition) conditions.get(i);
            TopologyCondition clonedCondition = (TopologyCondition) condition.clone();

            cloneClass.conditions.add(clonedCondition);
            // The message is taken from the original condition, while the category comes from the
            // cloned one.
            cloneClass.allMessagesOfTrigger.add(condition.getMessage());
            cloneClass.addCategory(clonedCondition.getCategory());
         }

         //copy the affecteds
         cloneClass.affectedNodesVector = new Vector();
         cloneClass.affectedNodeNumbers = new IntegerVector();
         affectedNodesVector = this.affectedNodesVector;
         for (int i = 0; i < affectedNodesVector.size(); i++) {

            TopoAffectedNodeBase affected = (TopoAffectedNodeBase) affectedNodesVector.get(i);
            TopoAffectedNodeBase clonedAffected = (TopoAffectedNodeBase) affected.clone();

            cloneClass.affectedNodesVector.add(clonedAffected);
            Integer nodeNumber = clonedAffected.getNodeNumber();
            affectedByNodeNumber.put(nodeNumber, clonedAffected);
            if (clonedAffected.getAffectedType() == 1 &&
                    !cloneClass.affectedNodeNumbers.contains(nodeNumber)) {
               cloneClass.addAffectedNodeNumber(nodeNumber);
            }
         }
         // The map is built in a local and assigned only here; an exception while copying is
         // swallowed and returns the clone with whatever was copied so far.
         cloneClass.affectedByNodeNumber = affectedByNodeNumber;

      } catch (Exception ex) {
      }

      return cloneClass;
   }

   /**
    * Runs during class initialization and reads the layouts of TopoAffectedNodeBase and
    * TopologyCondition; a nested attribute x becomes, for example, "triggernodes_affectednodes.x".
    */
   private static void prepareLayouts() {
      objectLayout.add("triggernodes_nodenumber");
      objectLayout.add("triggernodes_classname");

      ObjectLayout affectedsLayout = TopoAffectedNodeBase.getLayout();
      Iterator iter = affectedsLayout.iterator();
      while (iter.hasNext()) {
         String attrName = (String) iter.next();
         objectLayout.add("triggernodes_affectednodes." + attrName);
      }

      ObjectLayout conditionLayout = TopologyCondition.getLayout();
      iter = conditionLayout.iterator();
      while (iter.hasNext()) {
         String attrName = (String) iter.next();
         objectLayout.add("triggernodes_condition." + attrName);
      }

   }

   public static ObjectLayout getLayout() {
      return objectLayout;
   }

   public HashSet getAllMessages() {

      return this.allMessagesOfTrigger;
   }

   /**
    * Uses only the messages passed in, not this trigger's own. Each message is split into class
    * attributes by ActionUtil.splitMessage(message, false), and each attribute name is kept once
    * in first-seen order. An empty set yields an empty vector.
    */
   public StringVector getMessageAttrsForRF(HashSet allMessages) {

      StringVector attrsForRF = new StringVector();

      Iterator messagesIter = allMessages.iterator();
      while (messagesIter.hasNext()) {

         String message = (String) messagesIter.next();
         Collection allAttrs = ActionUtil.splitMessage(message, false);

         Iterator iter = allAttrs.iterator();
         while (iter.hasNext()) {

            ClassAttr classAttr = (ClassAttr) iter.next();
            String attrForRF = classAttr.getAttrName();

            if (!attrsForRF.contains(attrForRF)) {
               attrsForRF.add(attrForRF);
            }
         }

      }
      return attrsForRF;
   }

   /**
    * Keeps first-seen order; a category already present is not added again.
    */
   private void addCategory(String category) {

      if (!this.categories.contains(category)) {
         this.categories.add(category);
      }
   }

   public StringVector getCategories() {
      return this.categories;
   }

   /**
    * Changing the class name leaves conditions already built unchanged; only the record-reading
    * constructor passes it on to conditions, through setConditions.
    */
   public void setClassName(String className) {
      this.className = className;
   }

   public String getClassName() {
      return this.className;
   }
}
