package dortanor.common.utils.tools;

import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/**
 * Static class for validating view definitions.
 */
public final class ViewRuleValidatorUtil {
    /**
     * The logger is declared but validate does not log.
     */
    protected static Category cat = Category.getInstance(ViewRuleValidatorUtil.class.getName());
    
    /**
     * Validates the given View Definition object. Every definition is accepted.
     *
     * @param viewDef the View Definition object to validate
     * @return true - if the View Definition is valid.
     */
    public static boolean validate(ObjectStateHolder viewDef){
		// Always returns true; viewDef is not inspected and may be null.
		boolean ret = true;
		return ret;
    }
}
