package dortanor.common.system.exceptions;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Path not found exception.<br>
 * PathNotFoundException is thrown when a path is not found between symbols in the map or view.
 *
 */
public class PathNotFoundException extends DortanorException {

    /** Constant indicating a view was not found. */
    public static final int ERR_VIEW_NOT_FOUND = 0;

    /** Constant indicating a source symbol was not found. */
    public static final int ERR_SOURCE_NOT_FOUND = 1;

    /** Constant indicating a destination symbol was not found. */
    public static final int ERR_DEST_NOT_FOUND = 2;

    /** Constant indicating a source symbol is not the parent of the destination. */
    public static final int ERR_SOURCE_NOT_FATHER_OF_DEST = 3;

    /** The ID of the view where the path was not found. */
    private CmdbObjectID viewId;

    /** The ID of the source symbol. */
    private CmdbObjectID symbolIdSource;

    /** The ID of the destination symbol. */
    private CmdbObjectID symbolIdDest;


    /**
     * Creates a new PathNotFoundException with view IDs and error code.
     *
     * @param viewId the ID of the view where the path was not found
     * @param symbolIdSource the ID of the source symbol
     * @param symbolIdDest the ID of the destination symbol
     * @param errorCode the specific error code
     */
    public PathNotFoundException(CmdbObjectID viewId, CmdbObjectID symbolIdSource, CmdbObjectID symbolIdDest, int errorCode) {
        // The message is always "path not found"; the detail goes into the code and the three IDs,
        // and any of those IDs may be null because they are not checked.
        super("path not found", errorCode);
        this.viewId = viewId;
        this.symbolIdSource = symbolIdSource;
        this.symbolIdDest = symbolIdDest;
    }

    /**
     * Returns the ID of the view where the path was not found.
     *
     * @return the view ID
     */
    public CmdbObjectID getViewId() {
        return viewId;
    }

    /**
     * Returns the ID of the source symbol.
     *
     * @return the source symbol ID
     */
    public CmdbObjectID getSymbolIdSource() {
        return symbolIdSource;
    }

    /**
     * Returns the ID of the destination symbol.
     *
     * @return the destination symbol ID
     */
    public CmdbObjectID getSymbolIdDest() {
        return symbolIdDest;
    }

    /**
     * Returns a detailed description of this exception's error.
     *
     * @return the error description
     */
    public String getErrorDescription() {
        return getErrorDescription(getErrorCode());
    }

    /**
     * Returns a detailed description of the error message from the given code.
     *
     * @param errorCode the error code
     * @return the error description
     */
    public static String getErrorDescription(int errorCode) {
        // These codes reuse small values from 0 to 3, so ERR_VIEW_NOT_FOUND has the same value as
        // DortanorException.ERR_DEFAULT and ERR_SOURCE_NOT_FOUND the same as ERR_ILLEGAL_PARAMETER.
        String msg;

        switch (errorCode) {
        case ERR_VIEW_NOT_FOUND:
            msg = "";
            break;

        case ERR_SOURCE_NOT_FOUND:
            msg = "";
            break;

        case ERR_DEST_NOT_FOUND:
            msg = "";
            break;

        case ERR_SOURCE_NOT_FATHER_OF_DEST:
            msg = "";
            break;

        // Any code outside 0 to 3 is described as "Unknown.".
        default:
            msg = "Unknown.";
        }
        return msg;
    }
}
