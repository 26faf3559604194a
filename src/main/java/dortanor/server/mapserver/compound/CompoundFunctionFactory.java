/*
 * Returns one shared compound function per factory instance: type 1 gives the max function and
 * type 2 gives the average function.
 */
package dortanor.server.mapserver.compound;

import org.apache.log4j.Category;

public class CompoundFunctionFactory {

  protected static Category cat = Category.getInstance(CompoundFunctionFactory.class.getName());

  CompoundMax maxFunction = new CompoundMax();

  CompoundAvarage avarageFunction = new CompoundAvarage();

  public ICompound getCompoundFunction(int type) {
    switch (type) {
      case 1:
        return maxFunction;
      case 2:
        return avarageFunction;
      // Any other type code yields null, so callers must check the result.
      default:
        return null;
    }

  }

  public ICompound getDefaultCompoundFunction() {
    return maxFunction;
  }

}
