package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class holds a discovery pattern deployed in a discovery package: whether it is active,
 * the protocols it needs credentials for and its XML definition.
 */
public class DiscoveryPattern extends DiscoveryItem {

    public static final String ATTR_ISACTIVE = "discoverypattern_isactive";
    public static final String ATTR_PROTOCOLS = "discoverypattern_protocols";
    public static final String ATTR_PATTERN_DATA = "discoverypattern_patterndata";

    static Category cat = Category.getInstance(DiscoveryPattern.class.getName());

    private boolean active;

    /**
     * Names of the protocol classes the pattern needs, null if it needs none.
     */
    private List protocolNames;

    /**
     * Root element of the pattern's XML definition, null if the holder carries none.
     */
    private Element xmlDefinition;

    /**
     * Creates a pattern from its {@link ObjectStateHolder} definition.
     * Failures reading the attributes are logged, leaving the pattern partly filled.
     */
    public DiscoveryPattern(ObjectStateHolder osh) {
        super(osh);
        try {
            AttributeStateHolder activeAttr = osh.getAttribute(ATTR_ISACTIVE);
            // A missing attribute or a null value leaves active at its default, false.
            if (activeAttr != null && activeAttr.getValue() != null) {
                active = activeAttr.getBooleanValue();
            }

            AttributeStateHolder protocolsAttr = osh.getAttribute(ATTR_PROTOCOLS);
            if (protocolsAttr != null && protocolsAttr.getValue() != null) {
                // Any other value type throws ClassCastException, which the catch below logs,
                // leaving protocolNames null.
                StringVector protocols = (StringVector) protocolsAttr.getValue();
                // The names are copied into a new list, so later changes to the holder's vector do
                // not show here.
                protocolNames = new ArrayList(protocols.size());
                for (int i = 0; i < protocols.size(); i++) {
                    protocolNames.add(protocols.get(i));
                }
            }

            AttributeStateHolder dataAttr = osh.getAttribute(ATTR_PATTERN_DATA);
            if (dataAttr != null && dataAttr.getValue() != null) {
                String xml = dataAttr.getStringValue();
                // Blank text is skipped rather than parsed, so xmlDefinition stays null.
                if (xml.trim().length() > 0) {
                    xmlDefinition = new SAXBuilder().build(new StringReader(xml)).getRootElement();
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown. Fields read before the failure keep their values, and
            // the ones after it keep their defaults.
            cat.error("Failed to read discovery pattern " + getName(), e);
        }
    }

    /**
     * Constructs discovery pattern object
     *
     * @param name the pattern name
     * @param description the pattern description
     */
    public DiscoveryPattern(String name, String description) {
        super(name, description);
    }

    /**
     * Writes the attributes the ObjectStateHolder constructor reads back.
     */
    public ObjectStateHolder toOSH() {
        ObjectStateHolder osh = super.toOSH();
        try {
            // active is always written, even when false. Protocols and the definition are written
            // only when present, so the constructor reads their absence back as null.
            osh.setAttribute(new AttributeStateHolder(ATTR_ISACTIVE, Boolean.valueOf(active)));
            if (protocolNames != null) {
                StringVector protocols = new StringVector();
                for (int i = 0; i < protocolNames.size(); i++) {
                    protocols.add((String) protocolNames.get(i));
                }
                osh.setAttribute(new AttributeStateHolder(ATTR_PROTOCOLS, protocols));
            }
            if (xmlDefinition != null) {
                // The constructor parses this string back into a root element.
                osh.setAttribute(new AttributeStateHolder(ATTR_PATTERN_DATA,
                        new XMLOutputter().outputString(xmlDefinition)));
            }
        } catch (DortanorIllegalParameterException e) {
            // The failure is only logged. The holder is returned with the attributes that were set
            // before it.
            cat.error("Could not set the attribute", e);
        }
        return osh;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return the names of the protocol classes the pattern needs credentials for, or null if it
     *         needs none
     */
    public List getProtocolNames() {
        return protocolNames;
    }

    /**
     * @return the root element of the pattern's XML definition, or null if it has none
     */
    public Element getXmlDefinition() {
        return xmlDefinition;
    }
}
