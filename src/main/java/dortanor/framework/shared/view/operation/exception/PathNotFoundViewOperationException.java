/*
 * Wraps a failed path lookup between two symbols of a view into a response exception tied to a
 * response id. It keeps the view id, both symbol ids and a numeric error code. The message and
 * getErrorDescription both take their text from PathNotFoundException.getErrorDescription, so both
 * classes share one mapping from code to text.
 */
package dortanor.framework.shared.view.operation.exception;

import dortanor.common.system.exceptions.PathNotFoundException;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * PathNotFoundViewOperationException, This exception indicates
 * cannot find a path between neither the source symbol to
 * the destination symbol
 *
 */
public class PathNotFoundViewOperationException extends MamResponseException {

	/**
	 * These codes are handed unchanged to PathNotFoundException.getErrorDescription, so their
	 * values must match the codes that class understands.
	 */
	public final static int ERR_VIEW_NOT_FOUND = 0;
	public final static int ERR_SOURCE_NOT_FOUND = 1;
	public final static int ERR_DEST_NOT_FOUND = 2;
	public final static int ERR_SOURCE_NOT_FATHER_OF_DEST = 3;
	
	private CmdbObjectID viewId, symbolIdSource, symbolIdDest;
	private int errorCode;

    /**
     * Copies the view id, both symbol ids and the code from the lower-level exception, so none of
     * them is lost when it is wrapped for the response.
     */
    public PathNotFoundViewOperationException(String id, PathNotFoundException ex) {
        this(id, ex.getViewId(), ex.getSymbolIdSource(), ex.getSymbolIdDest(), ex.getErrorCode());
    }
	public PathNotFoundViewOperationException(String id, CmdbObjectID viewId, CmdbObjectID symbolIdSource,
											  CmdbObjectID symbolIdDest, int errorCode) {
        // The message is built from the code before any field is set, because the superclass
        // constructor has to run first.
        super(PathNotFoundException.getErrorDescription(errorCode), id);
		this.viewId = viewId;
		this.symbolIdSource = symbolIdSource;
		this.symbolIdDest = symbolIdDest;
		this.errorCode = errorCode;
	}

	public CmdbObjectID getViewId() {
		return viewId;
	}
	public CmdbObjectID getSymbolIdSource() {
		return symbolIdSource;
	}
	public CmdbObjectID getSymbolIdDest() {
		return symbolIdDest;
	}
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * Gives the same text as the exception message, recomputed from the stored code.
	 */
	public String getErrorDescription() {
		return getErrorDescription(errorCode);
	}

	public static String getErrorDescription(int errorCode) {
		return PathNotFoundException.getErrorDescription(errorCode);
	}

}
