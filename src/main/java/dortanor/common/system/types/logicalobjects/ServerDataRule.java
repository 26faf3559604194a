/*
 * Holds a server data rule: its name, description, PQL name, flags and owner, plus its objects and
 * links, each kept in a Hashtable keyed by node number. A rule is filled either from an
 * ObjectStateHolder or from XML parsed into one; init validates the holder, reads the attributes
 * and loads links before objects. Removing a node by number also prunes the links or object
 * attributes that depend on it, so the two tables are edited together. toObjectStateHolder, toXML
 * and toDB turn the tables back into nested holders, and a static layout lists the attribute
 * names, including the nested object and link names.
 */
package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * ServerDataRule holds the objects and links of a server data rule.
 */
public class ServerDataRule implements Cloneable {


  /**
   * Logger used only when toObjectStateHolder or toDB fails.
   */
  private static final Category cat = Category.getInstance(ServerDataRule.class.getName());

  protected String name = null;
  protected String description = null;
  protected String pqlName = null;
  /**
   * Scratch lists, not the stored data: getObjects and getLinks clear and refill these from the
   * tables on every call and return them.
   */
  protected Vector serverDataObjectsVector = new Vector();
  protected Vector serverDataLinksVector = new Vector();
  /**
   * Objects and links keyed by node number; these tables are what every lookup, removal, clone and
   * conversion reads. A new entry with an existing node number replaces the old one, and a null
   * node number can't be stored because Hashtable rejects null keys.
   */
  protected Hashtable serverDataObjectsTable = new Hashtable();
  protected Hashtable serverDataLinksTable = new Hashtable();
  /**
   * These defaults match the values init falls back to when the matching attributes are missing.
   */
  protected boolean isActive = true;
  protected boolean nonActiveDelObjects = false;
  protected boolean delRuleDelObjects = true;
  protected String owner = null;

  /**
   * Shared attribute-name layout, filled once by the static block and returned as is by getLayout.
   */
  private static final ObjectLayout objectLayout = new ObjectLayout();

  static {
    prepareLayouts();
  }

  public ServerDataRule() {
    this.serverDataObjectsVector.clear();
    this.serverDataLinksVector.clear();
  }

  /**
   * This constructor receives an objectStateHolder that represents the Rule class
   * and initializes the rule from it.
   *
   * @param serverDataRuleSH ObjectStateHolder
   * @throws DortanorException
   */
  public ServerDataRule(ObjectStateHolder serverDataRuleSH) throws DortanorException {
    this.init(serverDataRuleSH);
  }

  /**
   * This constructor receive InputStream of objectStateHolder
   *
   * @param serverDataRuleInputStream InputStream of objectStateHolder
   * @throws DortanorException
   */
  public ServerDataRule(InputStream serverDataRuleInputStream) throws DortanorException {
    // The XML is first parsed into a holder, which then goes through the same validation and
    // loading as the holder constructor.
    ObjectStateHolder serverDataRuleSH = ObjectStateHolder.parseXml(serverDataRuleInputStream);
    this.init(serverDataRuleSH);
  }


