/*
 * Collects the differences found in one contained attribute when a master object is compared with
 * another object, and turns them into flat report lines. The static factory picks a concrete
 * holder for each attribute. The subclass's compareObject then records entries through putMissing,
 * putRedundant and putCompound. Later, getDiffLines writes one line for the holder and recurses
 * through any compound object's own holders, one level deeper each time. Whether two objects are
 * equal is decided by an inner comparator built from the class model's COMPARABLE primitive
 * attributes.
 */
package dortanor.server.world.report.gm;

import dortanor.common.system.defines.DortanorComparator;
import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

public abstract class AbstractAttributeDiffHolder extends AttributeStateHolder {
    protected static Category cat = Category.getInstance(AbstractAttributeDiffHolder.class.getName());
    private static final char RIGHT = ')';
    private static final char LEFT = '(';
    private static final String COMMA = ",";
    private static final String SLASH = "/";
    /**
     * Counts written into each report line as other/master. Both start at 1, so a holder whose
     * setCount is never called reports "1/1".
     */
    private int masterCount = 1;
    private int otherCount = 1;
    private String objClassName = null;
    /**
     * Starts true and is cleared by subclasses once an entry is stored. findCompoundDiff in
     * GmOshComparator drops holders that are still empty after compareObject.
     */
    private boolean isEmpty = true;

    protected AbstractAttributeDiffHolder(String name) throws DortanorIllegalParameterException {
        // The holder's own value is a placeholder object of class diffHolder; AttributeDiffHolder
        // keeps its entries in its own fields instead.
        super(name, new ObjectStateHolder("diffHolder", 6));
    }

    public static AbstractAttributeDiffHolder getNewAttributeDiffHolder(AttributeStateHolder ath) throws DortanorIllegalParameterException {
        if (cat.isDebugEnabled()) {
            cat.debug("attribute name is: " + ath.getName());
        }

        // Lists of non-primitive values get a ListAttributeDiffHolder. Single values and lists of
        // primitives both get an AttributeDiffHolder.
        if (ath.isList() && !DortanorTypes.isPrimitive(ath.getTypeInt())) {
            if (cat.isDebugEnabled()) {
                cat.debug("creating list attribute");
            }

            return new ListAttributeDiffHolder(ath.getName());
        } else {
            if (cat.isDebugEnabled()) {
                cat.debug("creating regular attribute");
            }

            return new AttributeDiffHolder(ath.getName());
        }
    }

    /**
     * Accepts either one object or a vector of them and passes each element to putMissing. Null
     * and any other type are ignored.
     */
    public void putMissingObject(Object value) {
        if (value instanceof ObjectStateHolder) {
            this.putMissing((ObjectStateHolder)value);
        } else if (value != null && value instanceof ObjectStateHolderVector) {
            ObjectStateHolderVector vec = (ObjectStateHolderVector)value;

            for(int i = 0; i < vec.size(); ++i) {
                this.putMissing(vec.get(i));
            }
        }

    }

    /**
     * Same dispatch as putMissingObject, but it feeds putRedundant.
     */
    public void putRedundantObject(Object value) {
        if (value instanceof ObjectStateHolder) {
            this.putRedundant((ObjectStateHolder)value);
        } else if (value != null && value instanceof ObjectStateHolderVector) {
            ObjectStateHolderVector vec = (ObjectStateHolderVector)value;

            for(int i = 0; i < vec.size(); ++i) {
                this.putRedundant(vec.get(i));
            }
        }

    }

    public abstract void putMissing(ObjectStateHolder value);

    public abstract void putRedundant(ObjectStateHolder value);

    public abstract void putCompound(ObjectStateHolder value);

    /**
     * Appends this holder's line to vec, then any nested lines from addCompound, so a parent line
     * always precedes its children.
     */
    public ObjectStateHolderVector getDiffLines(ObjectStateHolderVector vec, int level, String parent) throws DortanorIllegalParameterException {
        ObjectStateHolder res = new ObjectStateHolder("line", 6);
        AttributeStateHolder componentAttr = new AttributeStateHolder("component", this.getObjClassName());
        AttributeStateHolder parentAttr = new AttributeStateHolder("parent", parent);
        // The count is written with the other value first: setCount(3, 2) yields "2/3".
        AttributeStateHolder countAttr = new AttributeStateHolder("count", new StringBuffer().append(this.otherCount).append("/").append(this.masterCount).toString());
        AttributeStateHolder levelAttr = new AttributeStateHolder("level", new Integer(level));
        res.setAttribute(componentAttr);
        res.setAttribute(parentAttr);
        res.setAttribute(countAttr);
        res.setAttribute(levelAttr);
        res = this.addMissingAndRedundant(res);
        vec.add(res);
        vec = this.addCompound(vec, level);
        return vec;
    }

    protected abstract ObjectStateHolderVector addCompound(ObjectStateHolderVector lines, int level) throws DortanorIllegalParameterException;

    protected abstract ObjectStateHolder addMissingAndRedundant(ObjectStateHolder res) throws DortanorIllegalParameterException;

    protected String getObjClassName() {
        return this.objClassName;
    }

    /**
     * Walks the attributes of a compound object and appends the lines of each nested diff holder
     * at the given level. The compound object's mapnode_label is used as the parent, and the
     * parent argument is not read here, so diff must carry mapnode_label.
     */
    protected ObjectStateHolderVector getContainedAttribute(ObjectStateHolderVector lines, int level, String parent, ObjectStateHolder diff) throws DortanorIllegalParameterException {
        Iterator iter = diff.getAttributeAll().iterator();

        while(iter.hasNext()) {
            AttributeStateHolder currentAttr = (AttributeStateHolder)iter.next();
            if (currentAttr instanceof AbstractAttributeDiffHolder) {
                String label = diff.getAttribute("mapnode_label").getStringValue();
                lines = ((AbstractAttributeDiffHolder)currentAttr).getDiffLines(lines, level, label);
            }
        }

        return lines;
    }

