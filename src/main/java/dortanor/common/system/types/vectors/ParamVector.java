package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Param;

import java.io.Serializable;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * The ParamVector class holds the list of parameters of a job
 */
public final class ParamVector extends BaseVector implements Serializable {

    /** static vatiable of the Category class */
    final static Category cat = Category.getInstance(ParamVector.class.getName());

    /** HashTable to hold all the job parameters */
    private final Hashtable paramHashTable = new Hashtable();

    /**
     * default constructor
     */
    public ParamVector() {
        super();
    }


    /**
     * Creates a ParameterVector by taking each ObjectStateHolder from <I>paramSHV</I> vector
     * and creating a Param
     * @param   paramSHV    the osh vector describing the parameters
     */
    public ParamVector(ObjectStateHolderVector paramSHV) throws DortanorException {
        init(paramSHV);
    }

    /**
     * performs initialization by taking each ObjectStateHolder from <I>paramSHV</I> vector
     * and creating a Param
     * @param   paramSHV    Vector of parameter ObjectStateHolders
     */
    private void init(ObjectStateHolderVector paramSHV) throws DortanorException {

        // A null or empty input leaves this vector empty.
        if (paramSHV != null && !paramSHV.isEmpty()) {

            for (int index = 0; index < paramSHV.size(); index++) {
                ObjectStateHolder paramSH = paramSHV.get(index);
                Param param =  new Param(paramSH);
                add(param);
            }
        }
    }


    /**
     * method returns the parameter that matches the name  <I>paramName</I>
     * @param   paramName   the parameter name
     * @return  the Param associated with the <I>paramName</I> key
     */
    public Param getParamByName(String paramName) {
        // The table lookup is case sensitive, while add matches names without regard to case.
        return((Param)paramHashTable.get(paramName));
    }


    /**
     * method returns the index of the parameter whose name matches the parameter <I>element</I>
     * @param   element   the parameter
     * @return  the index of the parameter in vector, or -1
     */
    public int indexOf(Object element) {

        // The argument must be a Param; the match is by name without regard to case.
        Param paramIn = (Param)element;
        for (int index = 0; index < size(); index++) {
            Param param = get(index);
            String paramName = param.getName();
            if (paramName != null && paramName.equalsIgnoreCase(paramIn.getName())) {
                return(index);
            }
        }
        return(-1);
    }



    /**
     * returns the parameter in index <I>index</I> in the <I>vector</I>
     * @param   index   index of the parameter in the vector
     * @return  the Param in the <I>index</I> position of the vector
     */

    public final Param get(int index) {
        return (Param) getBase(index);
    }

    /**
     * returns the parameter with the name <I>paramName</I>.
     * @param	paramName 	the parameter name
     * @return	Param	 	The parameter found, else null
     */
    public final Param get(String paramName) {
        return (Param) paramHashTable.get(paramName);
    }

    /**
     * adds an parameter to the parameter vector.
     * if a parameter with the same name already exists, the new parameter replaces the old parameter
     * @param   param    the parameter to add to param vector
     */
    public final void add(Param param) {

        // A duplicate name replaces the entry in place, keeping its position.
        int index = indexOf(param);
        if (index == -1) {
            super.add(param);
        } else {
            Param oldParam = set(index, param);
            paramHashTable.remove(oldParam.getName());
        }

        // The table is keyed by the exact name; the key of a replaced entry is removed above. A
        // null name throws here because Hashtable rejects
        // null keys.
        paramHashTable.put(param.getName(), param);
    }


    /**
     * adds the parameters of another parameter vector to the parameter vector.
     * @param   paramVector    the parameter vector to add to the param vector
     */
    public final void add(ParamVector paramVector) {

        if (paramVector != null) {

            for (int index = 0; index < paramVector.size(); ++index) {

                Param param = paramVector.get (index);
                add (param);
            }
        }
    }

    /**
     * sets the given parameter specified by the index.
     * @param	param 	the new parameter
     * @return	Param	 	The previous parameter
     */
    private final Param set(int index, Param param) {
        return (Param) setBase(index, param);
    }

    /**
     * removes from the vector the <I>param</I> parameter returns it.
     * @param   param    the parameter to remove from the param vector
     */
    public final Param remove(Param param) {

        // Both the table and the list are updated; the list entry is found by name without regard
        // to case.
        paramHashTable.remove(param.getName());
        int index = indexOf(param);
        return (Param) removeBase(index);
    }


    /**
     * method returns the parameter vector representation in ObjectStateHolderVector format (that can be saved in DB) and sets the calculated
     * values of the parameters in the returned vector
     * @return  the ObjectStateHolderVector holding the parameter vector in ObjectStateHolderVector format
     */
    public final ObjectStateHolderVector toDb() {
        // The converted vector has one holder for each param only if none is skipped as null; the
        // set below relies on the positions lining up.
        ObjectStateHolderVector paramSHV = toObjectStateHolderVector();

        if (paramSHV != null) {

            for (int index = 0; index < size(); index++) {
                Param param = get(index);
                ObjectStateHolder paramSH = param.toDb();
                if (paramSH != null) {
                    // Each stored holder is replaced by its database form, which holds the
                    // calculated values.
                    paramSHV.set (index, paramSH);
                }
            }
        }
        return(paramSHV);
    }


    /**
     * method returns the parameter vector representation in ObjectStateHolderVector format
     * @return  the ObjectStateHolderVector holding the parameter vector in ObjectStateHolderVector format, or null if the vector is empty
     */
    public final ObjectStateHolderVector toObjectStateHolderVector() {

        ObjectStateHolderVector paramSHV = null;

        // An empty vector gives null, so toDb also returns null in that case.
        if (size() > 0) {
            paramSHV= new ObjectStateHolderVector();
        }

        if (paramSHV != null) {

            for (int index = 0; index < size(); index ++) {

                Param param = get (index);
                ObjectStateHolder paramSH = param.toObjectStateHolder();
                if (paramSH != null) {
                    paramSHV.add(paramSH);
                }
            }
        }
        return(paramSHV);
    }

    /**
     * method prints the parameter vector.
     * @return  the parameter vector as a String object
     */
    public final String toString() {

        String params = "";

        if (size() > 0) {

            for (int index = 0; index < size(); index++) {

                Param param = get (index);
                // The entries are joined with no separator.
                params = params + param.toString();
            }
        }
        return (params);
    }


}