  private void init(ObjectStateHolder serverDataRuleSH) throws DortanorException {
    // Validation runs before any field is set, so a holder with the wrong class, or without a name
    // or PQL name, fails with DortanorException before anything is loaded.
    this.checkValidity(serverDataRuleSH);
    // This local shadows the field; it reaches the field only through setIsActive below.
    boolean isActive = false;

    serverDataObjectsVector.clear();
    serverDataLinksVector.clear();

    AttributeStateHolder attrSH = serverDataRuleSH.getAttribute("serverdatarules_name");
    // checkValidity has proved that the name and PQL name attributes exist, so they are read
    // without a null check.
    this.setName((String) attrSH.getValue());
    attrSH = serverDataRuleSH.getAttribute("serverdatarules_description");
    if (attrSH != null) {
      this.setDescription((String) attrSH.getValue());
    }

    attrSH = serverDataRuleSH.getAttribute("serverdatarules_pqlname");
    this.setPqlName((String) attrSH.getValue());
    // A missing links attribute leaves attrSH null, and the resulting NullPointerException is
    // swallowed, so no links are loaded. A null value reaches setLinks, which ignores it. Links
    // load before objects, so a duplicate object node number in setObjects can prune links already
    // loaded that end at that node.
    attrSH = serverDataRuleSH.getAttribute("serverdatarules_links");
    try {
      this.setLinks((ObjectStateHolderVector) attrSH.getValue());
    } catch (NullPointerException ex) {
    }
    attrSH = serverDataRuleSH.getAttribute("serverdatarules_objects");
    if (attrSH != null) {
      this.setObjects((ObjectStateHolderVector) attrSH.getValue());
    }

    try {
      // A missing attribute or a null value makes the rule active. A value that is not a Boolean
      // raises ClassCastException, which is not caught.
      attrSH = serverDataRuleSH.getAttribute("serverdatarules_isactive");
      isActive = ((Boolean) attrSH.getValue()).booleanValue();
    } catch (NullPointerException ex) {
      isActive = true;
      this.setNonActiveDelObjects(false);
    }

    // For an active rule this resets nonActiveDelObjects to false, but the stored
    // nonactivedelobjects value read below is applied afterwards and wins.
    this.setIsActive(isActive);

    // A missing attribute or a null value falls back to true, the same as the field default.
    attrSH = serverDataRuleSH.getAttribute("serverdatarules_delruledelobjects");
    try {
      this.setDelRuleDelObjects(((Boolean) attrSH.getValue()).booleanValue());
    } catch (NullPointerException ex) {
      this.setDelRuleDelObjects(true);
    }

    attrSH = serverDataRuleSH.getAttribute("serverdatarules_nonactivedelobjects");
    try {
      this.setNonActiveDelObjects(((Boolean) attrSH.getValue()).booleanValue());
    } catch (NullPointerException ex) {
      this.setNonActiveDelObjects(false);
    }

    // A missing owner leaves the previous value, which is null for a newly built rule.
    attrSH = serverDataRuleSH.getAttribute("serverdatarules_owner");
    try {
      this.setOwner((String) attrSH.getValue());
    } catch (NullPointerException ex) {
    }
  }

  /**
   * Requires the exact object class name serverdatarules plus the name and PQL name attributes;
   * the description, links, objects, flags and owner are optional for init.
   */
  private static void checkValidity(ObjectStateHolder serverDataRuleSH) throws DortanorException {

    if (!serverDataRuleSH.getObjectClass().equals("serverdatarules")) {
      throw new DortanorException("Wrong className: " + serverDataRuleSH.getObjectClass());
    }
    if (serverDataRuleSH.getAttribute("serverdatarules_name") == null) {
      throw new DortanorException("Missing must attribute: serverdatarules_name");
    }
    if (serverDataRuleSH.getAttribute("serverdatarules_pqlname") == null) {
      throw new DortanorException("Missing must attribute: serverdatarules_pqlname");
    }


  }

  /**
   * set server data rule's name.
   *
   * @param name String
   */
  public final void setName(String name) {
    this.name = name;
  }

  /**
   * set server data rule's description.
   *
   * @param description String
   */
  public final void setDescription(String description) {
    this.description = description;
  }

  /**
   * set server data rule's pql name.
   *
   * @param pqlName String
   */
  public final void setPqlName(String pqlName) {
    this.pqlName = pqlName;
  }

  /**
   * set server data rule's links.
   *
   *
   * @param linksSHVector Vector
   *
   */
  public final void setLinks(ObjectStateHolderVector linksSHVector) throws DortanorException {

    // Adds to the links already held without clearing them. Each holder becomes a ServerDataLink,
    // and a later link with the same node number replaces the earlier one through the put in
    // addLink. A null vector changes nothing.
    if (linksSHVector != null) {

      for (int i = 0; i < linksSHVector.size(); i++) {
        ObjectStateHolder linkSH = linksSHVector.get(i);
        ServerDataLink link = new ServerDataLink(linkSH);

        Integer linkNodeNumber = link.getNodeNumber();
        if (this.serverDataLinksTable.get(linkNodeNumber) != null) {

        }
        this.addLink(link);
      }
    }
  }

