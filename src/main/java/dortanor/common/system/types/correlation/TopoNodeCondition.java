package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.pql.PQLAttributeCondition;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.parser.DateParser;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Holds a node's attribute conditions in numbered groups; each group is a Vector of
 * PQLAttributeCondition kept in insertion order.
 */
public class TopoNodeCondition implements Cloneable {

  protected static Category cat = Category.getInstance(TopoNodeCondition.class.getName());

  private static final ObjectLayout objectLayout = new ObjectLayout();

  static {
    prepareLayouts();
  }

  /**
   * this is the constraint for conditions.
   * the Hashtable contains groups of conditions -
   * a group is a Vector containing a set of conditions to be opertaed on
   * according to their order in the Vector.
   * a group is keyed in the Hashtable by an Integer id.
   */
  protected Hashtable m_Conditions = new Hashtable();

  public TopoNodeCondition() {}

  public TopoNodeCondition(AttributeStateHolder condition, String className) throws DortanorPQLException {
    try {
      buildConditions(condition, className);
    }
    catch (Exception e) {
      cat.warn("Throw Exception:", e);
      throw new DortanorPQLException("" + e);
    }
  }

  /**
   * Reads each "pqlnodecondition" entry and appends it to the group named by its
   * "pqlnodecondition_group" number; a null value leaves the conditions unchanged.
   */
  protected void buildConditions(AttributeStateHolder condition, String className) throws DortanorPQLException {
    try {
      ObjectStateHolderVector conditionGroups = (ObjectStateHolderVector) condition.getValue();
      if (conditionGroups == null) {
        return;
      }
      for (int i = 0; i < conditionGroups.size(); i++) {
        ObjectStateHolder cond = (ObjectStateHolder) conditionGroups.get(i);
        String attName = cond.getAttribute("pqlnodecondition_name").getStringValue();
        int operator = cond.getAttribute("pqlnodecondition_operator").getIntegerValue();
        // The concatenation yields the text "null" for a missing value, which is why operators 12
        // and 13 need the placeholder below.
        String value = "" + cond.getAttribute("pqlnodecondition_value").getValue();
        // check if the operator is null
        if(operator == 13 ||
           operator == 12){
          // Keeps "-1" from reaching makeAttribute as an unparsable value; for date attributes
          // with these operators the current date is used instead.
          value="-1"; // temp value
        }
        int group = cond.getAttribute("pqlnodecondition_group").getIntegerValue();

        // get the group of conditions
        Vector groupCondition = (Vector)m_Conditions.get(new Integer(group));
        if(groupCondition == null) // create new group
          groupCondition = new Vector();

        // add the new condition
        PQLAttributeCondition attr = makeAttributeCondition(
          EventContainerId.Factory.restoreId(cond), attName, value, operator, className);
        groupCondition.add(attr);

        // update the collection of conditions
        m_Conditions.put(new Integer(group), groupCondition);
      }
    }
    catch (Exception e) {
      cat.warn("Throw Exception:", e);
      throw new DortanorPQLException("" + e);
    }
  }

  /**
   * Turns the string value into a typed value for the attribute's type in the class model; number
   * parsing throws on text that does not fit the type.
   */
  protected AttributeStateHolder makeAttribute(String name, String value, int opr, String className) throws DortanorException {
    CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(className, name);
    if (attrInfo == null) {
      // handle special attributes, for now only pql_object_id is supported
      if (name.equals("pql_object_id")) {
        return new AttributeStateHolder(name, value, opr);
      }

      throw new DortanorPQLException("Unknowen attribute: " + name);
    }

    // operators 9 and 10 keep the raw string value
    if (opr == 9 || opr == 10) {
      return new AttributeStateHolder(name, value, opr);
    }

    if (CmdbModelAdapter.isPrimitive(attrInfo)) {
      // create the object
      AttributeStateHolder result = null;
      switch (CmdbModelAdapter.toMamType(attrInfo.getResolvedType())) {
        case 1:
          result = new AttributeStateHolder(name, new Integer(value), opr);
          break;
        case 2:
          result = new AttributeStateHolder(name, new Long(value), opr);
          break;
        case 3:
          result = new AttributeStateHolder(name, new Double(value), opr);
          break;
        case 4:
          result = new AttributeStateHolder(name, value, opr, "String");
          break;
        case 5:
          // Operator 15 on a date attribute takes an integer rather than a date.
          if (opr == 15) {
            result = new AttributeStateHolder(name, new Integer(value), opr);
          }
          else if (opr == 13 || opr == 12) {
            result = new AttributeStateHolder(name, new Date(), opr, "Date");
          }
          else {
            result = new AttributeStateHolder(name, DateParser.parse(value), opr, "Date");
          }
          break;
        case 6:
          result = new AttributeStateHolder(name, Boolean.valueOf(value), opr);
          break;
        case 7:
          result = new AttributeStateHolder(name, new Integer(value), opr);
          break;
      }
      // Result stays null for a type number outside 1 to 7.
      return result;
    }
    // non-primitive types carry no value, only their type
    else {
      return new AttributeStateHolder(name, null, opr, CmdbModelAdapter.getType(attrInfo));
    }
  }

