/*
 * Compares a master object with one or more other objects and builds a report of their
 * differences. For each pair, findPrimitiveDiff gathers COMPARABLE simple attributes that are
 * missing from or extra on the other object. findCompoundDiff builds one diff holder per contained
 * attribute, and getGMReport turns the primitive result into a header line and flattens the
 * holders into sorted lines. Both passes remove matched attributes from the other object, so the
 * comparison changes each other object. The multi-object report lists the master first, followed
 * by the results sorted by label.
 */
package dortanor.server.world.report.gm;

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
import java.util.Vector;

import org.apache.log4j.Category;

public class GmOshComparator {
    private static Category cat = Category.getInstance(GmOshComparator.class.getName());
    private static final String OO = ":";
    private static final String ONE_OUT_OF_ONE = "1/1";
    private static final char L_PARENTHESIS = '(';
    private static final char R_PARENTHESIS = ')';
    private static final String OBJECTS = "objects";
    static final String DIFF_HOLDER = "diffHolder";
    static final String COMPONENT = "component";
    static final String LEVEL = "level";
    static final String COUNT = "count";
    private static final String CONTAINED = "contained";
    private static final String HEADER = "header";
    private static final String FIRST_LINE_DETAILS = "firstLineDetails";
    public static final String LINE = "line";
    public static final String REDUNDANT = "redundant";
    public static final String COMPOUND = "compound";
    public static final String MISSING = "missing";
    public static final String PARENT = "parent";
    /**
     * Contained lines are sorted by level, then by component.
     */
    private static final StringVector SORT_ORDER = new StringVector(new String[]{"level", "component"});
    private PrimitiveComparator pc = new PrimitiveComparator();
    /**
     * Sub system given to the master in the report, distinct from 0 for differing objects and 1
     * for identical ones.
     */
    private static final int MASTER = 9999;

    public GmOshComparator() {
    }

    /**
     * Each other object is compared with the same master. Identical ones appear only when
     * isShowIdentical is set, and then they are reduced to their label.
     */
    public ObjectStateHolder getGMReport(ObjectStateHolder master, ObjectStateHolderVector others, boolean isShowIdentical) throws DortanorIllegalParameterException {
        if (cat.isDebugEnabled()) {
            cat.debug("master: " + master.getObjectClass() + " isShowIdentical: " + isShowIdentical);
        }

        ObjectStateHolder res = new ObjectStateHolder();
        ObjectStateHolderVector results = new ObjectStateHolderVector();

        // sub system 0 marks a differing object, 1 an identical one
        for(int i = 0; i < others.size(); ++i) {
            ObjectStateHolder compareResult = this.getGMReport(master, others.get(i));
            if (compareResult.getSubSystem() == 0) {
                results.add(compareResult);
            } else if (isShowIdentical) {
                this.stripOsh(compareResult);
                results.add(compareResult);
            }
        }

        results.sort("mapnode_label");
        // Stripping the master must wait until every comparison is done, because it removes every
        // attribute except the label.
        master = this.stripOsh(master);
        master.setSubSystem(9999);
        results.add(0, master);
        res.setAttribute(new AttributeStateHolder("objects", results));
        return res;
    }

    /**
     * Mutates osh in place: it drops all attributes and puts the mapnode_label attribute back.
     */
    private ObjectStateHolder stripOsh(ObjectStateHolder osh) throws DortanorIllegalParameterException {
        AttributeStateHolder ash = osh.getAttribute("mapnode_label");
        osh.removeAttributeAll();
        osh.setAttribute(ash);
        return osh;
    }

