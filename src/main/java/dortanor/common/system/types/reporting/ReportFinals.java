/*
 * Shared constants for the reporting types: a subsystem number, output format codes, object class
 * names, attribute keys, rule kinds, and function names with their parameter keys. Attribute keys
 * are built by appending a suffix to a class name, so renaming a class name renames every key
 * derived from it. ReportFunction, ReportFunctionDef and ReportFunctionParam read and write
 * holders through these keys, and ReportFunctionUtil.isGroupFunction accepts exactly the function
 * names listed here.
 */
package dortanor.common.system.types.reporting;

/**
 * Holds the constants for report
 */
public interface ReportFinals {
    /**
     * Passed as the subsystem number whenever ReportFunction, ReportFunctionDef,
     * ReportFunctionParam or ReportFunctionParamDef creates an ObjectStateHolder.
     */
    int REPORT_SUBSYSTEM = 6;

    /**
     * The format codes run from 0 to 4 with no gaps.
     */
    int FORMAT_HTML = 0;
    int FORMAT_TABLE = 1;
    int FORMAT_CSV = 2;
    int FORMAT_WEB = 3;
    int FORMAT_XLS = 4;

    String CLASS_REPORT = "report";
    /**
     * Derived class names are concatenated onto CLASS_REPORT, so CLASS_REPORTNODE evaluates to
     * "reportnode" and CLASS_REPORTFUNCTIONDEF to "reportfuncdef".
     */
    String CLASS_REPORTNODE = CLASS_REPORT + "node";
    String CLASS_REPORTRULE = CLASS_REPORT + "rule";
    String CLASS_REPORTCOLUMN = CLASS_REPORT + "column";
    String CLASS_REPORTFUNCTION = CLASS_REPORT + "function";
    String CLASS_REPORTFUNCTIONPARAM = CLASS_REPORT + "functionparam";
    String CLASS_REPORTFUNCTIONDEF = CLASS_REPORT + "funcdef";
    String CLASS_REPORTFUNCTIONPARAMDEF = CLASS_REPORT + "funcparamdef";

    // GENERAL ATTRIBUTES
    String ATTR_REPORT_NAME = CLASS_REPORT + "_name";
    /**
     * Each attribute key is its class name plus an underscore suffix, so ATTR_PQL_NAME is
     * "report_pqlname".
     */
    String ATTR_PQL_NAME = CLASS_REPORT + "_pqlname";
    String ATTR_REPORT_DESCRIPTION = CLASS_REPORT + "_description";
    String ATTR_REPORT_OWNER = CLASS_REPORT + "_owner";
    String ATTR_REPORT_BUNUMBER = CLASS_REPORT + "_bunumber";

    String ATTR_REPORT_TITLE = CLASS_REPORT + "_title";
    String ATTR_REPORT_SUBTITLE = CLASS_REPORT + "_subtitle";
    String ATTR_REPORT_HEADER = CLASS_REPORT + "_header";
    String ATTR_REPORT_FOOTER = CLASS_REPORT + "_footer";

    String ATTR_REPORT_NODELIST = CLASS_REPORT + "_nodelist";
    String ATTR_REPORT_RULELIST = CLASS_REPORT + "_rulelist";
    /**
     * Node keys use the "reportnode" prefix, so ATTR_NODE_LAYOUTLABEL is "reportnode_label".
     */
    String ATTR_NODE_ORDER = CLASS_REPORTNODE + "_order";
    String ATTR_NODE_PQLNODEID = CLASS_REPORTNODE + "_pqlnodeid";
    String ATTR_NODE_COLUMNLIST = CLASS_REPORTNODE + "_columnlist";
    String ATTR_NODE_LAYOUTLABEL = CLASS_REPORTNODE + "_label";
    String ATTR_NODE_LAYOUTMAXROWNUM = CLASS_REPORTNODE + "_maxrownum";
    String ATTR_NODE_LAYOUTNEWPAGE = CLASS_REPORTNODE + "_startnewpage";

    String ATTR_RULE_END1 = CLASS_REPORTRULE + "_end1";
    String ATTR_RULE_END2 = CLASS_REPORTRULE + "_end2";
    String ATTR_RULE_TYPE = CLASS_REPORTRULE + "_type";

    String ATTR_COLUMN_ORDER = CLASS_REPORTCOLUMN + "_order";
    String ATTR_COLUMN_TITLE = CLASS_REPORTCOLUMN + "_title";
    String ATTR_COLUMN_SORTORDER = CLASS_REPORTCOLUMN + "_sortorder";
    String ATTR_COLUMN_SORTDESC = CLASS_REPORTCOLUMN + "_sortdescend";
    String ATTR_COLUMN_FUNCTION = CLASS_REPORTCOLUMN + "_function";

    /**
     * These evaluate to "reportfunction_name" and "reportfunction_paramlist", the two keys
     * ReportFunction looks up when it reads a holder.
     */
    String ATTR_FUNCTION_NAME = CLASS_REPORTFUNCTION + "_name";
    String ATTR_FUNCTION_PARAMS = CLASS_REPORTFUNCTION + "_paramlist";

    String ATTR_FUNCPARAM_NAME = CLASS_REPORTFUNCTIONPARAM + "_name";
    String ATTR_FUNCPARAM_VALUE = CLASS_REPORTFUNCTIONPARAM + "_value";
    String ATTR_FUNCPARAM_TYPE = CLASS_REPORTFUNCTIONPARAM + "_type";

    // CONSTANTS
    int RULE_CHILD = 1;
    /**
     * RULE_CHILD and RULE_BROTHER are the only rule kinds defined here.
     */
    int RULE_BROTHER = 2;

    String TITLE_DELIMITER = "#";

    // FUNCTIONS
    String FUNC_VALUE = "value";
    /**
     * ReportFunctionUtil.isGroupFunction returns true for count, max, min and average, and false
     * for value, availability, availabilitylast and label.
     */
    String FUNC_COUNT = "count";
    String FUNC_MAX = "max";
    String FUNC_MIN = "min";
    String FUNC_AVG = "average";
    String FUNC_AVAILABILITY = "availability";
    String FUNC_AVAILABILITYLAST = "availabilitylast";
    String FUNC_LABELFUNC = "label";

    String FUNC_PARM_ATTRIBUTE = "attribute";

    /**
     * Parameter key names grouped under the availability functions, followed by the duration key
     * for availabilitylast.
     */
    String FUNC_AVAILABILITY_BEGINTIME = "from";
    String FUNC_AVAILABILITY_ENDTIME = "to";

    String FUNC_AVAILABILITYLAST_DURATION = "duration";

    /**
     * Definition keys use the "reportfuncdef" prefix, for example "reportfuncdef_name", which
     * keeps them apart from the "reportfunction" keys that ReportFunction uses.
     */
    String ATTR_FUNCTIONDEF_NAME = CLASS_REPORTFUNCTIONDEF + "_name";
    String ATTR_FUNCTIONDEF_PARAMS = CLASS_REPORTFUNCTIONDEF + "_paramlist";

    /**
     * ReportFunctionParamDef reads and writes its order, name and type under these keys.
     */
    String ATTR_FUNCPARAMDEF_ORDER = CLASS_REPORTFUNCTIONPARAMDEF + "_order";
    String ATTR_FUNCPARAMDEF_NAME = CLASS_REPORTFUNCTIONPARAMDEF + "_name";
    String ATTR_FUNCPARAMDEF_TYPE = CLASS_REPORTFUNCTIONPARAMDEF + "_type";
}