  /**
   * this method creates the PQLAttributeCondition according to the attribute
   * value type and operator.
   * @param id EventContainerId
   * @param name String
   * @param value String
   * @param opr int
   * @param className String
   * @return PQLAttributeCondition
   * @throws DortanorException
   */
  protected PQLAttributeCondition makeAttributeCondition(EventContainerId id, String name, String value, int opr, String className) throws
      DortanorException {

    AttributeStateHolder attr = makeAttribute(name, value, opr, className);
    PQLAttributeCondition condition = new PQLAttributeCondition(id, attr);

    return condition;
  }

  public String toXMLString() throws DortanorException {
    ObjectStateHolderVector vec = new ObjectStateHolderVector();

    Iterator conds = m_Conditions.keySet().iterator();
    while (conds.hasNext()) {
      Integer key = (Integer) conds.next();
      Vector group = (Vector) m_Conditions.get(key);
      for (int k = 0; k < group.size(); k++) {
        PQLAttributeCondition attrCondition = (PQLAttributeCondition) group.get(k);
        ObjectStateHolder objSH = attrCondition.toObjectStateHolder();
        // Writes the group key back so buildConditions can rebuild the same grouping.
        objSH.setAttribute(new AttributeStateHolder("pqlnodecondition_group", key));
        vec.add(objSH);
      }
    }
    return vec.toXmlString();
  }

  /**
   * Adds the collection as a new group keyed by the current group count; with groups 0, 1 and 2
   * present the new key is 3. If that key is already in use, the next unused key above it is taken.
   */
  public void addAttributeConditions(Collection conditions) {
    int group = m_Conditions.keySet().size();
    while (m_Conditions.containsKey(new Integer(group))) {
      group++;
    }

    // get the group of conditions
    Vector groupConditions = (Vector)m_Conditions.get(new Integer(group));
    if(groupConditions == null){
      groupConditions = new Vector();
    }
    groupConditions.addAll(conditions);
    // update the collection of conditions
    m_Conditions.put(new Integer(group), groupConditions);
  }

  public boolean isEmpty() {
    return m_Conditions.keySet().isEmpty();
  }

  public Iterator iterator() {
    return new ConditionIterator();
  }

  /**
   * Walks groups in ascending key order over the keys present when the iterator was created.
   */
  class ConditionIterator implements Iterator {
    int cursor = 0, lastRet = -1;
    private final Object[] keys = new TreeSet(m_Conditions.keySet()).toArray();

    public boolean hasNext() {
      return cursor != keys.length;
    }

    public Object next() {
      Object next = cursor < keys.length ? m_Conditions.get(keys[cursor]) : null;
      if (next != null) {
        lastRet = cursor++;
        return next;
      }
      else {
        throw new NoSuchElementException();
      }
    }

    /**
     * Removes the group last returned by next.
     */
    public void remove() {
      m_Conditions.remove(keys[lastRet]);
    }
  }

  /**
   * Copies the table and each group Vector, but the conditions inside are shared with the
   * original.
   */
  public Object clone() {
    TopoNodeCondition cloneClass = null;
    Enumeration enumeration = m_Conditions.keys();

    try {
      cloneClass = (TopoNodeCondition) super.clone();
      cloneClass.m_Conditions = new Hashtable();
      while (enumeration.hasMoreElements()) {
        Integer key = (Integer) enumeration.nextElement();
        Vector groupConditions = (Vector) m_Conditions.get(key);
        cloneClass.m_Conditions.put(key, groupConditions.clone());
      }
    }
    catch (Exception ex) {}
    return cloneClass;
  }

  /**
   * Lists the attribute names used in the condition object form.
   */
  private static void prepareLayouts() {
    objectLayout.add("pqlnodecondition_name");
    objectLayout.add("pqlnodecondition_value");
    objectLayout.add("pqlnodecondition_operator");
    objectLayout.add("pqlnodecondition_group");
  }

  public static ObjectLayout getLayout() {
    return objectLayout;
  }

}
