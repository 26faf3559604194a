/*
 * Carries what is known about one discovery destination: its id, label, class, domain, numeric
 * state, deleted and manual-dispatch flags, and its host and IP addresses. It is built either from
 * plain values or from an ObjectStateHolder. toOSH writes the same attribute names the OSH
 * constructor reads, so the two convert back and forth. The host becomes a nested "host" OSH and
 * each IP a nested "ip" OSH in the "ipList" attribute, and conversion errors are logged to a log4j
 * Category instead of being thrown.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

public class DiscoveryDestinationInfo
    implements Serializable
{

    protected static final Category cat;
    /**
     * Values for destinationStatus; that field is a plain int and nothing here checks that it
     * holds one of these.
     */
    public static final int STATE_UNDISPATCHED = 0;
    public static final int STATE_NOT_SENT_YET = 1;
    public static final int STATE_SENT = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_ABORTED = 5;
    public static final int STATE_FAILED = 6;
    public static final int STATE_SEND_FAILURE = 7;
    private CmdbObjectID destinationId;
    private String destinationLabel;
    private String destinationDomain;
    private int destinationStatus;
    private boolean isDeleted;
    private boolean isManuallyDispatched;
    private String destinationClassName;
    private CmdbObjectID hostId;
    private String hostLabel;
    /**
     * IP address strings; null when none were given, which toOSH and getIpListAsString treat as no
     * addresses.
     */
    private List ipList;
    static Class discoveryDestinationInfoClass;
