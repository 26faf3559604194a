/*
 * Reads a named attribute from an ObjectStateHolder and returns it as a CmdbObjectID, logging an
 * error and returning null when it cannot.
 */
package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class CmdbIdConvertor
{
  static Class cmdbIdConvertorClass;
  
  protected static Category cat = Category.getInstance((cmdbIdConvertorClass == null ? (cmdbIdConvertorClass = loadClass("dortanor.common.utils.CmdbIdConvertor")) : cmdbIdConvertorClass).getName());
  
  /**
   * An attribute that already holds a CmdbObjectID is returned as it is, and a String is passed to
   * CmdbObjectID.Factory.restoreObjectID. A missing attribute, a null value or any other type is
   * logged through cat and gives null, so callers must check for null.
   */
  public static CmdbObjectID getCmdbObjectIDAttributeValue(ObjectStateHolder osh, String attribName)
  {
    AttributeStateHolder attrHolder = osh.getAttribute(attribName);
    if (attrHolder != null)
    {
      Object attrValue = attrHolder.getValue();
      if ((attrValue instanceof CmdbObjectID)) {
        return (CmdbObjectID)attrValue;
      }
      if ((attrValue instanceof String)) {
        return CmdbObjectID.Factory.restoreObjectID((String)attrValue);
      }
      cat.error(new StringBuffer().append("!!! attribute ").append(attribName).append(" is not of type CmdbObjectID or String. osh: ").append(osh).toString());
    }
    else
    {
      cat.error(new StringBuffer().append("!!! not found attribute ").append(attribName).append(" in osh: ").append(osh).toString());
    }
    return null;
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
