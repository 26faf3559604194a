/*
 * A ReportGenerator builds a complete report for a definition, as one ObjectStateHolderVector that
 * AbstractScrollableReport then flattens and hands to storeReport.
 */
package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

public interface ReportGenerator {
    public ObjectStateHolderVector generateReport(ReportDefinition def) throws DortanorIllegalParameterException, DortanorDataException, DortanorException;        
}
