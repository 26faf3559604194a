package dortanor.common.system.types.pql;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.IntegerVector;

import java.io.Serializable;

/**
 * Serializable, so implementations travel with the PQL definitions that hold them.
 */
public  interface ILinkDef extends Serializable
{
    /**
     * Returns the end numbers bound to the given link number of a PQL; callers get an
     * DortanorException rather than null on failure.
     */
    public IntegerVector getPQLLinkEndNumbers(int linkNum) throws DortanorException;
}
