/*
 * Extends a message function so element groups can be added and removed after construction.
 */
package dortanor.common.messagefunction;

public interface MutableMessageFunction extends MessageFunction {
  public void addMessageElementGroup(MessageFunctionElementGroup grp);
  public void removeGroup(MessageFunctionElementGroup grp);
}
