/*
 * Models an event rule, with a name, a rule class name, an active flag, a description and lists of
 * conditions and actions, and converts it to and from an ObjectStateHolder of class "eventrules".
 * A rule is built either from explicit values, where the setters require a name, a class name and
 * a non-empty action list, or from a holder through init, which first checks the holder's class.
 * toObjectStateHolder writes the nested lists as holder vectors, while toDb builds the same holder
 * and then sets the two list attributes again from the vectors' toDb() output. A static layout
 * naming every attribute, nested ones included, is built once at class load and shared by all
 * callers.
 */
package dortanor.common.system.types.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Iterator;

import org.apache.log4j.Category;

public class EventBasicRule implements Cloneable
{
    /**
     * Used only to log conversion failures in toDb and toObjectStateHolder, which then return the
     * holder instead of throwing.
     */
    private static final Category cat = Category.getInstance(EventBasicRule.class.getName());

    /**
     * One layout for the whole class; the static block fills it once and getLayout hands out this
     * same instance, so a change made by one caller is seen by all.
     */
    private static final ObjectLayout objectLayout = new ObjectLayout();

    // Holds the cmdb identifier of this object.
    private CmdbObjectID objectId = ObjectStateHolder.CMDB_ID_UNKNOWN;
    
    // Whether the rule is active or not
    private boolean isActive;
    
    // Holds the name of the EventBasicRule.
    protected String name;

    // Holds the rule class.
    protected String className;

    // Holds a short description of the EventBasicRule.
    protected String description;
    
	// Holds the conditions that should apply.
	protected ConditionVector conditionVector = new ConditionVector();

	// Holds the actions to be carried out.
	protected ActionVector actionVector = new ActionVector();

    /**
     * Runs when the class loads, so Condition and Action must already be able to supply their
     * layouts at that point.
     */
    static
    {
        prepareLayouts();
    }

    /**
     * Adds the six top-level names first, then one dotted name per Condition layout attribute and
     * one per Action layout attribute; for example, a Condition attribute named value would appear
     * as eventrules_conditions.value.
     */
    private static void prepareLayouts()
    {
        objectLayout.add("root_container");
        objectLayout.add("eventrules_name");
        objectLayout.add("eventrules_isactive");
        objectLayout.add("eventrules_order");
        objectLayout.add("eventrules_classname");
        objectLayout.add("eventrules_description");

        ObjectLayout paramLayout = Condition.getLayout();
        Iterator iter = paramLayout.iterator();
        while (iter.hasNext())
        {
            String attrName = (String)iter.next();
            objectLayout.add("eventrules_conditions" + "." + attrName);
        }

        paramLayout = Action.getLayout();
        iter = paramLayout.iterator();
        while (iter.hasNext())
        {
            String attrName = (String)iter.next();
            objectLayout.add("eventrules_actions" + "." + attrName);
        }
    }

    public static ObjectLayout getLayout()
    {
        return objectLayout;
    }

	
    /* only intended for subclasses to implement no argument constructor*/
    protected EventBasicRule()
    {
    }

    /**
     * Calls the validating setters in order, so a null name fails before the class name is
     * checked; a null condition vector is accepted, while a null or empty action vector throws.
     * The active flag stays false, the description null and the object id the unknown id.
     */
    public EventBasicRule(String name, String className, ConditionVector conditionVector, ActionVector actionVector) throws DortanorException
    {
        setName(name);
        setClassName(className);
        setConditionVector(conditionVector);
        setActionVector(actionVector);
    }

    public EventBasicRule(ObjectStateHolder eventBasicRuleSH) throws DortanorException
    {
        init(eventBasicRuleSH);
    }

