/*
 * Signals that a symbol lookup failed, carrying the missing symbol's id along with the message and
 * the id of the response it belongs to.
 */
package dortanor.framework.shared.view.operation.exception;

import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Exception indicating that a symbol was not found
 *
 */
public class SymbolNotFoundViewOperationException extends MamResponseException {

	private CmdbObjectID symbolId;

	public SymbolNotFoundViewOperationException(String msg, String id, CmdbObjectID symbolId) {
        super(msg, id);
		this.symbolId = symbolId;
	}

	public CmdbObjectID getSymbolId() {
		return symbolId;
	}
}