    /**
     * Renders an object as its label followed by the class-model description and value of each
     * COMPARABLE attribute. For example, label db1 with Port 1521 and Name main gives
     * "db1(Port:1521,Name:main)"; with no such attribute it gives "db1()".
     */
    protected String toVecString(ObjectStateHolder osh, CmdbClass cls) {
        StringBuffer sb = new StringBuffer();
        sb.append(osh.getAttribute("mapnode_label").getValue().toString()).append('(');
        Collection c = osh.getAttributeAll();
        Iterator iter = c.iterator();

        while(iter.hasNext()) {
            AttributeStateHolder attr = (AttributeStateHolder)iter.next();
            CmdbAttribute ainf = cls.getAllAttributes().getAttributeByName(attr.getName());
            if (ainf != null && ainf.getQualifiers().containsQualifier("COMPARABLE")) {
                sb.append(ainf.getDescription()).append(':').append(attr.getValue());
                sb.append(",");
            }
        }

        // Drops the trailing comma left by the loop. When nothing was appended, the last character
        // is the opening parenthesis, so nothing is removed.
        if (sb.lastIndexOf(",") == sb.length() - 1) {
            sb.delete(sb.length() - 1, sb.length());
        }

        sb.append(')');
        return sb.toString();
    }

    protected void setObjClassName(String objectClass) {
        this.objClassName = objectClass;
    }

    public void setCount(int master, int other) {
        this.masterCount = master;
        this.otherCount = other;
    }

    public boolean isEmpty() {
        return this.isEmpty;
    }

    protected void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public abstract void compareObject(AttributeStateHolder masterAttr, AttributeStateHolder otherAttr) throws DortanorIllegalParameterException;

    /**
     * Objects that are equal under the comparator are searched further for differences in their
     * contained attributes, and a non-empty result is stored as a compound object. Unequal objects
     * are recorded whole, with the master as missing and the other as redundant.
     */
    protected void handleObjectStateHolder(ObjectStateHolder m, ObjectStateHolder o, DortanorComparator comparator) throws DortanorIllegalParameterException {
        if (m.equals(o, comparator)) {
            // findCompoundDiff removes matched attributes from o, so this call changes o.
            Collection c = GmOshComparator.findCompoundDiff(m, o);
            if (c.size() > 0) {
                ObjectStateHolder cmp = new ObjectStateHolder(m.getObjectClass(), m.getSubSystem());
                // The label is copied because getContainedAttribute reads mapnode_label from the
                // compound object when it writes the nested lines.
                cmp.setAttribute(o.getAttribute("mapnode_label"));
                cmp.setAttributeAll(c);
                this.putCompound(cmp);
            }
        } else {
            this.putMissing(m);
            this.putRedundant(o);
        }

    }

    protected DortanorComparator getComparator(ObjectStateHolder prototype) {
        return new AbstractAttributeDiffHolder.ObjectComparator(prototype);
    }

    /**
     * Compares two objects only on the attribute names chosen from the prototype's class when it
     * is constructed.
     */
    private class ObjectComparator implements DortanorComparator {
        private StringVector attrs = new StringVector();
        private PrimitiveComparator pc = new PrimitiveComparator();

        public ObjectComparator(ObjectStateHolder prototype) {
            CmdbClass clsInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(prototype.getObjectClass());
            Iterator iter = prototype.getAttributeAll().iterator();

            while(iter.hasNext()) {
                String attrName = ((AttributeStateHolder)iter.next()).getName();
                CmdbAttribute ai = clsInfo.getAllAttributes().getAttributeByName(attrName);
                // Only attributes that are both COMPARABLE in the class model and of primitive
                // type take part; contained objects are left to findCompoundDiff.
                if (ai != null && ai.getQualifiers().containsQualifier("COMPARABLE") && DortanorTypes.isPrimitive(ai.getType())) {
                    this.attrs.add(ai.getName());
                }
            }

        }

        public int hashCode(Object object) {
            return 0;
        }

        public boolean equals(Object firstObject, Object secondObject) {
            // Two nulls are equal. A null paired with a value, or any argument that is not an
            // ObjectStateHolder, is unequal.
            if (firstObject == null && secondObject == null) {
                return true;
            } else if (firstObject != null && secondObject != null && firstObject instanceof ObjectStateHolder && secondObject instanceof ObjectStateHolder) {
                return this.compare((ObjectStateHolder)firstObject, (ObjectStateHolder)secondObject);
            } else {
                return false;
            }
        }

        private boolean compare(ObjectStateHolder master, ObjectStateHolder other) {
            boolean equal = true;

            // Stops at the first differing attribute. An attribute absent from both objects counts
            // as equal, and one absent from only one object counts as unequal. With no chosen
            // attributes the result is true, so objects that differ only in non-comparable fields
            // are equal.
            for(int i = 0; i < this.attrs.size() && equal; ++i) {
                equal = false;
                AttributeStateHolder mAsh = master.getAttribute(this.attrs.get(i));
                AttributeStateHolder oAsh = other.getAttribute(this.attrs.get(i));
                if (mAsh != null && oAsh != null) {
                    equal = this.pc.compareVals(mAsh.getValue(), oAsh.getValue());
                } else {
                    equal = mAsh == null && oAsh == null;
                }
            }

            return equal;
        }
    }
}
