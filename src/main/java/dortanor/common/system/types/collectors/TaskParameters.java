package dortanor.common.system.types.collectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Holds a job's execution parameters.
 */

public class TaskParameters {

    /**
     * <code>PARAM_ATTRIBUTE</code> XML element name for a parameter.
     */
    public static final String PARAM_ATTRIBUTE = "parameter";

    /**
     * <code>PARAM_NAME</code> XML attribute name for the parameter's name.
     */
    public static final String PARAM_NAME = "name";

    /**
     * <code>TYPE</code> XML attribute name for the parameter's type.
     */
    public static final String TYPE = "type";

    /**
     * <code>DESCRIPTION</code> XML attribute name for the parameter's 
     * description.
     */
    public static final String DESCRIPTION = "description";

    /**
     * <code>PARAMETERS</code> name for the parameters collection.
     */
    public static final String PARAMETERS = "PARAMETERS";
    
    /**
     * Names of XML attributes that are written only for probe manager parameters.
     */
    public static final String PM_MAX = "pmMaxValue";
    public static final String PM_MIN = "pmMinValue";
    public static final String PM_TIME_RANGE = "pmTimeRange";
    public static final String PM_ATTR = "pmAttr";
    public static final String PM_TYPE = "pmType";

    /**
     * Holds the jobs parameters.
     */
    private Map parameters = new HashMap();
    
    /**
     * The xml outputter to use for xml strings
     */
    private XMLOutputter outputter;

    /**
     * Default constructor.
     */
    public TaskParameters() {
    }

    /**
     * Creates <code>TaskParameters</code> instance with the specified XML data.
     *
     * @param parametersXml XML based jobs parameters data
     */
    public TaskParameters(Document parametersXml) {
        // Runs the default constructor first so the parameter map exists before parsing.
        this();
        parseXmlData(parametersXml);
    }

    /**
     * Creates <code>TaskParameters</code> instance with the specified XML input
     * stream.
     *
     * @param documentStream XML based jobs parameters data stream
     * @throws DortanorIllegalParameterException if the XML based definition is
     *                                          not a valid one.
     */
    public TaskParameters(InputStream documentStream) throws DortanorIllegalParameterException {
        this();
        Document doc = null;

        try {
            // Parses without validation; the features below keep the parser from loading external
            // entities and DTDs.
            SAXBuilder builder = new SAXBuilder(false);
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = builder.build(documentStream);
        } catch (Exception e) {
            // The original cause is not kept; any parse or setup failure is reported with the same
            // message.
            throw new DortanorIllegalParameterException("could not parse the stream");
        }

        parseXmlData(doc);
    }

    /**
     * Creates <code>Parameter</code> instance with the specified parameters.
     *
     * @param name the parameter's name
     * @param description the parameter's description
     * @param type the parameter's type
     * @param value the parameter's value
     * @return <code>Parameter</code> instance
     */
    public static Parameter createParameter(String name, String description, String type, String value) {
        return new Parameter(name, description, type, value);
    }

    /**
     * Gets the parameter with the specified name.
     *
     * @param name the parameter's name
     * @return <code>Parameter</code> instance or null if the parameter not
     *         found
     */
    public Parameter getParameter(String name) {
        if (name == null) {
            return null;
        }

        // Returns null when no parameter has this name.
        Parameter ret = (Parameter) parameters.get(name);
        return ret;
    }

    /**
     * Gets all stored parameters that are not used by probe manager.
     *
     * @return vector of <code>Parameter</code> instances
     */
    public Vector getParameters() {
        Vector values = new Vector();
        Set keys = parameters.keySet();
        Iterator iterator = keys.iterator();
        Object key = null;
        String pmAttrName = "";
        Parameter value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = (Parameter) parameters.get(key);
            pmAttrName = value.getPmAttrName();
            // Only the exact string "true" marks a probe manager parameter; getPmParameters uses
            // the same test so the two lists never overlap.
            if(pmAttrName != null && pmAttrName.equals("true")) {
            	continue;
            } else {
                values.addElement(value);
            }
        }

