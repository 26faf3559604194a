/*
 * Holds one service-level objective entry: a priority, a numeric limit, an optional action vector
 * and an active flag that starts true. It can be built from, or written back to, an
 * ObjectStateHolder under the slo_ attribute names, with the priority stored as slo_sloSeverity.
 * Comparison and equality both look only at the limit. That is what lets the TreeSets in
 * SloDefinition and SloVector sort entries by limit and drop entries with a repeated limit.
 */
package dortanor.common.system.types.mapsymbols.slo;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import org.apache.log4j.Category;

public class SloInfo implements Comparable,Cloneable {

    private int priority;
    
    private double limit;
    
    private ActionVector myAction;
    
    private boolean isActive=true;
    
    protected static Category cat=Category.getInstance(SloInfo.class.getName());

    public SloInfo() {
    }
    
    /**
     * Reads the active flag, limit, priority and action in that order, each only when present with
     * a non-null value. Any exception is logged and stops the reading, so fields not yet reached
     * keep their defaults; for example, isActive stays true.
     */
    public SloInfo(ObjectStateHolder osh) {
        
        try {
        
            AttributeStateHolder activeAttr = osh.getAttribute("slo_sloIsActive");
            AttributeStateHolder priorityAttr = osh.getAttribute("slo_sloSeverity");
            AttributeStateHolder limitAttr = osh.getAttribute("slo_sloLimit");
            AttributeStateHolder actionAttr = osh.getAttribute("slo_sloAction");
            
            if (activeAttr != null && activeAttr.getValue() != null) {
                this.isActive = activeAttr.getBooleanValue();
            }
            
            if(limitAttr != null && limitAttr.getValue() != null) {
                this.limit = limitAttr.getDoubleValue();
            }
            
            if(priorityAttr != null && priorityAttr.getValue() != null) {
                this.priority = priorityAttr.getIntegerValue();
            }
            
            if (actionAttr != null && actionAttr.getValue() != null) {
                ObjectStateHolderVector vec = (ObjectStateHolderVector)actionAttr.getValue();
                this.myAction = new ActionVector(vec);
            }
            
        } catch (DortanorIllegalParameterException ex) {
            cat.fatal(" SloInfo constructor failed ", ex);
        } catch (Exception ex) {
            cat.fatal(" SloInfo constructor failed ", ex);
        } 
        
    }
    
    
    public int getPriority() {
        return priority;
    }
    public double getLimit() {
        return limit;
    }
    public boolean getIsActive() {
        return isActive;
    }
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
    
     public ActionVector getActions() {
        return myAction;
    }
    
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setLimit(double limit) {
        this.limit = limit;
    }
    
    public void setAction(ActionVector action) {
        this.myAction = action;
    }
    
    /**
     * Always writes severity, limit and the active flag; the action attribute is written only when
     * an action vector is set. Returning from finally hands back the holder even if setting an
     * attribute fails partway.
     */
    public ObjectStateHolder toObjectStateHolder () {
        ObjectStateHolder osh = new ObjectStateHolder("slo", 7);
        try {
            osh.setAttribute(new AttributeStateHolder("slo_sloSeverity", new Integer(priority)));
            osh.setAttribute(new AttributeStateHolder("slo_sloLimit", new Double(limit)));
            osh.setAttribute(new AttributeStateHolder("slo_sloIsActive", (isActive ?Boolean.TRUE : Boolean.FALSE) ));
            if(myAction != null) {
                osh.setAttribute(new AttributeStateHolder("slo_sloAction", myAction.toObjectStateHolderVector(), "action"));
            }
            
        } catch (Exception ex) {
            cat.fatal("slo toObjectStateHolder failed : " ,ex);
        } finally {
            return osh;
        }
    }
    
    /**
     * Orders by limit alone. Limits 95.0 and 99.0 give -1, and equal limits give 0 whatever the
     * priority or actions.
     */
    public int compareTo(Object o) {
        SloInfo obj = (SloInfo)o;
        double thisVal = this.limit;
        double anotherVal = obj.limit;
        return ((thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1)));
    }
    
    
    /**
     * Two entries with the same limit count as equal even if their priority, actions or active
     * flag differ, which keeps equals consistent with compareTo.
     */
    public boolean equals(Object obj) {
        SloInfo slo = (SloInfo)obj;
        return ((limit==slo.limit ? true : false));
    }
    
    /**
     * Object.clone copies the primitive fields, then the action vector is replaced by its own
     * clone, so the copy does not hold the original's action reference. The class implements
     * Cloneable, so super.clone does not throw here.
     */
    public Object clone() {
        try {
            SloInfo si = null;
            si = (SloInfo) super.clone();
            if (si.getActions() != null)
                si.myAction = (ActionVector) si.getActions().clone();
            return (Object)si;
        } catch (CloneNotSupportedException exc)  {
            return null;
        }
    }
   
    
}
