/*
 * Stores at most one missing, one redundant and one compound object for a single-valued attribute
 * and renders them as report lines. compareObject decides which slot a value goes into.
 * addMissingAndRedundant turns the first two slots into one string each, and addCompound recurses
 * one level deeper into the compound object.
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

public class AttributeDiffHolder extends AbstractAttributeDiffHolder {
    /**
     * Each slot is an attribute holding an ObjectStateHolder or null, and a later put replaces an
     * earlier one.
     */
    protected AttributeStateHolder missing;
    protected AttributeStateHolder redundant;
    protected AttributeStateHolder compound;

    protected AttributeDiffHolder(String name) throws DortanorIllegalParameterException {
        super(name);
        Object obj = null;
        this.missing = new AttributeStateHolder("missing", obj);
        this.redundant = new AttributeStateHolder("redundant", obj);
        this.compound = new AttributeStateHolder("compound", obj);
    }

    public void putMissing(ObjectStateHolder value) {
        this.put(this.missing, value);
    }

    /**
     * Null values are ignored, which leaves the holder empty. A stored value also sets the class
     * name that the line reports as its component.
     */
    private void put(AttributeStateHolder place, ObjectStateHolder value) {
        if (value != null) {
            place.setValue(value);
            this.setObjClassName(value.getObjectClass());
            this.setIsEmpty(false);
        }

    }

    public void putRedundant(ObjectStateHolder value) {
        this.put(this.redundant, value);
    }

    public void putCompound(ObjectStateHolder value) {
        this.put(this.compound, value);
    }

    protected ObjectStateHolder addMissingAndRedundant(ObjectStateHolder res) throws DortanorIllegalParameterException {
        AttributeStateHolder missingAttr = this.populate(this.missing);
        AttributeStateHolder redundantAttr = this.populate(this.redundant);
        res.setAttribute(missingAttr);
        res.setAttribute(redundantAttr);
        return res;
    }

    /**
     * Yields an attribute named after the slot and holding a string vector. The vector is empty
     * when the slot is null; otherwise it has one entry, built by toVecString against that
     * object's class.
     */
    protected AttributeStateHolder populate(AttributeStateHolder source) throws DortanorIllegalParameterException {
        StringVector stringVector = new StringVector();
        AttributeStateHolder newAttr = new AttributeStateHolder(source.getName(), stringVector);
        ObjectStateHolder val = (ObjectStateHolder)source.getValue();
        if (val != null) {
            CmdbClass cls = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(val.getObjectClass());
            stringVector.add(this.toVecString(val, cls));
        }

        return newAttr;
    }

    /**
     * Only a stored compound object adds lines, placed one level below this holder's line.
     */
    protected ObjectStateHolderVector addCompound(ObjectStateHolderVector lines, int level) throws DortanorIllegalParameterException {
        if (this.compound.getValue() != null) {
            ++level;
            ObjectStateHolder compoundObj = this.compound.getObjectValue();
            // The return value is not kept; this relies on getDiffLines adding to the vector it
            // receives.
            this.getContainedAttribute(lines, level, this.getObjClassName(), compoundObj);
        }

        return lines;
    }

    /**
     * If the other value is present and the master value is null, the other value is redundant. If
     * the master value is present and the other attribute is absent or its value is null, the
     * master value is missing. When both values are present they are compared field by field,
     * which may end as missing plus redundant, or as a compound.
     */
    public void compareObject(AttributeStateHolder masterAttr, AttributeStateHolder otherAttr) throws DortanorIllegalParameterException {
        // an attribute present only on the other object is redundant
        if (masterAttr == null) {
            if (otherAttr != null) {
                this.putRedundant((ObjectStateHolder)otherAttr.getValue());
            }
            return;
        }

        if (otherAttr != null && (otherAttr.getValue() != null || masterAttr.getValue() == null)) {
            if (otherAttr.getValue() != null && masterAttr.getValue() == null) {
                this.putRedundant((ObjectStateHolder)otherAttr.getValue());
            } else {
                ObjectStateHolder m = (ObjectStateHolder)masterAttr.getValue();
                ObjectStateHolder o = (ObjectStateHolder)otherAttr.getValue();
                DortanorComparator comparator = this.getComparator(m);
                this.handleObjectStateHolder(m, o, comparator);
            }
        } else {
            this.putMissing((ObjectStateHolder)masterAttr.getValue());
        }

    }
}
