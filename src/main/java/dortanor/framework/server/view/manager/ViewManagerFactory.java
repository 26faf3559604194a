/*
 * Lets code outside this package get a ViewManager, since ViewManagerImpl itself is
 * package-private.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.shared.view.manager.ViewManager;

public class ViewManagerFactory {

  public static ViewManager createViewManager(LocalEnvironment localEnvironment) 
  {
    return new ViewManagerImpl(localEnvironment);
  }
}
