/*
 * Checks a class definition before it is accepted: the class name, that it does not name itself as
 * ancestor, each of its private attributes through AttributeInfoValidator, and that its icon and
 * shape properties refer to an attribute of the class or of its direct ancestor. The ancestor is
 * looked up in a KnowledgeBaseModel passed in or, by default, taken from
 * KnowledgeBaseModel.getInstance().
 */
package dortanor.common.system.knowledgebase.validators;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.knowledgebase.IconProperties;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.ShapeProperties;

import java.util.Iterator;

public class ClassInfoValidator
{
  /**
   * Class names may be at most 25 characters, three fewer than attribute names.
   */
  public static final int MAX_NAME_LENGHT = 25;

  /**
   * Checks class info for correctness
   * 
   * @param classInfo
   * @throws DortanorIllegalParameterException
   */
  public static void check(ClassInfo classInfo)
      throws DortanorIllegalParameterException
  {
    // Validates against the model returned by KnowledgeBaseModel.getInstance().
    check(classInfo, KnowledgeBaseModel.getInstance());
  }

  /**
   * Checks class info for correctness
   * 
   * @param classInfo
   * @param kb
   * @throws DortanorIllegalParameterException
   */
  public static void check(ClassInfo classInfo, KnowledgeBaseModel kb)
      throws DortanorIllegalParameterException
  {
    checkName(classInfo.getName());
    // Only the direct ancestor name is compared with the class's own name.
    if (classInfo.getAncestorName() != null
        && classInfo.getAncestorName().equals(classInfo.getName()))
      throw new DortanorIllegalParameterException("Class derived from itself");

    // Each attribute is checked against its own owner class; the second pass checks it against
    // this class together with the rules of its type.
    Iterator iter = classInfo.getPrivateAttributes().iterator();
    while (iter.hasNext())
      AttributeInfoValidator.check((AttributeInfo) iter.next());
    // A new iterator is needed because the first loop has used up the previous one.
    iter = classInfo.getPrivateAttributes().iterator();
    while (iter.hasNext())
      AttributeInfoValidator.check(classInfo.getName(), (AttributeInfo) iter.next());

    IconProperties iconProperties = classInfo.getIconProperties();
    if (iconProperties != null)
    {
      // The attribute is first sought on the class itself; if it is missing there and the class
      // has no ancestor, the properties are not rejected.
      if (!classInfo.hasAttribute(iconProperties.getAttributeName()))
      {
        // Only the direct ancestor is asked, through the given model, whether it has the
        // attribute.
        if (classInfo.getAncestorName() != null)
          if (!kb.getClassInfo(classInfo.getAncestorName()).hasAttribute(
              iconProperties.getAttributeName()))
            throw new DortanorIllegalParameterException(
                "Wrong attribute in the icon properties");
      }
    }
    // Shape properties follow the same lookup rule as the icon properties above.
    ShapeProperties shapeProperties = classInfo.getShapeProperties();
    if (shapeProperties != null)
    {
      if (!classInfo.hasAttribute(shapeProperties.getAttributeName()))
      {
        if (classInfo.getAncestorName() != null)
          if (!kb.getClassInfo(classInfo.getAncestorName()).hasAttribute(
              shapeProperties.getAttributeName()))
            throw new DortanorIllegalParameterException(
                "Wrong attribute in the shape properties");
      }
    }
  }

  /**
   * ClassInfo name check
   * 
   * @param className
   * @throws DortanorIllegalParameterException
   */
  public static void checkName(String className)
      throws DortanorIllegalParameterException
  {
    // The null and empty checks come first so the charAt(0) test below is always reached with at
    // least one character.
    if (className == null) throw new DortanorIllegalParameterException(
        "Class name is null");
    if (className.length() == 0) throw new DortanorIllegalParameterException(
        "Class name is empty");

    if (className.length() > MAX_NAME_LENGHT)
      throw new DortanorIllegalParameterException("Class name is too long");

    if (Character.isDigit(className.charAt(0)))
      throw new DortanorIllegalParameterException(
          "Class name begins from digit");

    // Allowed characters are digits, letters and '_', the same set as attribute names, but no
    // reserved word is checked here.
    for (int i = 0; i < className.length(); i++)
    {
      if (Character.isDigit(className.charAt(i))) continue;
      if (Character.isLetter(className.charAt(i))) continue;
      if (className.charAt(i) == '_') continue;
      throw new DortanorIllegalParameterException(
          "Class name contains <" + className.charAt(i) + ">");
    }
  }
}
