/*
 * Models one topology correlation rule: its name, PQL name, active flag, description and owner, a
 * map of trigger nodes keyed by node number, and a rule-wide list of affected node numbers kept as
 * the duplicate-free union of every trigger's type-1 affected entries. Rules are loaded from an
 * ObjectStateHolder parsed from XML (init validates, then fills the fields) and written back by
 * toXML through getTriggerNodes. The add, set and remove trigger methods keep the affected list in
 * step with the trigger map: adding merges new type-1 numbers, and removing drops only numbers no
 * other trigger still references. At run time addTriggersAndState records per-event attribute
 * values and category impact in a table keyed by event container id, which groupCondition counts;
 * the static fitsCondition tests an event's attributes against a trigger condition's groups.
 */
package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ClassAttr;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.pql.PQLAttributeCondition;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.ActionUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

public class TopologyBase implements Cloneable {

    /**
     * Used only by toXML, to log an attribute that could not be set.
     */
    private static final Category cat = Category.getInstance(TopologyBase.class.getName());

    protected String name = null;
    protected String pqlName = null;
    /**
     * Maps an Integer node number to its TopoTriggerNodeBase. It is a HashMap, so every loop over
     * values() (getTriggerNodes, getTriggersByAffected) follows hash order, not insertion order.
     */
    protected HashMap triggers = null;
    /**
     * Rule-wide affected node numbers. Every add path checks contains() before
     * addAffectedNodeNumber, so each number appears once; only entries whose affected type is 1
     * are merged in.
     */
    protected IntegerVector affectedNodeNumbers = null;
    /**
     * Defaults to true, and init keeps true when the isactive attribute is absent or unreadable.
     */
    protected boolean isActive = true;
    protected String description = null;
    protected String owner = null;
    /**
     * Keyed by the EventContainerId restored from an event holder, with TopoTriggerState values;
     * filled only by the addTriggersAndState overloads.
     */
    private Hashtable triggersAndState = null;
    /**
     * Node number to that trigger's StringVector of categories. Only setTriggerNodeNumbers
     * replaces and fills it; addTrigger and both setTriggerNodeNumber overloads leave it
     * unchanged, so getAllCategories sees only triggers loaded that way.
     */
    protected Hashtable categories = null;

    /**
     * Static and shared by every instance: a flat list of attribute names, with trigger node
     * attributes listed under the prefix "eventtopologyrules_triggernodes.".
     */
    private static final ObjectLayout topologyRuleLayout = new ObjectLayout();

    static {
        // Runs once at class initialisation, so getLayout returns a filled layout before any
        // instance exists.
        prepareLayouts();
    }

    /**
     * Creates empty collections so the add and set methods can be used at once; name, pqlName,
     * description and owner stay null until set.
     */
    public TopologyBase() {
        affectedNodeNumbers = new IntegerVector();
        triggers = new HashMap();
        triggersAndState = new Hashtable();
        categories = new Hashtable();
    }

    /**
     * Parses the XML text into a holder and fills the rule from it; init throws DortanorException
     * if the holder is not a valid topology rule.
     */
    public TopologyBase(String xmlDataString) throws DortanorException {
        ObjectStateHolder objectSH = ObjectStateHolder.parseXml(xmlDataString);
        init(objectSH);
    }

    /**
     * Same as the string constructor, but reads the XML from a stream.
     */
    public TopologyBase(InputStream inputStream) throws DortanorException {
        ObjectStateHolder xmlData = ObjectStateHolder.parseXml(inputStream);
        init(xmlData);
    }

    /**
     * Validation runs first, so a holder of the wrong class or missing a mandatory attribute fails
     * before any field changes. Affected nodes are set before the trigger nodes on purpose:
     * setTriggerNodeNumbers merges each trigger's type-1 nodes into affectedNodeNumbers, so a
     * parsed list assigned afterwards would overwrite that merge.
     */
    protected final void init(ObjectStateHolder objectSH) throws DortanorException {
        checkValidity(objectSH);
        triggers = new HashMap();
        triggersAndState = new Hashtable();

        AttributeStateHolder attrSH;
        // A missing attribute (null holder or null value) raises NullPointerException and sets
        // true; any other failure, such as a non-Boolean value, is ignored and leaves the field at
        // its initial true.
        try {
            attrSH = objectSH.getAttribute("eventtopologyrules_isactive");
            isActive = ((Boolean) attrSH.getValue()).booleanValue();
        } catch (java.lang.NullPointerException ex) {
            isActive = true;
        } catch (Exception ex) {
        }

        setIsActive(isActive);

        // checkValidity has already required this attribute, so attrSH is not null here.
        attrSH = objectSH.getAttribute("eventtopologyrules_name");
        String name = (String) attrSH.getValue();
        setRuleName(name);

        // Optional attribute: when the holder is absent, getValue raises NullPointerException and
        // the rule starts from an empty list.
        attrSH = objectSH.getAttribute("eventtopologyrules_affectednodes");

        try {
            affectedNodeNumbers = (IntegerVector) attrSH.getValue();
            // Stores the parsed vector itself; no copy is made.
            setAffectedNodeNumbers(affectedNodeNumbers);
        } catch (NullPointerException ex) {
            affectedNodeNumbers = new IntegerVector();
        }

        // Required by checkValidity, so the holder exists; its value must be an
        // ObjectStateHolderVector.
        attrSH = objectSH.getAttribute("eventtopologyrules_triggernodes");
        ObjectStateHolderVector triggerNodes = (ObjectStateHolderVector) attrSH.getValue();
        try {
            // Any exception while building triggers is caught and ignored, so the triggers added
            // before the failing node stay in the map and later ones are dropped.
            setTriggerNodeNumbers(triggerNodes);
        } catch (Exception ex) {
        }

        // Required by checkValidity, like the name.
        attrSH = objectSH.getAttribute("eventtopologyrules_pqlname");
        String pqlName = (String) attrSH.getValue();
        setPqlName(pqlName);

        // Optional: description stays null when the attribute is absent.
        attrSH = objectSH.getAttribute("eventtopologyrules_description");
        if (attrSH != null) {
            String description = (String) attrSH.getValue();
            setDescription(description);
        }

        attrSH = objectSH.getAttribute("eventtopologyrules_owner");
        // Optional: a missing owner raises NullPointerException, which leaves owner null.
        try {
            String owner = (String) attrSH.getValue();
            setOwner(owner);
        } catch (NullPointerException ex) {
        }

    }