    /**
     * Sets a field only for attributes the holder contains, so a missing attribute leaves that
     * field at its default. If eventrules_actions is absent, the field keeps its initial empty
     * ActionVector, because setActionVector and its non-empty check are never reached.
     */
    private void init(ObjectStateHolder eventBasicRuleSH) throws DortanorException
    {
        // Checked first, so a holder of another class throws before any attribute is read.
        checkValidity(eventBasicRuleSH);

        setObjectId(eventBasicRuleSH.getCmdbObjectId());

        AttributeStateHolder attrSH;

        attrSH = eventBasicRuleSH.getAttribute("root_container");

        attrSH = eventBasicRuleSH.getAttribute("eventrules_name");
        if (attrSH != null)
            setName((String)attrSH.getValue());

        attrSH = eventBasicRuleSH.getAttribute("eventrules_isactive");
        // The stored value must be a Boolean; any other type fails with a ClassCastException.
        if (attrSH != null)
            setIsActive(((Boolean) attrSH.getValue()).booleanValue());
        
        attrSH = eventBasicRuleSH.getAttribute("eventrules_classname");
        if (attrSH != null)
            setClassName((String)attrSH.getValue());

        attrSH = eventBasicRuleSH.getAttribute("eventrules_description");
        if (attrSH != null)
            setDescription((String)attrSH.getValue());

        attrSH = eventBasicRuleSH.getAttribute("eventrules_conditions");
        if (attrSH != null)
        {
			// The attribute value is cast to ObjectStateHolderVector and wrapped in a new
			// ConditionVector.
			ConditionVector conditionVector = new ConditionVector((ObjectStateHolderVector)attrSH.getValue());
            setConditionVector(conditionVector);
        }

        attrSH = eventBasicRuleSH.getAttribute("eventrules_actions");
        if (attrSH != null)
        {
			// Goes through setActionVector, so a stored action list that is empty throws here.
			ActionVector actionVector = new ActionVector((ObjectStateHolderVector)attrSH.getValue());
            setActionVector(actionVector);
        }
    }

    /**
     * The expected class string is the one toObjectStateHolder writes, so a holder produced by
     * this class passes the check.
     */
    private static void checkValidity(ObjectStateHolder eventBasicRuleSH) throws DortanorException
    {
        if (!(eventBasicRuleSH.getObjectClass().equals("eventrules")))
        {
            throw new DortanorException("Wrong className: " + eventBasicRuleSH.getObjectClass());
        }
    }
	
    /**
     * super.clone copies fields shallowly, so the strings and the object id are shared; the two
     * vectors are then replaced with their own clones, so editing the copy's lists leaves the
     * original's lists alone. A null condition vector stays null. Setter exceptions are rewrapped,
     * so cloning a rule whose action vector is empty fails with CloneNotSupportedException.
     */
    public final Object clone() throws CloneNotSupportedException
    {
        EventBasicRule eventBasicRule = (EventBasicRule)super.clone();
		
		ConditionVector conditionVector = this.getConditionVector();
        ConditionVector conditionVectorCloned = (conditionVector == null) ? null : (ConditionVector)conditionVector.clone();
        try
        {
            eventBasicRule.setConditionVector(conditionVectorCloned);
        }
        catch (Exception ex)
        {
            throw new CloneNotSupportedException("" + ex);
        }

        ActionVector actionVector = this.getActionVector();
        ActionVector actionVectorCloned = (ActionVector)actionVector.clone();
        try
        {
            eventBasicRule.setActionVector(actionVectorCloned);
        }
        catch (Exception ex)
        {
            throw new CloneNotSupportedException("" + ex);
        }

        return eventBasicRule;
    }

    public final void setObjectId(CmdbObjectID objectId)
    {
        this.objectId = objectId;
    }

    public final CmdbObjectID getObjectId()
    {
        return objectId;
    }
    
