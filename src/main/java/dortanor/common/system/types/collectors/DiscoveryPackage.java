/*
 * Represents a discovery package that owns full DiscoveryPattern objects, where a module only
 * names them. The patterns are rebuilt from, and written to, a vector of nested ObjectStateHolders
 * under the package_patternlist attribute. DiscoveryPattern's own OSH constructor and toOSH
 * convert each one. Lookups by name scan the set linearly.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

public class DiscoveryPackage extends DiscoveryItem {

    private static Category cat = Category.getInstance(Package.class);

    private Set patterns;

    public DiscoveryPackage(ObjectStateHolder osh) {
        super(osh);
        // Assigned right after super returns, so the loop below can add through getPatterns.
        this.patterns = new HashSet();

        AttributeStateHolder patternsAttribute = osh.getAttribute("package_patternlist");

        if (patternsAttribute != null) {
            ObjectStateHolderVector patternsVector = (ObjectStateHolderVector)patternsAttribute.getValue();
            // Each element must be an ObjectStateHolder, or the cast fails.
            for (int i = 0; i < patternsVector.size(); i++) {
                ObjectStateHolder patternOSH = (ObjectStateHolder)patternsVector.get(i);

                DiscoveryPattern discoveryPattern = new DiscoveryPattern(patternOSH);

                getPatterns().add(discoveryPattern);
            }
        }
    }

    public DiscoveryPackage(String name, String description) {
        super(name, description);
        this.patterns = new HashSet();
    }

    public ObjectStateHolder toOSH() {
        ObjectStateHolder osh = super.toOSH();

        ObjectStateHolderVector oshv = new ObjectStateHolderVector();
        for (Iterator iterator = getPatterns().iterator(); iterator.hasNext(); ) {
            DiscoveryPattern discoveryPattern = (DiscoveryPattern)iterator.next();
            ObjectStateHolder oshPattern = discoveryPattern.toOSH();

            oshv.add(oshPattern);
        }

        try {
            // Written even when the set is empty, so an empty package round-trips as an empty list
            // and not as a missing attribute.
            osh.setAttribute(new AttributeStateHolder("package_patternlist", oshv));
        } catch (DortanorIllegalParameterException e) {
            cat.error("Failed to set object ", e);
        }
        return osh;
    }

    public boolean isActive() {
        for (Iterator iterator = getPatterns().iterator(); iterator.hasNext(); ) {
            DiscoveryPattern discoveryPattern = (DiscoveryPattern)iterator.next();
            // A single inactive pattern makes the package inactive, and an empty package counts as
            // active.
            if (!discoveryPattern.isActive()) {
                return false;
            }
        }

        return true;
    }

    public boolean isPatternExist(String patternName) {
        for (Iterator iterator = getPatterns().iterator(); iterator.hasNext(); ) {
            DiscoveryPattern discoveryPattern = (DiscoveryPattern)iterator.next();
            if (discoveryPattern.getName().equals(patternName)) {
                return true;
            }
        }

        return false;
    }

    public DiscoveryPattern getPattern(String patternName) {
        for (Iterator iterator = getPatterns().iterator(); iterator.hasNext(); ) {
            DiscoveryPattern discoveryPattern = (DiscoveryPattern)iterator.next();
            // Returns the first match in hash-set iteration order, or null when no pattern has
            // that name.
            if (discoveryPattern.getName().equals(patternName)) {
                return discoveryPattern;
            }
        }

        return null;
    }

    public Set getPatterns() {
        // Returns the live set, so callers that add or remove patterns change this package
        // directly.
        return this.patterns;
    }
}
