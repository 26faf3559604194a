package dortanor.common.system.exceptions;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Exception thrown when a view cannot be found by its CMDB object ID.
 *
 */
public class ViewByViewIdNotFoundException extends DortanorException {

    /** The CMDB object ID of the view that could not be found. */
    private CmdbObjectID viewId;


    /**
     * Creates a new ViewByViewIdNotFoundException for the specified view ID.
     *
     * @param viewId the CMDB object ID of the view that could not be found
     */
    public ViewByViewIdNotFoundException(CmdbObjectID viewId) {
        // viewId must not be null, because viewId.toString() is called before the field is set.
        super(new StringBuffer().append("view not found. viewId: ").append(viewId.toString()).toString());
        this.viewId = viewId;
    }

    /**
     * Returns the CMDB object ID of the view that could not be found.
     *
     * @return the view ID
     */
    public CmdbObjectID getViewId() {
        return viewId;
    }

}
