package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX binding factory class for the binding named "XMLbindings".
 *  This class implements the
 * <tt>org.jibx.runtime.IBindingFactory</tt> interface for the binding.
 * Instances are created using the static <tt>getInstance()</tt>.
 *
 */
@SuppressWarnings("unchecked")
public class JiBX_XMLbindingsFactory implements IBindingFactory
{
    /**
     * Factory instance.
     */
    private static IBindingFactory m_inst;

    /**
     * Array of mapped marshaller class names.
     */
    private String[] m_marshallers =
    {
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewDefinitionData_access",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewGenericRule_access",
        "dortanor.common.system.types." +
        "JiBX_XMLbindingsHashTableEntry_access",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewTqlNodeRuleEntry_access",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewNodeInfoEntry_access",
        "dortanor.common.system.types.mapsymbols." +
        "JiBX_XMLbindingsSymbolAlertDefinition_access",
        "dortanor.common.system.types.vectors." +
        "JiBX_XMLbindingsStringVector_access"
    };

    /**
     * Array of mapped unmarshaller class names.
     */
    private String[] m_unmarshallers =
    {
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewDefinitionData_access",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewGenericRule_access",
        "dortanor.common.system.types." +
        "JiBX_XMLbindingsHashTableEntry_access",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewTqlNodeRuleEntry_access",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "JiBX_XMLbindingsViewNodeInfoEntry_access",
        "dortanor.common.system.types.mapsymbols." +
        "JiBX_XMLbindingsSymbolAlertDefinition_access",
        "dortanor.common.system.types.vectors." +
        "JiBX_XMLbindingsStringVector_access"
    };

    /**
     * Array of bound class names.
     */
    private String[] m_classes =
    {
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "ViewDefinitionData",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "ViewGenericRule",
        "dortanor.common.system.types.HashTableEntry",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "ViewTqlNodeRuleEntry",
        "dortanor.common.system.types.mapsymbols.viewDefinitionData." +
        "ViewNodeInfoEntry",
        "dortanor.common.system.types.mapsymbols.SymbolAlertDefinition",
        "dortanor.common.system.types.vectors.StringVector"
    };

    /**
     * Array of work namespace URIs.
     */
    private String[] m_uris =
    {
        "",
        "http://www.w3.org/XML/1998/namespace"
    };

    /**
     * Array of global element binding names.
     */
    private String[] m_globalNames =
    {
        "ViewDefinitionData",
        "ViewGenericRule",
        "HashTableEntry",
        "ViewTqlNodeRuleEntry",
        "ViewNodeInfoEntry",
        "SymbolAlertDefinition",
        "StringVector"
    };

    /**
     * Array of global element namespace URIs.
     */
    private String[] m_globalUris =
    {
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };

    /**
     * Array of global element identifier binding names.
     */
    private String[] m_idNames =
    null;

    /**
     * Private constructor for factory class.
     */
    private JiBX_XMLbindingsFactory() {}

    /**
     * Create marshalling context instance.
     *
     */
    public IMarshallingContext createMarshallingContext()
    {
        // Marshaller indexes used elsewhere, such as 1 for ViewGenericRule, are positions shared
        // by m_classes and m_marshallers. Both arrays must keep the same order.
        return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
    }

    /**
     * Create unmarshalling context instance.
     *
     */
    public IUnmarshallingContext createUnmarshallingContext()
    {
        // 7 is the number of bound types. It must equal the lengths of m_unmarshallers,
        // m_globalUris and m_globalNames, which all share one order. m_idNames is null, so no
        // element is registered for ID lookup.
        return new UnmarshallingContext(7, m_unmarshallers,
            m_globalUris, m_globalNames, m_idNames, this);
    }

    /**
     * Get compilation version.
     *
     */
    public int getCompilerVersion()
    {
        // Reports the CURRENT_VERSION_NUMBER constant declared on IBindingFactory.
        return CURRENT_VERSION_NUMBER;
    }

    /**
     * Get compiler distribution name.
     *
     */
    public String getCompilerDistribution()
    {
        return "jibx-beta3c";
    }

    /**
     * Get array of namespace URIs used during binding.
     *
     */
    public String[] getNamespaces()
    {
        // Index 0 is the empty namespace that the access classes pass to startTag(0, ...). Index 1
        // is the XML namespace.
        return m_uris;
    }

    /**
     * Get array of namespace prefixes used during binding, matching the URIs.
     *
     */
    public String[] getPrefixes()
    {
        // A new array on each call. Positions pair with m_uris: "" with the empty namespace, "xml"
        // with the XML namespace.
        return new String[] { "", "xml" };
    }

    /**
     * Get index of a mapped class, -1 if not mapped.
     *
     */
    public int getTypeIndex(String type)
    {
        // Needs an exact fully qualified name. "dortanor.common.system.types.HashTableEntry" gives
        // 2, while the simple name "HashTableEntry" gives -1.
        return java.util.Arrays.asList(m_classes).indexOf(type);
    }

    /**
     * Get array of names of mapped classes.
     *
     */
    public String[] getMappedClasses()
    {
        return m_classes;
    }

    /**
     * Get array of global element namespace URIs.
     *
     */
    public String[] getElementNamespaces()
    {
        // Every entry is null, so each global element is matched with no namespace, as isAt(null,
        // ...) in the access classes expects.
        return m_globalUris;
    }

    /**
     * Get array of global element names.
     *
     */
    public String[] getElementNames()
    {
        return m_globalNames;
    }

    /**
     * Get factory instance.
     *
     * @return factory instance
     */
    public static IBindingFactory getInstance()
    {
        // Created on the first call. Later calls return the same instance.
        if (m_inst == null)
        {
            // The constructor is private, so instances are created only here.
            m_inst = new JiBX_XMLbindingsFactory();
        }
        return m_inst;
    }
}
