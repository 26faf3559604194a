/*
 * Resolves the shape or icon name to draw for a CMDB object or link, and lists the attribute names
 * that drive that choice for a class. Each resolver reads the class's shape or icon properties
 * from CmdbModelAdapter, looks up the named attribute on the instance and lets the properties map
 * its value to a name. Any failure there is logged and the lookup falls through to the class
 * default; if that also throws, the type name itself is returned. The attribute-listing methods go
 * from a class name to the configured attribute names without touching any instance.
 */
package dortanor.common.utils.tools;

import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.knowledgebase.IconProperties;
import dortanor.common.system.knowledgebase.ShapeProperties;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;

import java.util.HashSet;

import org.apache.log4j.Category;

public class IconFunctionUtil
{
  /**
   * Shared by all the static methods; errors are logged here instead of being thrown to callers.
   */
  static Category cat = Category.getInstance(dortanor.common.utils.tools.IconFunctionUtil.class.getName());

  /**
   * Returns the value-based shape when the class's shape properties name an attribute that is set
   * and non-empty on the object, otherwise the class default shape; an exception in the first step
   * only logs and leaves the default path to run.
   */
  public static String getShape(CmdbObject object, CmdbClassModel classModel)
  {
    String result = null;
    String objectClass = object.getType();
    try {
      ShapeProperties shapeProp = CmdbModelAdapter.getShapeProperties(objectClass, classModel);
      if (shapeProp != null) {
        String attrName = shapeProp.getAttributeName();
        if (attrName != null) {
          CmdbProperty attr = object.getProperty(attrName);
          if ((attr != null) && (!attr.isValueEmpty())) {
            Object attrValue = attr.getValue();

            result = shapeProp.getShape(attrValue);
          }
        }
      }
    } catch (Exception e) {
      cat.error("cant get default shape of " + object, e);
    }
    try {
      // A null from the value lookup, whether the attribute is missing, empty or unmapped, selects
      // the class default; a null default is returned as is, and only an exception reaches the
      // type-name fallback below.
      return result == null ? CmdbModelAdapter.getDefaultShape(objectClass, classModel) : result;
    } catch (Exception e) {
      cat.error("cant get default shape of " + object, e);
    }return objectClass;
  }

  /**
   * Same resolution as the object overload, applied to a link's type and properties.
   */
  public static String getShape(CmdbLink object, CmdbClassModel classModel)
  {
    String result = null;
    String objectClass = object.getType();
    try {
      ShapeProperties shapeProp = CmdbModelAdapter.getShapeProperties(objectClass, classModel);
      if (shapeProp != null) {
        String attrName = shapeProp.getAttributeName();
        if (attrName != null) {
          CmdbProperty attr = object.getProperty(attrName);
          if ((attr != null) && (!attr.isValueEmpty())) {
            Object attrValue = attr.getValue();

            result = shapeProp.getShape(attrValue);
          }
        }
      }
    } catch (Exception e) {
      cat.error("cant get shape of " + object, e);
    }
    try {
      return result == null ? CmdbModelAdapter.getDefaultShape(objectClass, classModel) : result;
    } catch (Exception e) {
      cat.error("cant get default shape of " + object, e);
    }return objectClass;
  }

  /**
   * Unlike getShape, the icon properties are asked even when the attribute is missing or empty, so
   * they can map that case themselves; the class default is used only when they return null or no
   * attribute name is configured.
   */
  public static String getIcon(CmdbObject object, CmdbClassModel classModel)
  {
    String result = null;
    String objectClass = object.getType();
    try {
      IconProperties iconProp = CmdbModelAdapter.getIconProperties(objectClass, classModel);

      if (iconProp != null) {
        String attrName = iconProp.getAttributeName();
        if (attrName != null) {
          CmdbProperty attr = object.getProperty(attrName);

          // a missing or empty attribute still lets the icon properties pick an icon for null
          Object attrValue = null;
          if ((attr != null) && (!attr.isValueEmpty())) {
            attrValue = attr.getValue();
          }
          result = iconProp.getIcon(attrValue);
        }
      }
    } catch (Exception e) {
      cat.error("cant get icon of " + object, e);
    }
    try {
      return result == null ? CmdbModelAdapter.getDefaultIcon(objectClass, classModel) : result;
    } catch (Exception e) {
      cat.error("cant get default icon of " + object, e);
    }return objectClass;
  }

  /**
   * Builds an ordered list with the shape attribute name first and the icon attribute name second,
   * skipping either one that is not configured; if both name the same attribute it appears twice.
   */
  public static StringVector getAttributes(String className, CmdbClassModel classModel)
  {
    StringVector result = new StringVector();

    String shapeName = getShapeName(className, classModel);
    if (shapeName != null) {
      result.add(shapeName);
    }
    String iconName = getIconName(className, classModel);
    if (iconName != null) {
      result.add(iconName);
    }
    return result;
  }

  /**
   * Same names as getAttributes but in a set, so an attribute used for both shape and icon appears
   * once and order is lost.
   */
  public static HashSet getAttributesAsSet(String className, CmdbClassModel classModel)
  {
    HashSet result = new HashSet();
    try
    {
      result.addAll(getShapeAttributesAsSet(className, classModel));

      String iconName = getIconName(className, classModel);
      if (iconName != null)
        result.add(iconName);
    }
    catch (Exception e) {
      cat.error("cant get icon properties of " + className, e);
    }
    return result;
  }

  /**
   * Returns a set holding the shape attribute name, or an empty set when the class has none or its
   * lookup fails.
   */
  public static HashSet getShapeAttributesAsSet(String className, CmdbClassModel classModel)
  {
    HashSet result = new HashSet();

    String shapeName = getShapeName(className, classModel);
    if (shapeName != null) {
      result.add(shapeName);
    }
    return result;
  }

  /**
   * Returns the attribute that selects the icon for the class, or null when there are no icon
   * properties, no attribute name, or the lookup throws.
   */
  private static String getIconName(String className, CmdbClassModel classModel) {
    String iconName = null;
    try {
      IconProperties iconProp = CmdbModelAdapter.getIconProperties(className, classModel);
      if (iconProp != null)
        iconName = iconProp.getAttributeName();
    }
    catch (Exception e) {
      cat.error("cant get shape properties of " + className, e);
    }
    return iconName;
  }

  /**
   * Returns the attribute that selects the shape for the class, or null when there are no shape
   * properties, no attribute name, or the lookup throws.
   */
  private static String getShapeName(String className, CmdbClassModel classModel) {
    String shapeName = null;
    try {
      ShapeProperties shapeProp = CmdbModelAdapter.getShapeProperties(className, classModel);
      if (shapeProp != null)
        shapeName = shapeProp.getAttributeName();
    }
    catch (Exception e) {
      cat.error("cant get shape properties of " + className, e);
    }
    return shapeName;
  }
}
