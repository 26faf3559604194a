/*
 * Thrown when a view name has no matching id; the message includes the name, and getViewName also
 * returns it to callers.
 */
package dortanor.framework.shared.view.operation.exception;

import dortanor.framework.shared.manage.impl.MamResponseException;

/**
 * Not found view by name
 *
 */
public class ViewByNameNotFoundViewOperationException extends MamResponseException {

	private String viewName;

    public ViewByNameNotFoundViewOperationException(String id, String viewName) {
        super("cannot found view by name: "+viewName, id);
		this.viewName = viewName;
    }

	public String getViewName() {
		return viewName;
	}

}