  /**
   * set server data rule's links.
   *
   *
   * @param linksVector Vector
   *
   */
  public final void setLinks(Vector linksVector) {

    // Every element must be a ServerDataLink, or a ClassCastException is thrown. Only the scratch
    // vector is cleared, not the table, so links already held stay unless a new link shares their
    // node number; null input likewise leaves the table as it is.
    if (linksVector != null) {
      serverDataLinksVector.clear();
      for (int i = 0; i < linksVector.size(); i++) {
        ServerDataLink serverDataLink = (ServerDataLink) linksVector.get(i);

        this.addLink(serverDataLink);
      }
    } else {
      serverDataLinksVector.clear();
    }
  }

  /**
   * set server data rule's objects.
   *
   *
   * @param objectsSHVector Vector
   *
   */
  public final void setObjects(ObjectStateHolderVector objectsSHVector) throws DortanorException {

    // Merges into the objects already held. When a node number is already present,
    // removeObjectByNodeNumber runs first, so if the old object's type of action is 1 the links
    // ending at that node are dropped before the new object is stored.
    if (objectsSHVector != null) {

      for (int i = 0; i < objectsSHVector.size(); i++) {
        ObjectStateHolder objectsSH = objectsSHVector.get(i);
        ServerDataObject object = new ServerDataObject(objectsSH);

        Integer nodeNumber = object.getNodeNumber();
        if (this.serverDataObjectsTable.get(nodeNumber) != null) {
          this.removeObjectByNodeNumber(nodeNumber);
        }
        this.addObject(object);
      }
    }
  }

  /**
   * Stores or replaces by node number without touching links; call removeObjectByNodeNumber first
   * when dependent links must go.
   */
  public final void addObject(ServerDataObject object) {
    this.serverDataObjectsTable.put(object.getNodeNumber(), object);
  }

  /**
   * set server data rule's objects.
   *
   *
   * @param objectsVector Vector
   *
   */
  public final void setObjects(Vector objectsVector) {

    // Replaces all objects: the table is cleared first, so the duplicate check sees only earlier
    // entries of the same list. For example, two objects with node 7 leave the second one stored,
    // after removeObjectByNodeNumber has run for the first.
    if (objectsVector != null) {
      this.serverDataObjectsVector.clear();
      this.serverDataObjectsTable.clear();
      for (int i = 0; i < objectsVector.size(); i++) {
        ServerDataObject serverDataObject = (ServerDataObject) objectsVector.get(i);
        Integer nodeNumber = serverDataObject.getNodeNumber();
        if (this.serverDataObjectsTable.get(nodeNumber) != null) {
          this.removeObjectByNodeNumber(nodeNumber);
        }
        this.addObject(serverDataObject);
      }
    } else {
      this.serverDataObjectsTable.clear();
      this.serverDataObjectsVector.clear();
    }
  }

  /**
   * set the server data rule's isActive value
   *
   * @param isActive boolean
   */
  public final void setIsActive(boolean isActive) {
    this.isActive = isActive;
    // Only activation forces nonActiveDelObjects to false; deactivating leaves it as it was.
    if (this.isActive == true) {
      this.setNonActiveDelObjects(false);
    }
  }

  /**
   * set the string representing the owner of the rule.
   *
   * @param owner String
   */
  public final void setOwner(String owner) {
    this.owner = owner;
  }

  /**
   * used to set the the state of the rule to inactive mode and del the objects.
   *
   */
  public final void setNonActiveDelObjects() {
    // Only sets the flag; isActive is not changed here.
    this.nonActiveDelObjects = true;
  }

  /**
   * set the server data rule's nonActiveDelObjects value
   *
   * @param nonActiveDelObjects boolean
   */
  public final void setNonActiveDelObjects(boolean nonActiveDelObjects) {
    this.nonActiveDelObjects = nonActiveDelObjects;
  }

  /**
   * set the server data rule's DelRuleDelObjects value
   *
   * @param delRuleDelObjects boolean
   */
  public final void setDelRuleDelObjects(boolean delRuleDelObjects) {
    this.delRuleDelObjects = delRuleDelObjects;
  }

