/*
 * Sorts report function names into group functions and the rest, and throws for names it does not
 * know.
 */
package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

/**
 * Helpers for report functions.
 */
public class ReportFunctionUtil 
{
	
	/**
	 * The comparison is an exact, case-sensitive equals on funcName, so "Count" is unknown and
	 * throws DortanorIllegalParameterException just like any name missing from ReportFinals.
	 */
	public static boolean isGroupFunction(String funcName) throws DortanorIllegalParameterException {
		boolean result = false;
		
		if (funcName.equals(ReportFinals.FUNC_VALUE)) {
			result = false;
		}
		else if (funcName.equals(ReportFinals.FUNC_COUNT)) {
			result = true;
		}
		else if (funcName.equals(ReportFinals.FUNC_MAX)) {
			result = true;
		}
		else if (funcName.equals(ReportFinals.FUNC_MIN)) {
			result = true;
		}
		else if (funcName.equals(ReportFinals.FUNC_AVG)) {
			result = true;
		}
		else if (funcName.equals(ReportFinals.FUNC_AVAILABILITY)) {
			result = false;
		}
		else if (funcName.equals(ReportFinals.FUNC_AVAILABILITYLAST)) {
			result = false;
		}
		else if (funcName.equals(ReportFinals.FUNC_LABELFUNC)) {
			result = false;
		}
		else {
			throw new DortanorIllegalParameterException("Unknown function name");
		}

		return result;
	}
}
