/*
 * Describes a TQL query used by discovery: its name, description, output class, owning pattern id
 * and an optional set of domains it is limited to. Each constructor fills a different subset of
 * fields and leaves the rest null. Only tqlName and outputClass are written by toOSH and read by
 * the OSH constructor, so a round trip loses the description, pattern id and domain limit.
 * Equality, hashing and ordering use tqlName alone.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public class DiscoveryTqlData
    implements Serializable, Comparable {
    private String tqlName;
    private String tqlDescription;
    private String outputClass;
    private String discoveryPatternId;
    private CmdbPropertyValues domainLimit;

    public DiscoveryTqlData(String tqlName, String tqlDescription, String outputClass) {
        this.tqlName = tqlName;
        this.tqlDescription = tqlDescription;
        this.outputClass = outputClass;
    }

    public DiscoveryTqlData(String discoveryPatternId, String tqlName, String tqlDescription, String domainLimitStr) {
        this.discoveryPatternId = discoveryPatternId;
        this.tqlName = tqlName;
        this.tqlDescription = tqlDescription;
        // The comma-separated string becomes one property value per piece, untrimmed, and Java's
        // split drops trailing empty pieces. For example, "a,b," gives a and b, while "a, b" keeps
        // the leading space of " b".
        if (domainLimitStr != null) {
            this.domainLimit = convertDomainLimit(domainLimitStr.split(","));
        } else {
            this.domainLimit = null;
        }
    }

    public DiscoveryTqlData(String discoveryPatternId, String tqlName, CmdbPropertyValues domainsLimit) {
        this.discoveryPatternId = discoveryPatternId;
        this.tqlName = tqlName;
        this.domainLimit = domainsLimit;
    }

    public DiscoveryTqlData(ObjectStateHolder osh) {
        // A failure reading either attribute is swallowed, which leaves any field not yet read as
        // null.
        try {
            this.tqlName = osh.getAttribute("tqlName").getStringValue();
            this.outputClass = osh.getAttribute("outputClass").getStringValue();
        } catch (DortanorIllegalParameterException e) {
        }
    }

    public ObjectStateHolder toOSH() {
        ObjectStateHolder osh = new ObjectStateHolder("discoveryTql", 6);
        try {
            osh.setAttribute(new AttributeStateHolder("tqlName", this.tqlName, 0));
            osh.setAttribute(new AttributeStateHolder("outputClass", this.outputClass, 0));
        } catch (DortanorIllegalParameterException e) {
        }

        return osh;
    }

    public CmdbStringPropertyValues convertDomainLimit(String[] domainLimit) {
        CmdbStringPropertyValues domainsLimit = CmdbPropertyValuesFactory.createCmdbStringPropertyValues();
        // Adds each entry in array order, and an empty array yields an empty value set.
        for (int i = 0; i < domainLimit.length; i++) {
            String domain = domainLimit[i];
            domainsLimit.add(domain);
        }
        return domainsLimit;
    }

    public String getTqlName() {
        return tqlName;
    }

    public String getOutputClass() {
        return outputClass;
    }

    public String getDiscoveryPatternId() {
        return discoveryPatternId;
    }

    public CmdbPropertyValues getDomainLimit() {
        return domainLimit;
    }

    public String getTqlDescription() {
        return tqlDescription;
    }

    public String getDomainLimitAsString() {
        StringBuffer buffer = new StringBuffer();
        if (this.domainLimit != null) {
            // Rejoins the values with commas and no spaces, putting a comma before every value
            // except the first. A null limit gives an empty string.
            for (ReadOnlyIterator it = this.domainLimit.valuesIterator(); it.hasNext(); ) {
                String nextDomain = (String)it.next();
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                buffer.append(nextDomain);
            }
        }
        return buffer.toString();
    }

    public int compareTo(Object o) {
        DiscoveryTqlData dqd = (DiscoveryTqlData)o;
        // Throws ClassCastException for other types and needs a non-null tqlName on this object.
        return tqlName.compareTo(dqd.tqlName);
    }

    /**
     * A non-DiscoveryTqlData argument throws ClassCastException instead of returning false, and
     * hashCode is derived from tqlName to match.
     */
    public boolean equals(Object obj) {
        DiscoveryTqlData dqd = (DiscoveryTqlData)obj;
        return tqlName.equals(dqd.tqlName);
    }

    public int hashCode() {
        return tqlName == null ? 0 : tqlName.hashCode();
    }

    public String toString() {
        // The description is used whenever it is non-empty, so two objects with the same name can
        // print differently.
        if (tqlDescription != null && tqlDescription.length() > 0) {
            return tqlDescription;
        }
        return tqlName;
    }
}
