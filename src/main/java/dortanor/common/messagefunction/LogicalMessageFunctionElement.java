/*
 * Represents the two logical connectives as shared constants: OR carries type code 1 and AND code
 * 2. The constructor is private, so no other values can be built, and equals compares only that
 * code.
 */
package dortanor.common.messagefunction;

import java.io.Serializable;

/*

The following class implements logical MessageFunction elements.

*/

public class LogicalMessageFunctionElement implements Serializable {

  public static LogicalMessageFunctionElement OR = new LogicalMessageFunctionElement(1);
  public static LogicalMessageFunctionElement AND = new LogicalMessageFunctionElement(2);

  private int type;

  private LogicalMessageFunctionElement(int type) {
    this.type=type;
  }

  public boolean equals(Object o) {

    if(o instanceof LogicalMessageFunctionElement) {
      LogicalMessageFunctionElement other = (LogicalMessageFunctionElement)o;
      return(other.type==this.type);
    }

    return(false);
  }

}
