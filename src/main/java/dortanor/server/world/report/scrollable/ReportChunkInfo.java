package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

/**
 * One chunk of a scrollable report as it is stored in the database: the report id, the session
 * and creation time of the report (the header) and the chunk number with the chunk's lines as an
 * ObjectStateHolderVector XML string.
 */
public class ReportChunkInfo {

	private int reportId;
	private String sessionId;
	/**
	 * Seconds since the epoch; the clean job removes reports older than 180 seconds.
	 */
	private long creationTime;
	private int chunkNo;
	private String data;

	/**
	 * An empty chunk, filled in through the setters.
	 */
	public ReportChunkInfo() {
	}

	/**
	 * Starts a chunk of the report described by the given header: the report id, the session id
	 * and the creation time are copied, the chunk number and the data are left for the caller.
	 */
	public ReportChunkInfo(ReportChunkInfo header) {
		// chunkNo stays 0 and data stays null until the caller sets them.
		this.reportId = header.getReportId();
		this.sessionId = header.getSessionId();
		this.creationTime = header.getCreationTime();
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public int getChunkNo() {
		return chunkNo;
	}

	public void setChunkNo(int chunkNo) {
		this.chunkNo = chunkNo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * The chunk as it is sent to the client: like the full report, the lines stand under the
	 * "data" attribute as an ObjectStateHolderVector.
	 */
	public ObjectStateHolder toOSH() throws DortanorIllegalParameterException {
		ObjectStateHolder h = new ObjectStateHolder();
		// A chunk without data gives an empty vector, not null, so the client always finds the
		// data attribute.
		ObjectStateHolderVector lines = data == null ? new ObjectStateHolderVector()
				: ObjectStateHolderVector.parseXml(data, false);
		h.setAttribute(new AttributeStateHolder("data", lines));
		return h;
	}

	public String toString() {
		// The creation time and the data are left out of the text.
		return new StringBuffer().append("report: ").append(reportId).append(" chunk: ")
				.append(chunkNo).append(" session: ").append(sessionId).toString();
	}
}
