/*
 * Passes report queries and report-file creation straight to the ReportManagerDAO singleton, which
 * is fetched on each call. Results and DortanorExceptions come back unchanged, and the bean holds
 * no state.
 */
package dortanor.server.world.report.beans.report;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.reporting.ReportFileInfo;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.world.report.ReportManagerDAO;

/**
 * Session bean of ReportSession: report definitions and report files of ReportManagerDAO.
 */
public class ReportSessionBean extends DortanorSessionModel {

	public ObjectStateHolderVector getAllReports() throws DortanorException {
		return ReportManagerDAO.getInstance().getAllReports();
	}

	public StringVector getReportNamesByPqlName(String pqlName) throws DortanorException {
		return ReportManagerDAO.getInstance().getReportNamesByPqlName(pqlName);
	}

	/**
	 * The file info reaches the DAO exactly as it was sent; nothing is checked here.
	 */
	public void createReportFile(ReportFileInfo fileInfo) throws DortanorException {
		ReportManagerDAO.getInstance().createReportFile(fileInfo);
	}
}