        return values;
    }

    /**
     * Get parameters that are used by probe manager
     * 
     * 
     * @return vector of <code>Parameter</code> instances
     */
    public Vector getPmParameters() {
        Vector values = new Vector();
        Set keys = parameters.keySet();
        Iterator iterator = keys.iterator();
        Object key = null;
        String pmAttrName = "";
        Parameter value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = (Parameter) parameters.get(key);
            pmAttrName = value.getPmAttrName();
            if(pmAttrName != null && pmAttrName.equals("true")) {
            	values.addElement(value);
            }
        }
        
        return values;
    }
    
    /**
     * Adds the specified parameter to this parameters' collection.
     *
     * @param param the parameter to add
     * @return true if successful, false otherwise
     */
    public boolean setParameter(Parameter param) {
        if (param == null) {
            return false;
        }

        String name = param.getName();
        if (name == null) {
            return false;
        }

        // Keyed by the parameter's own name, so adding a parameter with an existing name replaces
        // the old one.
        parameters.put(name, param);
        return true;
    }

    /**
     * Converts this <code>TaskParameters</code> instance to a XML definition.
     * The schema of the XML definition looks like follows:
     * <pre>
     * &lt;XML Scheme&gt;
     * 
     * &lt;!-- Each parameter definition where the name of the parameter is the
     *  attribute value --&gt;
     * &lt;!ELEMENT parameter (#PCDATA) &gt;
     * &lt;!ATTLIST parameter
     *  name CDATA #REQUIRED
     *  type CDATA #REQUIRED
     *  description CDATA #REQUIRED
     * &gt;
     * 
     * &lt;!--the document root --&gt;
     * &lt;!ELEMENT parameters (parameter+) &gt;
     * 
     * &lt;/XML Scheme&gt;
     * </pre>
     * 
     * @return <code>TaskParameters</code> instance represented in XML
     */
    public Document toXml() {
        Element parametersElement = new Element("parameters");
        Document doc = new Document(parametersElement);
        Set entries = parameters.entrySet();
        Iterator paramsIter = entries.iterator();
        Map.Entry nextEntry = null;
        Element parameterElement = null;
        String name = "";
        String description = "";
        String value = "";
        String type = "";
        Parameter param = null;
        double pmMinValue = 0;
        double pmMaxValue = 0; 
        int pmTimeRange = 0;
        String pmUnitType = "";
        String pmAttrName = "";
        
        while (paramsIter.hasNext()) {
            nextEntry = (Map.Entry) paramsIter.next();
            name = (String) nextEntry.getKey();
            param = (Parameter) nextEntry.getValue();
            description = param.getDescription();
            // Missing description, type and value are written as empty strings, so the required
            // XML attributes always exist.
            description = description == null ? "" : description;
            type = param.getType();
            type = type == null ? "" : type;
            value = param.getValue();
            value = value == null ? "" : value;
            parameterElement = new Element("parameter");
            parameterElement.setAttribute(PARAM_NAME, name);
            parameterElement.setAttribute(DESCRIPTION, description);
            parameterElement.setAttribute(TYPE, type);
            parameterElement.setText(value);
            
            pmAttrName = param.getPmAttrName();
            if(pmAttrName != null && pmAttrName.equals("true")) {
                // Probe manager settings are written only for marked parameters; for others they
                // are dropped and read back as defaults.
                parameterElement.setAttribute(PM_ATTR, "true");
            	pmMinValue = param.getPmMinValue();
                parameterElement.setAttribute(PM_MIN, String.valueOf(pmMinValue));
            	pmTimeRange = param.getPmTimeRange();
                parameterElement.setAttribute(PM_TIME_RANGE, String.valueOf(pmTimeRange));
            	pmMaxValue = param.getPmMaxValue();
                parameterElement.setAttribute(PM_MAX, String.valueOf(pmMaxValue));
                pmUnitType = param.getPmUnitType();
                // A null unit type is left out, as JDOM rejects null attribute values; it reads
                // back as null.
                if (pmUnitType != null) {
                    parameterElement.setAttribute(PM_TYPE, pmUnitType);
                }
            }
            parametersElement.addContent(parameterElement);
        }

        return doc;
    }

    /**
     * Converts this <code>TaskParameters</code> instance to an XML string 
     * definition.
     * The schema of the XML definition looks like follows:
     * <pre>
     * &lt;XML Scheme&gt;
     * 
     * &lt;!--Each parameter definition where the name of the parameter is the
     *  attribute value --&gt;
     * &lt;!ELEMENT parameter (#PCDATA) &gt;
     * &lt;!ATTLIST parameter
     *  name CDATA #REQUIRED
     *  type CDATA #REQUIRED
     *  description CDATA #REQUIRED
     * &gt;
     * 
     * &lt;!--the document root --&gt;
     * &lt;!ELEMENT parameters (parameter+) &gt;
     * 
     * &lt;/XML Scheme&gt;
     * </pre>
     * 
     * @return <code>TaskParameters</code> instance represented as an XML string
     */
    public String toXmlString() {
        if(outputter == null) {
            // Created once on first use and reused afterwards.
            outputter = new XMLOutputter();
        }
        return outputter.outputString(toXml());
    }

    /**
     * Parses the given XML data into this instance.
     *
     * @param xmlData the XML data to parse
     */
    private void parseXmlData(Document xmlData) {
        if (xmlData == null) {
            // A null document leaves the parameters empty.
            return;
        }

        Element rootElement = xmlData.getRootElement();
        List children = rootElement.getChildren("parameter");
        Iterator childrenIter = children.iterator();
        Element nextParam = null;
        String name = "";
        String description = "";
        String type = "";
        String value = "";
        Parameter param = null;
        double pmMinValue = 0; 
        int pmTimeRange = 0;
        double pmMaxValue = 0; 
        String pmUnitType = "";
        String pmAttrName = "";        
        
        while (childrenIter.hasNext()) {
            nextParam = (Element) childrenIter.next();
            // A parameter without a name attribute gets a null name and is then skipped by
            // setParameter.
            name = nextParam.getAttributeValue("name");
            description = nextParam.getAttributeValue("description");
            type = nextParam.getAttributeValue("type");
            value = nextParam.getText();
            param = createParameter(name, description, type, value);
            try {
                // A missing or bad number leaves the default 0; the empty catch blocks make each
                // probe manager value optional.
                pmMinValue = Double.parseDouble(nextParam.getAttributeValue(PM_MIN));
                param.setPmMinValue(pmMinValue);
            } catch(Exception e) {
                
            }
            try {
                pmTimeRange = Integer.parseInt(nextParam.getAttributeValue(PM_TIME_RANGE));
                param.setPmTimeRange(pmTimeRange);
            } catch(Exception e) {
                
            }
            try {
                pmMaxValue = Double.parseDouble(nextParam.getAttributeValue(PM_MAX));
                param.setPmMaxValue(pmMaxValue);
            } catch(Exception e) {
                
            }
            pmUnitType = nextParam.getAttributeValue(PM_TYPE);
            if(pmUnitType != null) {
                param.setPmUnitType(pmUnitType);
            }
            pmAttrName = nextParam.getAttributeValue(PM_ATTR);
            if(pmAttrName != null) {
                // Any value of pmAttr, even "false", marks the parameter as a probe manager
                // parameter.
                param.setPmAttrName("true");
            }
            // Parameters sharing a name overwrite each other, so the last one in the XML wins.
            setParameter(param);
        }
    }

    /**
     * The <code>Parameter</code> represents a single parameter instance.
     * Each parameter has a name, description, value, and a type, plus
     * optional probe manager settings.
     */
    public static class Parameter implements Cloneable {
        private String name;

        private String description;

        private String type;

        private String value;
        
        private double pmMinValue;
        
        private double pmMaxValue;
        
        private int pmTimeRange;
        
        private String pmUnitType;
        
        private String pmAttrName;

        /**
         * Creates <code>Parameter</code> instance with the specified
         * definition.
         *
         * @param name the parameter's name
         * @param description the parameter's description
         * @param type the parameter's type
         * @param value the parameter's value
         */
        Parameter(String name, String description, String type, String value) {
            this.name = name;
            this.description = description;
            this.type = type;
            this.value = value;
        }

        /**
         * Gets the name of this parameter.
         *
         * @return the name of the parameter
         */
        public String getName() {
            return name;
        }

        /**
         * Sets this parameter's name.
         * 
         * @param name the new name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gets a description for this parameter.
         * 
         * @return description for this parameter
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets a new description for this parameter.
         * 
         * @param description the new description for this parameter
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Gets the type of this parameter.
         * 
         * @return the type of the parameter
         */
        public String getType() {
            return type;
        }

        /**
         * Sets a new type for this parameter.
         * 
         * @param type the new type for the parameter
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * Gets the value of this parameter.
         * 
         * @return the value of the parameter
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets a new value for this parameter.
         * 
         * @param value the new value to set to this parameter
         */
        public void setValue(String value) {
            this.value = value;
        }
        
        /* (non-Javadoc)
         * Override of cloneable method
         *
         * @return a shallow clone of this parameter
         */
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException exc) {
                // Cannot happen since this class implements Cloneable; null is returned only to
                // satisfy the compiler.
                return null;
            }
        }

        /**
         * Despite its name, this holds the "true" marker for probe manager parameters, not an
         * attribute name.
         */
        public String getPmAttrName() {
            return pmAttrName;
        }

        public void setPmAttrName(String pmAttrName) {
            this.pmAttrName = pmAttrName;
        }

        public double getPmMaxValue() {
            return pmMaxValue;
        }

        public void setPmMaxValue(double pmMaxValue) {
            this.pmMaxValue = pmMaxValue;
        }

        public double getPmMinValue() {
            return pmMinValue;
        }

        public int getPmTimeRange() {
            return pmTimeRange;
        }

        public void setPmMinValue(double pmMinValue) {
            this.pmMinValue = pmMinValue;
        }

        public void setPmTimeRange(int pmTimeRange) {
            this.pmTimeRange = pmTimeRange;
        }

        public String getPmUnitType() {
            return pmUnitType;
        }

        public void setPmUnitType(String pmUnitType) {
            this.pmUnitType = pmUnitType;
        }
    }
}
