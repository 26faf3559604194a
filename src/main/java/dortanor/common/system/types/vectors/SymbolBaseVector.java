/*
 * A list of SymbolBase items that serialises itself as XML by converting each item to an object
 * state holder.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.types.mapsymbols.SymbolBase;

import java.util.Collection;
import java.util.Enumeration;

public class SymbolBaseVector
  extends BaseVector
{
  /**
   * Each element is cast to SymbolBase, so anything else added through addAll(Collection) fails
   * here with ClassCastException. The XML text itself comes from ObjectStateHolderVector.
   */
  public String toXmlString()
  {
    ObjectStateHolderVector res = new ObjectStateHolderVector();
    for (Enumeration e = elements(); e.hasMoreElements();)
    {
      SymbolBase sb = (SymbolBase)e.nextElement();
      res.add(sb.toOSH());
    }
    return res.toXmlString();
  }
  
  public void add(SymbolBase o)
  {
    super.add(o);
  }
  
  public void addAll(Collection c)
  {
    super.addAll(c);
  }
  
  public SymbolBase get(int index)
  {
    return (SymbolBase)super.getBase(index);
  }
}
