/*
 * Records how one list-valued attribute differs between a master and an other object, sorting
 * entries into three buckets: missing, redundant and compound. compareObject is the entry point.
 * It decides from which side holds a value whether every entry is missing, every entry is
 * redundant, or the two lists must be matched in handleListIssues. Matched pairs go to
 * handleObjectStateHolder. Each bucket is an AttributeStateHolder that wraps an
 * ObjectStateHolderVector and is filled through put. Once comparing is done, addCompound turns
 * compound entries into report lines, and addMissingAndRedundant swaps the missing and redundant
 * buckets for string versions built with the CMDB class model.
 */
package dortanor.server.world.report.gm;

import dortanor.common.system.defines.DortanorComparator;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;

public class ListAttributeDiffHolder extends AbstractAttributeDiffHolder {

    //~ Instance variables ---------------------------------------------------------------------------------------------

    AttributeStateHolder missing;
    /**
     * The three buckets share one shape: a named holder whose value is an ObjectStateHolderVector.
     * Put appends to that vector, and populate later reads it back.
     */
    AttributeStateHolder redundant;
    AttributeStateHolder compound;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    protected ListAttributeDiffHolder(String name) throws DortanorIllegalParameterException {
        super(name);
        ObjectStateHolder val = (ObjectStateHolder) getValue();
        // Each bucket starts as an empty vector, so put can cast and append without checking for
        // null.
        missing = new AttributeStateHolder("missing", new ObjectStateHolderVector());
        redundant = new AttributeStateHolder("redundant", new ObjectStateHolderVector());
        compound = new AttributeStateHolder("compound", new ObjectStateHolderVector());
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void putMissing(ObjectStateHolder value) {
        put(missing, value);
    }

    /**
     * Null values are ignored. Each added value also hands its object class to setObjClassName and
     * clears the empty flag, so a holder with any recorded entry is no longer reported as empty.
     */
    private void put(AttributeStateHolder attr, ObjectStateHolder value) {
        if(value != null) {
            ((ObjectStateHolderVector) attr.getValue()).add(value);
            setObjClassName(value.getObjectClass());
            setIsEmpty(false);
        }
    }

    public void putRedundant(ObjectStateHolder value) {
        put(redundant, value);
    }

    public void putCompound(ObjectStateHolder value) {
        put(compound, value);
    }

    /**
     * Level is raised once, before the loop, so every compound entry is rendered one level below
     * the caller's level. For example, a call with level 2 and three compound entries passes level
     * 3 to getContainedAttribute three times. Each call receives and returns the growing lines
     * vector.
     */
    protected ObjectStateHolderVector addCompound(ObjectStateHolderVector lines, int level)
        throws DortanorIllegalParameterException {
        if(compound != null) {
            level++;
            ObjectStateHolderVector compoundValue = (ObjectStateHolderVector) compound.getValue();
            for(int i = 0; i < compoundValue.size(); i++) {
                ObjectStateHolder h = (ObjectStateHolder) compoundValue.get(i);
                lines = getContainedAttribute(lines, level, getObjClassName(), h);
            }
        }

        return lines;
    }

    //~ replace the attruibute state holder with the parse string version based on the attribute definition from the
    //~ cmdb
    protected ObjectStateHolder addMissingAndRedundant(ObjectStateHolder res) throws DortanorIllegalParameterException {
        // Both buckets are converted before either is set on res, and res itself is returned so
        // the caller can keep using it.
        AttributeStateHolder missingAttr = populate(missing);
        AttributeStateHolder redundantAttr = populate(redundant);
        res.setAttribute(missingAttr);
        res.setAttribute(redundantAttr);

        return res;
    }

    /**
     * The CMDB class is looked up only once, from the first entry's object class, and that class
     * formats every entry, so all entries are expected to share it. A null or empty vector gives a
     * holder with the same name and an empty StringVector.
     */
    protected AttributeStateHolder populate(AttributeStateHolder source) throws DortanorIllegalParameterException {
        StringVector stringVector = new StringVector();
        AttributeStateHolder newAttr = new AttributeStateHolder(source.getName(), stringVector);

        ObjectStateHolderVector val = (ObjectStateHolderVector) source.getValue();
        if((val != null) && (val.size() > 0)) {
            CmdbClass cls = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(((ObjectStateHolder) val.get(0)).getObjectClass());

            for(int i = 0; i < val.size(); i++) {
                stringVector.add(toVecString((ObjectStateHolder) val.get(i), cls));
            }
        }

        return newAttr;
    }

    //~ Method to compare an object vector (entry in a list)
    public void compareObject(AttributeStateHolder masterAttr, AttributeStateHolder otherAttr)
        throws DortanorIllegalParameterException {
        // Which branch runs depends on which side has a value. For example, a master of three
        // entries with a null other gives three putMissing calls and setCount(3, 0). An other of
        // two entries with a null master gives setCount(0, 2). When neither side has a value,
        // nothing is recorded and setCount is not called.
        if(((otherAttr == null) || (otherAttr.getValue() == null))
                && ((masterAttr != null) && (masterAttr.getValue() != null))) {
            //~ only master has entries: all of them are missing
            ObjectStateHolderVector vec = (ObjectStateHolderVector) masterAttr.getValue();

            for(int i = 0; i < vec.size(); i++)
                putMissing((ObjectStateHolder) vec.get(i));

            setCount(vec.size(), 0);
        } else if(((otherAttr != null) && (otherAttr.getValue() != null))
                && ((masterAttr == null) || (masterAttr.getValue() == null))) {
            //~ only other has entries: all of them are redundant
            ObjectStateHolderVector vec = (ObjectStateHolderVector) otherAttr.getValue();

            for(int i = 0; i < vec.size(); i++) {
                if(cat.isDebugEnabled()) {
                    cat.debug("found redundant: " + vec.get(i).toXmlString());
                }

                putRedundant((ObjectStateHolder) vec.get(i));
            }

            setCount(0, vec.size());
        } else if(((otherAttr != null) && (otherAttr.getValue() != null))
                && ((masterAttr != null) && (masterAttr.getValue() != null))) {
            //now we need to check difference
            if((masterAttr != null) && (masterAttr.getValue() != null)) {
                ObjectStateHolderVector master = (ObjectStateHolderVector) masterAttr.getValue();
                ObjectStateHolderVector other = (ObjectStateHolderVector) otherAttr.getValue();
                // The counts are taken here because handleListIssues removes matched entries from
                // other, which would shrink its size.
                setCount(master.size(), other.size());

                handleListIssues(master, other);
            }
        }
    }

    /**
     * This method consumes o: every matched entry is removed from it, so only unmatched entries
     * are left after the first loop. Example: m=[A,B,C] and o=[B,D] give A missing, the pair B/B
     * compared in depth, C missing, and D redundant.
     */
    private void handleListIssues(ObjectStateHolderVector m, ObjectStateHolderVector o)
        throws DortanorIllegalParameterException {
        DortanorComparator comparator = null;

        for(int i = 0; i < m.size(); i++) {
            ObjectStateHolder mOsh = (ObjectStateHolder) m.get(i);
            // The comparator is built once, from the first master entry, and reused for all later
            // entries.
            if(comparator == null)
                comparator = getComparator(mOsh);

            //~ the matching object is removed from the other vector, so what remains there is redundant
            ObjectStateHolder oOsh = o.remove(mOsh, comparator);

            if(oOsh == null) {
                if(cat.isDebugEnabled())
                    cat.debug(mOsh.toXmlString(false) + " not found, considered as missing");

                putMissing(mOsh);
            } else {
                if(cat.isDebugEnabled())
                    cat.debug(mOsh.toXmlString(false) + " found going to find the compound diff");

                handleObjectStateHolder(mOsh, oOsh, comparator);
            }
        }

        // At this point o holds only the entries that no master entry matched.
        for(int i = 0; i < o.size(); i++) {
            putRedundant((ObjectStateHolder) o.get(i));
        }
    }
}
