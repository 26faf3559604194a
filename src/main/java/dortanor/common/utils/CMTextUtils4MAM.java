/*
 * Resolves display labels and descriptions for class-model classes and their attributes, first
 * from a resource source and then from the class model. Resource keys take the form
 * class.attribute.suffix or class.suffix. getResourceValue returns the key itself when no text is
 * found, so callers treat any result that contains the key as a miss. Attribute lookups climb the
 * super class chain in the resources. After that they fall back to the class model's display name
 * or description, and finally to the given attribute or class name.
 */
package dortanor.common.utils;

import com.mercury.infra.utils.lang.StringUtils;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Category;

public class CMTextUtils4MAM
{
  static Class cmTextUtilsClass;
  /**
   * Logger named after this class, resolved through loadClass and cached in cmTextUtilsClass.
   */
  static Category cat = Category.getInstance((cmTextUtilsClass == null ? (cmTextUtilsClass = loadClass("dortanor.common.utils.CMTextUtils4MAM")) : cmTextUtilsClass).getName());
  public static final String RESOURCE_KEY_LABEL = "LABEL";
  public static final String RESOURCE_KEY_SEPARATOR = ".";
  public static final String RESOURCE_KEY_DESC = "DESCRIPTION";
  /**
   * Each constructor sets only one of resourceProperties and resourceBundle; getResourceValue uses
   * the bundle whenever it is set.
   */
  private Properties resourceProperties;
  private ResourceBundle resourceBundle;
  
  public CMTextUtils4MAM(Properties props)
  {
    resourceProperties = props;
  }
  
  public CMTextUtils4MAM(ResourceBundle bundle)
  {
    resourceBundle = bundle;
  }
  
  /**
   * The class model must implement CmdbClassModelQuery for the cast to succeed. Returns
   * defaultValue when the class is unknown or its description is empty.
   */
  public String getCmdbClassDescriptionFromClassModel(CmdbClassModel classModel, String className, String defaultValue)
  {
    CmdbClass cmdbClass = ((CmdbClassModelQuery)classModel).getClass(className);
    if ((cmdbClass != null) && (!StringUtils.isEmpty(cmdbClass.getDescription()))) {
      return cmdbClass.getDescription();
    }
    return defaultValue;
  }
  
  public String getCmdbClassDisplayNameFromClassModel(CmdbClassModel classModel, String className, String defaultValue)
  {
    CmdbClass cmdbClass = ((CmdbClassModelQuery)classModel).getClass(className);
    if ((cmdbClass != null) && (!StringUtils.isEmpty(cmdbClass.getDisplayName()))) {
      return cmdbClass.getDisplayName();
    }
    return defaultValue;
  }
  
  /**
   * Returns defaultText when className is empty, the class is unknown, the attribute is not among
   * all attributes of the class, or its display name is empty.
   */
  public String getAttrDisplayNameFromClassModel(CmdbClassModel classModel, String className, String attributeName, String defaultText)
  {
    String attrName = defaultText;
    if ((!StringUtils.isEmpty(className)) && (((CmdbClassModelQuery)classModel).getClass(className) != null))
    {
      CmdbClass cmdbClass = ((CmdbClassModelQuery)classModel).getClass(className);
      if (!cmdbClass.getAllAttributes().hasAttribute(attributeName)) {
        return defaultText;
      }
      CmdbAttribute cmdbAttribute = cmdbClass.getAttributeByName(attributeName);
      if (!StringUtils.isEmpty(cmdbAttribute.getDisplayName())) {
        return cmdbAttribute.getDisplayName();
      }
      return attrName;
    }
    return attrName;
  }
  
  /**
   * Applies the same fallback rules as the display name lookup, but to the attribute description.
   */
  public String getAttrDescriptionFromClassModel(CmdbClassModel classModel, String className, String attributeName, String defaultText)
  {
    String attrDesc = defaultText;
    if ((!StringUtils.isEmpty(className)) && (((CmdbClassModelQuery)classModel).getClass(className) != null))
    {
      CmdbClass cmdbClass = ((CmdbClassModelQuery)classModel).getClass(className);
      if (!cmdbClass.getAllAttributes().hasAttribute(attributeName)) {
        return defaultText;
      }
      CmdbAttribute cmdbAttribute = cmdbClass.getAttributeByName(attributeName);
      if (!StringUtils.isEmpty(cmdbAttribute.getDescription())) {
        return cmdbAttribute.getDescription();
      }
      return attrDesc;
    }
    return attrDesc;
  }
  
  /**
   * Example: class node and attribute name give the key node.name.LABEL. If the resource chain
   * finds nothing, the class model display name is used, with attributeName as the default.
   */
  public String getCmdbAttributeLabel(CmdbClassModel classModel, String className, String attributeName)
    throws NullPointerException
  {
    String resKey = createResourceKey(className, createResourceKey(attributeName, "LABEL"));
    String attributeLabel = getAttrFromResourceBundle(classModel, className, attributeName, "LABEL");
    if ((StringUtils.isEmpty(attributeLabel)) || (attributeLabel.indexOf(resKey) >= 0)) {
      attributeLabel = getAttrDisplayNameFromClassModel(classModel, className, attributeName, attributeName);
    }
    return attributeLabel;
  }
  
