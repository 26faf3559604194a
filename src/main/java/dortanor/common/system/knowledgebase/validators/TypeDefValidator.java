/*
 * Checks that a type definition has values and that they are all of one class.
 */
package dortanor.common.system.knowledgebase.validators;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.TypeDef;

import java.util.Iterator;

public class TypeDefValidator
{
  public static void check(TypeDef typeDef)
      throws DortanorIllegalParameterException
  {
    // A null type definition passes without error.
    if (typeDef == null) return;
    /* All values must have the same type */
    if (typeDef.getValues().isEmpty())
      throw new DortanorIllegalParameterException("No values definied");

    Iterator iter = typeDef.getValues().iterator();
    // The first value is the reference; the empty check above means this next() always has an
    // element.
    Object firstVal = iter.next();
    while (iter.hasNext())
    {
      Object value = iter.next();
      // A later value passes only if its class is the first value's class or a supertype of it;
      // with Integer first, a later String fails.
      if (!value.getClass().isAssignableFrom(firstVal.getClass()))
        throw new DortanorIllegalParameterException(
            "Value types are not consistent in type <" + typeDef.getName()
                + ">");
    }
  }
}
