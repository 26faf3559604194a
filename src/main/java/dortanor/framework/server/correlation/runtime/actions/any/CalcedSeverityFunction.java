/*
 * Computes a severity for a link by scaling a trigger attribute by a percentage factor.
 */
package dortanor.framework.server.correlation.runtime.actions.any;

import dortanor.framework.server.correlation.runtime.actions.AbstractSeverityFunction;
import dortanor.framework.server.correlation.runtime.actions.links.FatLink;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;

public class CalcedSeverityFunction extends AbstractSeverityFunction
{
  private String attributeName;
  private int factor;

  public CalcedSeverityFunction(String category, Integer factor)
  {
    super(category);
    this.factor = factor.intValue();
  }

  /**
   * The first trigger object's attribute is multiplied before the division by 100, so 75 with
   * factor 40 gives 3000 / 100 = 30. Any remainder is cut off, so 7 with factor 33 gives 231 / 100
   * = 2.
   */
  public int getSeverity(FatLink theLink)
  {
    CmdbData data = theLink.getTriggerObject(0);
    Integer orig = (Integer)data.getProperty(this.attributeName).getValue();
    return orig.intValue() * this.factor / 100;
  }
}
