/*
 * Wraps a raw Vector of TSTailor objects and converts it to and from an ObjectStateHolderVector.
 * It builds one TSTailor per holder on the way in, and calls toObjectStateHolder on each element
 * on the way out.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.Serializable;
import java.util.Vector;

public class TSTailorVector implements Serializable{

    /**
     * This is null after the no-argument constructor. Every element must be a TSTailor, because
     * toOSHV casts each one.
     */
    private Vector tailorVec;

    public TSTailorVector() {
    }
    public TSTailorVector(Vector vec) {
           tailorVec=vec;
    }
    public TSTailorVector(ObjectStateHolderVector tailorOSHV) throws DortanorIllegalParameterException
    {
        tailorVec=new Vector();
        ObjectStateHolder objSH;
        TSTailor current;
        for (int i=0;i<tailorOSHV.size();i++)
        {
            objSH=tailorOSHV.get(i);
            current=new TSTailor(objSH);
            tailorVec.add(current);
        }
    }

    public ObjectStateHolderVector toOSHV()
    {
        ObjectStateHolderVector result= new ObjectStateHolderVector();
        if (tailorVec!=null)
            for (int i=0;i<tailorVec.size();i++)
            {
                TSTailor current = (TSTailor)tailorVec.get(i);
                result.add(current.toObjectStateHolder());

            }
        return result;

    }

    public Vector getTSTailorVec()
    {
        // Returns the held reference itself, so changes made through it show up in later toOSHV
        // calls.
        return tailorVec;
    }
}
