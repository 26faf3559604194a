/*
 * Represents a discovery module that refers to its patterns only by name and resolves each name
 * through the DiscoveryManager singleton whenever activity is checked. The names are loaded from a
 * string vector attribute on an ObjectStateHolder and written back to it, on top of whatever the
 * DiscoveryItem base stores. Statistics are fetched lazily and cached until refreshModuleStats
 * clears them. The activity checks differ in how they treat names the manager does not know:
 * isActive counts them as inactive, isAllValidPatternsActive skips them, and hasMissingPatterns
 * reports them.
 */
package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

public class DiscoveryModule extends DiscoveryItem {

    private Category cat = Category.getInstance(DiscoveryModule.class);
    private final static String ATTR_PATTERNS = "discoverymodule_patterns";

    private DiscoveryPatternStats stats;
    private Set patternNames;

    public Set getPatternNames() {
        return patternNames;
    }

    {
        // Runs after the superclass constructor and before either constructor body, so the set
        // exists before the OSH constructor fills it and stays empty for the name and description
        // constructor.
        patternNames = new HashSet();
    }

    public DiscoveryModule(ObjectStateHolder osh) {
        super(osh);

        // A missing attribute or a null vector leaves the module with no patterns instead of
        // failing.
        AttributeStateHolder patternsASH = osh.getAttribute(ATTR_PATTERNS);
        if (patternsASH != null) {
            StringVector patternNamesSV = (StringVector)patternsASH.getValue();
            if (patternNamesSV != null) {
                for (int i = 0; i < patternNamesSV.size(); i++) {
                    String patternName = patternNamesSV.get(i);
                    patternNames.add(patternName);
                }
            }
        }
    }

    public DiscoveryModule(String name, String description) {
        super(name, description);
    }

    public void refreshModuleStats() {
        this.stats = null;
    }

    public DiscoveryPatternStats getDiscoveryModuleStats() {
        if (stats == null) {
            // The result is fetched once and then reused. A null result is not cached, so the
            // manager is asked again on each call until it returns a value.
            stats = (DiscoveryManager.getInstance()).getDiscoveryItemStats(this);
        }

        return stats;
    }

    public boolean isActive() {
        for (Iterator iterator = patternNames.iterator(); iterator.hasNext(); ) {
            String patternName = (String)iterator.next();
            DiscoveryPattern discoveryPattern = (DiscoveryManager.getInstance()).getPattern(patternName);
            // An unknown name makes the module inactive. With no names at all the loop is skipped
            // and the result is true.
            if (discoveryPattern == null) {
                return false;
            }

            if (!discoveryPattern.isActive()) {
                return false;
            }
        }

        return true;
    }

    public boolean isAllValidPatternsActive() {
        for (Iterator iterator = patternNames.iterator(); iterator.hasNext(); ) {
            String patternName = (String)iterator.next();
            DiscoveryPattern discoveryPattern = (DiscoveryManager.getInstance()).getPattern(patternName);
            if ((discoveryPattern != null) && (!discoveryPattern.isActive())) {
                return false;
            }
        }

        return true;
    }

    public boolean isPartlyActive() {
        for (Iterator iterator = patternNames.iterator(); iterator.hasNext(); ) {
            String patternName = (String)iterator.next();
            DiscoveryPattern discoveryPattern = (DiscoveryManager.getInstance()).getPattern(patternName);
            // Only the first known active pattern matters, and the result is then true exactly
            // when some pattern is unknown or inactive. For A active and B inactive, A is found
            // and isActive is false, so the result is true; with every pattern active it is false.
            if ((discoveryPattern != null) && (discoveryPattern.isActive())) {
                return !isActive();
            }
        }

        return false;
    }

    public ObjectStateHolder toOSH() {
        ObjectStateHolder osh = super.toOSH();

        StringVector sv = new StringVector();
        for (Iterator iterator = patternNames.iterator(); iterator.hasNext(); ) {
            String patternName = (String)iterator.next();
            sv.add(patternName);
        }

        try {
            // This is the same attribute name the OSH constructor reads, so the written names are
            // read back by it.
            osh.setAttribute(new AttributeStateHolder("discoverymodule_patterns", sv, 0));
        } catch (DortanorIllegalParameterException e) {
            this.cat.error("Failed to set patterns vector", e);
        }
        return osh;
    }

    public void addPatternName(String patternName) {
        this.patternNames.add(patternName);
    }

    public boolean removePatternName(String patternName) {
        return this.patternNames.remove(patternName);
    }

    public boolean containsPattern(DiscoveryPattern discoveryPattern) {
        return this.patternNames.contains(discoveryPattern.getName());
    }

    public boolean hasMissingPatterns() {
        for (Iterator iterator = patternNames.iterator(); iterator.hasNext(); ) {
            String patternName = (String)iterator.next();
            DiscoveryPattern discoveryPattern = (DiscoveryManager.getInstance()).getPattern(patternName);
            if (discoveryPattern == null) {
                return true;
            }
        }
        return false;
    }
}
