package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ParamDefinition;

import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The ParamDefinitionVector class holds the list of parameter definitions of a job
 */
public final class ParamDefinitionVector extends BaseVector implements Serializable {

    /** static vatiable of the Category class */
    final static Category cat = Category.getInstance(ParamDefinitionVector.class.getName());

    /**
     * default constructor
     */
    public ParamDefinitionVector() {
        super();
    }


    /**
     * Creates a ParamDefinitionVector by taking each ObjectStateHolder from <I>paramDefinitionSHV</I> vector
     * and creating a ParamDefinition
     * @param   paramDefinitionSHV  the osh vector describing the parameter definitions
     */
    public ParamDefinitionVector(ObjectStateHolderVector paramDefinitionSHV) throws DortanorException {
        init(paramDefinitionSHV);
    }

    /**
     * performs initialization by taking each ObjectStateHolder from <I>paramDefinitionSHV</I> vector
     * and creating a ParamDefinition
     * @param   paramDefinitionSHV  Vector of parameter definition ObjectStateHolders
     */
    private void init(ObjectStateHolderVector paramDefinitionSHV) throws DortanorException {

        // A null or empty input leaves this vector empty instead of failing.
        if (paramDefinitionSHV != null && !paramDefinitionSHV.isEmpty()) {

            for (int index = 0; index < paramDefinitionSHV.size(); index++) {
                ObjectStateHolder paramDefinitionSH = paramDefinitionSHV.get(index);
                ParamDefinition paramDefinition =  new ParamDefinition(paramDefinitionSH);
                // Adding goes through the name check, so a later definition with the same name
                // replaces an earlier one.
                add(paramDefinition);
            }
        }
    }


    /**
     * method returns the parameter definition that matches the name <I>paramDefinitionName</I> (case insensitive)
     * @param   paramDefinitionName   the parameter definition name
     * @return  the ParamDefinition associated with the <I>paramDefinitionName</I> name, or null
     */
    public ParamDefinition getParamDefinitionByName(String paramDefinitionName) {

        for (int index = 0; index < size(); index++) {
            ParamDefinition paramDefinition = get(index);
            String vecParamName = paramDefinition.getName();
            // A definition with a null name is never matched; a null search name also matches
            // nothing, since equalsIgnoreCase returns false for null.
            if (vecParamName != null && vecParamName.equalsIgnoreCase(paramDefinitionName)) {
                return(paramDefinition);
            }
        }
        return(null);
    }
            
    /**
     * method returns the index of the parameter definition whose name matches the parameter definition <I>element</I>
     * @param   element   the parameter definition
     * @return  the index of the parameter definition in vector, or -1
     */
    public int indexOf(Object element) {

        // Matching is by name without regard to case, not by identity, and the argument must be a
        // ParamDefinition or a ClassCastException is thrown.
        ParamDefinition paramDefinitionIn = (ParamDefinition)element;
        for (int index = 0; index < size(); index++) {
            ParamDefinition paramDefinition = get(index);
            String paramName = paramDefinition.getName();
            if (paramName != null && paramName.equalsIgnoreCase(paramDefinitionIn.getName())) {
                return(index);
            }
        }
        return(-1);
    }

    /**
     * getter method that returns the parameter definition vector
     * @return  the Vector holding ParamDefinitions
     */
    public final Vector getVector() {
        // The backing list itself is returned, so changes made through it bypass the name checks
        // in add.
        return (_vector);
    }

    /**
     * returns the parameter definition in index <I>index</I> in the <I>vector</I>
     * @param   index   index of the parameter definition in the vector
     * @return  the ParamDefinition in the <I>index</I> position of the vector
     */
    public final ParamDefinition get(int index) {
        return (ParamDefinition) getBase(index);
    }

    /**
     * adds an parameter definition to the parameter definition vector.
     * if a parameter definition with the same name already exists, the new parameter definition replaces the old one
     * @param   paramDefinition     the parameter definition to add to param definition vector
     */
    public final void add(ParamDefinition paramDefinition) {

        // A duplicate name keeps the original position, so the order of first insertion is
        // preserved.
        int index = indexOf(paramDefinition);
        if (index == -1) {
            super.add(paramDefinition);
        } else {
            set(index, paramDefinition);
        }
    }


    /**
     * adds the parameter definitions of another vector to the parameter definitions vector.
     * @param   paramDefinitionVector     the parameter definitions vector to add to the param definitions vector
     */
    public final void add(ParamDefinitionVector paramDefinitionVector) {

        if (paramDefinitionVector != null) {

            for (int index = 0; index < paramDefinitionVector.size(); ++index) {

                ParamDefinition paramDefinition = paramDefinitionVector.get (index);
                add (paramDefinition);
            }
        }
    }

    /**
     * sets the given parameter definition specified by the index.
     * @param	paramDefinition 	the new parameter definition
     * @return	ParamDefinition	 	The previous parameter definition
     */
    public final ParamDefinition set(int index, ParamDefinition paramDefinition) {
        return (ParamDefinition) setBase(index, paramDefinition);
    }

    /**
     * removes and returns the parameter definition in index <I>index</I> from the vector, moves all the subsequent parameter definitions to the left.
     * @param   index   the parameter definition index
     * @return  the Parameter definition removed
     */
    public final ParamDefinition remove(int index) {
        return (ParamDefinition) removeBase(index);
    }


    /**
     * method returns the parameter definitions vector representation in ObjectStateHolderVector format
     * @return  the ObjectStateHolderVector holding the parameter definitions, or null if the vector is empty
     */
    public final ObjectStateHolderVector toOSHV() {
        ObjectStateHolderVector paramDefinitionSHV = null;
        // An empty vector gives null, not an empty vector, so callers must check for null.
        if (size() > 0) {
            paramDefinitionSHV = new ObjectStateHolderVector();
        }
        if (paramDefinitionSHV != null) {

            for (int index = 0; index < size(); index ++) {

                ParamDefinition paramDefinition = get (index);
                ObjectStateHolder paramDefinitionSH = paramDefinition.toObjectStateHolder();
                // Definitions that give a null holder are skipped, so positions in the result may
                // not match positions here.
                if (paramDefinitionSH != null) {
                    paramDefinitionSHV.add(paramDefinitionSH);
                }
            }
        }
        return(paramDefinitionSHV);
    }


    /**
     * method prints the parameter definitions vector.
     * @return  the parameter definitions vector as a String object
     */
    public final String toString() {

        String params = "";

        if (size() > 0) {

            for (int index = 0; index < size(); index++) {

                ParamDefinition paramDefinition = get (index);
                // The entries are joined with no separator.
                params = params + paramDefinition.toString();
            }
        }
        return (params);
    }


}