    /**
     * Only null is rejected; an empty string is accepted.
     */
    public void setName(String name) throws DortanorException
    {
        if (name == null)
            throw new DortanorException("Missing must attribute: eventrules_name");

        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    public final void setIsActive(boolean isActive)
    {
        this.isActive = isActive;
    }

    public final boolean getIsActive()
    {
        return isActive;
    }

    /**
     * Same rule as setName: null throws, and an empty string is allowed.
     */
    public void setClassName(String className) throws DortanorException
    {
        if (className == null)
            throw new DortanorException("Missing must attribute: eventrules_classname");

        this.className = className;
    }

    public final String getClassName()
    {
        return className;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final String getDescription()
    {
        return description;
    }

    /**
     * Accepts null; addCondition and clone cope with a null vector, but the two conversion methods
     * then hit their catch block and only log.
     */
    public void setConditionVector(ConditionVector conditionVector) throws DortanorException
    {
        this.conditionVector = conditionVector;
    }

    public final ConditionVector getConditionVector()
    {
        return conditionVector;
    }

    /**
     * Recreates the vector if null was set earlier, so a condition can be appended in either case.
     */
    public final void addCondition(Condition condition)
    {
        if (conditionVector == null)
            conditionVector = new ConditionVector();
        conditionVector.add(condition);
    }
    
    /**
     * Both null and an empty vector are rejected, which makes at least one action a must
     * attribute.
     */
    public void setActionVector(ActionVector actionVector) throws DortanorException
    {
        if (actionVector == null || actionVector.isEmpty())
            throw new DortanorException("Missing must attribute: eventrules_actions");

        this.actionVector = actionVector;
    }

    public final ActionVector getActionVector()
    {
        return actionVector;
    }

    /**
     * Delegates to the vector with no check of its own; the index range is whatever ActionVector
     * enforces.
     */
    public final void setAction(int index, Action action)
    {
        actionVector.set(index, action);
    }

    public final Action getAction(int index)
    {
        return actionVector.get(index);
    }

    /**
     * Removing the last action leaves an empty vector, because only setActionVector enforces the
     * non-empty rule.
     */
    public final void removeAction(int index)
    {
        actionVector.remove(index);
    }

    /**
     * Starts from the plain holder, then sets the condition and action attributes again from the
     * vectors' toDb() form. Any exception is logged and the holder is returned as far as it got,
     * so the return value does not show a failure.
     */
    public ObjectStateHolder toDb()
    {
        ObjectStateHolder eventBasicRuleSH = toObjectStateHolder();
        try
        {
			ConditionVector conditionVector = this.getConditionVector();  
            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_conditions", conditionVector.toDb(), 14, "condition"));

            ActionVector actionVector = this.getActionVector();
            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_actions", actionVector.toDb(), 14, "action"));
        }
        catch (Exception ex)
        {
            cat.error("EventBasicRule toObjectStateHolder() failed " + ex);
        }

        return eventBasicRuleSH;
    }

    /**
     * Attributes are set in a fixed order inside one try block, so an exception, such as from a
     * null condition vector, skips the remaining attributes; the error is only logged and the
     * partial holder is returned. The holder carries the current object id, which is the unknown
     * id until setObjectId or init sets it.
     */
    public ObjectStateHolder toObjectStateHolder()
    {
        ObjectStateHolder eventBasicRuleSH = new ObjectStateHolder("eventrules", 4, getObjectId());

        try
        {
            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_name", getName()));

            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_isactive", Boolean.valueOf(getIsActive()), 0));
            
            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_classname", getClassName(), 0));

            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_description", getDescription(), 0));

			ConditionVector conditionVector = this.getConditionVector();  
            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_conditions", conditionVector.toObjectStateHolderVector(), 14, "condition"));

            ActionVector actionVector = this.getActionVector();
            eventBasicRuleSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventrules_actions", actionVector.toObjectStateHolderVector(), 14, "action"));
        }
        catch (Exception ex)
        {
            cat.error("EventBasicRule toObjectStateHolder() failed " + ex);
        }

        return eventBasicRuleSH;
    }

    /**
     * Leaves out the description, the active flag and the object id.
     */
    public String toString()
    {
        String eventBasicRule = "EventBasicRule=" +
            "name: " + getName() +
            ", className: " + getClassName() +
            ", conditionVector: " + getConditionVector() +
            ", actionVector: " + getActionVector();

        return eventBasicRule;
    }
}