    /**
     * The object class must be exactly "eventtopologyrules", and name, pqlname and triggernodes
     * must be present; the first failed check throws. isactive, affectednodes, description and
     * owner are optional.
     */
    private static void checkValidity(ObjectStateHolder topoRuleSH) throws DortanorException {
        if (!topoRuleSH.getObjectClass().equals("eventtopologyrules"))        {
            throw new DortanorException("Wrong className: " + topoRuleSH.getObjectClass());
        }
        if (topoRuleSH.getAttribute("eventtopologyrules_name") == null)        {
            throw new DortanorException("Missing must attribute: eventtopologyrules_name");
        }
        if (topoRuleSH.getAttribute("eventtopologyrules_pqlname") == null)        {
            throw new DortanorException("Missing must attribute: eventtopologyrules_pqlname");
        }
        if (topoRuleSH.getAttribute("eventtopologyrules_triggernodes") == null)        {
            throw new DortanorException("Missing must attribute: eventtopologyrules_triggernodes");
        }
    }

    /**
     * Returns the live map. Changing it directly skips the affected-node bookkeeping that
     * addTrigger, setTriggerNodeNumber and removeTrigger keep.
     */
    public final HashMap getTriggerNodeNumbers() {
        return triggers;
    }

    /**
     * Converts each trigger with toDb, and as a side effect merges any of the trigger's type-1
     * affected nodes not yet present into affectedNodeNumbers. Example: with triggers whose
     * affected entries are 7 (type 1) and 8 (type 2), and a rule list of [7], nothing is added,
     * because 7 is already there and 8 is not type 1.
     */
    public final ObjectStateHolderVector getTriggerNodesDb() {
        ObjectStateHolderVector triggerSHVector = new ObjectStateHolderVector();
        IntegerVector affectedNodesVector = new IntegerVector();
        Iterator iter = getTriggerNodeNumbers().values().iterator();
        while (iter.hasNext()) {
            TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) iter.next();
            ObjectStateHolder triggerSH = trigger.toDb();
            triggerSHVector.add(triggerSH);

            // Collect the trigger's type-1 affected nodes into this rule's affected nodes
            affectedNodesVector = trigger.getAffectedNodeNumbers();
            for (int i = 0; i < affectedNodesVector.size(); i++)
            {
                // Creates the list on demand, covering a rule whose parsed affectednodes value was
                // null.
                if (affectedNodeNumbers == null)
                {
                    affectedNodeNumbers = new IntegerVector();
                }

                // Looks up the trigger's affected entry for this number and reads its affectedType
                // field directly; only type 1 joins the rule list.
                if (!affectedNodeNumbers.contains(affectedNodesVector.get(i)) &&
                    trigger.getAffectedByNodeNumber(affectedNodesVector.get(i)).affectedType == 1)
                {
                    addAffectedNodeNumber(affectedNodesVector.get(i));
                }
            }
        }

