package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This class holds information about a discovery protocol.
 * 
 */
public class ProtocolData extends DiscoveryItem implements Comparable {

    /**
     * holds all attribute information.
     */
    private Hashtable hashParamters;
    
    /**
     * Protocol index attribute name.
     */
    public static final String ATTR_PROTOCOL_INDEX = "protocol_index";
    
    /**
     * The default value used if the protocol index 
     * attribute was not set.
     */
    public static final int INDEX_UNASSIGNED = 9999;
    
    /**
     * The protocol index in relation to other protocols of the
     * same type.
     */
    private int protocolIndex = 9999;

    /**
     * Shared by all instances for logging failures that are not thrown.
     */
    static Category cat = Category.getInstance(ProtocolData.class.getName());
    
    /**
     * Constructor with protocol class name.
     * 
     * 
     * @param name the protocol class name
     */
    public ProtocolData(String name) {
        // Here the name is the protocol class name; DomainData groups protocols by this value.
        super(name, "");
        hashParamters = new Hashtable();
    }

    /**
     * Creates a protocol from its {@link ObjectStateHolder} definition.
     * The Attributes are accessible by AttributeStateHolder objects indexed
     * by attribute name.
     * 
     * 
     * @param osh the ObjectStateHolder definition for this protocol
     */
    public ProtocolData(ObjectStateHolder osh) {
        super(osh);
        // The name is overwritten with the OSH's object class, whatever the base constructor set.
        this.name = osh.getObjectClass();
        hashParamters = new Hashtable();

        AttributeStateHolder attributeStateHolder = null;
        Iterator iterator = osh.getAttributeAll().iterator();
        while (iterator.hasNext()) {
            attributeStateHolder = (AttributeStateHolder) iterator.next();
            try {
                // Attributes are keyed by name, so a later attribute with the same name replaces
                // the earlier one; a failure on one is logged and the rest are still read.
                hashParamters.put(attributeStateHolder.getName(), attributeStateHolder);
            } catch (Exception e) {
                cat.warn(e.getMessage());
            }
        }
        
        // Now protocol index
        AttributeStateHolder indexAsh = osh.getAttribute(ATTR_PROTOCOL_INDEX);
        if(indexAsh != null) {
            try {
                // If the value cannot be read as an integer, the index stays INDEX_UNASSIGNED.
                protocolIndex = indexAsh.getIntegerValue();
            } catch (DortanorIllegalParameterException e) {
                // failed retrieving protocol index
                cat.warn("no protocol index found");
            }
        }
    }

    /**
     * Returns this protocol as an ObjectStateHolder for use in 
     * updates of this object in the discovery framework server.
     * The returned ObjectStateHolder will contain this protocol's id, class, 
     * attributes and protocol index.
     * 
     * @return this protocol as a OSH object
     */
    public ObjectStateHolder toOSH() {
        Hashtable hashAttribute = getHashParameters();
        Iterator iteratorAttribute = hashAttribute.keySet().iterator();

        // Initialize in class protocolClass, add attributes to it
        ObjectStateHolder oshProtocols = new ObjectStateHolder(this.getOshClassName(), 6, getId());
        while (iteratorAttribute.hasNext()) {
            String AttrName = (String) iteratorAttribute.next();

            AttributeStateHolder attribute = (AttributeStateHolder) hashAttribute.get(AttrName);
            // Like DomainData.toOsh, this sets the operator on the stored attribute objects
            // themselves.
            attribute.setOperator(0);
            try {
                oshProtocols.setAttribute(attribute);
            }catch (DortanorIllegalParameterException e){
                cat.error("Setting attribute failed ",e);
            }
        }
        
        // Add protocol index attribute
        try {
            // The index is written after the copied parameters, so this value replaces any
            // protocol_index attribute copied from the table.
            AttributeStateHolder indexAsh = new AttributeStateHolder(ATTR_PROTOCOL_INDEX, new Integer(protocolIndex), 0);
            oshProtocols.setAttribute(indexAsh);
        } catch (DortanorIllegalParameterException e) {
            // just log the fact
            cat.error("Setting attribute failed",e);
        }
        return oshProtocols;
    }

    /**
     * Returns the parameters of this protocol.  
     * 
     * 
     * @return hashtable where the parameter names are the keys and the
     *                   parameter objects are the values
     */
    public Hashtable getHashParameters() {
        return this.hashParamters;
    }

    /**
     * Sets this protocol parameters.  
     * 
     * 
     * @param hash hashtable where the parameter names are the keys and the
     *             parameter objects are the values
     */
    public void setHashParameter(Hashtable hash) {
        hashParamters = hash;
    }
    
    /**
     * Gets the assigned protocol index in relation to other protocols
     * of the same type.
     * 
     * @return the assigned protocol index in relation to other protocols
     * 		of the same type.
     */
    public int getProtocolIndex() {
    	return protocolIndex;
    }
    
    /**
     * Sets the assigned protocol index in relation to other protocols
     * of the same type.
     * 
     * @param index the protocol index to set
     */
    public void setProtocolIndex(int index) {
    	// The field and the parameter table are both updated so the index appears in toOSH output
    	// and is read back by the OSH constructor.
    	protocolIndex = index;
        try {
        	hashParamters.put
        	(ATTR_PROTOCOL_INDEX, new AttributeStateHolder(ATTR_PROTOCOL_INDEX, new Integer(protocolIndex), 0));
        } catch(DortanorIllegalParameterException e) {
        	cat.error("Failed setting attribute",e);
        }	
    }

	/**
	 * Returns the compare value of the compared protocol data object 
	 * based on their protocol index.
	 *
	 * @return integer value as follows:
	 * 		0: for equal
	 * 		positive: for localProtocol > otherProtocol
	 * 		negative: for localProtocol < otherProtocol
	 */
	public int compareTo(Object other) {
        if(other == null) {
            // For null or a non-ProtocolData argument the result is just this index, which is not
            // a consistent ordering; only ProtocolData arguments compare properly.
            return this.protocolIndex;
        }
        if(!(other instanceof ProtocolData)) {
            return this.protocolIndex;
        }
        ProtocolData otherProtocolData = (ProtocolData)other;
        // Plain subtraction; for example 3 vs 9999 gives -9996. Very large opposite-signed indexes
        // can overflow and give the wrong sign.
        return this.protocolIndex - otherProtocolData.getProtocolIndex();
	}
}
