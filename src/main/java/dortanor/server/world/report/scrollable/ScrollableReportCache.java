/*
 * Splits a report into fixed-size chunks of lines, writes a header row and every chunk to the
 * database in one transaction through ScrollableReportDAO, and keeps a CachedReport per report id
 * in memory. storeReport flattens each top-level holder into lines with getAsLines, cuts the lines
 * into chunks of the requested size, and storeChunk rebuilds each chunk as a tree before
 * serializing it to XML. getNext and getPrevious move the descriptor's position, read the chunk
 * from the CachedReport, and ask it to shift its window of chunks when the position nears either
 * edge. The reports map is shared by every caller of the single lazily created instance.
 */
package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.utils.web.ScrollableReportDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Implements a scrollable report cache. This class will handle all cached
 * reports. It will load each row from the database as long as needed.
 * 
 */
public class ScrollableReportCache extends AbstractScrollableReport {
	private static Category cat = Category.getInstance(ScrollableReportCache.class
			.getName());

	/**
	 * Guards only the creation of the single instance in getInstance.
	 */
	private static final Object lock = new Object();
	/**
	 * Maps a report id to its CachedReport; the map is synchronized because stores, deletes and
	 * lookups share the singleton.
	 */
	private final Map reports = Collections.synchronizedMap(new HashMap());
	private static ScrollableReportCache instance;

	/**
	 * Number of chunks held in a report's in-memory window; storeChunk preloads chunks 1 to SLIDE,
	 * and the same value is passed to refreshNext and refreshPrevious.
	 */
	private static int SLIDE = 10;

	/**
	 * How close to a window edge the position may get before the window is shifted; with offset 0,
	 * SLIDE 10 and threshold 2, getNext shifts once the current chunk reaches 8.
	 */
	private static int LOAD_THRESHOLD = 2;

