package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class holds information about a discovery domain.
 * 
 */
public class DomainData extends DiscoveryItem {

    /**
     * Holds IP address ranges the domain covers.
     */
    private StringVector svRange;

    /**
     * Holds Protocols for the domain. The map key is the protocol's class
     * name, and the value is a Vector of ProtocolData objects representing
     * the various instances of the protocol under this domain.
     */
    private Hashtable hashProtocols;

    /**
     * Shared by all instances; the constructor logs any failure here instead of throwing.
     */
    static Category cat = Category.getInstance(DomainData.class.getName());
    
    /**
     * Default constructor.
     */
    public DomainData() {
        // Starts with empty name and id; ranges and protocols start empty, so callers never see
        // them null.
        super("", "");
        svRange = new StringVector();
        hashProtocols = new Hashtable();
    }

    /**
     * Creates a domain from its {@link ObjectStateHolder} definition.
     * The IP ranges are read from the domain_scopelist attribute and the
     * protocols from the domain_protocollist attribute, grouped by
     * protocol class name.
     * 
     * 
     * @param osh the ObjectStateHolder definition for this domain
     */
    public DomainData(ObjectStateHolder osh) {
        // hashProtocols is created before the try block, so it is never null even if parsing the
        // attributes fails.
        super(osh);
        hashProtocols = new Hashtable();

        try {
            // Range
            AttributeStateHolder rangesAttribute = osh.getAttribute("domain_scopelist");
            if (rangesAttribute != null) {
                // The attribute value is cast directly; a value of another type throws
                // ClassCastException, which the catch below logs, leaving svRange null at that
                // point.
                svRange = (StringVector) rangesAttribute.getValue();
            }
            // Covers both a missing attribute and a null value, so getRanges returns an empty
            // vector rather than null after construction.
            if (svRange == null) {
                svRange = new StringVector();
            }

            // Protocols
            AttributeStateHolder allProtocolsAttr = osh.getAttribute("domain_protocollist");
            if (allProtocolsAttr != null) {
                // A null value here makes size() throw; the catch below logs it and the domain
                // keeps whatever protocols were read before.
                ObjectStateHolderVector oshvProtocols = (ObjectStateHolderVector) allProtocolsAttr.getValue();
                for (int i = 0; i < oshvProtocols.size(); i++) {
                    ProtocolData protocolData = new ProtocolData(oshvProtocols.get(i));
                    Vector protocolDataVector;

                    // Protocols are grouped by their class name, so two instances of the same
                    // class end up in one Vector, in the order they appear in the list.
                    if (hashProtocols.get(protocolData.getName()) != null) {
                        // If this protocol exists, put more than one instance
                        protocolDataVector = (Vector) hashProtocols.get(protocolData.getName());
                    } else {
                        // Else, create new Vector to put instances
                        protocolDataVector = new Vector();
                    }
                    protocolDataVector.add(protocolData);
                    // Putting the Vector back is harmless when it already existed and required
                    // when it was just created.
                    hashProtocols.put(protocolData.getName(), protocolDataVector);
                }
            }

        } catch (Exception e) {
            // Any parsing failure is logged, not thrown, so a caller may get a partly filled
            // domain.
            cat.error("",e);
        }
    }

    /**
     * Returns this domain data object as an ObjectStateHolder for use in 
     * updates of this object in the discovery framework server.
     * The returned ObjectStateHolder will contain this domains's id, class, 
     * and deep attributes.
     * The IP ranges and protocols are represented deep
     * in domain_scopelist, and domain_protocollist attributes.
     * 
     * 
     * @return ObjectStateHolder of this domain
     */
    public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder oshDomain = null;
        ObjectStateHolder oshProtocols = null;
        ObjectStateHolderVector oshProtocolVector = null;