  /**
   * get rule's name
   *
   *
   * @return String
   */
  public final String getName() {

    return this.name;
  }

  /**
   * get rule's description
   *
   *
   * @return String
   */
  public final String getDescription() {

    return this.description;
  }

  /**
   * get server data rule's pql name
   *
   *
   * @return String
   */
  public final String getPqlName() {

    return this.pqlName;
  }

  /**
   * get rule's links
   *
   *
   * @return Vector
   */
  public final Vector getLinks() {

    // The vector is rebuilt from the table on each call and returned as the shared field, so a
    // vector obtained earlier is cleared and refilled by later calls. Its order follows Hashtable
    // iteration, not insertion.
    serverDataLinksVector.clear();

    Iterator linksIter = this.serverDataLinksTable.values().iterator();
    while (linksIter.hasNext()) {

      ServerDataLink link = (ServerDataLink) linksIter.next();
      this.serverDataLinksVector.add(link);
    }
    return this.serverDataLinksVector;
  }

  /**
   * get rule's objects
   *
   *
   * @return Vector
   */
  public final Vector getObjects() {
    // Same rebuild as getLinks: the returned vector is the shared field, so later calls clear and
    // refill it.
    this.serverDataObjectsVector.clear();

    Iterator objectsIter = this.serverDataObjectsTable.values().iterator();
    while (objectsIter.hasNext()) {
      ServerDataObject object = (ServerDataObject) objectsIter.next();
      this.serverDataObjectsVector.add(object);
    }
    return this.serverDataObjectsVector;
  }

