/*
 * Describes one change to a view: the changed symbol data, whether the view was rebuilt, and the
 * time of the change as a double.
 */
package dortanor.common.system.types.cache.viewcache;

import dortanor.common.system.types.vectors.SymbolBaseVector;

import java.io.Serializable;

public  interface ViewChange
    extends Serializable
{
    public abstract SymbolBaseVector getChangedData();
    public abstract boolean isViewRebuilded();
    public abstract double getChangeTime();
}
