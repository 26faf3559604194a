package dortanor.server.world.report.beans.report;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.reporting.ReportFileInfo;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the report session bean: report definitions, the reports that use a TQL and
 * the report files written by scheduled jobs.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface ReportSession extends EJBObject {

	public abstract ObjectStateHolderVector getAllReports() throws DortanorException, RemoteException;

	/**
	 * The names of the reports that are built on the given TQL.
	 */
	public abstract StringVector getReportNamesByPqlName(String pqlName) throws DortanorException, RemoteException;

	/**
	 * Writes the file described by fileInfo, as a scheduled job does.
	 */
	public abstract void createReportFile(ReportFileInfo fileInfo) throws DortanorException, RemoteException;

}