static 
    {
        // Resolves the class object by name once and caches it in discoveryDestinationInfoClass.
        // classForName turns ClassNotFoundException into NoClassDefFoundError, so a failure here
        // stops class initialisation.
        cat = Category.getInstance(discoveryDestinationInfoClass == null ? (discoveryDestinationInfoClass = classForName("dortanor.common.system.types.collectors.DiscoveryDestinationInfo")) : discoveryDestinationInfoClass);
    }

    /**
     * Keeps the caller's ipList reference, so later changes to that list show up in this object
     * and in toOSH.
     */
    public DiscoveryDestinationInfo(CmdbObjectID destinationId, String destinationLabel, String destinationClassName, CmdbObjectID hostId, String hostLabel, List ipList, 
            String destinationDomain, int destinationStatus, boolean isDeleted, boolean isManual)
    {
        this.destinationId = destinationId;
        this.destinationLabel = destinationLabel;
        this.destinationClassName = destinationClassName;
        this.hostId = hostId;
        this.hostLabel = hostLabel;
        this.ipList = ipList;
        this.destinationDomain = destinationDomain;
        this.destinationStatus = destinationStatus;
        this.isDeleted = isDeleted;
        isManuallyDispatched = isManual;
    }

    /**
     * Fields are read in order inside one try. If a read throws DortanorIllegalParameterException,
     * it is logged and every later field keeps its default (null, 0 or false), leaving the object
     * partly filled. Host and IP list are optional and stay null when their attributes are absent.
     */
    public DiscoveryDestinationInfo(ObjectStateHolder osh)
    {
        try
        {
            destinationId = osh.getCmdbObjectId();
            destinationLabel = osh.getAttribute("data_name").getStringValue();
            destinationDomain = osh.getAttribute("destinationDomain").getStringValue();
            destinationStatus = osh.getAttribute("destinationStatus").getIntegerValue();
            destinationClassName = osh.getAttribute("destinationClassName").getStringValue();
            isDeleted = osh.getAttribute("isDeleted").getBooleanValue();
            isManuallyDispatched = osh.getAttribute("isManual").getBooleanValue();
            AttributeStateHolder hostAttr = osh.getAttribute("host");
            if(hostAttr != null)
            {
                ObjectStateHolder hostOSH = (ObjectStateHolder)hostAttr.getValue();
                hostId = hostOSH.getCmdbObjectId();
                // The host label is optional; without data_name on the host OSH, hostLabel stays
                // null.
                if(hostOSH.getAttribute("data_name") != null)
                    hostLabel = hostOSH.getAttribute("data_name").getStringValue();
            }
            AttributeStateHolder ipListAttr = osh.getAttribute("ipList");
            if(ipListAttr != null)
            {
                Vector ipsVec = new Vector();
                ObjectStateHolderVector ipListVec = (ObjectStateHolderVector)ipListAttr.getValue();
                ObjectStateHolder ipOSH;
                String ip;
                // The update clause runs after the body, so each address is appended only after it
                // has been read from that entry's "ip_address" attribute.
                for(Iterator it = ipListVec.values().iterator(); it.hasNext(); ipsVec.add(ip))
                {
                    ipOSH = (ObjectStateHolder)it.next();
                    ip = ipOSH.getAttribute("ip_address").getStringValue();
                }

                ipList = ipsVec;
            }
        }
        catch(DortanorIllegalParameterException e)
        {
            cat.error("Unexpected error occured trying ", e);
        }
    }

    public ObjectStateHolder toOSH()
    {
        try
        {
            // Any exception raised while building, not only DortanorIllegalParameterException, is
            // logged and makes this method return null.
            ObjectStateHolder result = new ObjectStateHolder("destinationInfo", 6, destinationId);
            result.setAttribute(new AttributeStateHolder("data_name", destinationLabel));
            result.setAttribute(new AttributeStateHolder("destinationDomain", destinationDomain));
            result.setAttribute(new AttributeStateHolder("destinationStatus", new Integer(destinationStatus)));
            result.setAttribute(new AttributeStateHolder("isDeleted", new Boolean(isDeleted)));
            result.setAttribute(new AttributeStateHolder("isManual", new Boolean(isManuallyDispatched)));
            result.setAttribute(new AttributeStateHolder("destinationClassName", destinationClassName));
            // The host is written only when there is a host id; a null hostLabel is still set as
            // the nested data_name.
            if(hostId != null)
            {
                ObjectStateHolder host = new ObjectStateHolder("host", 6, hostId);
                host.setAttribute(new AttributeStateHolder("data_name", hostLabel));
                result.setAttribute(new AttributeStateHolder("host", host));
            }
            if(ipList != null)
            {
                String ip;
                ObjectStateHolder ipOSH;
                // Each call to addAttributeToList appends one more "ipList" entry, a separate "ip"
                // OSH carrying "ip_address".
                for(Iterator it = ipList.iterator(); it.hasNext(); result.addAttributeToList(new AttributeStateHolder("ipList", ipOSH)))
                {
                    ip = (String)it.next();
                    ipOSH = new ObjectStateHolder("ip", 6);
                    ipOSH.setAttribute(new AttributeStateHolder("ip_address", ip));
                }

            }
            return result;
        }
        catch(Exception e)
        {
            cat.error("Unexpected error occured converting discovery destination info to OSH", e);
        }
        return null;
    }

    public CmdbObjectID getDestinationId()
    {
        return destinationId;
    }

    public String getDestinationLabel()
    {
        return destinationLabel;
    }

    public String getDestinationDomain()
    {
        return destinationDomain;
    }

    public String getDestinationClassName()
    {
        return destinationClassName;
    }

    public int getDestinationStatus()
    {
        return destinationStatus;
    }

    public CmdbObjectID getHostId()
    {
        return hostId;
    }

    public String getHostLabel()
    {
        return hostLabel;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List getIpList()
    {
        return ipList;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    /**
     * Joins the addresses with ", " and adds no trailing separator: ["A", "B"] gives "A, B", and a
     * null or empty list gives "".
     */
    public String getIpListAsString()
    {
        if(ipList == null)
        {
            return "";
        } else
        {
            StringBuffer result = new StringBuffer();
            Iterator it = ipList.iterator();
            do
            {
                if(!it.hasNext())
                    break;
                String ipAddr = (String)it.next();
                result.append(ipAddr);
                if(it.hasNext())
                    result.append(", ");
            } while(true);
            return result.toString();
        }
    }

    public boolean isManuallyDispatched()
    {
        return isManuallyDispatched;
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
