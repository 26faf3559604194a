/*
 * Extends the base server-data record with two link ends, each given by a node number and a class,
 * plus a fictive flag from which a create flag is derived. The reading constructor lets the base
 * class parse the shared fields, then checks and reads the link-specific ones. toObjectStateHolder
 * and toDB rebuild a serverdatalink holder from the same fields and differ only in the form of the
 * nested attributes. toOSHRealType builds a holder of the record's own class name that joins two
 * given end holders. Static initialization adds the link attribute names to the layout object it
 * shares with the base class.
 */
package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.EventTools;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public final class ServerDataLink extends ServerDataBasicType {
  private static final Category cat = Category.getInstance(ServerDataLink.class.getName());
  protected Integer connectionNodeNumber1 = null;
  protected String connectionNodeClass1 = null;
  protected Integer connectionNodeNumber2 = null;
  protected String connectionNodeClass2 = null;
  /**
   * Once setFictiveLink has run, createLink holds the opposite of fictiveLink; if it never runs,
   * the defaults describe a non-fictive link with create set.
   */
  protected boolean createLink = true;
  protected boolean fictiveLink = false;
  /**
   * This is the same ObjectLayout instance the base class returns, not a copy, so the names added
   * in prepareLayouts also appear in ServerDataBasicType.getLayout once this class is initialized.
   */
  private static final ObjectLayout objectLayout = ServerDataBasicType.getLayout();

  static {
    prepareLayouts();
  }

  public ServerDataLink() {
    super();
  }

  public ServerDataLink(ObjectStateHolder serverDataObjSH) throws DortanorException {
    // The base constructor runs first and accepts three class names; the stricter check after it
    // rejects anything but serverdatalink, so a serverdataobject holder fails only after the base
    // fields were read.
    super(serverDataObjSH);
    ServerDataLink.checkValidity(serverDataObjSH);
    AttributeStateHolder attrSH = null;

    // checkValidity has guaranteed that the four end entries exist, so these getAttribute calls
    // return holders; a null value inside one is stored as it is.
    attrSH = (AttributeStateHolder) serverDataObjSH.
        getAttribute("serverdatalink_connectionnodenumber1");
    setConnectionNodeNumber1( (Integer) attrSH.getValue());

    attrSH = (AttributeStateHolder) serverDataObjSH.
        getAttribute("serverdatalink_connectionnodeclass1");
    setConnectionNodeClass1( (String) attrSH.getValue());

    attrSH = (AttributeStateHolder) serverDataObjSH.
        getAttribute("serverdatalink_connectionnodenumber2");
    setConnectionNodeNumber2( (Integer) attrSH.getValue());

    attrSH = (AttributeStateHolder) serverDataObjSH.
        getAttribute("serverdatalink_connectionnodeclass2");
    setConnectionNodeClass2( (String) attrSH.getValue());

    // The fictive entry is optional. An absent entry (null holder) or a null Boolean, which fails
    // unboxing in setFictiveLink, throws NullPointerException and is caught, keeping fictiveLink
    // false and createLink true; a value of another type throws ClassCastException, which leaves
    // the constructor.
    try {
      attrSH = (AttributeStateHolder) serverDataObjSH.
          getAttribute("serverdatalink_fictivetype");
      setFictiveLink( (Boolean) attrSH.getValue());

    }
    catch (NullPointerException ex) {}

  }

  private static void checkValidity(ObjectStateHolder serverDataObjSH) throws
      DortanorException {
    // Only serverdatalink is accepted here, and all four end entries are mandatory; the fictive
    // type is not required.
    if (! (serverDataObjSH.getObjectClass().equals("serverdatalink"))) {
      throw new DortanorException("Wrong className: " +
                                 serverDataObjSH.getObjectClass());
    }

    if (serverDataObjSH.getAttribute("serverdatalink_connectionnodenumber1") ==
        null) {
      throw new DortanorException(
          "Missing must attribute: serverdatalink_connectionnodenumber1");
    }
    if (serverDataObjSH.getAttribute("serverdatalink_connectionnodeclass1") ==
        null) {
      throw new DortanorException(
          "Missing must attribute: serverdatalink_connectionnodeclass1");
    }
    if (serverDataObjSH.getAttribute("serverdatalink_connectionnodenumber2") ==
        null) {
      throw new DortanorException(
          "Missing must attribute: serverdatalink_connectionnodenumber2");
    }
    if (serverDataObjSH.getAttribute("serverdatalink_connectionnodeclass2") ==
        null) {
      throw new DortanorException(
          "Missing must attribute: serverdatalink_connectionnodeclass2");
    }
  }

  public final void setConnectionNodeNumber1(Integer connectionNodeNumber1) {
    this.connectionNodeNumber1 = connectionNodeNumber1;
  }

  public final void setConnectionNodeClass1(String connectionNodeClass1) {
    this.connectionNodeClass1 = connectionNodeClass1;
  }

  public final void setConnectionNodeNumber2(Integer connectionNodeNumber2) {
    this.connectionNodeNumber2 = connectionNodeNumber2;
  }

  public final void setConnectionNodeClass2(String connectionNodeClass2) {
    this.connectionNodeClass2 = connectionNodeClass2;
  }

  /**
   * The Boolean is unboxed on assignment, so null throws NullPointerException before either flag
   * changes; for example, true gives fictiveLink true and createLink false.
   */
  public final void setFictiveLink(Boolean fictiveLink) {
    this.fictiveLink = fictiveLink;
    setCreate(!this.fictiveLink);
  }

  /*
   * create is derived from fictiveLink, so it is only set from setFictiveLink.
   */
  private final void setCreate(Boolean createLink) {
    this.createLink = createLink;
  }

  public final Integer getConnectionNodeNumber1() {
    return connectionNodeNumber1;
  }

  public final Integer getConnectionNodeNumber2() {
    return connectionNodeNumber2;
  }

  public final String getConnectionNodeClass1() {
    return connectionNodeClass1;
  }

  public final String getConnectionNodeClass2() {
    return connectionNodeClass2;
  }

  public final boolean getFictiveLink() {
    return fictiveLink;
  }

  public final boolean getCreate() {
    return createLink;
  }

  /**
   * Nested attributes come from the name table, one per name, and are stored with every scalar
   * field. If any setAttribute throws, the error is logged and the holder is returned with only
   * the attributes set before the failure.
   */
  public final ObjectStateHolder toObjectStateHolder() {
    ObjectStateHolder linkSH = new ObjectStateHolder("serverdatalink",
        4);
    ObjectStateHolderVector attributesSHVector = toObjectStateHolderVector();
    try {
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_attributes", attributesSHVector,
          14,
          "serverdataattribute"));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_classname", getClassName(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_nodenumber", getNodeNumber(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodeclass1", getConnectionNodeClass1(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodenumber1", getConnectionNodeNumber1(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodeclass2", getConnectionNodeClass2(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodenumber2", getConnectionNodeNumber2(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_fictivetype", Boolean.valueOf(getFictiveLink()),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_typeofaction", getTypeOfAction(),
          0));

    }
    catch (Exception ex) {
      cat.error("ServerDataLink toObjectStateHolder() failed " + ex);
    }
    return linkSH;
  }

  /**
   * Builds the same fields in the same order as toObjectStateHolder; only the nested attributes
   * come from toDBVector.
   */
  public final ObjectStateHolder toDB() {
    ObjectStateHolder linkSH = new ObjectStateHolder("serverdatalink",
        4);
    ObjectStateHolderVector attributesSHVector = toDBVector();
    try {
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_attributes", attributesSHVector,
          14,
          "serverdataattribute"));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_classname", getClassName(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_nodenumber", getNodeNumber(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodeclass1", getConnectionNodeClass1(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodenumber1", getConnectionNodeNumber1(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodeclass2", getConnectionNodeClass2(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_connectionnodenumber2", getConnectionNodeNumber2(),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatalink_fictivetype", Boolean.valueOf(getFictiveLink()),
          0));
      linkSH.setAttribute(new AttributeStateHolder(
          "serverdatabasic_typeofaction", getTypeOfAction(),
          0));

    }
    catch (Exception ex) {
      cat.error("ServerDataLink toObjectStateHolder() failed " + ex);
    }
    return linkSH;
  }

  public final ObjectStateHolder toOSHRealType(ObjectStateHolder end1,
                                               ObjectStateHolder end2,
                                               String ruleName) throws
      DortanorException {
    try {
      String attrName = "";
      String attrType = "";
      Object attrValue = "";
      //create object without attributes. attributes will later be set - one by one.
      ObjectStateHolder linkSH = new ObjectStateHolder(getClassName(),
          6);
      // Walks the vector, not the name table, so attributes sharing a name are each converted and
      // set in turn. Unlike ServerDataObject.toOSHRealType, a NullPointerException from
      // EventTools.getObject is not skipped; it reaches the outer catch and fails the whole call.
      for (int i = 0; i < getAttributesVector().size(); i++) {

        ServerDataAttribute serverDataAttribute = (ServerDataAttribute)
            getAttributesVector().get(i);
        attrName = serverDataAttribute.getName();
        attrType = serverDataAttribute.getType();
        attrValue = serverDataAttribute.getValue();
        attrValue = EventTools.getObject(attrType, attrValue);
        linkSH.setAttribute(new AttributeStateHolder(attrName, attrValue));
      }
      linkSH.setAttribute(new AttributeStateHolder("link_end1", end1));
      linkSH.setAttribute(new AttributeStateHolder("link_end2", end2));
      CmdbObjectID id = null;
      linkSH.setAttribute(new AttributeStateHolder("root_container", id));
      // The data source joins the fixed prefix and the rule name, so ruleName r1 gives
      // serverdata.r1.
      String dataSource = SERVER_DATA_SOURCE + ruleName;
      linkSH.setAttribute(new AttributeStateHolder("data_source", dataSource));
      return linkSH;
    }
    catch (Exception ex) {
      // Any failure, including a conversion error, is rethrown as DortanorException carrying the
      // original's text, so callers see one exception type.
      throw new DortanorException(
          "failed to create ObjectStateHolder from ServerDataLink. " +
          ex);
    }
  }

  public final Object clone() {
    ServerDataLink cloneClass = null;
    try {
      // The base clone already supplies fresh collections and cloned attributes. The link fields
      // are Integers, Strings and booleans, which cannot be changed, so sharing them with the
      // original affects neither; on failure null is returned.
      cloneClass = (ServerDataLink) super.clone();
    }
    catch (Exception ex) {}
    return cloneClass;
  }

  /**
   * Runs after the base class has added its own layout names, since the superclass is initialized
   * before this class's static block runs.
   */
  private static void prepareLayouts() {
    objectLayout.add("serverdatalink_connectionnodeclass1");
    objectLayout.add("serverdatalink_connectionnodeclass2");
    objectLayout.add("serverdatalink_connectionnodenumber1");
    objectLayout.add("serverdatalink_connectionnodenumber2");
    objectLayout.add("serverdatalink_fictivetype");
  }

  public static ObjectLayout getLayout() {
    return objectLayout;
  }
}
