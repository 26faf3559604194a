/*
 * Contract for a link symbol that collects merged symbols, removes them, reports emptiness and
 * sets its maximum status.
 */
package dortanor.server.mapserver.symbols;

public interface IsymbolLinkMerge {
	public abstract void addMergeObject(MergedSymbolInfo mergedObject);
	public abstract void removeMergedObject(Object mergedObject);
	public abstract boolean isEmpty();
	public abstract void setMaxStatus();	
	
	
}
