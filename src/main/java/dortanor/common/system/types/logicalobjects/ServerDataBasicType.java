/*
 * Holds one server-data record: its class name, node number, action type, container name and a
 * list of ServerDataAttribute entries, built either from an ObjectStateHolder or through setters.
 * Attributes live in three parallel collections: an insertion-ordered vector, a name-to-attribute
 * table and a name set. addObjectAttribute keeps them in step, and both setAttributes methods
 * clear them together before refilling. The to...Vector methods turn the table back into
 * ObjectStateHolders for subclasses to wrap, and a static layout lists the attribute names the
 * serialized form can carry.
 */
package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class ServerDataBasicType implements Cloneable
{
	static final Category cat = Category.getInstance(ServerDataBasicType.class.getName());
	/**
	 * Keeps every accepted attribute in insertion order, including several with the same name; the
	 * table and set below keep one entry per name, with a later attribute replacing an earlier one
	 * in the table.
	 */
	protected Vector attributesVector = new Vector();
	protected Integer nodeNumber = null;
	protected String className = null;
	protected String containerName = null;
	protected Integer typeOfAction = null;
	/**
	 * Separate from the three attribute collections: the setAttributes methods leave it untouched,
	 * it is replaced only through setAttributesByAttrName, and clone gives the copy a new empty
	 * table.
	 */
	protected Hashtable attributesByAttrName = new java.util.Hashtable();
	//Match attribute name to ServerDataAttribute instance
	//(with all attribute data in it)
	private Hashtable serverDataAttributeByAttrName = new java.util.Hashtable();
	//Hold the names of all ServerDataAttributes
	private java.util.HashSet allServerDataAttributes = new java.util.HashSet();
	
	public final static String SERVER_DATA_SOURCE = "serverdata.";
	public final static int ACTION_TYPE_CREATE = 1;
	public final static int ACTION_TYPE_DELETE = 2;
	public final static int ACTION_TYPE_UPDATE = 3;

	/**
	 * Filled once during static initialization by prepareLayouts, after this field has been
	 * initialized, since the field comes first in the class.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();

	static { prepareLayouts();}

	public ServerDataBasicType() 
	{
	}
  
    public ServerDataBasicType(ObjectStateHolder serverSataObjSH) throws DortanorException 
	{
    	// Validation runs before any field is set, so a holder of the wrong class or without a
    	// nodenumber or classname entry throws DortanorException and leaves nothing half-built.
    	checkValidity(serverSataObjSH);
        AttributeStateHolder attrSH = null;
        attrSH = (AttributeStateHolder)serverSataObjSH.getAttribute("serverdatabasic_classname");
        setClassName((String)attrSH.getValue());
        try 
		{
			// When the holder has no attributes entry, getAttribute returns null and getValue
			// throws NullPointerException, which is caught so the record has no attributes; a null
			// value is also accepted because setAttributes ignores null.
			attrSH = (AttributeStateHolder)serverSataObjSH.getAttribute("serverdatabasic_attributes");
	        setAttributes((ObjectStateHolderVector)attrSH.getValue());
        } 
		catch (NullPointerException ex) 
		{
		}
        attrSH = (AttributeStateHolder)serverSataObjSH.getAttribute("serverdatabasic_nodenumber");
        setNodeNumber((Integer)attrSH.getValue());
        attrSH = (AttributeStateHolder)serverSataObjSH.getAttribute("serverdatabasic_typeofaction");
        // An absent entry (null holder) or a value that is not an Integer lands in the catch, so
        // the action type defaults to ACTION_TYPE_CREATE.
        try
        {
        	setTypeOfAction((Integer)attrSH.getValue());
        }
        catch(Exception ex)
        {
        	setTypeOfAction(new Integer(ACTION_TYPE_CREATE));
        }
    }
 
  	private static void checkValidity(ObjectStateHolder serverSataObjSH) throws DortanorException
    {
        if(!serverSataObjSH.getObjectClass().equals("serverdatabasic")  &&
           !serverSataObjSH.getObjectClass().equals("serverdataobject") &&
           !serverSataObjSH.getObjectClass().equals("serverdatalink") )
            throw new DortanorException("Wrong className: " + serverSataObjSH.getObjectClass());
        if(serverSataObjSH.getAttribute("serverdatabasic_nodenumber") == null)
            throw new DortanorException("Missing must attribute: serverdatabasic_nodenumber");
        if(serverSataObjSH.getAttribute("serverdatabasic_classname") == null)
            throw new DortanorException("Missing must attribute: serverdatabasic_classname");
    
	}
  
    private final void setAttributes(ObjectStateHolderVector attributesSHVector) throws DortanorException
    {
        if(attributesSHVector != null)
        {
        	// The collections are cleared only for a non-null vector. Each entry is wrapped in a
        	// new ServerDataAttribute and passes the same empty-value filter, so 3 entries with
        	// one empty value leave 2 attributes.
        	serverDataAttributeByAttrName.clear();
      		attributesVector.clear();
      		allServerDataAttributes.clear();
            for(int i = 0; i < attributesSHVector.size(); i++) 
			{
                ObjectStateHolder objAttrSH = (ObjectStateHolder)attributesSHVector.get(i);
                ServerDataAttribute serverDataAttribute = new ServerDataAttribute(objAttrSH);
                addObjectAttribute(serverDataAttribute);
            }
        }
    }

  public final void setAttributes(Vector attributesVector) //Vector of ServerDataAttribute
	{
  		if(attributesVector != null)
  		{
			// The given attribute objects are stored as they are; a null vector keeps the current
			// attributes, while an empty one removes them all.
			this.attributesVector.clear();
			serverDataAttributeByAttrName.clear();
			allServerDataAttributes.clear();
  			for(int i=0; i < attributesVector.size(); i++) 
  			{
				ServerDataAttribute serverDataAttribute = (ServerDataAttribute)attributesVector.get(i);
				addObjectAttribute(serverDataAttribute);
  			}
  		}
	}

  public final void setClassName(String className)
  {
      this.className = className;
  }

  public final void setNodeNumber(Integer nodeNumber)
  {
      this.nodeNumber = nodeNumber;
  }

  public final void setTypeOfAction(Integer typeOfAction)
  {
      this.typeOfAction = typeOfAction;
  }

  /**
   * Returns the live vector, so adding to it directly bypasses the name table and set that
   * addObjectAttribute keeps in step.
   */
  public final Vector getAttributesVector()
  {
      return this.attributesVector;
  }

  public final void addObjectAttribute(ServerDataAttribute serverDataAttribute)
  {
    // attributes with a null or empty value are not added
    if(serverDataAttribute.getValueString() != null && serverDataAttribute.getValueString().length() > 0)
    {
      // All three collections are updated together; a null attribute throws NullPointerException
      // from getValueString before any of them is touched.
      attributesVector.add(serverDataAttribute);
      serverDataAttributeByAttrName.put(serverDataAttribute.getName(),serverDataAttribute);
      allServerDataAttributes.add(serverDataAttribute.getName());
    }
  }

  public final String getClassName()
  {
      return className;
  }

  public final Integer getNodeNumber()
  {
      return nodeNumber;
  }
  
  public final Integer getTypeOfAction()
  {
      return typeOfAction;
  }

  public final ServerDataAttribute getAttributeByName(String name)
  {
		// Returns null for an unknown name, and for a duplicated name returns the attribute added
		// last.
		ServerDataAttribute serverDataAttribute = (ServerDataAttribute)serverDataAttributeByAttrName.get(name);
		return serverDataAttribute;
  }

  public final Hashtable getAttributesByAttrName()
  {
      return attributesByAttrName;
  }

  public final Hashtable getServerDataAttributeByAttrName()
  {
      return serverDataAttributeByAttrName;
  }

  public final void setAttributesByAttrName(Hashtable attributesByAttrName)
  {
    this.attributesByAttrName = attributesByAttrName;
  }

  public final void setContainerName(String containerName) {
    this.containerName = containerName;
  }

  public final String getContainerName() {
    return containerName;
  }

  public final ObjectStateHolderVector toObjectStateHolderVector()
  {
    ObjectStateHolderVector attributesSHVector = new ObjectStateHolderVector();

    ObjectStateHolder serverDataObjSH = null;
    ServerDataAttribute serverDataAttribute = null;

    // Iterates the name table rather than the vector, so the result has one holder per name, in
    // Hashtable order rather than insertion order.
    Enumeration attributesEnum = serverDataAttributeByAttrName.elements();
    while(attributesEnum.hasMoreElements())
    {
      serverDataAttribute = (ServerDataAttribute)attributesEnum.nextElement();
      serverDataObjSH = serverDataAttribute.toObjectStateHolder();
      attributesSHVector.add(serverDataObjSH);
    }
    return attributesSHVector;
  }

  public final ObjectStateHolderVector toDBVector()
  {
    ObjectStateHolderVector attributesSHVector = new ObjectStateHolderVector();
    ObjectStateHolder serverDataObjSH = null;
    ServerDataAttribute serverDataAttribute = null;
    // Same walk as toObjectStateHolderVector, except that each attribute supplies its toDb form.
    Enumeration attributesEnum = serverDataAttributeByAttrName.elements();
    while(attributesEnum.hasMoreElements())
    {
      serverDataAttribute = (ServerDataAttribute)attributesEnum.nextElement();
      serverDataObjSH = serverDataAttribute.toDb();
      attributesSHVector.add(serverDataObjSH);
    }
    return attributesSHVector;
  }

  public Object clone()
  {
  	ServerDataBasicType cloneClass = null;
    try
    {
        // Object.clone copies the scalar fields, and the collections are then replaced so the copy
        // shares none with the original. Each attribute is cloned and re-added through
        // addObjectAttribute, which rebuilds the table and set.
        cloneClass = (ServerDataBasicType)super.clone();
        cloneClass.attributesVector = new Vector();
        cloneClass.attributesByAttrName = new Hashtable();
        cloneClass.serverDataAttributeByAttrName = new Hashtable();
		cloneClass.allServerDataAttributes = new java.util.HashSet();
		Vector serverDataAttributesVector = this.getAttributesVector();
        for(int i=0;i<serverDataAttributesVector.size();i++)
        {
        	ServerDataAttribute serverDataAttribute = (ServerDataAttribute)serverDataAttributesVector.get(i);
        	ServerDataAttribute clonedServerDataAttribute = (ServerDataAttribute)serverDataAttribute.clone();
        	cloneClass.addObjectAttribute(clonedServerDataAttribute);
        }
    } catch(Exception ex) {}
    // If cloning throws, the exception is dropped and null is returned, or a copy holding only the
    // attributes cloned so far.
    return cloneClass;
  }

	/**
	 * Each name in ServerDataAttribute's layout is added with a prefix, so a name n becomes
	 * serverdatabasic_attributes.n.
	 */
	private static void prepareLayouts() {
		objectLayout.add("serverdatabasic_classname");
		objectLayout.add("serverdatabasic_nodenumber");
        objectLayout.add("serverdatabasic_typeofaction");
		ObjectLayout serverDataAttributeLayout = ServerDataAttribute.getLayout();
		for(Iterator iter = serverDataAttributeLayout.iterator();iter.hasNext();) {
			String attrName = (String)iter.next();
			objectLayout.add("serverdatabasic_attributes." + attrName);
		}
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

  	public HashSet getAllAttributes() {
	    return allServerDataAttributes;
	}
}