  /**
   * remove the object and related links for this object.
   *
   * @param nodeNumber Integer
   *
   */
  public final void removeObjectByNodeNumber(Integer nodeNumber) {

    // Builds a new objects table without the matching object. isLink stays true when no object has
    // this node number, and the number is then treated as a link's.
    Hashtable tempObjectsTable = new Hashtable();
    boolean isLink = true;
    ServerDataObject serverDataObject = null;
    Vector newAttributesVector = null;
    Iterator objectsIter = this.serverDataObjectsTable.values().iterator();
    while (objectsIter.hasNext()) {
        ServerDataObject object = (ServerDataObject) objectsIter.next();
        Integer localNodeNumber = object.getNodeNumber();
        // Compares by int value, so nodeNumber must not be null.
        if (localNodeNumber.intValue() != nodeNumber.intValue()) {
            tempObjectsTable.put(localNodeNumber, object);
        } else {
            isLink = false;
            serverDataObject = object;
        }
    }

    // An object was removed; the links that touch it are dropped only when its type of action is
    // 1.
    if (!isLink) {
        Hashtable tempLinksTable = new Hashtable();
        Iterator linksIter = this.serverDataLinksTable.values().iterator();
        while (linksIter.hasNext()) {
            ServerDataLink serverDataLink = (ServerDataLink) linksIter.next();
            Integer linkNodeNumber = serverDataLink.getNodeNumber();
            Integer linkEnd1 = serverDataLink.getConnectionNodeNumber1();
            Integer linkEnd2 = serverDataLink.getConnectionNodeNumber2();
            // Parsed as (neither end is the node AND action is 1) OR action is not 1. For example,
            // removing node 5 with action 1 drops a link with ends 5 and 8 and keeps one with ends
            // 3 and 8; with action 2 both links are kept.
            if (!nodeNumber.equals(linkEnd1) && !nodeNumber.equals(linkEnd2)
                    && serverDataObject.getTypeOfAction().intValue() == 1
                    || serverDataObject.getTypeOfAction().intValue() != 1) {
                tempLinksTable.put(linkNodeNumber, serverDataLink);
            }

        }
        this.serverDataLinksTable = tempLinksTable;
    }

    // The new objects table is installed before the link branch, so the attribute pruning below
    // walks only the remaining objects.
    this.serverDataObjectsTable = tempObjectsTable;

    // No object matched: remove the link with this node number, if there is one, and prune object
    // attributes whose source is one of that link's ends.
    if (isLink) {
        Hashtable tempLinksTable = new Hashtable();
        Iterator linksIter = this.serverDataLinksTable.values().iterator();
        while (linksIter.hasNext()) {
            ServerDataLink serverDataLink = (ServerDataLink) linksIter.next();
            Integer linkNodeNumber = serverDataLink.getNodeNumber();
            Integer localNodeNumber = serverDataLink.getNodeNumber();
            Integer linkEnd1 = serverDataLink.getConnectionNodeNumber1();
            Integer linkEnd2 = serverDataLink.getConnectionNodeNumber2();
            // Links that don't match are copied; the matching link is left out and triggers the
            // attribute pass.
            if (localNodeNumber.intValue() != nodeNumber.intValue()) {
                tempLinksTable.put(linkNodeNumber, serverDataLink);
            } else {
                // drop object attributes that are taken from the removed link's end nodes
                objectsIter = this.serverDataObjectsTable.values().iterator();
                while (objectsIter.hasNext()) {
                    serverDataObject = (ServerDataObject) objectsIter.next();
                    localNodeNumber = serverDataObject.getNodeNumber();
                    Vector attributesVector = serverDataObject.getAttributesVector();
                    newAttributesVector = new Vector();
                    for (int i = 0; i < attributesVector.size(); i++) {
                        ServerDataAttribute serverDataAttribute = (ServerDataAttribute) attributesVector.get(i);
                        Vector attrAttributesVector = serverDataAttribute.getAttributesVector();
                        for (int k = 0; k < attrAttributesVector.size(); k++) {
                            ClassAttr4ServerLogic classAttr = (ClassAttr4ServerLogic) attrAttributesVector.get(k);
                            // The source node is the negated getNodeNum, and 0 means no source.
                            // For example, getNodeNum -5 gives source node 5, which is skipped
                            // when the removed link ends at 5; getNodeNum 0 gives null and is
                            // never skipped.
                            int getFromNodeInt = (-1) * classAttr.getNodeNum();
                            Integer getFromNode = new Integer(getFromNodeInt);
                            if (getFromNodeInt == 0) {
                                getFromNode = null;
                            }
                            if (getFromNode != null && (getFromNode.equals(linkEnd1) || getFromNode.equals(linkEnd2))) {
                                continue;
                            } else {
                                // An attribute is kept when at least one of its entries is not
                                // sourced from the link's ends, and it is added once even if
                                // several entries qualify. An attribute with no entries is
                                // dropped.
                                if (!newAttributesVector.contains(serverDataAttribute)) {
                                    newAttributesVector.add(serverDataAttribute);
                                }
                            }
                        }
                    }
                    // Objects are changed in place and put back under the same key, so the table's
                    // key set does not change.
                    serverDataObject.setAttributes(newAttributesVector);
                    this.serverDataObjectsTable.put(localNodeNumber, serverDataObject);
                }
            }
        }
        this.serverDataLinksTable = tempLinksTable;
    }

  }

  /**
   * get the object (static or link) associated with the nodeNumber.
   *
   * @param nodeNumber Integer
   *
   * @return ServerDataBasicType
   */
  public final ServerDataBasicType getObjectByNodeNumber(Integer nodeNumber) {
    // Objects are searched first and shadow a link with the same node number. Links are searched
    // only when no object matches, and null is returned when neither matches. nodeNumber must not
    // be null, since it is compared by int value.
    ServerDataBasicType returnedObject = null;
    boolean isLink = true;
    Iterator objectsIter = this.serverDataObjectsTable.values().iterator();
    while (objectsIter.hasNext()) {
      ServerDataObject serverDataObject = (ServerDataObject) objectsIter.next();
      Integer localNodeNumber = serverDataObject.getNodeNumber();
      if (localNodeNumber.intValue() == nodeNumber.intValue()) {
        returnedObject = serverDataObject;
        isLink = false;
        break;
      }
    }

    if (isLink) {

      Iterator linksIter = this.serverDataLinksTable.values().iterator();
      while (linksIter.hasNext()) {
        ServerDataLink serverDataLink = (ServerDataLink) linksIter.next();
        Integer localNodeNumber = serverDataLink.getNodeNumber();
        if (localNodeNumber.intValue() == nodeNumber.intValue()) {
          returnedObject = serverDataLink;
        }
      }
    }
    return returnedObject;
  }

