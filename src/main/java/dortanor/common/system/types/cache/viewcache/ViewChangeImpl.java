/*
 * Implements ViewChange as a plain holder: the constructors set all three fields and, with no
 * setters, the getters return those values unchanged afterwards.
 */
package dortanor.common.system.types.cache.viewcache;

import dortanor.common.system.types.vectors.SymbolBaseVector;

public  class ViewChangeImpl
    implements ViewChange
{

    /**
     * The two-argument form leaves the rebuild flag false, so isViewRebuilded() reports false for
     * changes built this way.
     */
    public ViewChangeImpl(SymbolBaseVector changedData, double timestamp)
    {
        isViewRebuilded = false;
        this.changedData = changedData;
        this.timestamp = timestamp;
    }

    public ViewChangeImpl(SymbolBaseVector changedData, double timestamp, boolean isViewRebuilded)
    {
        this.isViewRebuilded = isViewRebuilded;
        this.changedData = changedData;
        this.timestamp = timestamp;
    }

    public boolean isViewRebuilded()
    {
        return isViewRebuilded;
    }

    public SymbolBaseVector getChangedData()
    {
        return changedData;
    }

    public double getChangeTime()
    {
        return timestamp;
    }

    private boolean isViewRebuilded;
    private SymbolBaseVector changedData;
    private double timestamp;
}
