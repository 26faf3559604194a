/*
 * Rejects a method definition that is null, has a null name, or whose name is just the owner class
 * name followed by an underscore.
 */
package dortanor.common.system.knowledgebase.validators;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.MethodInfo;

public class MethodInfoValidator
{
  /**
   * Checks method for correctness
   * 
   * @param methodInfo
   * @param kb
   * @throws DortanorIllegalParameterException
   */
  public static void check(MethodInfo methodInfo, KnowledgeBaseModel kb)
      throws DortanorIllegalParameterException
  {
    if (methodInfo == null) throw new DortanorIllegalParameterException(
        "Method is null");
    // For owner class "Pump", the name "Pump_" is rejected the same way as a null name.
    if (methodInfo.getName() == null
        || methodInfo.getName().equals(methodInfo.getOwnerClass() + "_"))
      throw new DortanorIllegalParameterException(
          "Method name is null or empty");
  }

  /**
   * Checks method for correctness
   * 
   * @param methodInfo
   * @throws DortanorIllegalParameterException
   */
  public static void check(MethodInfo methodInfo)
      throws DortanorIllegalParameterException
  {
    check(methodInfo, KnowledgeBaseModel.getInstance());
  }
}
