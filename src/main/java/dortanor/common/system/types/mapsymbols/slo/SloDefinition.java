/*
 * Describes a service-level objective setup: an availability limit, compound and calendar flags, a
 * group calculation method, and one sorted set of SloInfo entries for each duration index. Entries
 * can be added directly or rebuilt from an ObjectStateHolder. toObjectStateHolder writes the same
 * attribute names back, so a definition survives a round trip through the holder form. Each set is
 * a TreeSet ordered by SloInfo.compareTo, so entries come out sorted by limit. An entry whose
 * limit equals one already in the same set is not added. Duration arguments index the array
 * directly.
 */
package dortanor.common.system.types.mapsymbols.slo;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapServerFields;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class SloDefinition {

    public static final int SLO_DAILY  = 0;
    public static final int SLO_WEEKLY = 1;
    public static final int SLO_MONTHLY= 2;
    
    protected static Category cat=Category.getInstance(SloDefinition.class.getName());

        
    /**
     * These four fields stay at 0 or false when the holder constructor finds no value for them.
     */
    int availabilityLimit;
    boolean isCompoundMode;
    boolean isCalanderMode;
    int groupCalcMethod; 
    
    // calculation types
    TreeSet[] allSloVectors = new TreeSet[ MapServerFields.SLO_CALC_TYPES];
    
    /**
     * Fills every slot with an empty TreeSet. The other constructors call this first, so no slot
     * is ever null when read. toString and toObjectStateHolder always index SLO_MONTHLY, so the
     * array needs at least three slots.
     */
    public SloDefinition() {
        for (int i=0; i<allSloVectors.length; i++) {
            allSloVectors[i] = new TreeSet();
        }
    }
    
    public SloDefinition(int availabilityLimit, boolean isCompoundMode, boolean isCalanderMode, int groupCalcMethod) {
        this();
        this.availabilityLimit = availabilityLimit;
        this.isCompoundMode = isCompoundMode;
        this.isCalanderMode = isCalanderMode;
        this.groupCalcMethod = groupCalcMethod;
    }
    
    /**
     * Reads each attribute only when it is present with a non-null value; otherwise the field
     * keeps its default. The three vector attributes must hold ObjectStateHolderVector values, and
     * their holders are turned into SloInfo entries. If reading throws
     * DortanorIllegalParameterException, the error is logged and the remaining attributes are
     * skipped, leaving a partly filled definition.
     */
    public SloDefinition(ObjectStateHolder osh) {
        this();
        AttributeStateHolder availAttr = osh.getAttribute("sloDefinition_availabilityLimit");
        AttributeStateHolder compoundAttr = osh.getAttribute("sloDefinition_sloCompoundMode");
        AttributeStateHolder calanderAttr = osh.getAttribute("sloDefinition_sloCalanderMode");
        AttributeStateHolder groupAttr = osh.getAttribute("sloDefinition_sloGroupCalc");
        AttributeStateHolder dayAttr = osh.getAttribute("sloDefinition_sloDayVector");
        AttributeStateHolder weekAttr = osh.getAttribute("sloDefinition_sloWeekVector");
        AttributeStateHolder monthAttr = osh.getAttribute("sloDefinition_sloMonthVector");
        
        try {
            if (availAttr != null && availAttr.getValue() != null) {
                this.availabilityLimit = availAttr.getIntegerValue();
            }
            
            if(groupAttr != null && groupAttr.getValue() != null) {
                this.groupCalcMethod = groupAttr.getIntegerValue();
            }
            
            if (compoundAttr != null && compoundAttr.getValue() != null) {
                this.isCompoundMode = compoundAttr.getBooleanValue();
            }
            
            if (calanderAttr != null && calanderAttr.getValue() != null) { 
                this.isCalanderMode = calanderAttr.getBooleanValue();
            }
            
            if ( dayAttr != null) {
                Object val = dayAttr.getValue();
                if (val != null) {
                    ObjectStateHolderVector d = (ObjectStateHolderVector)val;
                    buildSloVector(SLO_DAILY, d);
                }
            }
             
            if ( weekAttr != null) {
                 Object val = weekAttr.getValue();
                if (val != null) {
                    ObjectStateHolderVector w = (ObjectStateHolderVector)val;
                    buildSloVector(SLO_WEEKLY, w);
                }
            }
            
            if ( monthAttr != null) {
                Object val = monthAttr.getValue();
                if (val != null) {
                    ObjectStateHolderVector m = (ObjectStateHolderVector)val;
                    buildSloVector(SLO_MONTHLY, m);
                }
            }
        } catch (DortanorIllegalParameterException ex) {
            cat.fatal(" SloDefinition constructor failed ", ex);
        } 
    }
    
    /**
     * Adds one SloInfo per holder to the set for the given duration. Because the set is ordered by
     * limit, two holders with limit 99.5 in the same vector leave a single entry.
     */
    private void buildSloVector(int duration, ObjectStateHolderVector data) {
        for (int i=0; i<data.size(); i++) {
            ObjectStateHolder cur = data.get(i);
            SloInfo curSlo = new SloInfo(cur);
            add(duration, curSlo);
        }
    }
    
    /**
     * Scans from the highest index down and returns the first non-empty one. With daily and weekly
     * entries but no monthly ones, it returns 1 (SLO_WEEKLY). Returns -1 when every set is empty.
     */
    public int getLongestDuration() {
        for (int i=allSloVectors.length-1; i>=0; i--) {
            if (!allSloVectors[i].isEmpty()) {
                return i;
            }
        }
        if (cat.isDebugEnabled()) {
            cat.debug(" getLongestDuration some thing is wrong !!! - no duration !! ");
        }
        return -1;
        
    }
    
    /**
     * The duration must be a valid array index, or an ArrayIndexOutOfBoundsException is thrown.
     * The TreeSet ignores an info whose limit compares equal to one already present.
     */
    public void add(int duration, SloInfo info) {
        allSloVectors[duration].add(info);
    }
    
    /**
     * Iterates in ascending limit order, as set by SloInfo.compareTo.
     */
    public Iterator getElements(int duration) {
        return allSloVectors[duration].iterator();
    }
    
    public boolean isEmpty(int duration) {
        return allSloVectors[duration].isEmpty();
    }
    
    public int size(int duration) {
        return allSloVectors[duration].size();
    }
    
    public void setGroupCalcMethod(int method) {
        groupCalcMethod = method;
    }
    
    public int getGroupCalcMethod() {
        return groupCalcMethod;
    }

    public void setAvailabilityLimit(int limit) {
        availabilityLimit = limit;
    }
    
    public int getAvailabilityLimit() {
        return availabilityLimit;
    }
    
    public void setCompoundMode(boolean isCompoundMode) {
        this.isCompoundMode = isCompoundMode;
    }
    
    public boolean getIsCmpoundMode() {
        return isCompoundMode;
    }
    
    public void setIsCalanderMode(boolean isCalanderMode) {
        this.isCalanderMode = isCalanderMode;
    }
    
    public boolean getIsCalanderMode() {
        return isCalanderMode;
    }
    
     /**
      * Always writes the scalar fields, but writes each duration vector only when its set is
      * non-empty; this matches the constructor, which skips absent vectors. The return in finally
      * hands back the holder even when setAttribute fails, so a caller may get a holder that lacks
      * the later attributes.
      */
     public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder res = new ObjectStateHolder("sloDefinition", 7);
        try {
            res.setAttribute(new AttributeStateHolder("sloDefinition_availabilityLimit", new Integer(availabilityLimit)));
            res.setAttribute(new AttributeStateHolder("sloDefinition_sloCalanderMode", (isCalanderMode ?Boolean.TRUE : Boolean.FALSE) ));
            res.setAttribute(new AttributeStateHolder("sloDefinition_sloCompoundMode", (isCompoundMode ? Boolean.TRUE : Boolean.FALSE) ));
            res.setAttribute(new AttributeStateHolder("sloDefinition_sloGroupCalc", new Integer(groupCalcMethod)));
            ObjectStateHolderVector day = toObjectStateHolderVector(SLO_DAILY);
            if(day != null) {
                res.setAttribute(new AttributeStateHolder("sloDefinition_sloDayVector", day) );
            }
            ObjectStateHolderVector week = toObjectStateHolderVector(SLO_WEEKLY);
            if(week != null) {
                res.setAttribute(new AttributeStateHolder("sloDefinition_sloWeekVector", week) );
            }
            ObjectStateHolderVector month = toObjectStateHolderVector(SLO_MONTHLY);
            if(month != null) {
                res.setAttribute(new AttributeStateHolder("sloDefinition_sloMonthVector", month) );
            }
        } catch(DortanorIllegalParameterException ex) {
            cat.fatal("toObjectStateHolder");
        } finally {
            return res;
        }
    }
   
    
    /**
     * Returns null rather than an empty vector when the set has no entries, which lets
     * toObjectStateHolder leave that attribute out.
     */
    private ObjectStateHolderVector toObjectStateHolderVector(int duration) {
        ObjectStateHolderVector res = new ObjectStateHolderVector();
        Iterator i = getElements(duration);
        while (i.hasNext()) {
            SloInfo curSloInfo = (SloInfo)i.next();
            res.add(curSloInfo.toObjectStateHolder());
        }
        return ((res.size() > 0) ? res : null);
    }
    
    
    
    /**
     * Shows only the two mode flags and the three duration sets, printed through TreeSet.toString.
     * The availability limit and group method are left out.
     */
    public String toString() {
        
        String res = new StringBuffer().append(" calender ").append(isCalanderMode).append(" compound ").append(isCompoundMode)
        .append(" day ").append(allSloVectors[SLO_DAILY])
        .append(" week ").append(allSloVectors[SLO_WEEKLY])
        .append(" month ").append(allSloVectors[SLO_MONTHLY])
        .toString();
        return res;
        
    }
}
