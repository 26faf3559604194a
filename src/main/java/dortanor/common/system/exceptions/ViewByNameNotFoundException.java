package dortanor.common.system.exceptions;

/**
 * Exception thrown when a view cannot be found by its name.
 *
 */
public class ViewByNameNotFoundException extends DortanorException {

    /** The name of the view that could not be found. */
    private String viewName;


    /**
     * Creates a new ViewByNameNotFoundException for the specified view name.
     *
     * @param viewName the name of the view that could not be found
     */
    public ViewByNameNotFoundException(String viewName) {
        // A null viewName becomes the text "null" in the message.
        super(new StringBuffer().append("view not found. viewName: ").append(viewName).toString());
        this.viewName = viewName;
    }

    /**
     * Returns the name of the view that could not be found.
     *
     * @return the view name
     */
    public String getViewName() {
        return viewName;
    }

}
