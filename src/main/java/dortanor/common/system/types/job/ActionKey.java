package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import java.io.Serializable;

import org.apache.log4j.Category;

//--------------------------------------------------------------------------------
public class ActionKey implements Cloneable,Serializable{
  private static final Category cat = Category.getInstance(ActionKey.class.getName());
  
  // Attributes: ------------------------------------------------------------
  private String	provider = null;
  private String	name = null;
  private Boolean	isInternal=Boolean.FALSE;
  // Layouts: ---------------------------------------------------------------
  private final static ObjectLayout	objectLayout = new ObjectLayout();
  static {
    prepareLayouts();
  }
  private static void prepareLayouts() {
    objectLayout.add("actionkey_provider");
    objectLayout.add("actionkey_name");
    objectLayout.add("actionkey_isinternal");
  }
  public static ObjectLayout getLayout() {
    return objectLayout;
  }
  
  // Constructors: ----------------------------------------------------------
  /**
  * Default constructor.
  */
  public ActionKey() {}
  /**
   * Both setters throw on null, so a key created here always has provider and name set.
   */
  public ActionKey(String provider, String name) throws DortanorException {
    setProvider(provider);
    setName(name);
  }
  public ActionKey(ObjectStateHolder actionKeySH) throws DortanorException {
    init(actionKeySH);
  }
  private void init(ObjectStateHolder actionKeySH) throws DortanorException {
    // 1. Validate/Init options:
    AttributeStateHolder attrSH = actionKeySH.getAttribute("actionkey_provider");
    // A missing attribute leaves the field at its default. Provider and name stay null and
    // isInternal stays FALSE, so a key read from a holder can lack values that the two-argument
    // constructor requires.
    if (attrSH != null) {
      setProvider((String)attrSH.getValue());
    }
    attrSH = actionKeySH.getAttribute("actionkey_name");
    if (attrSH != null) {
      setName((String)attrSH.getValue());
    }
    attrSH = actionKeySH.getAttribute("actionkey_isinternal");
    if (attrSH != null) {
      // An attribute that is present but holds null throws, because setIsInternal rejects null.
      setIsInternal((Boolean)attrSH.getValue());
    }
  }
  
  // Access Methods: --------------------------------------------------------
  /**
  * SetProvider - set the provider of the action
  *
  * @param provider
  */
  public final void setProvider(String provider) throws DortanorException {
    // The null check applies only when setting. The default constructor still leaves provider
    // null.
    if (provider == null) throw new DortanorException("Missing must attribute: actionkey_provider");
      this.provider = provider;
    }
  /**
  * Gets the provider attribute of the ActionKey object
  *
  * @return    The provider value
  */
  public final String getProvider() {
    return provider;
  }
  /**
  * SetName - set the name of the action
  *
  * @param name
  */
  public final void setName(String name) throws DortanorException {
    if (name == null) throw new DortanorException("Missing must attribute: actionkey_name");
      this.name = name;
    }
    /**
    * Gets the name attribute of the ActionKey object
    *
    * @return    The name
    */
    public final String getName() {
      return name;
    }
    /**
    * Sets the internal attribute of the ActionKey object
    *
    * @param isInternal  The new isinternal value
    */
    public final void setIsInternal(Boolean isInternal) throws DortanorException {
      // Rejecting null keeps isInternal non-null for every key that passes through this setter.
      if (isInternal == null) throw new DortanorException("Missing must attribute: actionkey_isinternal");
        this.isInternal = isInternal;
      }
      /**
      * Gets the internal attribute of the ActionKey object
      *
      * @return    The Boolean isInternal value
      */
      public final Boolean getIsInternal() {
        return isInternal;
      }
      
      // Conversion Methods: ----------------------------------------------------
      public String toString() {
        String actionKey = new StringBuffer().append("ActionKey=")
        .append("provider: ").append(getProvider())
        .append(", name: ").append(getName())
        .append(", isInternal: ").append(getIsInternal()).toString();
        
        return actionKey;
      }
      /**
      * Returns the XML form of this action key
      *
      * @return    XML string
      */
      public final String toXmlString() {
        return toOSH().toXmlString();
      }
      /**
      * Generate an Object State Holder of this action key
      *
      * @return    ObjectStateHolder
      */
      public ObjectStateHolder toOSH() {
        ObjectStateHolder osh = new ObjectStateHolder("actionkey",
        4);
        try {
          // A null provider or name is passed to the factory as it is. Any exception stops the
          // remaining attributes and is only logged, so a partial holder can come back.
          osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionkey_provider", getProvider()));
          osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionkey_name", getName()));
          osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("actionkey_isinternal", getIsInternal()));
        }
        catch (Exception ex) {
          cat.warn("Actionkey toOSH() failed", ex);
        }
        return osh;
      }
      // Object Methods: --------------------------------------------------------
      /**
      * Clone method
      *
      * @return    The cloned ActionKey
      */
      public final Object clone() {
        ActionKey cloneClass = null;
        try {
          // This is a shallow copy. The String and Boolean fields it shares cannot be changed, so
          // sharing them is harmless here.
          cloneClass = (ActionKey)super.clone();
        } catch (Exception ex) {}
        return cloneClass;
      }
    }
    //--------------------------------------------------------------------------------
