/*
 * Describes an action type: a subsystem number, an internal flag, a name, an exe string, a
 * description and an ordered list of ParamDefinition entries. Outside this class, instances are
 * built only from an ObjectStateHolder of class "actiondefinition", whose attributes init reads
 * one by one. toOSH writes the same attributes back and numbers each parameter definition by its
 * position. compareTo and toString both go through the name, so sorting definitions sorts them by
 * name. As in Action, a static ObjectLayout is filled once with this type's attribute paths plus
 * the nested ParamDefinition layout under actiondefinition_params.
 */
package dortanor.common.system.types.action;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamDefinitionVector;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public final class ActionDefinition
    implements Cloneable, Comparable
{

    private static final Category cat = Category.getInstance(dortanor.common.system.types.action.ActionDefinition.class);
    /**
     * Shared by every instance and returned as is by getLayout.
     */
    private static final ObjectLayout objectLayout = new ObjectLayout();
    /**
     * Keeps Java's default of 0 when the holder has no actiondefinition_subsystem attribute;
     * isInternal likewise stays false when its attribute is missing.
     */
    private int subsystem;
    private boolean isInternal;
    private String name;
    private String exe;
    private String description;
    /**
     * Order matters: init appends definitions in holder order, and toOSH numbers them by this
     * order.
     */
    private ParamDefinitionVector paramDefinitionVector;

    /**
     * Runs after objectLayout is assigned because static initializers follow textual order.
     */
    static 
    {
        prepareLayouts();
    }

    private static void prepareLayouts()
    {
        objectLayout.add("actiondefinition_subsystem");
        objectLayout.add("actiondefinition_isinternal");
        objectLayout.add("actiondefinition_name");
        objectLayout.add("actiondefinition_exe");
        objectLayout.add("actiondefinition_description");
        ObjectLayout paramLayout = dortanor.common.system.types.action.ParamDefinition.getLayout();
        // Each ParamDefinition layout entry X is recorded as "actiondefinition_params.X".
        for(Iterator iter = paramLayout.iterator(); iter.hasNext(); objectLayout.add((new StringBuilder()).append("actiondefinition_params.").append((String)iter.next()).toString()));
    }

    public static ObjectLayout getLayout()
    {
        return objectLayout;
    }

    private ActionDefinition()
    {
        paramDefinitionVector = new ParamDefinitionVector();
    }

    /**
     * Throws DortanorException for a holder of the wrong class, or when actiondefinition_name is
     * present with a null value.
     */
    public ActionDefinition(ObjectStateHolder ActionDefinitionSH)
        throws DortanorException
    {
        paramDefinitionVector = new ParamDefinitionVector();
        init(ActionDefinitionSH);
    }

    private void init(ObjectStateHolder ActionDefinitionSH)
        throws DortanorException
    {
        checkValidity(ActionDefinitionSH);
        AttributeStateHolder attrSH = ActionDefinitionSH.getAttribute("actiondefinition_subsystem");
        if(attrSH != null)
        {
            Object object = attrSH.getValue();
            // The value must be an Integer; a null value throws NullPointerException at intValue,
            // and any other type throws ClassCastException.
            setSubsystem(((Integer)object).intValue());
        }
        attrSH = ActionDefinitionSH.getAttribute("actiondefinition_isinternal");
        if(attrSH != null)
        {
            Object object = attrSH.getValue();
            // Same rule with Boolean: a null value or a different type fails here.
            setIsInternal(((Boolean)object).booleanValue());
        }
        attrSH = ActionDefinitionSH.getAttribute("actiondefinition_name");
        if(attrSH != null)
        {
            Object object = attrSH.getValue();
            // A missing name attribute leaves name null; a present attribute with a null value
            // makes setName throw.
            setName((String)object);
        }
        attrSH = ActionDefinitionSH.getAttribute("actiondefinition_exe");
        if(attrSH != null)
        {
            Object object = attrSH.getValue();
            // exe and description accept null with no check.
            setExe((String)object);
        }
        attrSH = ActionDefinitionSH.getAttribute("actiondefinition_description");
        if(attrSH != null)
        {
            Object object = attrSH.getValue();
            setDescription((String)object);
        }
        attrSH = ActionDefinitionSH.getAttribute("actiondefinition_params");
        if(attrSH != null)
        {
            ObjectStateHolderVector paramSHVector = (ObjectStateHolderVector)attrSH.getValue();
            // A null vector is skipped and leaves the definition with no parameters.
            if(paramSHVector != null)
            {
                for(int i = 0; i < paramSHVector.size(); i++)
                {
                    ObjectStateHolder paramSH = paramSHVector.get(i);
                    // Each element is converted in order; a DortanorException from
                    // ParamDefinition's constructor propagates out of this constructor.
                    ParamDefinition paramDef = new ParamDefinition(paramSH);
                    addParamDef(paramDef);
                }

            }
        }
    }

    private static void checkValidity(ObjectStateHolder ActionDefinitionSH)
        throws DortanorException
    {
        // Exact, case-sensitive match on "actiondefinition".
        if(!ActionDefinitionSH.getObjectClass().equals("actiondefinition"))
            throw new DortanorException((new StringBuilder()).append("Wrong className: ").append(ActionDefinitionSH.getObjectClass()).toString());
        else
            return;
    }

    private void setSubsystem(int subSystem)
    {
        subsystem = subSystem;
    }

    private void setIsInternal(boolean isInternal)
    {
        this.isInternal = isInternal;
    }

    private void setName(String name)
        throws DortanorException
    {
        if(name == null)
        {
            throw new DortanorException("Missing must attribute: actiondefinition_name");
        } else
        {
            this.name = name;
            return;
        }
    }

    private void setExe(String exe)
    {
        this.exe = exe;
    }

    private void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Appends at the end with no check on names, so with duplicates getParaDefinition finds only
     * the first.
     */
    public void addParamDef(ParamDefinition paramDef)
    {
        paramDefinitionVector.add(paramDef);
    }

    private int getSubSystem()
    {
        return subsystem;
    }

    private boolean getIsInternal()
    {
        return isInternal;
    }

    public final String getName()
    {
        return name;
    }

    public final String getExe()
    {
        return exe;
    }

    public final String getDescription()
    {
        return description;
    }

    public final Vector getParams()
    {
        return paramDefinitionVector.getVector();
    }

    private final ParamDefinitionVector getParamVector()
    {
        return paramDefinitionVector;
    }

    public ObjectStateHolder toOSH()
    {
        ObjectStateHolder ActionDefinitionSH = new ObjectStateHolder("actiondefinition", 4);
        try
        {
            ActionDefinitionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actiondefinition_subsystem", new Integer(getSubSystem()), 0));
            ActionDefinitionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actiondefinition_isinternal", Boolean.valueOf(getIsInternal()), 0));
            ActionDefinitionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actiondefinition_name", getName()));
            ActionDefinitionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actiondefinition_exe", getExe(), 0));
            ActionDefinitionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actiondefinition_description", getDescription(), 0));
            ObjectStateHolderVector paramSHV = new ObjectStateHolderVector();
            // The bound comes from getParams().size() and the element from
            // getParamVector().get(i); both read the same paramDefinitionVector.
            for(int i = 0; i < getParams().size(); i++)
            {
                ParamDefinition paramDef = getParamVector().get(i);
                ObjectStateHolder paramSH = paramDef.toObjectStateHolder();
                // The order is the 1-based position, so the third definition gets
                // paramdefinition_order 3; it is set only on the outgoing holder, not on the
                // ParamDefinition itself.
                paramSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("paramdefinition_order", new Integer(i+1), 0));
                paramSHV.add(paramSH);
            }

            ActionDefinitionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actiondefinition_params", paramSHV, 14, "paramdefinition"));
        }
        catch(Exception ex)
        {
            // Any Exception is only logged, and the holder is returned with whatever attributes
            // were set before the failure.
            cat.error((new StringBuilder()).append("ActionDefinition toObjectStateHolder() failed ").append(ex).toString());
        }
        return ActionDefinitionSH;
    }

    public final Object clone()
    {
        ActionDefinition cloneClass = null;
        try
        {
            // A shallow copy first; the copy then gets its own vector of cloned definitions, so
            // changing its parameter list does not reach this object.
            cloneClass = (ActionDefinition)super.clone();
            cloneClass.paramDefinitionVector = new ParamDefinitionVector();
            for(int i = 0; i < getParams().size(); i++)
            {
                ParamDefinition tempDef = getParamVector().get(i);
                ParamDefinition clonedParamDef = (ParamDefinition)tempDef.clone();
                cloneClass.addParamDef(clonedParamDef);
            }

        }
        catch(Exception ex) { }
        return cloneClass;
    }

    public final ParamDefinition getParaDefinition(String paramName)
    {
        // Linear search that returns the first definition whose name equals paramName, or null if
        // none does; a stored definition with a null name throws NullPointerException at equals.
        for(int index = 0; index < paramDefinitionVector.size(); index++)
        {
            ParamDefinition nextParam = paramDefinitionVector.get(index);
            if(nextParam.getName().equals(paramName))
                return nextParam;
        }

        return null;
    }

    /**
     * Removes every parameter definition; the other fields keep their values.
     */
    public void resetParamDefinition()
    {
        paramDefinitionVector.clear();
    }

    public final int compareTo(Object o)
    {
        // Compares names as strings, so "alpha" sorts before "beta"; a null name here throws
        // NullPointerException, and an argument of another type throws ClassCastException.
        return name.compareTo(((ActionDefinition)o).getName());
    }

    public final String toString()
    {
        // Returns null when no name was set.
        return name;
    }

    /**
     * Looks up a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with
     * the same message.
     */
    static Class class$(String className)
    {
        Class foundClass;
        try
        {
            foundClass = Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return foundClass;
    }

}
