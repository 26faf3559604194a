package dortanor.common.system.defines;

/**
 * This interface defines the tags that is used when PQL definitions
 * are saved to xml format.
 */
public interface DortanorPQLXml{

    /**
     * PQLRoot tag
     */
    public static final String PQLRoot = "PQL";

    /**
     * PQL owner tag
     */
    public static final String PQLOwner = "Owner";

    /**
     * Result format method
     */
    public static final String ResultFormatMethod = "ResultFormatMethod";

    /**
     * The formats that exists.
     */
    public static final String ResultFormats = "ResultFormats";

    /**
     * The start tag for keeping result format
     */
    public static final String ResultFormat = "ResultFormat";

    /**
     * PQL conditions tags
     */
    public static final String Conditions = "Conditions";

    /**
     * PQL condition tag
     */
    public static final String Condition = "Condition";

    /**
     * PQL nodes list
     */
    public static final String NodeList = "NodeList";

    /**
     * PQL node tag
     */
    public static final String Node = "Node";

    /**
     * PQL links list
     */
    public static final String LinkList = "LinkList";

    /**
     * PQL link tag
     */
    public static final String Link = "Link";

    /**
     * PQL inner link list
     */
    public static final String InnerLinks = "InnerLinks";

    /**
     * PQL inner link tag
     */
    public static final String InnerLink = "InnerLink";

    /**
     * PQL node class name
     */
    public static final String ClassName = "ClassName";

    /**
     * PQL node number
     */
    public static final String NodeNumber = "NodeNumber";

    /**
     * PQL first end tag
     */
    public static final String End1 = "End1";

    /**
     * PQL second end tag
     */
    public static final String End2 = "End2";

    /**
     * Function name parameters
     */
    public static final String FunctionName = "FunctionName";
    /**
     * The tag for a function's parameters, used alongside FunctionName.
     */
    public static final String FunctionParam = "FunctionParam";

    /**
     * Attribute name tag
     */
    public static final String AttName = "Name";

    /**
     * Attribute operator tag
     */
    public static final String AttOperator = "Operator";

    /**
     * Attribute value tag
     */
    public static final String AttValue = "Value";

    /**
     * Limits tag
     */
    public static final String End1Limit = "End1Limit";
    /**
     * Tags for the limits on each end of a link (End1Limit, End2Limit). EndLimit groups a lower
     * (EndLow) and upper (EndTop) bound.
     */
    public static final String End2Limit = "End2Limit";
    public static final String EndLimit = "EndLimit";
    public static final String EndLow = "EndLow";
    public static final String EndTop = "EndTop";

}//dortanor.common.system.defines.DortanorPQLXml