    /**
     * When anything differs, returns a new holder with sub system 0 that holds the header line,
     * the label and the flattened contained lines. Otherwise returns the other object itself,
     * marked with sub system 1.
     */
    public ObjectStateHolder getGMReport(ObjectStateHolder master, ObjectStateHolder other) throws DortanorIllegalParameterException {
        if (cat.isDebugEnabled()) {
            cat.debug("compare to: " + other.getObjectClass());
        }

        ObjectStateHolder diff = this.findDiff(master, other);
        ObjectStateHolder res = null;
        if (diff != null) {
            res = new ObjectStateHolder(diff.getObjectClass(), diff.getSubSystem());
            // firstLineDetails is read before flatContainedAttributes removes it from diff.
            // completeFirstLine edits the header object in place, so the attribute added to res
            // carries the new component and count.
            AttributeStateHolder firstLine = diff.getAttribute("firstLineDetails");
            if (firstLine != null) {
                ObjectStateHolder osh = firstLine.getObjectValue();
                osh = this.completeFirstLine(osh, diff.getObjectClass(), diff.getAttribute("mapnode_label").getStringValue());
                res.setAttribute(firstLine);
            }

            res.setAttribute(diff.getAttribute("mapnode_label"));
            res.setAttribute(this.flatContainedAttributes(diff));
            res.setSubSystem(0);
            if (cat.isDebugEnabled()) {
                cat.debug("diff found: " + diff.toXmlString());
            }

            return res;
        } else {
            if (cat.isDebugEnabled()) {
                cat.debug("oops no diff");
            }

            other.setSubSystem(1);
            return other;
        }
    }

    /**
     * For example, class host with label srv1 gives the component "host(srv1)", and the header
     * count is always "1/1".
     */
    private ObjectStateHolder completeFirstLine(ObjectStateHolder osh, String objectClass, String label) throws DortanorIllegalParameterException {
        StringBuffer sb = new StringBuffer(10);
        String component = sb.append(objectClass).append('(').append(label).append(')').toString();
        osh.setAttribute(new AttributeStateHolder("component", component));
        osh.setAttribute(new AttributeStateHolder("count", "1/1"));
        return osh;
    }

    /**
     * Returns null when neither pass finds a difference. The primitive pass runs first, so it sees
     * other before findCompoundDiff removes its contained attributes. The result takes other's
     * class and label, holds the compound holders as attributes and, when there are primitive
     * differences, has a header object under firstLineDetails with the missing and redundant
     * lists.
     */
    private ObjectStateHolder findDiff(ObjectStateHolder master, ObjectStateHolder other) throws DortanorIllegalParameterException {
        ObjectStateHolder res = null;
        Collection primitive = this.findPrimitiveDiff(master, other);
        Collection compound = findCompoundDiff(master, other);
        if (compound.size() > 0 || primitive.size() > 0) {
            res = new ObjectStateHolder(other.getObjectClass(), other.getSubSystem());
            res.setAttributeAll(compound);
            res.setAttribute(other.getAttribute("mapnode_label"));
            if (primitive.size() > 0) {
                ObjectStateHolder primitiveDiffValue = new ObjectStateHolder("header", 6);
                AttributeStateHolder primitiveDiff = new AttributeStateHolder("firstLineDetails", primitiveDiffValue);
                res.setAttribute(primitiveDiff);
                primitiveDiffValue.setAttributeAll(primitive);
            }
        }

        return res;
    }

    /**
     * Removes the header from diff so that only the label and the diff holders are walked. Each
     * holder writes its lines at level 0 with diff's label as the parent.
     */
    private AttributeStateHolder flatContainedAttributes(ObjectStateHolder diff) throws DortanorIllegalParameterException {
        diff.removeAttribute("firstLineDetails");
        ObjectStateHolderVector lines = new ObjectStateHolderVector();
        Iterator iter = diff.getAttributeAll().iterator();

        while(iter.hasNext()) {
            AttributeStateHolder currentAttr = (AttributeStateHolder)iter.next();
            if (currentAttr instanceof AbstractAttributeDiffHolder) {
                lines = ((AbstractAttributeDiffHolder)currentAttr).getDiffLines(lines, 0, diff.getAttribute("mapnode_label").getStringValue());
            }
        }

        AttributeStateHolder contained = new AttributeStateHolder("contained", lines);
        lines.sort(SORT_ORDER);
        return contained;
    }

