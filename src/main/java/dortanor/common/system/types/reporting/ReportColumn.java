/*
 * Holds one report column's position, title, sort settings and optional function, and converts it
 * to and from an ObjectStateHolder whose attributes are named "reportcolumn_*". The holder
 * constructor copies each attribute through the setters, keeping field defaults where an attribute
 * is absent or cannot be read. Columns sort by order, are equal by title, and clone with their own
 * copy of the function.
 */
package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.io.Serializable;

/**
 *  Describes report column (its functions, sort-info etc.)
 */
public class ReportColumn
    implements Comparable, Cloneable, Serializable {
  /**
   * Position of the column; compareTo ranks columns by this value alone.
   */
  private int order = 0;
  private String title = null;
  private int sortOrder = 0;
  private boolean sortDescend = false;
  private ReportFunction function = null;

  public ReportColumn() {
  }

  /**
   *  Constructs new ReportColumn object using corresponding ObjectStateHolder SH
   *
   * @param columnSH
   */
  public ReportColumn(ObjectStateHolder columnSH) {
    // Each attribute is read in its own try block, so one unreadable value leaves only that field
    // at its default.
    AttributeStateHolder attrSH = null;
    attrSH = columnSH.getAttribute("reportcolumn_order");
    if (attrSH != null) {
      try {
        setOrder(attrSH.getIntegerValue());
      }
      catch (DortanorIllegalParameterException ex) {
      }
    }
    attrSH = columnSH.getAttribute("reportcolumn_title");
    if (attrSH != null) {
      try {
        setTitle(attrSH.getStringValue());
      }
      catch (DortanorIllegalParameterException ex) {
      }
      // An empty title replaces null only when the title attribute exists; without it the title
      // stays null.
      if (getTitle() == null) {
        setTitle("");
      }
    }
    attrSH = columnSH.getAttribute("reportcolumn_sortorder");
    if (attrSH != null) {
      try {
        setSortOrder(attrSH.getIntegerValue());
      }
      catch (DortanorIllegalParameterException ex) {
      }
    }
    attrSH = columnSH.getAttribute("reportcolumn_sortdescend");
    if (attrSH != null) {
      try {
        setSortDescend(attrSH.getBooleanValue());
      }
      catch (DortanorIllegalParameterException ex) {
      }
    }
    attrSH = columnSH.getAttribute("reportcolumn_function");
    if (attrSH != null) {
      try {
        setFunction(new ReportFunction(attrSH.getObjectValue()));
      }
      catch (DortanorIllegalParameterException ex) {
      }
    }
  }

  public String toString() {
    return "Not implemented yet";
  }

  public ObjectStateHolder toObjectStateHolder() {
    ObjectStateHolder result = new ObjectStateHolder("reportcolumn", 6);
    // One try covers every setAttribute, so a failure skips the attributes after it and a partly
    // filled holder is returned.
    try {
      result.setAttribute(new AttributeStateHolder("reportcolumn_order",
          new Integer(getOrder())));
      result.setAttribute(new AttributeStateHolder("reportcolumn_title",
          getTitle(), "String"));
      result.setAttribute(new AttributeStateHolder("reportcolumn_sortorder",
          new Integer(getSortOrder())));
      result.setAttribute(new AttributeStateHolder("reportcolumn_sortdescend",
          Boolean.valueOf(getSortDescend())));
      // The function attribute is written only when set, matching the constructor, which treats it
      // as optional.
      if (getFunction() != null) {
        result.setAttribute(new AttributeStateHolder("reportcolumn_function",
            getFunction().toObjectStateHolder()));
      }
    }
    catch (DortanorIllegalParameterException ex) {
    }
    return result;
  }

  public int compareTo(Object other) {
    return this.compareTo( (ReportColumn) other);
  }

  protected int compareTo(ReportColumn other) {
    // Ascending by order; for example orders 3 and 5 give -2, so the column with order 3 sorts
    // first.
    return getOrder() - other.getOrder();
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public boolean getSortDescend() {
    return sortDescend;
  }

  public void setSortDescend(boolean sortDescend) {
    this.sortDescend = sortDescend;
  }

  public ReportFunction getFunction() {
    return function;
  }

  public void setFunction(ReportFunction function) {
    this.function = function;
  }

  public Object clone() {
    ReportColumn meCloned = null;
    try {
      // super.clone copies fields shallowly, so the function is cloned separately to keep the
      // copy's function apart from the original's.
      meCloned = (ReportColumn) super.clone();
      if (meCloned.function != null) {
        meCloned.function = (ReportFunction) getFunction().clone();
      }
    }
    catch (CloneNotSupportedException ex) {
    }
    return meCloned;
  }

  public boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    }
    if (anObject instanceof ReportColumn) {
      // Compares titles only and ignores order, sort settings and function.
      return getTitle().equals( ( (ReportColumn) anObject).getTitle());
    }
    return false;
  }

  public String getPqlLayout() {
    String layout = null;
    // Needs a function to be set, since its name is read straight away.
    String functionName = getFunction().getName();
    if (functionName.equals("value")
        || functionName.equals("max")
        || functionName.equals("min")
        || functionName.equals("average")) {
      // For value, max, min and average the layout is the function's "attribute" parameter; label
      // gives a fixed name, and any other function name returns null.
      layout = (String) getFunction().getParam("attribute").getValue();
    } else if (getFunction().getName().equals("label")) {
      layout = "defaultLabelFunction";
    }
    return layout;
  }

}
