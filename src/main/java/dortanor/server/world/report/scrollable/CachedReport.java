/*
 * Keeps a sliding window of a stored report's chunks in memory, fetched by report id from
 * ScrollableReportDAO. offset is the 1-based number of the first cached chunk, so chunk n sits at
 * list index n - offset. load fills the window and get reads from it. refreshNext and
 * refreshPrevious slide the window forward or back while keeping its length fixed, changing the
 * list only inside blocks synchronized on it.
 */
package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.server.utils.web.ScrollableReportDescriptor;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;

public class CachedReport {

	private final static Category cat = Category.getInstance((CachedReport.cachedReportClass == null ? (CachedReport.cachedReportClass = loadClass("dortanor.server.world.report.scrollable.CachedReport")) : CachedReport.cachedReportClass).getName());
	/**
	 * Number of the chunk at the head of the list; it starts at 1.
	 */
	private int offset=1;
	private final LinkedList chunks;
	/**
	 * Total number of chunks in the report, taken from the descriptor, which clamps loads and
	 * bounds forward slides.
	 */
	private final int size;
	private final Integer id;
	/**
	 * Chunk number last returned by get.
	 */
	private int current;

	
	public CachedReport(ScrollableReportDescriptor report) {
		this.size=report.getSize();
		this.id=new Integer(report.getId());
		this.chunks=new LinkedList();
	}
	
	/**
	 * The given chunks are treated as starting at chunk 1, since offset keeps its initial value.
	 */
	public CachedReport(ScrollableReportDescriptor report,List chunks){
		this(report);
		this.chunks.addAll(chunks);
	}
	
	
	/**
	 * loads slide number of chunks to the cache starting from the offset. if the given slide is higher than 
	 * the actual report size - load only till the end of the report
	 * @param slide the number of chunks to load to the cache
	 * @throws DortanorDataException 
	 */
	public  void load(int slide) throws DortanorDataException {
		slide=slide<=size?slide:size;
		synchronized (chunks) {
			chunks.addAll(ScrollableReportDAO.getReportChunks(id.intValue(),offset,slide));
		}
	}


	
	public int offset() {
		return this.offset;
	}
	public int size() {
		return this.size;
	}
	
	public int current(){
		return current;
	}

	
	/**
	 * retrieves the entry under chunkNo
	 * @return the Object chunk under chunkNo
	 */
	public  ReportChunkInfo get(int chunkNo) throws DortanorDataException {
		if(cat.isDebugEnabled()){
			cat.debug("going to fetch chunk: "+chunkNo+ " in report " + getId());
		}
		// For example, with offset 4 and ten cached chunks, chunk 4 is index 0, chunk 13 is index
		// 9, and chunk 14 throws.
		int idx=chunkNo-offset;
		
		if(idx>=0 && idx < chunks.size()){
			if(cat.isDebugEnabled()){
				cat.debug("chunk successfully fetched");
			}
			synchronized (chunks) {
				current=chunkNo;
				return (ReportChunkInfo)chunks.get(chunkNo-offset);
			}
		}
		else{
			cat.warn("failed to fetch chunk: idx: "+ idx + " chunk no: "+ chunkNo + " reportid: " + getId() + " list size: " + chunks.size());
			throw new DortanorDataException("chunk is not in range",1);
		}
		
	}
	
	

	public  void refreshNext(int slide,int threshold) throws DortanorDataException {
		if(cat.isDebugEnabled()){
			cat.debug("going to fetch next chunks: current is: :" + current + " offset is: " + offset) ;
		}
		// For example, with size 20, offset 1, ten cached chunks, slide 10 and threshold 2, left
		// is 10 and count is 3. Chunks 11 to 13 are fetched, chunks 1 to 3 are dropped, and offset
		// becomes 4.
		int left=size-(offset + chunks.size()-1); // chunks after the end of the cache
		int count=slide/2 -threshold; // how many chunks to fetch
		count=count>left?left:count;
		
		int newOffset=offset+chunks.size();
		synchronized (chunks) {
			List l=ScrollableReportDAO.getReportChunks(id,newOffset,count);
			
			// One chunk is dropped from the front for each fetched chunk, so the window length
			// stays the same, and offset moves by the number actually returned.
			for (int i = 0; i < l.size(); i++) {
				chunks.removeFirst();
				chunks.addLast(l.get(i));
			}
			offset+=l.size();
		}
		if(cat.isDebugEnabled()){
			cat.debug("new offset is: " + offset) ;
		}
	}
	
	
	public  void refreshPrevious(int slide,int threshold) throws DortanorDataException {
		if(cat.isDebugEnabled()){
			cat.debug("going to fetch previous chunks: current is: " + current + " offset is: " + offset) ;
		}
		// left is the number of chunks before the window, which caps how far it can move back.
		int left=offset-1;
		int count=slide/2 -threshold;
		count=count>left?left:count;
		
		int newOffset=offset-count;
		synchronized (chunks) {
			List l=ScrollableReportDAO.getReportChunks(id,newOffset,count);
			
			// Fetched chunks are pushed to the front from last to first so that they keep
			// ascending order, each replacing a chunk dropped from the end. Continuing the
			// example, offset 4 and count 3 fetch chunks 1 to 3, drop chunks 11 to 13 and set
			// offset back to 1.
			for (int i = l.size()-1 ; i>=0 ; i--) {
				chunks.removeLast();
				chunks.addFirst(l.get(i));
			}
			offset-=l.size();
		}
		if(cat.isDebugEnabled()){
			cat.debug("new offset is: " + offset) ;
		}
	}


	public Integer getId() {
		return this.id;
	}
	static Class cachedReportClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
