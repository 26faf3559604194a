/*
 * Abstract base for discovered items that have an OSH id, an OSH class name, a name and a
 * description, with conversion to and from ObjectStateHolders. The description's attribute key is
 * the class name plus "_description", so oshClassName must be set before the description is read
 * or written. Equality and hashing use the name alone, and getNameComparator hands out one shared
 * comparator instance.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Comparator;

import org.apache.log4j.Category;

public abstract class DiscoveryItem
{

    private static Category cat;
    private static DiscoveryItemNameComparator nameComparator;
    protected CmdbObjectID id;
    protected String oshClassName;
    protected String name;
    protected String description;
    static Class discoveryItemClass;
static 
    {
        cat = Category.getInstance(discoveryItemClass == null ? (discoveryItemClass = classForName("dortanor.common.system.types.collectors.DiscoveryItem")) : discoveryItemClass);
        nameComparator = new DiscoveryItemNameComparator();
    }

    protected DiscoveryItem(ObjectStateHolder osh)
    {
        // Defaults come first, so oshClassName stays "" rather than null if a read in the try
        // fails before the class name is assigned.
        id = null;
        oshClassName = "";
        id = osh.getCmdbObjectId();
        try
        {
            AttributeStateHolder nameAttr = osh.getAttribute("data_name");
            if(nameAttr != null)
                name = nameAttr.getStringValue();
            oshClassName = osh.getObjectClass();
            // The key comes from the class read just above: class "node" gives "node_description".
            AttributeStateHolder descrAttributeStateHolder = osh.getAttribute((new StringBuffer()).append(getOshClassName()).append("_description").toString());
            if(descrAttributeStateHolder != null)
                description = descrAttributeStateHolder.getStringValue();
            // A missing description becomes "", so after a successful read getDescription does not
            // return null.
            description = description != null ? description : "";
        }
        catch(DortanorIllegalParameterException e)
        {
            cat.error("type was wrong", e);
        }
    }

    /**
     * Leaves id null and the class name "", so toOSH builds an OSH of class "" with key
     * "_description" unless setOshClassName is called first.
     */
    protected DiscoveryItem(String name, String description)
    {
        id = null;
        oshClassName = "";
        this.name = name;
        this.description = description;
    }

    /**
     * Writes the two keys the OSH constructor reads, using the current class name and id. A failed
     * set is logged and the partly filled OSH is still returned.
     */
    public ObjectStateHolder toOSH()
    {
        ObjectStateHolder osh = new ObjectStateHolder(getOshClassName(), 6, getId());
        try
        {
            osh.setAttribute(new AttributeStateHolder("data_name", getName()));
            osh.setAttribute(new AttributeStateHolder((new StringBuffer()).append(getOshClassName()).append("_description").toString(), getDescription(), 0));
        }
        catch(DortanorIllegalParameterException e)
        {
            cat.error("Could not set the attribute", e);
        }
        return osh;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public CmdbObjectID getId()
    {
        return id;
    }

    public String getOshClassName()
    {
        return oshClassName;
    }

    public void setOshClassName(String oshClassName)
    {
        this.oshClassName = oshClassName;
    }

    public String toString()
    {
        return (new StringBuffer()).append("Type: ").append(getClass().getName()).append(", id=").append(id).append(", name=").append(name).toString();
    }

    /**
     * Compares names only, ignoring id, class and description. hashCode hashes the same name, with
     * 0 for null, so it stays consistent with equals.
     */
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof DiscoveryItem))
            return false;
        DiscoveryItem discoveryItem = (DiscoveryItem)o;
        return name.equals(discoveryItem.getName()) ? true : false;
    }

    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

    public static Comparator getNameComparator()
    {
        return nameComparator;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
