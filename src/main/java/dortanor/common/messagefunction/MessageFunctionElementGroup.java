package dortanor.common.messagefunction;

import java.io.Serializable;
import java.util.ArrayList;

/*

A MessageFunctionElementGroup is a run of textual MessageFunction elements; its content is the
content of its elements, one after another.

*/

public class MessageFunctionElementGroup implements Serializable {

  /**
   * Holds only TextualMessageFunctionElement objects: add accepts nothing else, and
   * getContentAsString casts each element back to that type.
   */
  private ArrayList elements = new ArrayList();

  public MessageFunctionElementGroup() {
  }

  public void add(TextualMessageFunctionElement element) {
    elements.add(element);
  }

  /**
   * Elements are joined in the order they were added, with no separator; an empty group gives the
   * empty string.
   */
  public String getContentAsString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < elements.size(); i++) {
      sb.append(((TextualMessageFunctionElement)elements.get(i)).getContentAsString());
    }
    return(sb.toString());
  }
}
