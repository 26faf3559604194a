/*
 * Holds a named action and its parameters, keyed by parameter name, and converts it to and from
 * the ObjectStateHolder form. An Action is built either from a name, with parameters added
 * afterwards through addParam, or from a holder of object class "action", whose action_name and
 * action_params attributes are read by init. toObjectStateHolder and toDb both write the name and
 * the current parameters back into a holder; they differ only in how the parameter vector is
 * encoded. The static ObjectLayout is filled once at class load with this type's attribute paths,
 * including the Param layout nested under action_params.
 */
package dortanor.common.system.types.action;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public final class Action
    implements Serializable, Cloneable
{

    /**
     * Logger used when toDb or toObjectStateHolder fails to build an attribute.
     */
    private static final Category cat = Category.getInstance(dortanor.common.system.types.action.Action.class);
    /**
     * Shared by every instance and filled once by the static initializer; getLayout hands out this
     * same object rather than a copy.
     */
    private static final ObjectLayout objectLayout = new ObjectLayout();
    private String name;
    /**
     * Maps each parameter name to its Param, so there is one entry per name and adding a second
     * Param with the same name replaces the first.
     */
    private Hashtable paramHashTable;

    /**
     * Static initializers run in textual order, so objectLayout on the line above already exists
     * when this block fills it; moving this block above that field would pass a null layout to
     * prepareLayouts.
     */
    static 
    {
        prepareLayouts();
    }

    private static void prepareLayouts()
    {
        objectLayout.add("root_container");
        objectLayout.add("action_name");
        objectLayout.add("action_order");
        ObjectLayout paramLayout = dortanor.common.system.types.action.Param.getLayout();
        // Each entry of the Param layout is prefixed with "action_params.", so a Param layout
        // entry X is recorded here as "action_params.X".
        for(Iterator iter = paramLayout.iterator(); iter.hasNext(); objectLayout.add((new StringBuilder()).append("action_params.").append((String)iter.next()).toString()));
    }

    public static ObjectLayout getLayout()
    {
        return objectLayout;
    }

    private Action()
    {
        name = null;
        paramHashTable = new Hashtable();
    }

    /**
     * A null name makes setName throw DortanorException; the parameter table starts empty.
     */
    public Action(String name)
        throws DortanorException
    {
        this.name = null;
        paramHashTable = new Hashtable();
        setName(name);
    }

    /**
     * Throws DortanorException if the holder's class is not "action", or if action_name is present
     * but holds null.
     */
    public Action(ObjectStateHolder actionSH)
        throws DortanorException
    {
        name = null;
        paramHashTable = new Hashtable();
        init(actionSH);
    }

    private void init(ObjectStateHolder actionSH)
        throws DortanorException
    {
        // Checked before any attribute is read, so a holder of another class is rejected before
        // any field is set.
        checkValidity(actionSH);
        AttributeStateHolder attrSH = actionSH.getAttribute("action_name");
        // A missing action_name attribute leaves name null without error; setName throws only when
        // the attribute exists and its value is null.
        if(attrSH != null)
            setName((String)attrSH.getValue());
        attrSH = actionSH.getAttribute("action_params");
        if(attrSH != null)
        {
            // The attribute value must be an ObjectStateHolderVector; any other type ends in a
            // ClassCastException.
            ParamVector paramVector = new ParamVector((ObjectStateHolderVector)attrSH.getValue());
            setParamVector(paramVector);
        }
    }

    private static void checkValidity(ObjectStateHolder actionSH)
        throws DortanorException
    {
        // Exact, case-sensitive match; a null object class would throw NullPointerException here.
        if(!actionSH.getObjectClass().equals("action"))
            throw new DortanorException((new StringBuilder()).append("Wrong className: ").append(actionSH.getObjectClass()).toString());
        else
            return;
    }

    public final void setName(String name)
        throws DortanorException
    {
        if(name == null)
        {
            throw new DortanorException("Missing must attribute: action_name");
        } else
        {
            this.name = name;
            return;
        }
    }

    private void setParamVector(ParamVector paramVector)
    {
        for(int index = 0; index < paramVector.size(); index++)
        {
            // Parameters are added in vector order, so a later Param with the same name as an
            // earlier one replaces it through addParam.
            Param param = paramVector.get(index);
            addParam(param);
        }

    }

    public final String getName()
    {
        return name;
    }

    /**
     * Returns the live table, not a copy, so anything the caller puts in or removes changes this
     * action.
     */
    public final Hashtable getParams()
    {
        return paramHashTable;
    }

    public final ParamVector getParamVector()
    {
        // A new vector is built on each call; its order follows the Hashtable's enumeration, not
        // the order in which the parameters were added.
        ParamVector paramVector = new ParamVector();
        java.util.Enumeration paramEnum = getParams().elements();
        for(; paramEnum.hasMoreElements();)
        {
            Param param = (Param)paramEnum.nextElement();
            paramVector.add(param);
        }

        return paramVector;
    }

    public final Vector getParamsVector()
    {
        Vector paramVector = new Vector();
        java.util.Enumeration paramEnum = getParams().elements();
        for(; paramEnum.hasMoreElements();)
        {
            Param param = (Param)paramEnum.nextElement();
            paramVector.add(param);
        }

        return paramVector;
    }

    public final void addParam(Param param)
    {
        // Hashtable rejects null keys, so a Param whose getName returns null makes put throw
        // NullPointerException.
        String paramName = param.getName();
        paramHashTable.put(paramName, param);
    }

    public final void removeParamByName(String paramName)
    {
        // An unknown name leaves the table unchanged.
        paramHashTable.remove(paramName);
    }

    public final void removeAllParams()
    {
        paramHashTable.clear();
    }

    public final Param getParamByName(String paramName)
    {
        return (Param)paramHashTable.get(paramName);
    }

    public final ObjectStateHolder toDb()
    {
        // Builds the ordinary holder first, then sets action_params again from the ParamVector's
        // toDb encoding; on DortanorException the error is only logged and the holder is still
        // returned.
        ObjectStateHolder actionSH = toObjectStateHolder();
        try
        {
            actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("action_params", getParamVector().toDb(), 14, "param"));
        }
        catch(DortanorException ex)
        {
            cat.error((new StringBuilder()).append("Action toObjectStateHolder() failed ").append(ex).toString());
        }
        return actionSH;
    }

    public final ObjectStateHolder toObjectStateHolder()
    {
        // Failures are logged, not thrown, so a caller can receive a holder that lacks the
        // attributes set after the failing step.
        ObjectStateHolder actionSH = new ObjectStateHolder("action", 4);
        try
        {
            actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("action_name", getName(), 0));
            actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("action_params", getParamVector().toObjectStateHolderVector(), 14, "param"));
        }
        catch(DortanorException ex)
        {
            cat.error((new StringBuilder()).append("Action toObjectStateHolder() failed ").append(ex).toString());
        }
        return actionSH;
    }

    public final String toString()
    {
        // The parameter part of the text comes from the ParamVector's own toString.
        String action = (new StringBuilder()).append("Action=").append("name: ").append(getName()).append(", ").append("paramVector: ").append(getParamVector()).toString();
        return action;
    }

    public final Object clone()
    {
        Action cloneClass = null;
        try
        {
            // super.clone copies the name and the table reference; giving the copy a new table
            // filled with a clone of each Param keeps its parameters independent of this action's.
            cloneClass = (Action)super.clone();
            cloneClass.paramHashTable = new Hashtable();
            Enumeration paramEnum = getParams().elements();
            for(; paramEnum.hasMoreElements();)
            {
                Param temp = (Param)paramEnum.nextElement();
                Param clonedParam = (Param)temp.clone();
                cloneClass.addParam(clonedParam);
            }

        }
        catch(Exception ex) { }
        return cloneClass;
    }

    /**
     * Returns true as soon as one Param's consistOf matches, and false for an action with no
     * parameters.
     */
    public boolean consistOf(String attrName)
    {
        Param param;
        for(Enumeration enumeration = getParams().elements(); enumeration.hasMoreElements();)
        {
            param = (Param)enumeration.nextElement();
            if(param.consistOf(attrName))
                return true;
        }

        return false;
    }

    /**
     * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError carrying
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