  /**
   * get rule's isActive value
   *
   *
   * @return boolean
   */
  public final boolean getIsActive() {

    return this.isActive;
  }

  /**
   * get rule's nonActiveDelObjects value
   *
   *
   * @return boolean
   */
  public final boolean getNonActiveDelObjects() {

    return this.nonActiveDelObjects;
  }

  /**
   * get rule's DelRuleDelObjects value
   *
   * @return boolean
   */
  public final boolean getDelRuleDelObjects() {
    return this.delRuleDelObjects;
  }

  /**
   * get rule's owner
   *
   *
   * @return String
   */
  public final String getOwner() {

    return this.owner;
  }

  public void addLink(ServerDataLink serverDataLink) {
    this.serverDataLinksTable.put(serverDataLink.getNodeNumber(), serverDataLink);

  }

  public final ObjectStateHolder toObjectStateHolder() {

    // Any exception while building is logged, and the holder is still returned with only the
    // attributes set up to that point, so callers get no error signal.
    ObjectStateHolder serverDataRuleSH = new ObjectStateHolder("serverdatarules", 4);

    try {
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_name", this.getName()));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_description", this.getDescription(), 0));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_pqlname", this.getPqlName(), 0));

      ObjectStateHolderVector linksSHVector = new ObjectStateHolderVector();

      // Links and objects are written in Hashtable iteration order, which need not match the order
      // they were added.
      Iterator linksIter = this.serverDataLinksTable.values().iterator();
      while (linksIter.hasNext()) {
        ServerDataLink link = (ServerDataLink) linksIter.next();
        ObjectStateHolder linkSH = link.toObjectStateHolder();
        linksSHVector.add(linkSH);
      }

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_links", linksSHVector, 14, "serverdatalink"));

      ObjectStateHolderVector objectsSHVector = new ObjectStateHolderVector();

      Iterator objectsIter = this.serverDataObjectsTable.values().iterator();
      while (objectsIter.hasNext()) {
        ServerDataObject object = (ServerDataObject) objectsIter.next();
        ObjectStateHolder objectSH = object.toObjectStateHolder();
        objectsSHVector.add(objectSH);
      }

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_objects", objectsSHVector, 14, "serverdataobject"));

