package dortanor.common.system.types.collectors;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class holds information about the definition of a particular
 * protocol class; it is a wrapper of the protocol class's
 * corresponding <code>CmdbClass</code> with a few helper methods.
 * 
 */
public class ProtocolClassDefinition {
    
    /**
     * Logger for this class; not used by the methods shown here.
     */
    protected static final Category cat = Category.getInstance(ProtocolClassDefinition.class);

    /**
     * Holds the {@link CmdbClass} of the protocol class.
     */
    private CmdbClass protocolCmdbClass;

    /**
     * Creates a protocol class with a given class model.
     * 
     * 
     * @param protocolCmdbClass - class model of this protocol
     */
    public ProtocolClassDefinition(CmdbClass protocolCmdbClass) {
        this.protocolCmdbClass = protocolCmdbClass;
    }

    /**
     * Returns the name of this protocol class.
     * 
     * 
     * @return name of this protocol class
     */
    public String getClassName() {
        // Every method here goes through protocolCmdbClass, so a null class given to the
        // constructor makes them throw NullPointerException.
        return protocolCmdbClass.getName();
    }

    /**
     * Returns the display name for this protocol class.
     * 
     * 
     * @return display name for this class; if no display name exists,
     *         returns the class name instead.
     */
    public String getDisplayName() {
        // Only null falls back to the class name; an empty display name is returned as it is.
        String dispName = protocolCmdbClass.getDisplayName();
        if (dispName == null)
            return getClassName();
        return dispName;
    }

    /**
     * Override of the toString method to return the class 
     * name instead.
     * 
     * 
     * @return this protocol class name
     */
    public String toString() {
        return getClassName();
    }

    /**
     * Returns a vector of the attributes belonging to this protocol class.
     * 
     * 
     * @return Vector of attribute definitions
     */
    public Vector getAttributesInfo() {
        // A new Vector is built on each call, so changes to it do not affect the class model.
        Vector attributesInfoVec = new Vector();
        CmdbAttributes cmdbAttributes = protocolCmdbClass.getAllAttributes();
        // With no attributes the result is an empty vector, never null.
        if (cmdbAttributes != null) {
            ReadOnlyIterator iterator = cmdbAttributes.getIterator();
            while (iterator.hasNext()) {
                attributesInfoVec.add(iterator.next());
            }
        }
        return attributesInfoVec;
    }
}
