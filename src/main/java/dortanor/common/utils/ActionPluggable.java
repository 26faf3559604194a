/*
 * Declares one callback that runs a named action with string arguments.
 */
package dortanor.common.utils;

public abstract interface ActionPluggable
{
  public abstract void invoke(String name, String[] args);
}
