/*
 * Environment that gives view-update code both the update manager and the query manager.
 */
package dortanor.framework.shared.view.manager;

public interface ViewUpdateEnvironment extends ViewEnvironment
{
    public ViewUpdateManager getViewUpdateManager();
    
    public ViewQueryManager getViewQueryManager();
}
