/*
 * Checks a menu item for a class: a non-root item must have a name, and a method named by the item
 * must exist on that class in the knowledge base.
 */
package dortanor.common.system.knowledgebase.validators;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.MenuItem;

public class MenuItemValidator
{
  private final static String ERROR_PREFIX = "Illegal menu item ";

  public static void check(String className, MenuItem menu, KnowledgeBaseModel kb) throws DortanorIllegalParameterException
  {
    // With no model, the item is not checked at all, including its name.
    if (kb == null) return;
    if (!menu.isRoot())
      if (menu.getName() == null || menu.getName().equals(""))
        throw new DortanorIllegalParameterException(
          "Illegal menu item : item name is empty or null");
    // A null method is allowed; otherwise the class is looked up by className in the model and
    // must have that method.
    if (menu.getMethod() != null && !kb.getClassInfo(className).hasMethod(menu.getMethod()))
      throw new DortanorIllegalParameterException(
        ERROR_PREFIX + menu.getName() + ": wrong method");
  }
  
  public static void check(String className, MenuItem menu) throws DortanorIllegalParameterException
  {
    KnowledgeBaseModel kb = KnowledgeBaseModel.getInstance();
    check(className, menu, kb);
  }
}