        try {
            // Represent the whole probe (domain) in one OSH with one instance of class "domain"
            // All IP ranges are listed for domain_scopelist
            // All Protocols are listed for domain_protocollist
            oshDomain = new ObjectStateHolder("domain", 6, this.id);

            // Name, Id, Description
            oshDomain.setAttribute(new AttributeStateHolder("data_name", this.name));
            // The trailing numbers on these AttributeStateHolder calls are type codes passed
            // through as given; the protocol list below uses the same code as the ranges.
            oshDomain.setAttribute(new AttributeStateHolder("domain_description", this.description, 0));

            // IP Ranges
            oshDomain.setAttribute(new AttributeStateHolder("domain_scopelist", this.svRange, 14));

            // Protocols - collect protocols from all Protocol Classes
            Iterator iteratorProtocol = this.hashProtocols.keySet().iterator();
            // Instances from every protocol class are flattened into one vector; Hashtable key
            // order is not defined, so the order of classes in the output can vary.
            oshProtocolVector = new ObjectStateHolderVector();

            // Per each protocol class, add protocols to a vector of osh
            while (iteratorProtocol.hasNext()) {
                String protocolClass = (String) iteratorProtocol.next();
                Vector protocolInstancesVec = (Vector) hashProtocols.get(protocolClass);

                // Create OSH for each instance
                for (int i = 0; i < protocolInstancesVec.size(); i++) {
                    ProtocolData protocolData = (ProtocolData) protocolInstancesVec.get(i);
                    // The protocol class key, not any name stored in the ProtocolData, becomes the
                    // object class of each protocol OSH.
                    oshProtocols = toOsh(protocolData, protocolClass);

                    oshProtocolVector.add(oshProtocols);
                }
            }

            // Put protocol vector in Domain
            oshDomain.setAttribute(new AttributeStateHolder("domain_protocollist", oshProtocolVector, 14));
        } catch (DortanorIllegalParameterException e) {
            // On failure only the message is logged and the partly built OSH is returned, which
            // may lack the protocol list; it is null only if the first constructor call failed.
            cat.error(e.getMessage());
        }

        return oshDomain;
    }

    /**
     * Convert protocol parameters to a single OSH.
     * 
     * 
     * @param protocolData the protocol object containing the parameters
     * @param protocolClass the class name of the protocol
     * @return the protocol as an ObjectStateHolder
     * @throws DortanorIllegalParameterException if the protocol parameters don't
     *                                          make up a valid protocol definition
     */
    private ObjectStateHolder toOsh(ProtocolData protocolData, String protocolClass) throws DortanorIllegalParameterException {
        Hashtable hashAttribute = protocolData.getHashParameters();
        Iterator iteratorAttribute = hashAttribute.keySet().iterator();

        // Initialize in class protocolClass, add attributes to it
        ObjectStateHolder oshProtocols = new ObjectStateHolder(protocolClass, 6, protocolData.getId());
        while (iteratorAttribute.hasNext()) {
            String AttrName = (String) iteratorAttribute.next();

            AttributeStateHolder attribute = (AttributeStateHolder) hashAttribute.get(AttrName);
            // This changes the operator on the stored AttributeStateHolder itself, so the
            // protocol's own parameters are modified as a side effect.
            attribute.setOperator(0);
            oshProtocols.setAttribute(attribute);
        }
        return oshProtocols;
    }

    /**
     * Returns this domain as an ObjectStateHolder; same as
     * {@link #toObjectStateHolder()}.
     * 
     * 
     * @return this domain as a OSH object
     * @see #toObjectStateHolder()
     */
    public ObjectStateHolder toOSH() {
        // Kept as a short alias; both names return a freshly built OSH every call.
        return toObjectStateHolder();
    }

    /**
     * Returns the IP Ranges that this domain covers.  
     * 
     * 
     * @return StringVector of IP address ranges
     */
    public StringVector getRanges() {
        return svRange;
    }

    /**
     * Sets the IP ranges this domain covers.  
     * 
     * 
     * @param ranges the StringVector of IP address ranges
     */
    public void setRanges(StringVector ranges) {
        // The given vector is stored as is, so later changes by the caller are seen here; null is
        // accepted and later returned by getRanges.
        svRange = ranges;
    }


    /** 
     * Returns the Protocols for this domain.
     * 
     * 
     * @return Hashtable where the protocols' class names are the keys and
     *                   Vectors of the protocol instances are the values
     */ 
    public Hashtable getHashProtocol() {
        return hashProtocols;
    }


    /**
     * Sets the protocols for the domain.
     * 
     * 
     *  @param protocols Hashtable where the protocols' class names are the keys
     *                   and Vectors of the protocol instances are the values
     */
    public void setHashProtocol(Hashtable protocols) {
        // Replaces the whole map; values must be Vectors of ProtocolData keyed by class name, or
        // toObjectStateHolder fails with ClassCastException.
        this.hashProtocols = protocols;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Based on the name alone, matching equals below; a null name throws NullPointerException
        // in both.
        return getName().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (!(o instanceof DomainData))
            return false;
        // Two domains with the same name are equal even if ranges or protocols differ, so sets of
        // domains hold one entry per name.
        return getName().equals(((DomainData) o).getName());
    }

}
