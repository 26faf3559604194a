/*
 * Groups the per-class statistics of one discovery pattern with the exception text and last update
 * time recorded for it. It converts the whole to and from an ObjectStateHolder of class
 * patternstats that nests one holder per DiscoveryPatternClassStats. Equality, hashing and
 * ordering rest on the pattern id alone, so two stats objects with different class lists are equal
 * if their ids match. exceptionsToStrings turns caught exceptions into the string list that the
 * exceptions attribute stores.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DiscoveryPatternStats
    implements Comparable, Serializable {

    public static final String PATTERNSTATS_CLASSNAME = "patternstats";
    public static final String ATTR_STATS_LIST = "patternstats_statslist";
    public static final String ATTR_EXCEPTIONS = "exceptions";
    public static final String ATTR_PATTERN_ID = "patternstats_patternid";
    public static final String ATTR_LAST_UPDATE = "lastUpdate";
    /**
     * Taken from the running platform, so stored exception lines carry that platform's line
     * ending.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    private String patternId;
    private List classStatsList;
    private List exceptionStrings;
    private Date lastUpdateTime;

    public DiscoveryPatternStats(String patternName, List classStatsList, List exceptionStrings,
        Date lastUpdateTime) {
        this.patternId = patternName;
        // Both lists are stored as given, not copied, so later changes by the caller show through
        // and addClassStats writes into the caller's list.
        this.classStatsList = classStatsList;
        this.exceptionStrings = exceptionStrings;
        this.lastUpdateTime = lastUpdateTime;
    }

    public DiscoveryPatternStats(ObjectStateHolder patternStatsOSH)
        throws DortanorException {

        AttributeStateHolder exceptionsAsh = patternStatsOSH.getAttribute(ATTR_EXCEPTIONS);
        // Without this attribute exceptionStrings stays null, which matches toOSH omitting the
        // attribute for a null list. An empty list instead round-trips as an empty vector.
        if (exceptionsAsh != null) {
            this.exceptionStrings = new ArrayList();
            StringVector vector = (StringVector)exceptionsAsh.getValue();
            for (int i = 0; i < vector.size(); i++) {
                String exceptionStr = vector.get(i);
                this.exceptionStrings.add(exceptionStr);
            }
        }

        this.classStatsList = new ArrayList();

        // Unlike the other attributes, this one is read without a null check, so a stats holder
        // must carry a class-stats list, even if it is empty.
        ObjectStateHolderVector classStatsVec = (ObjectStateHolderVector)patternStatsOSH.getAttribute(ATTR_STATS_LIST).getValue();
        for (int i = 0; i < classStatsVec.size(); i++) {
            ObjectStateHolder classStatOSH = (ObjectStateHolder)classStatsVec.get(i);
            this.classStatsList.add(new DiscoveryPatternClassStats(classStatOSH));
        }

        AttributeStateHolder patternIdASH = patternStatsOSH.getAttribute(ATTR_PATTERN_ID);
        if (patternIdASH != null) {
            patternId = patternIdASH.getStringValue();
        }

        AttributeStateHolder lastUpdateASH = patternStatsOSH.getAttribute(ATTR_LAST_UPDATE);
        if (lastUpdateASH != null) {
            lastUpdateTime = lastUpdateASH.getDateValue();
        }
    }

    public ObjectStateHolder toOSH()
        throws DortanorException {
        ObjectStateHolder osh = new ObjectStateHolder(PATTERNSTATS_CLASSNAME, 6);

        if (getExceptionStrings() != null) {
            StringVector sv = new StringVector();
            for (Iterator iterator = getExceptionStrings().iterator(); iterator.hasNext(); ) {
                String exceptionStr = (String)iterator.next();
                sv.add(exceptionStr);
            }
            osh.setAttribute(new AttributeStateHolder(ATTR_EXCEPTIONS, sv));
        }
        ObjectStateHolderVector statsVec = new ObjectStateHolderVector();

        Iterator it = classStatsList.iterator();
        while (it.hasNext()) {
            DiscoveryPatternClassStats classStats = (DiscoveryPatternClassStats)it.next();
            statsVec.add(classStats.toOSH());
        }

        osh.setAttribute(new AttributeStateHolder(ATTR_STATS_LIST, statsVec));
        // The pattern id and last update are always written, while the OSH constructor treats both
        // as optional.
        osh.setAttribute(new AttributeStateHolder(ATTR_PATTERN_ID, patternId));
        osh.setAttribute(new AttributeStateHolder(ATTR_LAST_UPDATE, lastUpdateTime));
        return osh;
    }

    public String getPatternId() {
        return patternId;
    }

    public List getExceptionStrings() {
        return exceptionStrings;
    }

    public List getClassStatsList() {
        return classStatsList;
    }

    public static List exceptionsToStrings(Collection exceptions) {
        LinkedList exceptionStrings = new LinkedList();

        for (Iterator iterator = exceptions.iterator(); iterator.hasNext(); ) {
            // Every element must be an Exception. Only the stack frames are kept, one string per
            // frame with a line separator appended, and the message and exception type are
            // dropped. Two exceptions with three and two frames yield five strings.
            Exception exception = (Exception)iterator.next();
            StackTraceElement[] traceArray = exception.getStackTrace();
            for (int i = 0; i < traceArray.length; i++) {
                StackTraceElement stackTraceElement = traceArray[i];

                exceptionStrings.add(stackTraceElement.toString() + NEWLINE);
            }
        }

        return exceptionStrings;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("patternId");
        sb.append(this.patternId);
        sb.append("\n");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiscoveryPatternStats)) {
            return false;
        }

        final DiscoveryPatternStats discoveryPatternStats = (DiscoveryPatternStats)o;

        if ((this.patternId != null) ? (!this.patternId.equals(discoveryPatternStats.patternId))
            : discoveryPatternStats.patternId != null) {
            return false;
        }

        return true;
    }

    /**
     * Orders by pattern id and needs a non-null id on this object. Any other argument type gets
     * -1.
     */
    public int compareTo(Object o) {
        if (o instanceof DiscoveryPatternStats) {
            return this.patternId.compareTo(((DiscoveryPatternStats)o).getPatternId());
        } else {
            return -1;
        }
    }

    public int hashCode() {
        // Agrees with equals, which treats two null ids as equal, so a null id hashes to 0.
        return (this.patternId != null) ? this.patternId.hashCode() : 0;
    }

    public DiscoveryPatternClassStats getClassStats(String className) {
        Iterator it = classStatsList.iterator();
        while (it.hasNext()) {
            DiscoveryPatternClassStats classStats = (DiscoveryPatternClassStats)it.next();
            // Returns the first entry with that class name. addClassStats does not check for
            // duplicates, so a later entry for the same class is never returned here.
            if (classStats.getClassName().equals(className)) {
                return classStats;
            }
        }
        return null;
    }

    public Date getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public Collection getExceptions() {
        return null;
    }

    public void addClassStats(DiscoveryPatternClassStats classStats) {
        this.classStatsList.add(classStats);
    }

}
