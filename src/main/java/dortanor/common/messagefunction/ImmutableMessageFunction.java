package dortanor.common.messagefunction;

import java.io.Serializable;
import java.util.Iterator;

/*
 * The ImmutableMessageFunction is created using a MessageFunctionGroups instance and there is no
 * mechanism for adding more groups once the ImmutableMessageFunction is created.
 */


public class ImmutableMessageFunction implements MessageFunction,Serializable {

  MessageFunctionGroups groups;

  public ImmutableMessageFunction(MessageFunctionGroups groups) {
    this.groups=groups;
  }

  /**
   * Index runs from 0 to groups()-1; outside that range the backing ArrayList throws
   * IndexOutOfBoundsException.
   */
  public MessageFunctionElementGroup getGroup(int i) {
    return(groups.get(i));
  }
  public int groups() {
    return(groups.size());
  }
  /**
   * Joins every group's content in order with no separator, so a function with no groups gives "".
   */
  public String getAsString()
  {
      StringBuffer sb = new StringBuffer();

      for(Iterator itr=groups.iterator();itr.hasNext();)
      {
          MessageFunctionElementGroup group = (MessageFunctionElementGroup)itr.next();
          sb.append(group.getContentAsString());
      }

      return sb.toString();
  }
}
