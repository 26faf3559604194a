/*
 * Reads a PQL link's node number and its two end node numbers from an ObjectStateHolder once, at
 * construction, and also carries two end-connected flags that callers set later. The numbers have
 * only private setters, so nothing outside the constructor changes them.
 */
package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

/**
 * ServerDataPqlLink holds the node number and the end node numbers of a PQL link.
 */
public final class ServerDataPqlLink {

  private Integer end1Number = null;
  private Integer end2Number = null;
  private Integer nodeNumber = null;
  /**
   * The connected flags start false and are never read from the holder; only the public setters
   * change them.
   */
  private boolean isEnd1Connected = false;
  private boolean isEnd2Connected = false;

  /**
   * Attributes are read in the order node, end1, end2. Any exception while reading or casting is
   * swallowed, so the numbers read before the failure keep their values and the rest stay null.
   * For example, if reading end1 throws, the node number is set and both end numbers remain null.
   */
  public ServerDataPqlLink(ObjectStateHolder linkSH) {
    try {
        AttributeStateHolder attrSH = linkSH.getAttribute("pqllink_nodenumber");
        Integer linkNodeNumber = (Integer)attrSH.getValue();
        setNodeNumber(linkNodeNumber);

        attrSH = linkSH.getAttribute("pqllink_end1number");
        Integer linkEnd1Number = (Integer)attrSH.getValue();
        setEnd1Number(linkEnd1Number);

        attrSH = linkSH.getAttribute("pqllink_end2number");
        Integer linkEnd2Number = (Integer)attrSH.getValue();
        setEnd2Number(linkEnd2Number);

    } catch (Exception ex) {
    }
  }

  private void setNodeNumber(Integer nodeNumber) {
    this.nodeNumber = nodeNumber;
  }
  public final Integer getNodeNumber() {
    return this.nodeNumber;
  }

  private void setEnd1Number(Integer end1Number) {
    this.end1Number = end1Number;
  }
  public final Integer getEnd1Number() {
    return this.end1Number;
  }

  private void setEnd2Number(Integer end2Number) {
    this.end2Number = end2Number;
  }
  public final Integer getEnd2Number() {
    return this.end2Number;
  }

  public final void setIsEnd1Connected(boolean isConnected) {
    this.isEnd1Connected = isConnected;
  }
  public final boolean IsEnd1Connected() {
    return this.isEnd1Connected;
  }

  public final void setIsEnd2Connected(boolean isConnected) {
    this.isEnd2Connected = isConnected;
  }
  public final boolean IsEnd2Connected() {
    return this.isEnd2Connected;
  }
}
