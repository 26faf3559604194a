/*
 * Stores and reads scrollable report data over JDBC: one header row in SCROLLABLE_REPORT per
 * report and one row per chunk in SCROLLABLE_REPORT_DATA holding the chunk's XML as a BLOB.
 * storeReportHeader and storeReportChunk use the caller's ConnectionManager and never commit, so
 * the caller controls the transaction for a whole report. getReportChunks, remove and clean each
 * open and close their own connection, and the last two commit or roll back themselves. Chunk data
 * is written in two steps: an insert with an empty BLOB, then a locking select whose BLOB is
 * filled with the bytes. Report ids come from a database sequence.
 */
package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.server.utils.db.DortanorDB;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.db.PreparedStatementManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Scrollable report class. This object is responsible on storing the report in
 * the database.
 */
public class ScrollableReportDAO {
	private static Category cat = Category.getInstance(ScrollableReportDAO.class
			.getName());

	/**
	 * Sequence read by getNextId to give each new report its id.
	 */
	private static final String SCROLLABLE_REPORT_SEQ = "scrollable_report_seq";

	private static final String TABLE = "SCROLLABLE_REPORT";

	private static final String TABLE_DATA = "SCROLLABLE_REPORT_DATA";

	private static final String COL_DATA = "DATA";

	private static final String COL_SESSION_ID = "SESSIONID";

	private static final String COL_ID = "ID";

	private static final String COL_CHUNK = "CHUNK_SERIAL";

	private static final String COL_DATE = "CREATION_TIME";

	private static final String QUERY_SELECT_DATA = "SELECT " + COL_ID + ","
			+ COL_CHUNK + "," + COL_DATA + " FROM " + TABLE_DATA + " WHERE "
			+ COL_ID + "=?";

	private static final String QUERY_SELECT_CHUNK = "SELECT " + COL_ID + ","
			+ COL_CHUNK + "," + COL_DATA + " FROM " + TABLE_DATA + " WHERE "
			+ COL_ID + "=? AND " + COL_CHUNK + "=?";

	/**
	 * Selects the half-open chunk range [first, first + count) of one report, ordered so rows
	 * arrive in chunk order.
	 */
	private static final String QUERY_SELECT_CHUNKS = "SELECT " + COL_ID + ","
			+ COL_CHUNK + "," + COL_DATA + " FROM " + TABLE_DATA + " WHERE "
			+ COL_ID + "=? AND " + COL_CHUNK + ">=? AND " + COL_CHUNK
			+ "<? ORDER BY " + COL_CHUNK;

	/**
	 * EMPTY_BLOB() gives the new row an empty BLOB that storeReportChunk then fills through the
	 * locked select.
	 */
	private static final String QUERY_STORE_DATA = "INSERT INTO " + TABLE_DATA
			+ "(" + COL_ID + "," + COL_CHUNK + "," + COL_DATA + ")VALUES(?,?,"
			+ "EMPTY_BLOB())";

	private static final String QUERY_STORE = "INSERT INTO " + TABLE + " ("
			+ COL_ID + "," + COL_SESSION_ID + "," + COL_DATE + ")"
			+ " VALUES(?,?,?)";

	/**
	 * FOR UPDATE locks the chunk row so its BLOB can be written within the caller's transaction.
	 */
	private static final String QUERY_SELECT_FOR_UPDATE = "SELECT " + COL_DATA
			+ " FROM " + TABLE_DATA + " WHERE " + COL_ID + "=? AND " + COL_CHUNK
			+ "=? FOR UPDATE";

	private static final String QUERY_DELETE = "DELETE FROM " + TABLE
			+ " WHERE " + COL_ID + "=?";

	private static final String QUERY_DELETE_DATA = "DELETE FROM " + TABLE
			+ " WHERE " + COL_ID + "=?";

	private static final String DELETE_BY_SESSION = "DELETE FROM " + TABLE
			+ " WHERE " + COL_SESSION_ID + "=?";

