/*
 * Adds ViewQueryManager and LayerManager access to everything ViewEnvironment provides.
 */
package dortanor.framework.shared.view.manager;

public abstract interface ViewQueryEnvironment extends ViewEnvironment
{
  public abstract ViewQueryManager getViewQueryManager();

  public abstract LayerManager getLayerManager();
}
