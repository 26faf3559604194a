package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.EventTools;

import org.apache.log4j.Category;

/**
 * A ServerDataBasicType with no extra fields, serialized as "serverdataobject".
 */
public final class ServerDataObject extends ServerDataBasicType
{
    private static final Category cat = Category.getInstance(ServerDataObject.class.getName());
    /**
     * Constructor.
     */
    public ServerDataObject()
    {
        super();
    }

	/**
	* Constructor.
	* Create a ServerDataObject instance from the corresponding ObjectStateHolder.
	* @param serverSataObjSH an ObjectStateHolder containing all the information
	* @exception DortanorException
	*/
    public ServerDataObject(ObjectStateHolder serverSataObjSH) throws DortanorException 
	{
        super(serverSataObjSH);
    }

    /**
     * Returns an ObjectStateHolder of class serverdataobject holding this object's details.
	 * @return ObjectStateHolder
     */     
     public final ObjectStateHolder toObjectStateHolder()
     {
        ObjectStateHolder objectSH = new ObjectStateHolder("serverdataobject",4);
        ObjectStateHolderVector attributesSHV = toObjectStateHolderVector();
        try
        {
            // Passes 0 where ServerDataLink passes 14 for the attribute vector.
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_attributes",attributesSHV, 0, "serverdataattribute"));
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_classname",getClassName(),0));
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_nodenumber",getNodeNumber(),0));
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_typeofaction",getTypeOfAction(),0));
        }
        catch(Exception ex)
        {
            cat.error("ServerDataObject toObjectStateHolder() failed " + ex);
        }
        return objectSH;
    }

    /**
     * Returns an ObjectStateHolder of class serverdataobject whose attributes
	 * are in their DB form.
	 * @return ObjectStateHolder
     */     
     public final ObjectStateHolder toDB()
     {
        ObjectStateHolder objectSH = new ObjectStateHolder("serverdataobject",4);
        ObjectStateHolderVector attributesSHV = toDBVector();
        try
        {
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_attributes",attributesSHV, 0,"serverdataattribute"));
                
            
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_classname",getClassName(),0));
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_nodenumber",getNodeNumber(),0));
            objectSH.setAttribute(new AttributeStateHolder("serverdatabasic_typeofaction",getTypeOfAction(),0));
        }
        catch(Exception ex)
        {
            cat.error("ServerDataObject toObjectStateHolder() failed " + ex);
        }
        return objectSH;
    }

    /**
	 * Returns an ObjectStateHolder whose class is this object's className, holding
	 * all attributes converted to their types; attributes that fail conversion
	 * with a NullPointerException are skipped.
	 * @return ObjectStateHolder object
	 */
	public final ObjectStateHolder toOSHRealType(String ruleName) throws DortanorException
	{
	    try
		{
			String attrName = "";
			String attrType = "";
			Object attrValue = "";
		//create object without attributes. attributes will later be set - one by one.
		ObjectStateHolder objectSH = new ObjectStateHolder(getClassName(),6);
		for(int i = 0; i < getAttributesVector().size(); i++)
		{
			ServerDataAttribute serverDataAttribute = (ServerDataAttribute)getAttributesVector().get(i);
			attrName = serverDataAttribute.getName();
			attrType = serverDataAttribute.getType();
			attrValue = serverDataAttribute.getValue();
			// Conversion failures with a NullPointerException drop just that attribute; other
			// exceptions abort the whole object.
			try
			{
				attrValue = EventTools.getObject(attrType,attrValue);
			}
			catch(NullPointerException ex)
			{
				continue;
			}
			objectSH.setAttribute(new AttributeStateHolder(attrName,attrValue));

		}
		// Marks the source as server data for the given rule, the same way as links.
		objectSH.setAttribute(new AttributeStateHolder("data_source",SERVER_DATA_SOURCE + ruleName));
		return objectSH;
		}
		catch(Exception ex)
		{
			throw new DortanorException("failed to create ObjectStateHolder from ServerDataObject. " + ex);
		}
	}
    public final Object clone()
    {
    	ServerDataObject cloneClass = null;
        try
        {
            cloneClass = (ServerDataObject)super.clone();
        } catch(Exception ex) {}
        return cloneClass;
    }
}