	/**
	 * Deletes headers whose creation time, in seconds, is at or before the given cutoff.
	 */
	private static final String QUERY_CLEAN = "DELETE FROM " + TABLE
			+ " WHERE " + COL_DATE + "<=?";
	
	
	/**
	 * Store the report header, that is the report id, the time the report was
	 * generated and the session id.
	 * 
	 * @param header
	 * @throws DortanorDataException
	 */
	public static final void storeReportHeader(ConnectionManager connection,
			ReportChunkInfo header) throws DortanorDataException {
		try {
			if (cat.isDebugEnabled())
				cat.debug("going to store report header: " + header.getReportId());

			PreparedStatementManager stat = connection
					.prepareStatement4Update(QUERY_STORE, true);

			// Parameter order must match QUERY_STORE's columns: id, session id, creation time.
			int index = 1;
			stat.setInt(index++, header.getReportId());
			stat.setString(index++, header.getSessionId());
			stat.setLong(index++, header.getCreationTime());

			stat.executeUpdate();
		} catch (SQLException ex) {
			cat.warn("Failed to save snapshot info for "
					+ header.getReportId(), ex);
			throw new DortanorDataException(ex, 10050);
		}
	}

	/**
	 * Store the report chunk in the database.
	 * 
	 * @param chunk
	 * @throws DortanorDataException
	 */
	public static final void storeReportChunk(ConnectionManager connection,
			ReportChunkInfo chunk) throws DortanorDataException {

		PreparedStatementManager statData = connection
				.prepareStatement4Update(QUERY_STORE_DATA, true);
		PreparedStatementManager statUpdate = connection
				.prepareStatement4Select(QUERY_SELECT_FOR_UPDATE, true);

		try {
			if (cat.isDebugEnabled())
				cat.debug("going to store chunk: " + chunk.getChunkNo()
						+ " reportid: " + chunk.getReportId());

			int index = 1;
			statData.setInt(index++, chunk.getReportId());
			statData.setInt(index++, chunk.getChunkNo());

			statData.executeUpdate();

			// select hte same data for update
			statUpdate.setInt(1, chunk.getReportId());
			statUpdate.setInt(2, chunk.getChunkNo());
			ResultSet rs = statUpdate.executeQuery();
			if (rs.next()) {
				Blob dataBlob = rs.getBlob(1);
				// getBytes encodes with the platform default charset, the same one readBlob's
				// InputStreamReader decodes with.
				DortanorDB
						.writeToBlob(chunk.getData().getBytes(), dataBlob);
			} else {
				// A missing row is raised as an SQLException so it is wrapped with code 10050 like
				// other SQL failures.
				throw new SQLException(
						"empty result set retrieved from select update statement");
			}
		} catch (IOException ex) {
			cat.warn("Failed to save report: " + chunk.getData(), ex);
			throw new DortanorDataException(ex, 10000);
		} catch (SQLException ex) {
			cat.warn("Failed to save report: " + chunk, ex);
			throw new DortanorDataException(ex, 10050);
		}
	}

	/**
	 * Get the report chunk stored in the database with the specified report id
	 * and chunk no.
	 * 
	 * @param chunkNo
	 * @param reportId
	 * @throws DortanorDataException
	 */
	public static ReportChunkInfo get(int chunkNo, int reportId)
			throws DortanorDataException {
		// Reads a range of one chunk; if that chunk does not exist, get(0) on the empty list
		// throws IndexOutOfBoundsException.
		return (ReportChunkInfo) getReportChunks(reportId, chunkNo, 1).get(0);
	}

