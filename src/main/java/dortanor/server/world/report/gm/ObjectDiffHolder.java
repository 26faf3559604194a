/*
 * Declares a holder tied to an object class and built from a master and an other object state
 * holder, with setters that take such a pair or an attribute diff holder. The constructor and both
 * methods have empty bodies, so calling them changes no state.
 */
package dortanor.server.world.report.gm;

import dortanor.common.system.types.ObjectStateHolder;

public class ObjectDiffHolder {

    //~ Instance variables ---------------------------------------------------------------------------------------------

    private String objClass;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ObjectDiffHolder(String objectClass, ObjectStateHolder master, ObjectStateHolder other) {
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void setDiff(ObjectStateHolder master, ObjectStateHolder other) {
    }

    public void setAttribute(AbstractAttributeDiffHolder holder) {
    }
}