        return triggerSHVector;
    }

    /**
     * Same as getTriggerNodesDb, but converts each trigger with toObjectStateHolder. toXML calls
     * it, so serialising a rule can add numbers to affectedNodeNumbers.
     */
    public final ObjectStateHolderVector getTriggerNodes() {
        ObjectStateHolderVector triggerSHVector = new ObjectStateHolderVector();
        IntegerVector affectedNodesVector = new IntegerVector();
        Iterator iter = getTriggerNodeNumbers().values().iterator();
        while (iter.hasNext()) {
            TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) iter.next();
            ObjectStateHolder triggerSH = trigger.toObjectStateHolder();
            triggerSHVector.add(triggerSH);

            // Collect the trigger's type-1 affected nodes into this rule's affected nodes
            affectedNodesVector = trigger.getAffectedNodeNumbers();
            for (int i = 0; i < affectedNodesVector.size(); i++)
            {
                if (affectedNodeNumbers == null)
                {
                    affectedNodeNumbers = new IntegerVector();
                }

                if (!affectedNodeNumbers.contains(affectedNodesVector.get(i)) &&
                    trigger.getAffectedByNodeNumber(affectedNodesVector.get(i)).affectedType == 1)
                {
                    addAffectedNodeNumber(affectedNodesVector.get(i));
                }
            }

        }

        return triggerSHVector;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final IntegerVector getAffectedNodeNumbers() {
        return affectedNodeNumbers;
    }

    public final String getRuleName() {
        return name;
    }

    public final String getPqlName() {
        return pqlName;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Stores the given reference, so later changes through either reference are shared.
     */
    protected final void setAffectedNodeNumbers(IntegerVector nodes) {
        affectedNodeNumbers = nodes;
    }

    /**
     * Does no duplicate check; every caller checks contains() first to keep the list unique.
     */
    protected final void addAffectedNodeNumber(Integer node) {
        affectedNodeNumbers.add(node);
    }

    /**
     * Replaces or adds the trigger for nodeNumber. The given trigger is rebuilt with nodeNumber,
     * any old trigger is removed through removeTrigger, and the new trigger's type-1 nodes are
     * merged in. Example: triggers 1→[10] and 2→[10,11] give a rule list of [10,11]; setting
     * 2→[12] removes 11 (10 stays, because trigger 1 still uses it), then adds 12, giving [10,12].
     */
    public final void setTriggerNodeNumber(Integer nodeNumber, TopoTriggerNodeBase trigger) {
        //get old triggers
        Vector previousAffecteds = null;

        trigger = new TopoTriggerNodeBase(nodeNumber, trigger);
        Vector affectedsInfo = trigger.getAffecteds();

        TopoTriggerNodeBase previousTrigger = (TopoTriggerNodeBase) triggers.get(nodeNumber);

        if (previousTrigger != null)
        {
            previousAffecteds = previousTrigger.getAffecteds();
        }

        // removeTrigger runs only when the old trigger returns a non-null affecteds vector;
        // otherwise put() below simply overwrites it and its affected numbers remain.
        if (previousAffecteds != null)
        {
            removeTrigger(nodeNumber);
        }

        triggers.put(nodeNumber, trigger);

        for (int i = 0; i < affectedsInfo.size(); i++)
        {
            TopoAffectedNodeBase currentAffected = (TopoAffectedNodeBase) affectedsInfo.get(i);

            // Null entries and entries of a type other than 1 are skipped.
            if (currentAffected != null && currentAffected.getAffectedType() == 1 &&
                !affectedNodeNumbers.contains(currentAffected.getNodeNumber()))
            {
                addAffectedNodeNumber(currentAffected.getNodeNumber());
            }
        }
    }

    /**
     * removeAffectedNode must run before the map removal, because it reads this trigger's
     * affecteds from the map. nodeNumber must be present in the map; removeAffectedNode
     * dereferences the trigger it looks up.
     */
    public final void removeTrigger(Integer nodeNumber) {
        removeAffectedNode(nodeNumber);
        triggers.remove(nodeNumber);
    }

    /**
     * Returns the trigger's affecteds vector, or null when no trigger has this node number.
     */
    public final Vector getTriggerInfo(Integer nodeNumber) {
        TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) triggers.get(nodeNumber);
        if (trigger != null)
        {
            return trigger.getAffecteds();
        }

        return null;
    }

    public final void setRuleName(String name) {
        this.name = name;
    }

    /**
     * Not final, unlike the other setters; init calls it, so an override runs during construction.
     */
    public void setPqlName(String pqlName) {
        this.pqlName = pqlName;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public final boolean getIsActive() {
        return isActive;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final String getOwner() {
        return owner;
    }

    /**
     * Serialises the rule as an "eventtopologyrules" holder. If setting any attribute throws, the
     * error is printed and logged, and the attributes set before it are still written out.
     */
    public final String toXML() {
        IntegerVector allAffectedsVector = new IntegerVector();

        ObjectStateHolder xmlData = new ObjectStateHolder("eventtopologyrules", 4);
        try
        {
            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_pqlname", getPqlName()));
            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_isactive", Boolean.valueOf(getIsActive())));

            // Copies the affected list before getTriggerNodes runs below, so numbers that
            // getTriggerNodes merges in during this call are not in this copy.
            allAffectedsVector.addAll(getAffectedNodeNumbers());
            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_affectednodes", allAffectedsVector));
            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_triggernodes", getTriggerNodes()));

            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_name", getRuleName()));
            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_description", getDescription()));
            xmlData.setAttribute(new AttributeStateHolder("eventtopologyrules_owner", getOwner()));
        } catch (
            Exception ex)
        {ex.printStackTrace();
            cat.error("TopologyBase toObjectStateHolder() failed " + ex);
        }

        return xmlData.toXmlString();
    }

    /**
     * Rebuilds the categories table, then builds a trigger from each holder, records its
     * categories, merges its type-1 affected nodes and stores it. An existing trigger with the
     * same node number is overwritten without removing its affected numbers. affectedNodeNumbers
     * must be non-null, and an exception from a trigger constructor leaves earlier nodes in place.
     */
    public final void setTriggerNodeNumbers(ObjectStateHolderVector nodes) throws Exception {
        categories = new Hashtable();

        for (int i = 0; i < nodes.size(); i++)
        {
            Vector affectedNodesVector = new Vector();
            ObjectStateHolder triggerNode = nodes.get(i);

            TopoTriggerNodeBase trigger = new TopoTriggerNodeBase(triggerNode);
            categories.put(trigger.getNodeNumber(), trigger.getCategories());

            Integer nodeNumber = trigger.getNodeNumber();
            affectedNodesVector = trigger.getAffecteds();

            for (int j = 0; j < affectedNodesVector.size(); j++)
            {
                TopoAffectedNodeBase affectedAttrs = (TopoAffectedNodeBase) affectedNodesVector.get(j);

                // Only type-1 entries not already in the rule list are added.
                if (affectedAttrs.getAffectedType() == 1 &&
                    !affectedNodeNumbers.contains(affectedAttrs.getNodeNumber()))
                {
                    addAffectedNodeNumber(affectedAttrs.getNodeNumber());
                }
            }

            triggers.put(nodeNumber, trigger);
        }
    }

    /**
     * Removes from the rule list the type-1 nodes of this trigger that no other trigger also lists
     * as type 1. Example: trigger 3 affects [4,5] and trigger 6 affects [5], both type 1; removing
     * 3 computes remove=[4,5] and stay=[5], so only 4 leaves the list. Entries of other types
     * never change the list.
     */
    protected final void removeAffectedNode(Integer nodeNumber) {
        /** Remove affected nodes that are no longer relevant, i.e. they only appear under this trigger node */
        Vector affectedsInfo = ((TopoTriggerNodeBase) triggers.get(nodeNumber)).getAffecteds();
        Set keySet = triggers.keySet();
        Iterator iter = keySet.iterator();

        // Both lists are kept duplicate-free by contains checks.
        IntegerVector localAffectedsToRemove = new IntegerVector();
        IntegerVector localAffectedsToStay = new IntegerVector();

        for (int i = 0; i < affectedsInfo.size(); i++)
        {
            TopoAffectedNodeBase currentAffected = (TopoAffectedNodeBase) affectedsInfo.get(i);

            if (currentAffected.getAffectedType() == 1 &&
                !localAffectedsToRemove.contains(currentAffected.getNodeNumber()))
            {
                localAffectedsToRemove.add(currentAffected.getNodeNumber());
            }
        }

        // Collects the type-1 nodes of every other trigger; these must stay in the rule list.
        while (iter.hasNext())
        {
            Integer currentNodeNumber = (Integer) iter.next();

            if (!currentNodeNumber.equals(nodeNumber))
            {
                affectedsInfo = ((TopoTriggerNodeBase) triggers.get(currentNodeNumber)).getAffecteds();

                for (int i = 0; i < affectedsInfo.size(); i++)
                {
                    TopoAffectedNodeBase currentAffected = (TopoAffectedNodeBase) affectedsInfo.get(i);

                    if (currentAffected.getAffectedType() == 1 &&
                        !localAffectedsToStay.contains(currentAffected.getNodeNumber()))
                    {
                        localAffectedsToStay.add(currentAffected.getNodeNumber());
                    }
                }
            }
        }

        // Subtracts the nodes still needed from the removal candidates.
        for (int i = 0; i < localAffectedsToStay.size(); i++)
        {
            if (localAffectedsToRemove.contains(localAffectedsToStay.get(i)))
            {
                localAffectedsToRemove.remove(localAffectedsToStay.get(i));
            }
        }

        for (int i = 0; i < localAffectedsToRemove.size(); i++)
        {
            affectedNodeNumbers.remove(localAffectedsToRemove.get(i));
        }
    }

    /**
     * Lists the rule's own attribute names, then every name in the trigger layout with the prefix
     * "eventtopologyrules_triggernodes.". The trigger nodes attribute itself is not listed as a
     * plain name, and TopoTriggerNodeBase.getLayout must already be filled when this class
     * initialises.
     */
    private static void prepareLayouts() {
        ObjectLayout triggersLayout;

        // Prepare topologyRuleLayout
        topologyRuleLayout.add("eventtopologyrules_isactive");
        topologyRuleLayout.add("eventtopologyrules_owner");
        topologyRuleLayout.add("eventtopologyrules_name");
        topologyRuleLayout.add("eventtopologyrules_pqlname");
        topologyRuleLayout.add("eventtopologyrules_description");
        topologyRuleLayout.add("eventtopologyrules_affectednodes");

        triggersLayout = TopoTriggerNodeBase.getLayout();

        Iterator iter = triggersLayout.iterator();
        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            topologyRuleLayout.add("eventtopologyrules_triggernodes." + attrName);
        }
    }

    /**
     * Builds the trigger from its parts, then applies the same replace logic as the other
     * overload. The merge loop reads the affectedsInfo passed in rather than the trigger's own
     * vector, so affectedsInfo must not be null.
     */
    public final void setTriggerNodeNumber(Integer nodeNumber, Vector affectedsInfo, Vector conditions) {
        TopoTriggerNodeBase trigger = new TopoTriggerNodeBase(nodeNumber, affectedsInfo, conditions);
        Vector previousAffecteds = null;
        TopoTriggerNodeBase previousTrigger = (TopoTriggerNodeBase) triggers.get(nodeNumber);

        if (previousTrigger != null)
        {
            previousAffecteds = previousTrigger.getAffecteds();
        }

        if (previousAffecteds != null)
        {
            removeTrigger(nodeNumber);
        }

        triggers.put(nodeNumber, trigger);

        for (int i = 0; i < affectedsInfo.size(); i++)
        {
            TopoAffectedNodeBase currentAffected = (TopoAffectedNodeBase) affectedsInfo.get(i);

            if (currentAffected != null && currentAffected.getAffectedType() == 1 &&
                !affectedNodeNumbers.contains(currentAffected.getNodeNumber()))
            {
                addAffectedNodeNumber(currentAffected.getNodeNumber());
            }
        }
    }

    /**
     * Returns the shared static layout itself, so changes by a caller affect every user.
     */
    public static ObjectLayout getLayout() {
        return topologyRuleLayout;
    }

    /**
     * Returns the node numbers of triggers whose affected list contains the given number, of any
     * affected type, unlike the rule list, which holds only type-1 entries. The result has no
     * duplicates and is empty when nothing matches.
     */
    public IntegerVector getTriggersByAffected(Integer affectdNodeNumber) {
        IntegerVector triggerNodes = new IntegerVector();
        Iterator iter = getTriggerNodeNumbers().values().iterator();

        while (iter.hasNext())
        {
            TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) iter.next();
            IntegerVector affectedNodes = trigger.getAffectedNodeNumbers();

            if (affectedNodes.contains(affectdNodeNumber) &&
                !triggerNodes.contains(trigger.getNodeNumber()))
            {
                triggerNodes.add(trigger.getNodeNumber());
            }
        }

        return triggerNodes;
    }

    /**
     * Merges the trigger's type-1 nodes, then stores it under its own node number. An existing
     * trigger with that number is overwritten without removing its affected numbers, and
     * categories is not updated.
     */
    public final void addTrigger(TopoTriggerNodeBase trigger) {
        Integer nodeNumber = trigger.getNodeNumber();
        Vector affectedNodesVector = trigger.getAffecteds();

        for (int j = 0; j < affectedNodesVector.size(); j++)
        {
            TopoAffectedNodeBase affected = (TopoAffectedNodeBase) affectedNodesVector.get(j);

            if (affected.getAffectedType() == 1 &&
                !affectedNodeNumbers.contains(affected.getNodeNumber()))
            {
                addAffectedNodeNumber(affected.getNodeNumber());
            }
        }

        triggers.put(nodeNumber, trigger);
    }

    /**
     * Returns null when no trigger has this node number.
     */
    public final TopoTriggerNodeBase getTriggerByNodeNumber(Integer nodeNumber) {
        TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) triggers.get(nodeNumber);
        return trigger;
    }

    /**
     * Returns the live table; clone copies its entries but shares the TopoTriggerState objects.
     */
    public Hashtable getTriggersAndState() {
        return triggersAndState;
    }

    /**
     * Records one event's state for trigger nodeNumber, which must exist in the map, with
     * formerImpact not null. The attribute names come from every condition's PQL attribute
     * conditions in all groups, plus the names splitMessage finds in each condition's message. The
     * caller's currentTriggerAndState is searched for an existing state; if none exists, one is
     * created on the first attribute the event has a value for.
     */
    public void addTriggersAndState(ObjectStateHolder triggerSH, Integer nodeNumber,
                                    Hashtable currentTriggerAndState,
                                    Boolean formerImpact, StringVector resultFormat, String category) {
        Vector conditionsVec = ((TopoTriggerNodeBase) triggers.get(nodeNumber)).getConditions();

        TopologyCondition condition = null;
        Hashtable conditions = null;

        Enumeration enumeration = null;
        StringVector allAttrNames = new StringVector();
        EventContainerId id = null;

        // The same id serves as the key for the caller's table lookup and for storing in
        // triggersAndState.
        id = EventContainerId.Factory.restoreId(triggerSH);

        /**
         * get all attribute's names from conditions
         */
        for (int k = 0; k < conditionsVec.size(); k++)
        {

            condition = (TopologyCondition) conditionsVec.get(k);
            conditions = condition.getCoditions();
            enumeration = conditions.keys();

            while (enumeration.hasMoreElements())
            {
                Integer group = (Integer) enumeration.nextElement();
                Vector condVector = (Vector) conditions.get(group);

                for (int i = 0; i < condVector.size(); i++)
                {
                    PQLAttributeCondition attrCond = (PQLAttributeCondition) condVector.get(i);
                    AttributeStateHolder attr = attrCond.getAttribute();
                    String attrName = attr.getName();

                    // Names are kept unique, so each attribute is read once per event.
                    if (!allAttrNames.contains(attrName))
                    {
                        allAttrNames.add(attrName);
                    }
                }
            }

            Collection attrCollection = ActionUtil.splitMessage(condition.getMessage(), false);
            Iterator iter = attrCollection.iterator();

            while (iter.hasNext())
            {
                ClassAttr classAttr = (ClassAttr) iter.next();
                String attrName = classAttr.getAttrName();

                if (!allAttrNames.contains(attrName))
                {
                    allAttrNames.add(attrName);
                }
            }
        }

        // Reads from the caller's table, not from triggersAndState; a state found there is updated
        // in place.
        TopoTriggerState triggerState = (TopoTriggerState) currentTriggerAndState.get(id);

        /**
         * Get values of all attributes of the event
         */

        for (int j = 0; j < allAttrNames.size(); j++)
        {
            String attrName = (String) allAttrNames.get(j);
            AttributeStateHolder triggerAttr = triggerSH.getAttribute(attrName);
            Object triggerAttrValue;

            try
            {
                // A missing attribute makes getValue raise NullPointerException, which is printed,
                // and the name is skipped; a state is only created when a value was read.
                triggerAttrValue = triggerAttr.getValue();

                if (triggerState == null)
                {
                    TopoCategoryStatus categoryStatus = new TopoCategoryStatus(category, formerImpact);
                    TopoAttrNameToValue attrNameToValue = new TopoAttrNameToValue(attrName, triggerAttrValue);
                    triggerState = new TopoTriggerState(nodeNumber, attrNameToValue, categoryStatus);
                }

                triggerState.addAttrNameToValue(attrName, triggerAttrValue);

            } catch (java.lang.NullPointerException ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         ** Get values of all attributes of the result format:
         */
        for (int j = 0; j < resultFormat.size(); j++)
        {
            // Result-format attributes are recorded in addition to the condition attributes, once
            // a state exists.
            String attrName = (String) resultFormat.get(j);
            AttributeStateHolder triggerAttr = triggerSH.getAttribute(attrName);
            Object triggerAttrValue;

            try
            {
                triggerAttrValue = triggerAttr.getValue();
                triggerState.addAttrNameToValue(attrName, triggerAttrValue);
            } catch (java.lang.NullPointerException ex)
            {
                ex.printStackTrace();
            }
        }

        // No condition attribute was found on the event and the caller had no prior state, so
        // nothing is stored.
        if (triggerState == null)
        {
            return;
        }

        /**
         ** get the status of the event according to the category
         */
        triggerState.addFormerImpactToCategory(category, formerImpact.booleanValue());

        // Replaces any earlier state stored under this event id.
        triggersAndState.put(id, (TopoTriggerState) triggerState);
    }

    /**
     * Batch variant for several events of one trigger node. It gathers the attribute names in the
     * same way, but only updates events that already have a state in the caller's table; other
     * events are skipped. It does not record former impact.
     */
    public void addTriggersAndState(ObjectStateHolderVector triggersSHV, Integer nodeNumber,
                                    Hashtable currentTriggerAndState,
                                    StringVector resultFormat, String category) {
        Vector conditionsVec = ((TopoTriggerNodeBase) triggers.get(nodeNumber)).getConditions();

        TopologyCondition condition = null;

        Hashtable conditions = null;
        Enumeration enumeration = null;
        StringVector allAttrNames = new StringVector();
        EventContainerId id = null;

        /**
         * get all attribute's names from conditions
         */
        for (int k = 0; k < conditionsVec.size(); k++)
        {
            condition = (TopologyCondition) conditionsVec.get(k);
            conditions = condition.getCoditions();
            enumeration = conditions.keys();

            while (enumeration.hasMoreElements())
            {
                Integer group = (Integer) enumeration.nextElement();
                Vector condVector = (Vector) conditions.get(group);

                for (int i = 0; i < condVector.size(); i++)
                {
                    PQLAttributeCondition attrCond = (PQLAttributeCondition) condVector.get(i);
                    AttributeStateHolder attr = attrCond.getAttribute();
                    String attrName = attr.getName();
                    allAttrNames.add(attrName);
                }
            }

            // Attribute references in the condition message are read with splitMessage(..., false)
            // and added when not already present.
            Collection attrCollection = ActionUtil.splitMessage(condition.getMessage(), false);
            Iterator iter = attrCollection.iterator();

            while (iter.hasNext())
            {
                ClassAttr classAttr = (ClassAttr) iter.next();
                String attrName = classAttr.getAttrName();

                if (!allAttrNames.contains(attrName))
                {
                    allAttrNames.add(attrName);
                }
            }
        }

        for (int i = 0; i < triggersSHV.size(); i++)
        {
            ObjectStateHolder triggerSH = (ObjectStateHolder) triggersSHV.get(i);

            id = EventContainerId.Factory.restoreId(triggerSH);

            TopoTriggerState triggerState = (TopoTriggerState) currentTriggerAndState.get(id);

            // Events unknown to the caller's table are skipped; this overload never creates a
            // state.
            if (triggerState == null)
            {
                continue;
            }

            /**
             * Get values of all attributes of the event
             */

            for (int j = 0; j < allAttrNames.size(); j++)
            {
                String attrName = (String) allAttrNames.get(j);
                AttributeStateHolder triggerAttr = triggerSH.getAttribute(attrName);
                Object triggerAttrValue;
                try
                {
                    triggerAttrValue = triggerAttr.getValue();
                    triggerState.addAttrNameToValue(attrName, triggerAttrValue);

                } catch (java.lang.NullPointerException ex)
                {
                    ex.printStackTrace();
                }
            }

            /**
             ** Get values of all attributes of the result format:
             */
            for (int j = 0; j < resultFormat.size(); j++)
            {
                String attrName = (String) resultFormat.get(j);
                AttributeStateHolder triggerAttr = triggerSH.getAttribute(attrName);
                Object triggerAttrValue;

                try
                {
                    // A missing result-format attribute is skipped without output.
                    triggerAttrValue = triggerAttr.getValue();
                    triggerState.addAttrNameToValue(attrName, triggerAttrValue);
                } catch (java.lang.NullPointerException ex)
                {}
            }

            triggersAndState.put(id, (TopoTriggerState) triggerState);
        }
    }

    /**
     * super.clone copies every field, then triggers is replaced by a map of cloned triggers,
     * affectedNodeNumbers by a new vector with the same Integers, and triggersAndState by a new
     * table pointing to the same TopoTriggerState objects. categories and the string fields stay
     * shared with the original. Exceptions are ignored, so a clone that fails part way is returned
     * partly copied, or null if super.clone itself failed.
     */
    public Object clone() {
        TopologyBase cloneClass = null;
        HashMap triggers = null;
        Hashtable triggersAndState = null;

        try
        {
            cloneClass = (TopologyBase) super.clone();
            triggers = getTriggerNodeNumbers();
            cloneClass.triggers = new HashMap();

            Iterator iter = triggers.keySet().iterator();
            Integer nodeNumber = null;

            cloneClass.triggers = new HashMap();

            while (iter.hasNext())
            {
                nodeNumber = (Integer) iter.next();
                TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) getTriggerNodeNumbers().get(nodeNumber);
                cloneClass.triggers.put(nodeNumber, trigger.clone());
            }

            // When the original list is null, the clone keeps the null copied by super.clone.
            if (affectedNodeNumbers != null)
            {
                cloneClass.affectedNodeNumbers = new IntegerVector();
                cloneClass.affectedNodeNumbers.addAll(affectedNodeNumbers);
            }

            triggersAndState = getTriggersAndState();

            Enumeration enumeration = triggersAndState.keys();
            Object nodeAndState = null;
            cloneClass.triggersAndState = new Hashtable();

            while (enumeration.hasMoreElements())
            {
                Object triggerId = enumeration.nextElement();
                nodeAndState = getTriggersAndState().get(triggerId);

                cloneClass.triggersAndState.put(triggerId, nodeAndState);
            }

        } catch (Exception ex)
        {}
        return cloneClass;
    }

    /**
     * @param triggerIds ids of the triggers to check
     * @param category category whose former impact is counted
     * @return int Count of former situation impact
     */

    public int groupCondition(IntegerVector triggerIds, String category) {
        int counter = 0;

        for (int i = 0; i < triggerIds.size(); i++)
        {
            // Counts the ids whose stored state has a status for the category with a former impact
            // of true; missing states, missing statuses, and null or false values are not counted.
            // Example: ids a (true), b (false), c (no state) give 1.
            TopoTriggerState triggerState = (TopoTriggerState) triggersAndState.get(triggerIds.get(i));

            if (triggerState != null)
            {
                TopoCategoryStatus categoryStatus = triggerState.getCategoryStatusByCategory(category);

                if (categoryStatus != null)
                {
                    Boolean statusOfObject = categoryStatus.getFormerImpactByCateory(category);

                    if (statusOfObject != null && statusOfObject.booleanValue())
                    {
                        counter++;
                    }
                }
            }
        }

        return counter;
    }

    /**
     * Groups of attribute conditions are keyed by Integer. Within a group every condition must
     * hold, since the loop stops at the first failure, and the first group that holds returns
     * true, so groups are alternatives. A table with no groups gives false.
     */
    public static boolean fitsCondition(TopologyCondition triggerCondition, ObjectStateHolder triggerInfo) {
        boolean fitsCondition = false;
        Hashtable conditions = triggerCondition.getCoditions();
        Enumeration enumeration = conditions.keys();
        Vector condVector = null;
        int conditionOperator = 0;

        while (enumeration.hasMoreElements())
        {
            Integer group = (Integer) enumeration.nextElement();
            condVector = (Vector) conditions.get(group);

            for (int i = 0; i < condVector.size(); i++)
            {
                PQLAttributeCondition attrCond = (PQLAttributeCondition) condVector.get(i);
                AttributeStateHolder attr = attrCond.getAttribute();

                String attrName = attr.getName();
                // An attribute the event lacks gives getAttribute a null holder, and its value is
                // treated as null.
                AttributeStateHolder triggerAttr = triggerInfo.getAttribute(attrName);
                Object triggerAttrValue;
                try
                {
                    triggerAttrValue = triggerAttr.getValue();
                } catch (java.lang.NullPointerException ex)
                {
                    triggerAttrValue = null;
                }

                String type = attr.getType();
                Object conditionValue = attr.getValue();

                if (type.equals(String.class.getName()))
                {
                }

                if (type.equals(Integer.class.getName()))
                {
                }

                // Operator 1 is equality and 2 inequality, both called on the condition value, so
                // an event value of null never equals it. Operators 3 to 6 compare the condition
                // value with the event value as <, <=, > and >=. 12 holds when both values are
                // null, 13 when exactly one is null, and any other operator fails.
                conditionOperator = attr.getOperator();

                switch (conditionOperator)
                {
                    case 1:
                        if (conditionValue.equals(triggerAttrValue))
                        {
                            fitsCondition = true;
                        } else
                        {
                            fitsCondition = false;
                        }
                        break;
                    case 2:
                        if (!conditionValue.equals(triggerAttrValue))
                        {
                            fitsCondition = true;
                        } else
                        {
                            fitsCondition = false;
                        }
                        break;
                    case 3:
                        // The comparisons run only when type is the short form "Integer" (so that
                        // "java.lang." plus type gives the class name) or "ENUM"; the short form
                        // "String" gives false. Example: condition 5, event value 7 with operator
                        // 3 gives 5 < 7, which holds.
                        if (String.class.getName().equals("java.lang." + type))
                        {
                            fitsCondition = false;
                        }
                        if (Integer.class.getName().equals("java.lang." + type) ||
                            type.equals("ENUM"))
                        {
                            if (((Integer) conditionValue).intValue() < ((Integer) triggerAttrValue).intValue())
                            {
                                fitsCondition = true;
                            } else
                            {
                                fitsCondition = false;
                            }
                        }
                        break;
                    case 4:
                        if (String.class.getName().equals("java.lang." + type))
                        {
                            fitsCondition = false;
                        }
                        if (Integer.class.getName().equals("java.lang." + type) ||
                            type.equals("ENUM"))
                        {
                            if (((Integer) conditionValue).intValue() <= ((Integer) triggerAttrValue).intValue())
                            {
                                fitsCondition = true;
                            } else
                            {
                                fitsCondition = false;
                            }
                        }
                        break;
                    case 5:
                        if (String.class.getName().equals("java.lang." + type))
                        {
                            fitsCondition = false;
                        }
                        if (Integer.class.getName().equals("java.lang." + type) ||
                            type.equals("ENUM"))
                        {
                            if (((Integer) conditionValue).intValue() > ((Integer) triggerAttrValue).intValue())
                            {
                                fitsCondition = true;
                            } else
                            {
                                fitsCondition = false;
                            }
                        }
                        break;
                    case 6:
                        if (String.class.getName().equals("java.lang." + type))
                        {
                            fitsCondition = false;
                        }
                        if (Integer.class.getName().equals("java.lang." + type) ||
                            type.equals("ENUM"))
                        {
                            if (((Integer) conditionValue).intValue() >= ((Integer) triggerAttrValue).intValue())
                            {
                                fitsCondition = true;
                            } else
                            {
                                fitsCondition = false;
                            }
                        }
                        break;
                    case 12:
                        // Both values must be null, whatever the type.
                        fitsCondition = (triggerAttrValue == null && conditionValue == null);
                        break;
                    case 13:
                        fitsCondition = (triggerAttrValue == null && conditionValue != null ||
                                         triggerAttrValue != null && conditionValue == null);
                        break;
                    default:
                        fitsCondition = false;
                }

                // One failing condition ends the group.
                if (!fitsCondition)
                {
                    break;
                }
            }

            // Hashtable key order varies, but it does not change the result, since any group that
            // holds is enough.
            if (fitsCondition)
            {
                return fitsCondition;
            }
        }

        return fitsCondition;
    }

    /**
     * Returns the union of all triggers' categories in first-seen order, without duplicates, taken
     * from the categories table that setTriggerNodeNumbers fills.
     */
    public StringVector getAllCategories() {
        StringVector allCategories = new StringVector();
        StringVector categories = null;
        Iterator categoriesIter = this.categories.values().iterator();

        while (categoriesIter.hasNext())
        {
            categories = (StringVector) categoriesIter.next();

            for (int i = 0; i < categories.size(); i++)
            {
                String category = (String) categories.get(i);

                if (!allCategories.contains(category))
                {
                    allCategories.add(category);
                }
            }
        }

        return allCategories;
    }

}