	/**
	 * Get the report chunks stored in the database with the specified report id
	 * and chunk no.
	 * 
	 * @param chunkNo
	 * @param reportId
	 * @throws DortanorDataException
	 */
	public static List getReportChunks(int reportId, int chunkNo, int count)
			throws DortanorDataException {
		ConnectionManager connection = new ConnectionManager();
		PreparedStatementManager stat = connection.prepareStatement4Select(
				QUERY_SELECT_CHUNKS, true);
		ArrayList result = new ArrayList();

		if (cat.isDebugEnabled())
			cat.debug("going to fetch chunks: first chunk: " + chunkNo
					+ " count: " + count + " from report: " + reportId);

		try {
			stat.setInt(1, reportId);
			stat.setInt(2, chunkNo);
			// Upper bound is exclusive: chunkNo 3 with count 10 selects chunks 3 to 12.
			stat.setInt(3, chunkNo + count);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				ReportChunkInfo inf = new ReportChunkInfo();
				Blob data = rs.getBlob(COL_DATA);
				inf.setData(readBlob(data));
				// Chunk numbers are assigned by counting up from chunkNo in row order, not read
				// from the CHUNK_SERIAL column.
				inf.setChunkNo(chunkNo++);
				inf.setReportId(reportId);
				result.add(inf);

				if (cat.isDebugEnabled())
					cat.debug("chunk " + inf.getChunkNo()
							+ " fetched successfully. data: " + inf.getData());
			}
		} catch (IOException ex) {
			cat.warn("Failed to get chunk: " + chunkNo + " in report: "
					+ reportId, ex);
			throw new DortanorDataException(ex, 10000);
		} catch (SQLException ex) {
			cat.warn("Failed to get chunk: " + chunkNo + " in report: "
					+ reportId, ex);
			throw new DortanorDataException(ex, 10050);
		} finally {
			connection.close();
		}

		return result;
	}

	/**
	 * Decodes the BLOB as text line by line; readLine drops line terminators, so any newlines in
	 * the stored XML are removed.
	 */
	private static String readBlob(Blob data) throws IOException, SQLException {
		BufferedReader r = new BufferedReader(new InputStreamReader(data
				.getBinaryStream()));
		StringBuffer sb = new StringBuffer();

		String s = null;
		while ((s = r.readLine()) != null) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Delete the report.
	 * 
	 * @param reportId --
	 *            the id of the report
	 * @throws DortanorIllegalParameterException --
	 *             illegal parameter
	 * @throws DortanorDataException --
	 *             database exceptin
	 */
	public static void remove(int reportId) throws DortanorDataException,
			DortanorIllegalParameterException {
		ConnectionManager connection = new ConnectionManager();
		PreparedStatementManager stat = connection.prepareStatement4Select(
				QUERY_DELETE, true);

		if (cat.isDebugEnabled())
			cat.debug("going to remove report: " + reportId
					+ " from the db");

		try {
			stat.setInt(1, reportId);
			stat.executeUpdate();
			connection.commit();
		} catch (SQLException ex) {
			connection.rollback();
			cat.warn("Failed to delete the report, id: " + reportId, ex);
			throw new DortanorDataException(ex, 10050);
		} finally {
			connection.close();
		}
	}

	/**
	 * Get the next report id from the sequence.
	 * 
	 * @return the next report id
	 * @throws DortanorDataException --
	 *             database exception
	 */
	public static int getNextId() throws DortanorDataException {
		return DortanorDB.getSequence(SCROLLABLE_REPORT_SEQ);
	}

	/**
	 * Deletes the scrollable reports created more than 180 seconds ago.
	 * 
	 * @throws DortanorDataException --
	 *             database exception
	 * @throws DortanorIllegalParameterException --
	 *             illegal parameter
	 */
	public static void clean() throws DortanorDataException,
			DortanorIllegalParameterException {
		ConnectionManager connection = new ConnectionManager();
		PreparedStatementManager stat = connection.prepareStatement4Select(
				QUERY_CLEAN, true);

		// Cutoff in seconds, matching the creation time storeReport saves as milliseconds divided
		// by 1000; at 1,000,000 s this removes headers created at or before 999,820.
		long time = System.currentTimeMillis() / 1000 - 180;

		if (cat.isDebugEnabled())
			cat.debug("going to clean scrollable report data");

		try {
			stat.setLong(1, time);
			stat.executeUpdate();
			connection.commit();
		} catch (SQLException ex) {
			connection.rollback();
			cat.warn("Failed to delete the reports: " + time, ex);
			throw new DortanorDataException(ex, 10050);
		} finally {
			connection.close();
		}
	}

}
