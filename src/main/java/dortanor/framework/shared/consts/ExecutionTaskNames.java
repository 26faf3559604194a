package dortanor.framework.shared.consts;

/**
 * This class incorporates names of the executionTasks.
 */
public class ExecutionTaskNames {
    
    /**
     * The name of the view update tasks.
     */
    public static final String VIEW_UPDATE_TASK = "View update task";
    
    /**
     * The name of the view query task.
     */
    public static final String VIEW_QUERY_TASK  = "View query task";

    /**
     * The name of the correlation task
     */
     public static final String CORRELATION_TASK  = "Correlation task";
}