  /**
   * Ignores classModel and returns the attribute's own display name, or null when that name is
   * empty.
   */
  public String getCmdbAttributeLabel(CmdbClassModel classModel, CmdbAttribute attr)
  {
    String attributeLabel = null;
    if (!StringUtils.isEmpty(attr.getDisplayName())) {
      attributeLabel = attr.getDisplayName();
    }
    return attributeLabel;
  }
  
  /**
   * Uses the DESCRIPTION suffix, then the class model description. The final default is
   * attributeName, not an empty string.
   */
  public String getCmdbAttributeDescription(CmdbClassModel classModel, String className, String attributeName)
    throws NullPointerException
  {
    String resKey = createResourceKey(className, createResourceKey(attributeName, "DESCRIPTION"));
    String attributeDescription = getAttrFromResourceBundle(classModel, className, attributeName, "DESCRIPTION");
    if ((StringUtils.isEmpty(attributeDescription)) || (attributeDescription.indexOf(resKey) >= 0)) {
      attributeDescription = getAttrDescriptionFromClassModel(classModel, className, attributeName, attributeName);
    }
    return attributeDescription;
  }
  
  /**
   * Looks up className.LABEL; on a miss it takes the class model display name, with className as
   * the default.
   */
  public String getCmdbClassDisplayName(CmdbClassModel classModel, String className)
    throws NullPointerException
  {
    String resKey = createResourceKey(className, "LABEL");
    String classDisplayName = getResourceValue(resKey);
    if ((classDisplayName.indexOf(resKey) >= 0) || (StringUtils.isEmpty(classDisplayName))) {
      classDisplayName = getCmdbClassDisplayNameFromClassModel(classModel, className, className);
    }
    return classDisplayName;
  }
  
  /**
   * On a miss for className.DESCRIPTION it uses the class model description, with an empty string
   * as the default.
   */
  public String getCmdbClassDescription(CmdbClassModel classModel, String className)
    throws NullPointerException
  {
    String resKey = createResourceKey(className, "DESCRIPTION");
    String classDescription = getResourceValue(resKey);
    if ((classDescription.indexOf(resKey) >= 0) || (StringUtils.isEmpty(classDescription))) {
      classDescription = getCmdbClassDescriptionFromClassModel(classModel, className, "");
    }
    return classDescription;
  }
  
  public String getCmdbAttributeDescription(CmdbClassModel classModel, CmdbAttribute attr)
  {
    return null;
  }
  
  /**
   * Joins the two parts with the separator, so createResourceKey("a", "b") gives a.b; a null part
   * appears as the text null.
   */
  private String createResourceKey(String prefix, String suffix)
  {
    return new StringBuffer().append(prefix).append(".").append(suffix).toString();
  }
  
  // Looks the key up for the class and falls back to its super classes; returns the key itself when nothing is found
  private String getAttrFromResourceBundle(CmdbClassModel classModel, String className, String attributeName, String suffix)
    throws NullPointerException
  {
    String resKey = createResourceKey(className, createResourceKey(attributeName, suffix));
    String attributeLabel = getResourceValue(resKey);
    // A result that does not contain the key was found in the resources, so it is returned at
    // once.
    if (attributeLabel.indexOf(resKey) < 0) {
      return attributeLabel;
    }
    String superClassName = null;
    // Any exception while reading the super class leaves superClassName null, which ends the
    // climb.
    try
    {
      superClassName = ((CmdbClassModelQuery)classModel).getClass(className).getSuperClass();
    }
    catch (Exception localException) {}
    // Stops at a class whose super class is empty or has the same name, ignoring case. On a miss
    // the recursive call returns the super class's own key, which is mapped back to this class's
    // key so the caller's contains-key test still sees a miss.
    if ((!StringUtils.isEmpty(superClassName)) && (!className.equalsIgnoreCase(superClassName)))
    {
      String superClassKey = createResourceKey(superClassName, createResourceKey(attributeName, suffix));
      String superAttrLabel = getAttrFromResourceBundle(classModel, superClassName, attributeName, suffix);
      if ((StringUtils.isEmpty(superAttrLabel)) || (superAttrLabel.indexOf(superClassKey) >= 0)) {
        return resKey;
      }
      return superAttrLabel;
    }
    return resKey;
  }
  
  /**
   * Missing, empty and failing lookups all return the key itself. ResourceBundle.getString throws
   * MissingResourceException for an unknown key, and the catch turns that into the same result.
   */
  private String getResourceValue(String key)
  {
    try
    {
      Object res = null;
      if (resourceBundle == null) {
        res = resourceProperties.get(key);
      } else {
        res = resourceBundle.getString(key);
      }
      if ((res == null) || ("".equals(res))) {
        return key;
      }
      return (String)res;
    }
    catch (Exception e) {}
    return key;
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