	/**
	 * Every call takes the lock, so at most one instance is ever created even when the first calls
	 * race.
	 */
	public static final ScrollableReportCache getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ScrollableReportCache();
			}
		}

		return instance;
	}

	/**
	 * Drops the report from memory first, then deletes its header row; ScrollableReportDAO.remove
	 * commits on its own connection.
	 */
	public final void deleteRport(ScrollableReportDescriptor report)
			throws DortanorDataException, DortanorIllegalParameterException {
		if (cat.isDebugEnabled())
			cat.debug("going to delete report "
					+ report.getId()
					+ " from the cache");

		reports.remove(new Integer(report.getId()));
		ScrollableReportDAO.remove(report.getId());
	}

	/**
	 * Cleans only database rows by age; entries already in the reports map are left in place.
	 */
	public final void clean() throws DortanorDataException,
			DortanorIllegalParameterException {
		ScrollableReportDAO.clean();
	}

	private final void store(CachedReport report) throws DortanorDataException {
		reports.put(report.getId(), report);
	}

	/* (non-Javadoc)
	 * @see dortanor.server.world.report.scrollable.AbstractScrollableReport#storeReport(dortanor.common.system.types.vectors.ObjectStateHolderVector, int, java.lang.String)
	 */
	protected ScrollableReportDescriptor storeReport(
			ObjectStateHolderVector report, int size, String sessionId)
			throws DortanorDataException, DortanorIllegalParameterException {
		if (cat.isDebugEnabled())
			cat.debug("got the report: " + report.toXmlString()
					+ " going to store it in the cache");

		// An empty report is rejected before a sequence id is taken or anything is written.
		if (report.size() == 0) {
			throw ErrorMsgUtil.getDataException(90156);
		}

		ObjectStateHolderVector v = new ObjectStateHolderVector();
		ObjectStateHolderVector v1 = null;
		int chunkNo = 0;
		long now = System.currentTimeMillis();
		int reportId = ScrollableReportDAO.getNextId();
		ScrollableReportDescriptor res = new ScrollableReportDescriptor(
				reportId);
		ReportChunkInfo header = new ReportChunkInfo();
		// Header and all chunks share this one connection, so the commit or rollback below covers
		// the whole report.
		ConnectionManager connection = new ConnectionManager();
		LinkedList chunks = new LinkedList();
		
		try {
			header.setReportId(reportId);
			header.setCreationTime(System.currentTimeMillis() / 1000);
			header.setSessionId(sessionId);
			ScrollableReportDAO.storeReportHeader(connection, header);
			if (cat.isDebugEnabled())
				cat.debug("report header stored: " + header.getReportId());

			// Drains the caller's vector: each holder is removed from it as it is turned into
			// lines.
			while (report.size() > 0) {
				ObjectStateHolder h = (ObjectStateHolder) report.remove(0);
				if (cat.isDebugEnabled()) {
					cat.debug("current Osh is: " + h.toXmlString());
					cat.debug("current lines is(b4): " + v.toXmlString());
				}

				v = getAsLines(v, h, 0, 1);

				if (cat.isDebugEnabled())
					cat.debug("current lines is(after): " + v.toXmlString());

				// Uses "greater than", so exactly size lines stay pending until more lines arrive
				// or the final flush; with size 3 and 7 pending lines this writes two chunks and
				// keeps 1 line.
				while (v.size() > size) {
					chunkNo++;
					ObjectStateHolderVector data = v.getSubVector(0, size);
					storeChunk(data, chunkNo, header, connection, chunks);
					v = v.getSubVector(size, v.size());
				}
			}

			// Writes the leftover lines as the last, shorter chunk; 7 lines with size 3 end as
			// chunks 1 and 2 in the loop and chunk 3 here.
			if (v.size() > 0) {
				chunkNo++;
				storeChunk(v, chunkNo, header, connection, chunks);
			}

			// The descriptor's size counts chunks, not rows.
			res.setSize(chunkNo);
			
			connection.commit();
			
			// The report enters the cache only after a successful commit, so a failed store leaves
			// no map entry.
			CachedReport cachedReport = new CachedReport(res, chunks);
			store(cachedReport);
		} catch (DortanorDataException e) {
			cat.warn("fail to store the report in the database "
					+ e.getMessage());
			// Undoes the header and any chunks already inserted before rethrowing.
			connection.rollback();
			throw e;
		} finally {
			connection.close();
		}

		return res;
	}

	/**
	 * Copies the header's report id, session and time into a new chunk record, turns the flat
	 * lines into a tree, serializes it and inserts it; only chunks up to SLIDE are also added to
	 * the preloaded list.
	 */
	private void storeChunk(ObjectStateHolderVector data, int chunkNo,
			ReportChunkInfo infoHeader, ConnectionManager connection,
			LinkedList chunks) throws DortanorDataException,
			DortanorIllegalParameterException {
		ReportChunkInfo info = new ReportChunkInfo(infoHeader);
		ObjectStateHolder osh = (ObjectStateHolder) data.get(0);
		// the first line of a chunk always starts a new tree
		osh.setSubSystem(1);

		ObjectStateHolderVector newData = new ObjectStateHolderVector();
		if (cat.isDebugEnabled())
			cat.debug("data b4 transform: " + data.toXmlString());

		// tranformToTree is called with a null parent, so without the first line being marked as a
		// root a leading sub-line would be added to null and fail.
		tranformToTree(data, newData, null);

		String chunkData = newData.toXmlString(false);
		info.setData(chunkData);
		info.setChunkNo(chunkNo);

		if (cat.isDebugEnabled())
			cat.debug("going to store chunk: " + chunkNo + " in report "
					+ infoHeader.getReportId() + " data: " + chunkData);

		ScrollableReportDAO.storeReportChunk(connection, info);
		// Chunks past SLIDE go only to the database and are not put in the initial list.
		if (chunkNo <= SLIDE) {
			chunks.addLast(info);
		}
	}

	/**
	 * Consumes oldData recursively: a line whose sub-system is not 0 is added to newData with a
	 * fresh child vector under the "linnnnes" attribute, and following 0 lines are added to that
	 * vector; lines A(1), b(0), c(0), D(1) become A{b, c} and D{}. Recursion depth equals the
	 * chunk's line count.
	 */
	private void tranformToTree(ObjectStateHolderVector oldData,
			ObjectStateHolderVector newData, ObjectStateHolderVector parentData)
			throws DortanorIllegalParameterException {
		if (oldData.size() <= 0) {
			return;
		}

		ObjectStateHolder osh = (ObjectStateHolder) oldData.remove(0);
		if (osh.getSubSystem() == 0) {
			parentData.add(osh);
			tranformToTree(oldData, newData, parentData);
		} else {
			ObjectStateHolderVector lines = new ObjectStateHolderVector();
			osh.setAttribute(new AttributeStateHolder("linnnnes", lines));
			newData.add(osh);
			tranformToTree(oldData, newData, lines);
		}
	}

	
	
	/* (non-Javadoc)
	 * @see dortanor.server.world.report.scrollable.AbstractScrollableReport#getNext(dortanor.server.utils.web.ScrollableReportDescriptor)
	 */
	public ObjectStateHolder getNext(ScrollableReportDescriptor state)
			throws DortanorDataException, DortanorIllegalParameterException {
		// Checked before moving, so on failure the position is unchanged and the error names the
		// chunk that was asked for.
		if (!state.hasNext()) {
			cat.warn("Failed to get the next chunk: " + state.current()
					+ " size: " + state.getSize());
			throw ErrorMsgUtil.getDataException(90153," "+(state.current()+1));
		}

		state.next();
		CachedReport report = (CachedReport) reports.get(new Integer(state
				.getId()));
		ReportChunkInfo chunk = (ReportChunkInfo) report.get(state.current());

		// Shifts the window forward when the position is within LOAD_THRESHOLD of its upper end.
		if (report.current() >= report.offset() + SLIDE - LOAD_THRESHOLD) {
			report.refreshNext(SLIDE, LOAD_THRESHOLD);
		}

		return chunk.toOSH();
	}

	/* (non-Javadoc)
	 * @see dortanor.server.world.report.scrollable.AbstractScrollableReport#getPrevious(dortanor.server.utils.web.ScrollableReportDescriptor)
	 */
	public ObjectStateHolder getPrevious(ScrollableReportDescriptor state)
			throws DortanorDataException, DortanorIllegalParameterException {
		if (!state.hasPrevious()) {
			cat.warn("Failed to get the previous chunk: " + state.current());
			throw ErrorMsgUtil.getDataException(90153," "+(state.current()-1));
		}

		state.previous();
		CachedReport report = (CachedReport) reports.get(new Integer(state
				.getId()));
		ReportChunkInfo chunk = (ReportChunkInfo) report.get(state.current());

		// Shifts the window back when the position is within LOAD_THRESHOLD of its lower end; with
		// offset 10 and threshold 2 this happens below chunk 12.
		if (report.current() < report.offset() + LOAD_THRESHOLD) {
			report.refreshPrevious(SLIDE, LOAD_THRESHOLD);
		}

		return chunk.toOSH();
	}

	/* (non-Javadoc)
	 * @see dortanor.server.world.report.scrollable.AbstractScrollableReport#getCurrent(dortanor.server.utils.web.ScrollableReportDescriptor)
	 */
	public ObjectStateHolder getCurrent(ScrollableReportDescriptor state)
			throws DortanorDataException, DortanorIllegalParameterException {
		// Chunk numbers are 1-based, so valid positions run from 1 to the chunk count.
		if (state.current() > state.getSize() || state.current() <= 0) {
			cat.warn("Failed to get the chunk: " + state.current() + " size: "
					+ state.getSize());
			throw ErrorMsgUtil.getDataException(90153," "+state.current());
		}

		CachedReport report = (CachedReport) reports.get(new Integer(state
				.getId()));
		ReportChunkInfo chunk = (ReportChunkInfo) report.get(state.current());
		// A chunk the cached report cannot supply is reported as a missing report.
		if (chunk == null) {
			throw new DortanorDataException("report " + state.getId()
					+ " not exist in the cache", 10001);
		}

		return chunk.toOSH();
	}

}