      // The flags are written as Boolean objects, which is the type init reads back through
      // booleanValue.
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_isactive", Boolean.valueOf(this.getIsActive()), 0));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_nonactivedelobjects", Boolean.valueOf(this.getNonActiveDelObjects()), 0));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_delruledelobjects", Boolean.valueOf(this.getDelRuleDelObjects()), 0));

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_owner", this.getOwner(), 0));

    } catch (Exception ex) {

      cat.error("ServerDataRule toObjectStateHolder() failed " + ex);
    }


    return serverDataRuleSH;

  }

  public final String toXML() {
    // Serializes the holder from toObjectStateHolder, so after a logged failure the partly built
    // holder is serialized as is.
    ObjectStateHolder serverDataRuleSH = this.toObjectStateHolder();
    return serverDataRuleSH.toXmlString();
  }

  public final ObjectStateHolder toDB() {

    // Same attribute set as toObjectStateHolder, but each link and object contributes its own toDB
    // form; failures are logged and handled the same way.
    ObjectStateHolder serverDataRuleSH = new ObjectStateHolder("serverdatarules", 4);

    try {
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_name", this.getName()));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_description", this.getDescription(), 0));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_pqlname", this.getPqlName(), 0));

      ObjectStateHolderVector linksSHVector = new ObjectStateHolderVector();

      Iterator linksIter = this.serverDataLinksTable.values().iterator();
      while (linksIter.hasNext()) {
        ServerDataLink link = (ServerDataLink) linksIter.next();
        ObjectStateHolder linkSH = link.toDB();
        linksSHVector.add(linkSH);
      }

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_links", linksSHVector, 14, "serverdatalink"));

      ObjectStateHolderVector objectsSHVector = new ObjectStateHolderVector();

      Iterator objectsIter = this.serverDataObjectsTable.values().iterator();
      while (objectsIter.hasNext()) {
        ServerDataObject object = (ServerDataObject) objectsIter.next();
        ObjectStateHolder objectSH = object.toDB();
        objectsSHVector.add(objectSH);
      }

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_objects", objectsSHVector, 14, "serverdataobject"));

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_isactive", Boolean.valueOf(this.getIsActive()), 0));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_nonactivedelobjects", Boolean.valueOf(this.getNonActiveDelObjects()), 0));
      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_delruledelobjects", Boolean.valueOf(this.getDelRuleDelObjects()), 0));

      serverDataRuleSH.setAttribute(new AttributeStateHolder("serverdatarules_owner", this.getOwner(), 0));

    } catch (Exception ex) {

      cat.error("ServerDataRule toObjectStateHolder() failed " + ex);
    }


    return serverDataRuleSH;
  }


  public final Object clone() {
    ServerDataRule cloneClass = null;
    try {
      // super.clone copies the scalar fields. The tables and scratch vectors are then replaced
      // with new ones, so the clone shares no collection with this rule and holds clones of each
      // link and object, keyed by the clone's node number.
      cloneClass = (ServerDataRule) super.clone();
      cloneClass.serverDataLinksVector = new Vector();
      cloneClass.serverDataObjectsVector = new Vector();
      cloneClass.serverDataLinksTable = new Hashtable();
      cloneClass.serverDataObjectsTable = new Hashtable();
      Iterator linksIter = this.serverDataLinksTable.values().iterator();
      Iterator objectsIter = this.serverDataObjectsTable.values().iterator();
      while (linksIter.hasNext()) {
        ServerDataLink serverDataLink = (ServerDataLink) linksIter.next();
        ServerDataLink clonedServerDataLink = (ServerDataLink) serverDataLink.clone();

        cloneClass.serverDataLinksTable.put(clonedServerDataLink.getNodeNumber(), clonedServerDataLink);
      }

      while (objectsIter.hasNext()) {
        ServerDataObject serverDataObject = (ServerDataObject) objectsIter.next();
        ServerDataObject clonedServerDataObject = (ServerDataObject) serverDataObject.clone();

        cloneClass.serverDataObjectsTable.put(clonedServerDataObject.getNodeNumber(), clonedServerDataObject);
      }

    } catch (Exception ex) {
    }
    // Exceptions are swallowed: null is returned if super.clone failed; otherwise the clone holds
    // only the entries copied before the failure.
    return cloneClass;
  }


  /**
   * Runs once, from the static block. Nested attribute names get the collection attribute and a
   * dot as a prefix; for example, an object layout entry x becomes serverdatarules_objects.x. It
   * reads the ServerDataObject and ServerDataLink layouts during this class's initialization.
   */
  private static void prepareLayouts() {


    objectLayout.add("serverdatarules_description");
    objectLayout.add("serverdatarules_isactive");
    objectLayout.add("serverdatarules_description");
    objectLayout.add("serverdatarules_name");
    objectLayout.add("serverdatarules_owner");
    objectLayout.add("serverdatarules_pqlname");
    objectLayout.add("serverdatarules_nonactivedelobjects");
    objectLayout.add("serverdatarules_delruledelobjects");

    ObjectLayout serverDataObjectLayout = ServerDataObject.getLayout();
    Iterator iter = serverDataObjectLayout.iterator();
    while (iter.hasNext()) {
      String attrName = (String) iter.next();
      objectLayout.add(new StringBuffer().append("serverdatarules_objects").append(".").append(attrName).toString());
    }

    ObjectLayout serverDataLinkLayout = ServerDataLink.getLayout();
    iter = serverDataLinkLayout.iterator();
    while (iter.hasNext()) {
      String attrName = (String) iter.next();
      objectLayout.add(new StringBuffer().append("serverdatarules_links").append(".").append(attrName).toString());
    }

  }

  /**
   * Returns the shared static instance, so a change made by one caller is seen by every other
   * caller.
   */
  public static ObjectLayout getLayout() {

    return objectLayout;
  }


}
