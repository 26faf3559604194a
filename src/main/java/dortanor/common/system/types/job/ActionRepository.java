/*
 * Describes one action repository entry: an action string, its gui job, a list of categories, a
 * display name, a description and an internal flag. The entry converts to and from an
 * ObjectStateHolder of class "actionrepository". The six-argument constructor runs every setter,
 * so action must be non-null and a null guiJob becomes "". Building from a holder checks only the
 * class name and applies each setter just for the attributes present. Categories are copied entry
 * by entry into the object's own vector, which getCategoryVector, toOSH and clone all work with.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import org.apache.log4j.Category;

//--------------------------------------------------------------------------------
public final class ActionRepository implements Cloneable
{
  private static final Category cat = Category.getInstance(ActionRepository.class.getName());
  // Attributes: ------------------------------------------------------------
  private String action = null;
  /**
   * The vector is replaced only when the object is cloned. setCategoryVector appends to it, so
   * categories build up over repeated calls.
   */
  private StringVector categoryVector = new StringVector();
  /**
   * Stays null when the object is built from a holder without the guijob attribute; after any
   * setGuiJob call it is non-null.
   */
  private String guiJob = null;
  private String displayName = null;
  private String description = null;
  /**
   * Defaults to FALSE, but setIsInternal accepts null, so a null flag can be stored and written
   * out.
   */
  private Boolean isInternal = Boolean.FALSE;
  
  
  // Layouts: ---------------------------------------------------------------
  private final static ObjectLayout objectLayout = new ObjectLayout();
  static
  {
    prepareLayouts();
  }
  private static void prepareLayouts()
  {
    // Six flat names, one per field; there is no nested sub-object here to prefix, unlike the
    // action key layouts in this package.
    objectLayout.add("actionrepository_action");
    objectLayout.add("actionrepository_guijob");
    objectLayout.add("actionrepository_category");
    objectLayout.add("actionrepository_displayname");
    objectLayout.add("actionrepository_description");
    objectLayout.add("actionrepository_isinternal");
  }
  public static ObjectLayout getLayout()
  {
    return objectLayout;
  }
  // Constructors: ----------------------------------------------------------
  /**
  * Creates an action repository entry from its attribute values.
  */
  public ActionRepository(String action, String guiJob, StringVector categoryVector, String displayName, String description, Boolean isInternal) throws DortanorException
  {
    // 1. Validate/Init options:
    setAction(action);
    // A null guiJob is stored as "". categoryVector must not be null, since setCategoryVector
    // reads its size.
    setGuiJob(guiJob);
    setCategoryVector(categoryVector);
    setDisplayName(displayName);
    setDescription(description);
    setIsInternal(isInternal);
  }
  public ActionRepository(ObjectStateHolder actionRepositorySH) throws DortanorException
  {
    init(actionRepositorySH);
  }
  private void init(ObjectStateHolder actionRepositorySH) throws DortanorException
  {
    // Only the class name is checked, so every attribute is optional. A holder without
    // actionrepository_action yields a null action, which the six-argument constructor would
    // reject.
    checkValidity(actionRepositorySH);
    AttributeStateHolder attrSH;
    attrSH = actionRepositorySH.getAttribute("actionrepository_action");
    if (attrSH != null)
    {
      setAction((String)attrSH.getValue());
    }
    attrSH = actionRepositorySH.getAttribute("actionrepository_guijob");
    if (attrSH != null)
    {
      setGuiJob((String)attrSH.getValue());
    }
    attrSH = actionRepositorySH.getAttribute("actionrepository_category");
    if (attrSH != null)
    {
      // The holder value must already be a StringVector; its entries are appended, and the vector
      // itself is not kept.
      StringVector categoryVector = (StringVector)attrSH.getValue();
      setCategoryVector(categoryVector);
    }
    attrSH = actionRepositorySH.getAttribute("actionrepository_displayname");
    if (attrSH != null)
    {
      setDisplayName((String)attrSH.getValue());
    }
    attrSH = actionRepositorySH.getAttribute("actionrepository_description");
    if (attrSH != null)
    {
      setDescription((String)attrSH.getValue());
    }
    attrSH = actionRepositorySH.getAttribute("actionrepository_isinternal");
    if (attrSH != null)
    {
      // A null value is stored as it is, since setIsInternal does no null check.
      setIsInternal((Boolean)attrSH.getValue());
    }
    
  }
  private static void checkValidity(ObjectStateHolder actionRepositorySH) throws DortanorException
  {
    if (false == actionRepositorySH.getObjectClass().equals("actionrepository"))
    {
      throw new DortanorException(new StringBuffer().append("Wrong className: ").append(actionRepositorySH.getObjectClass()).toString());
    }
  }
  
  // Access Methods: --------------------------------------------------------
  public final void setAction(String action) throws DortanorException
  {
    // Action is the one required field, so null throws here rather than getting a default.
    if (action == null)
    {
      throw new DortanorException("Missing must attribute: actionrepository_action");
    }
    this.action = action;
  }
  /**
  * Gets the action attribute of the ActionRepository object
  *
  * @return    The action value
  */
  public final String getAction()
  {
    return action;
  }
  public final void setGuiJob(String guiJob)
  {
    if (guiJob != null)
    {
      this.guiJob = guiJob;
    }
    else
    {
      // Null becomes an empty string, so after this call getGuiJob and toOSH always see a value.
      this.guiJob = "";
    }
  }
  /**
  * Gets the guiJob attribute of the ActionRepository object
  *
  * @return    The guiJob value
  */
  public final String getGuiJob()
  {
    return guiJob;
  }
  public final void setCategoryVector(StringVector categoryVector)
  {
    String category;
    
    // Each entry of the argument is added by index to the existing vector, and nothing is removed
    // first.
    for (int index = 0; index < categoryVector.size(); index++)
    {
      category = categoryVector.get(index);
      this.categoryVector.add(category);
    }
    
  }
  /**
  * Gets the categoryVector attribute of the ActionRepository object
  *
  * @return    The categoryVector value - StringVector
  */
  public final StringVector getCategoryVector()
  {
    // Returns the live vector, so changes through it alter this object and what toOSH writes.
    return categoryVector;
  }
  public final void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }
  /**
  * Gets the displayName attribute of the ActionRepository object
  *
  * @return    The displayName value
  */
  public final String getDisplayName()
  {
    return displayName;
  }
  public final void setDescription(String description)
  {
    this.description = description;
  }
  /**
  * Gets the description attribute of the ActionRepository object
  *
  * @return    The description value
  */
  public final String getDescription()
  {
    return description;
  }
  public final void setIsInternal(Boolean isInternal)
  {
    this.isInternal = isInternal;
  }
  /**
  * Gets the isInternal attribute of the ActionRepository object
  *
  * @return The isInternal value Boolean
  */
  public final Boolean getIsInternal()
  {
    return isInternal;
  }
  
  // Conversion Methods: ----------------------------------------------------
  public ObjectStateHolder toOSH()
  {
    // Every field is written, null values included; action uses the two-argument factory call and
    // the other fields pass an extra argument. A DortanorException is logged, and the holder is
    // returned with the attributes set before the failure.
    ObjectStateHolder actionRepositorySH = new ObjectStateHolder("actionrepository", 4);
    try
    {
      actionRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionrepository_action", getAction()));
      actionRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionrepository_category", getCategoryVector(), 14, "String"));
      actionRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionrepository_guijob", getGuiJob(), 0));
      actionRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionrepository_displayname", getDisplayName(), 0));
      actionRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionrepository_description", getDescription(), 0));
      actionRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionrepository_isinternal", getIsInternal(), 0));
    }
    catch (DortanorException ex)
    {
      cat.error("ActionRepository toOSH() failed", ex);
    }
    return actionRepositorySH;
  }
  public final String toString()
  {
    String actionKey = new StringBuffer().append("ActionRepository=")
    .append("action: ").append(getAction())
    .append(", guiJob: ").append(getGuiJob())
    .append(", categoryVector: ").append(getCategoryVector())
    .append(", displayName: ").append(getDisplayName())
    .append(", description: ").append(getDescription())
    .append(", isInternal: ").append(getIsInternal()).toString();
    return actionKey;
  }
  // Object Methods: --------------------------------------------------------
  /**
  * Clone method
  */
  public final Object clone()
  {
    ActionRepository cloneClass = null;
    try
    {
      // The clone gets its own categoryVector holding the same categories as the original.
      cloneClass = (ActionRepository)super.clone();
      // Needed because super.clone leaves both objects on one vector. Without it, cloning an entry
      // with categories ["a","b"] would append onto that shared vector and leave both with
      // ["a","b","a","b"].
      cloneClass.categoryVector = new StringVector();
      cloneClass.setCategoryVector(categoryVector);
    } catch (Exception ex) {}
    return cloneClass;
  }
}
//--------------------------------------------------------------------------------
