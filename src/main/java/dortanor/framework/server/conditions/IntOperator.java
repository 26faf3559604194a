/*
 * Maps each CMDB ConditionOperator to a comparison of two Integers, used to test an attribute
 * value against a constant. The Factory singleton registers one shared instance of each of six
 * operator classes under its ConditionOperator key. Callers look an operator up and call eval(a,
 * b), which compares a to b in that order.
 */
package dortanor.framework.server.conditions;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;

import java.util.HashMap;
import java.util.Map;

public abstract class IntOperator
{
  public static final IntOperatorFactory Factory = new IntOperatorFactory();

  /**
   * Both arguments are unboxed, so a null Integer throws NullPointerException. The comparison is
   * on int values: GTEQ.eval(5, 5) is true and LT.eval(5, 5) is false.
   */
  public abstract boolean eval(Integer a, Integer b);

  private static class GT extends IntOperator
  {
    public boolean eval(Integer a, Integer b)
    {
      return a.intValue() > b.intValue();
    }
  }

  private static class LT extends IntOperator
  {
    public boolean eval(Integer a, Integer b)
    {
      return a.intValue() < b.intValue();
    }
  }

  private static class EQ extends IntOperator
  {
    public boolean eval(Integer a, Integer b)
    {
      return a.intValue() == b.intValue();
    }
  }

  private static class NQ extends IntOperator
  {
    public boolean eval(Integer a, Integer b)
    {
      return a.intValue() != b.intValue();
    }
  }

  private static class GTEQ extends IntOperator
  {
    public boolean eval(Integer a, Integer b)
    {
      return a.intValue() >= b.intValue();
    }
  }

  private static class LTEQ extends IntOperator
  {
    public boolean eval(Integer a, Integer b)
    {
      return a.intValue() <= b.intValue();
    }
  }

  public static class IntOperatorFactory
  {
    private Map operators = new HashMap();

    private IntOperatorFactory()
    {
      this.operators.put(ConditionOperator.EQUEL, new IntOperator.EQ());
      this.operators.put(ConditionOperator.NOT_EQUEL, new IntOperator.NQ());
      this.operators.put(ConditionOperator.GREATER, new IntOperator.GT());
      this.operators.put(ConditionOperator.LESS, new IntOperator.LT());
      this.operators.put(ConditionOperator.GREATER_EQUEL, new IntOperator.GTEQ());
      this.operators.put(ConditionOperator.LESS_EQUEL, new IntOperator.LTEQ());
    }

    /**
     * Returns null for any key not registered in the constructor. SingleAttributeConditionFactory
     * turns that null into an IllegalArgumentException.
     */
    public IntOperator getOperator(Object operator)
    {
      return (IntOperator)this.operators.get(operator);
    }
  }
}