    /**
     * Pairs contained attributes by name. Removing each matched name from other keeps the second
     * loop from reporting it again, so that loop sees only contained attributes absent on the
     * master and files them as redundant. Holders left empty by compareObject are dropped.
     */
    static Collection findCompoundDiff(ObjectStateHolder master, ObjectStateHolder other) throws DortanorIllegalParameterException {
        Collection masterAttrs = master.getContained();
        Collection newAttrs = new Vector();
        Iterator iter = masterAttrs.iterator();

        AttributeStateHolder masterAttr;
        AttributeStateHolder otherAttr;
        AbstractAttributeDiffHolder diff;
        while(iter.hasNext()) {
            masterAttr = (AttributeStateHolder)iter.next();
            otherAttr = other.getAttribute(masterAttr.getName());
            other.removeAttribute(masterAttr.getName());
            diff = AbstractAttributeDiffHolder.getNewAttributeDiffHolder(masterAttr);
            diff.compareObject(masterAttr, otherAttr);
            if (!diff.isEmpty()) {
                newAttrs.add(diff);
            }
        }

        // what remains on the other object has no counterpart on the master
        Collection otherAttrs = other.getContained();
        Iterator otherIter = otherAttrs.iterator();

        while(otherIter.hasNext()) {
            otherAttr = (AttributeStateHolder)otherIter.next();
            diff = AbstractAttributeDiffHolder.getNewAttributeDiffHolder(otherAttr);
            diff.compareObject((AttributeStateHolder)null, otherAttr);
            if (!diff.isEmpty()) {
                newAttrs.add(diff);
            }
        }

        return newAttrs;
    }

    /**
     * Only attributes marked COMPARABLE in the master's class take part, and leftovers on other
     * are judged by that same class. For example, if master has port 80 and other has port 8080,
     * with alias port, "port:80" goes under missing and "port:8080" under redundant. A value on
     * one side only goes to that side's list.
     */
    private Collection findPrimitiveDiff(ObjectStateHolder master, ObjectStateHolder other) throws DortanorIllegalParameterException {
        Collection diff = new Vector();
        CmdbClass clsInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(master.getObjectClass());
        StringVector missing = new StringVector();
        AttributeStateHolder missingAttr = new AttributeStateHolder("missing", missing);
        StringVector redundant = new StringVector();
        AttributeStateHolder redundantAttr = new AttributeStateHolder("redundant", redundant);
        Iterator iter = master.getAttributeAll().iterator();

        Object mValue;
        while(iter.hasNext()) {
            AttributeStateHolder attr = (AttributeStateHolder)iter.next();
            CmdbAttribute ai = clsInfo.getAllAttributes().getAttributeByName(attr.getName());
            if (ai != null && ai.getQualifiers().containsQualifier("COMPARABLE")) {
                AttributeStateHolder otherAttr = other.getAttribute(attr.getName());
                if (otherAttr != null) {
                    // Removing the matched name leaves in other only the attributes the master
                    // lacks, for the loop below.
                    other.removeAttribute(otherAttr.getName());
                }

                if (attr.getValue() != null && (otherAttr == null || otherAttr.getValue() == null)) {
                    missing = this.toHeaderLine(missing, attr);
                } else if (otherAttr != null && otherAttr.getValue() != null) {
                    if (attr.getValue() == null) {
                        redundant = this.toHeaderLine(redundant, otherAttr);
                    } else {
                        mValue = attr.getValue();
                        Object oValue = otherAttr.getValue();
                        if (!this.pc.compareVals(mValue, oValue)) {
                            missing = this.toHeaderLine(missing, attr);
                            redundant = this.toHeaderLine(redundant, otherAttr);
                        }
                    }
                }
            }
        }

        // comparable attributes left only on the other object are redundant
        Iterator otherIter = other.getAttributeAll().iterator();

        while(otherIter.hasNext()) {
            AttributeStateHolder attr = (AttributeStateHolder)otherIter.next();
            CmdbAttribute ai = clsInfo.getAllAttributes().getAttributeByName(attr.getName());
            if (ai != null && ai.getQualifiers().containsQualifier("COMPARABLE")) {
                redundant = this.toHeaderLine(redundant, attr);
            }
        }

        // An empty list is left out, so a result of size zero means there is no primitive
        // difference.
        if (missing.size() > 0) {
            diff.add(missingAttr);
        }

        if (redundant.size() > 0) {
            diff.add(redundantAttr);
        }

        return diff;
    }

    /**
     * Appends alias:value to vec and returns the same vector, so the callers' reassignment keeps
     * missingAttr and redundantAttr in step.
     */
    private StringVector toHeaderLine(StringVector vec, AttributeStateHolder attr) {
        if (attr != null) {
            vec.add(attr.getAlias() + ":" + attr.getValue());
        }

        return vec;
    }
}
