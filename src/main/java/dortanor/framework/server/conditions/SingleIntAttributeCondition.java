/*
 * Tests whether an integer attribute on a CMDB object or link satisfies a comparison with a fixed
 * value. The nested factory converts a SingleAttributeCondition into an instance by resolving its
 * operator through IntOperator.Factory. Both match overloads fetch the named property and delegate
 * to eval.
 */
package dortanor.framework.server.conditions;

import dortanor.common.correlation.types.SingleAttributeCondition;

import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;

public class SingleIntAttributeCondition
{
  public static SingleAttributeConditionFactory Factory = new SingleAttributeConditionFactory();
  private Integer value;
  private String attributeName;
  private IntOperator operator;

  public SingleIntAttributeCondition(IntOperator operator, String attributeName, int value)
  {
    this.value = new Integer(value);
    this.operator = operator;
    this.attributeName = attributeName;
  }

  public boolean match(CmdbObject obj)
  {
    return eval(obj.getProperty(this.attributeName));
  }

  public String getAttributeName()
  {
    return this.attributeName;
  }

  public boolean match(CmdbLink link)
  {
    CmdbProperty property = link.getProperty(this.attributeName);
    return eval(property);
  }

  /**
   * A missing property, or one whose type is not CmdbInteger, yields false rather than an error.
   * The property value is the left operand: with GREATER and value 3, a property holding 5 gives 5
   * > 3, which is true.
   */
  private boolean eval(CmdbProperty property)
  {
    if ((property != null) && (property.getType().equals(CmdbSimpleTypes.CmdbInteger)))
    {
      return this.operator.eval((Integer)property.getValue(), this.value);
    }

    return false;
  }

  public static class SingleAttributeConditionFactory
  {
    public SingleIntAttributeCondition getCondition(SingleAttributeCondition condition)
    {
      IntOperator operator = IntOperator.Factory.getOperator(condition.getOperator());
      // Unsupported operators fail here, when the condition is built, rather than later at match
      // time.
      if (operator == null)
        throw new IllegalArgumentException(new StringBuffer().append("Operator ").append(condition
          .getOperator()).append(" is not supported").toString());
      return new SingleIntAttributeCondition(operator, condition.getAttributeName(), condition.getValue());
    }
  }
}
