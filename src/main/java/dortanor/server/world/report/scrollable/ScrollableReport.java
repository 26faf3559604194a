/*
 * A ScrollableReport is generated once and then read entry by entry in both directions. The
 * ScrollableReportDescriptor returned by generateReport carries the reading state and is passed
 * back into every navigation call, so callers keep it between calls.
 */
package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.server.utils.web.ScrollableReportDescriptor;

public interface ScrollableReport {
    
    ScrollableReportDescriptor generateReport(String sessionItf,int size,ReportGenerator generator,ReportDefinition def) throws DortanorIllegalParameterException, DortanorDataException, DortanorException;        
    ObjectStateHolder getNext(ScrollableReportDescriptor state) throws DortanorDataException, DortanorIllegalParameterException;
    boolean hasNext(ScrollableReportDescriptor state);
    ObjectStateHolder getPrevious(ScrollableReportDescriptor state) throws DortanorDataException, DortanorIllegalParameterException;
    boolean hasPrevious(ScrollableReportDescriptor state);
    ObjectStateHolder getCurrent(ScrollableReportDescriptor state) throws DortanorDataException, DortanorIllegalParameterException;
}
