/*
 * Holds created, updated and deleted counters for one class name and converts them to and from an
 * ObjectStateHolder of class patternstats. The OSH constructor reads exactly the four attributes
 * that toOSH writes (class name and the three counts), so those values round-trip. addStats lets
 * callers add counts onto existing totals instead of replacing them.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.WorldTxStat;

import java.io.Serializable;

public class DiscoveryPatternClassStats implements WorldTxStat, Serializable {

    public static final String STATS_CLASSNAME = "patternstats";
    public static final String ATTR_CREATED_COUNT = "patternstats_createdcount";
    public static final String ATTR_UPDATED_COUNT = "patternstats_updatedcount";
    public static final String ATTR_REMOVED_COUNT = "patternstats_removedcount";
    public static final String ATTR_PATTERN_ID = "patternid";
    public static final String ATTR_CLASSNAME = "classname";
    public static final String ATTR_LAST_TX_TIME = "root_updatetime";

    private String className;
    private int createdCount;
    private int updatedCount;
    private int deletedCount;

    public DiscoveryPatternClassStats(String className, int createdCount, int updatedCount, int deletedCount) {
        setClassName(className);
        setCreatedCount(createdCount);
        setUpdatedCount(updatedCount);
        setDeletedCount(deletedCount);
    }

    /**
     * No attribute is checked for null before its value is read, so all four are expected to be
     * present.
     */
    public DiscoveryPatternClassStats(ObjectStateHolder osh)
        throws DortanorIllegalParameterException {
        setClassName(osh.getAttribute("classname").getStringValue());
        setCreatedCount(osh.getAttribute("patternstats_createdcount").getIntegerValue());
        setUpdatedCount(osh.getAttribute("patternstats_updatedcount").getIntegerValue());
        setDeletedCount(osh.getAttribute("patternstats_removedcount").getIntegerValue());
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public int getUpdatedCount() {
        return updatedCount;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public ObjectStateHolder toOSH()  throws DortanorIllegalParameterException{

        ObjectStateHolder osh = new ObjectStateHolder(STATS_CLASSNAME, 6);

        // The counts are boxed as Integer values and read back with getIntegerValue in the OSH
        // constructor.
        osh.setAttribute(new AttributeStateHolder(ATTR_CREATED_COUNT, new Integer(getCreatedCount())));
        osh.setAttribute(new AttributeStateHolder(ATTR_UPDATED_COUNT, new Integer(getUpdatedCount())));
        osh.setAttribute(new AttributeStateHolder(ATTR_REMOVED_COUNT, new Integer(getDeletedCount())));
        osh.setAttribute(new AttributeStateHolder(ATTR_CLASSNAME, className));

        return osh;
    }

    public void setCreatedCount(int createdCount) {
        this.createdCount = createdCount;
    }

    public void setUpdatedCount(int updatedCount) {
        this.updatedCount = updatedCount;
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }

    /**
     * Returns the same field as getDeletedCount, so the removed count and the deleted count are
     * one value.
     */
    public int getRemovedCount() {
        return deletedCount;
    }

    public void addStats(int created, int updated, int deleted) {
        // Adds to the current totals: counts 2, 1, 0 plus addStats(3, 0, 1) give 5, 1, 1. Negative
        // arguments lower the totals, and int sums past the maximum wrap around.
        this.createdCount += created;
        this.updatedCount += updated;
        this.deletedCount += deleted;
    }
}
