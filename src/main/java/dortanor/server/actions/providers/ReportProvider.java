/*
 * Lists report names. It reads every report from a report session, removes the session, collects
 * each report_name attribute, and stores the sorted list as "Report Names" in the caller's table.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.world.report.beans.report.ReportSession;

import org.apache.log4j.Category;

/**
 * Provider for actions on report beans.
 * 
 */
public final class ReportProvider extends DortanorProvider
{

  private static final Category cat = Category.getInstance(ReportProvider.class.getName());

  /**
   * Action to expose the command for listing the existing Reports.
   */
  public static final ParamHashTable getReportNames(ParamHashTable params) throws Exception
  {
    StringVector names = new StringVector();
    ReportSession rptSession = createReportSession(true);
    ObjectStateHolderVector reports = rptSession.getAllReports();
    rptSession.remove();
    // A null reports vector is treated as no reports, so the table then gets an empty "Report
    // Names" list rather than an error.
    if (reports!=null){
    	for(int i = 0; i < reports.size(); i++)
    	{
     		names.add((String) reports.get(i).getAttribute("report_name").getValue());
    	}
    }
    names.sort();
    params.put(new Param("Report Names", names));
    return params;
  }

}
