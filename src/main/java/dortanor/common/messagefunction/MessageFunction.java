package dortanor.common.messagefunction;

/*

  A MessageFunction is made up of MessageFunctionElementGroup's.

*/


public interface MessageFunction {

  // Returns the ith MessageFunctionElementGroup. The argument must be between
  // 0 and the result of a call to 'groups'.

  public MessageFunctionElementGroup getGroup(int i);

  // Returns the number of MessageFunctionElementGroup's encoded under
  // the message function.

  public int groups();

  // Returns a textual representation of the message function that is
  // specific to the actual implementing class
  public String getAsString();
}
