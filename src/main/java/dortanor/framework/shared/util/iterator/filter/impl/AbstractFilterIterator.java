package dortanor.framework.shared.util.iterator.filter.impl;

import dortanor.framework.shared.util.iterator.CmdbFilter;
import dortanor.framework.shared.util.iterator.filter.CmdbFilterIterator;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Yields only the items of the underlying source that pass every added filter. One item is fetched
 * ahead and held as the next value.
 */
public abstract class AbstractFilterIterator implements CmdbFilterIterator {
	
	private ArrayList _filters;
	
	/**
	 * A null here means the iterator is exhausted, so a null item that passes the filters ends the
	 * iteration early.
	 */
	private Object _next;
	
	/**
	 * The first item is read ahead lazily on first access, after construction, so subclasses have
	 * set their source by then.
	 */
	boolean _initModel;
	
	public AbstractFilterIterator (){
		_next = null;
		_initModel = true;
	}
	
	private void advance(){
		// Skips rejected items until one passes or the source runs out.
		while (doHasNext()){
			Object nextObject = doNext();  
			if (applyFilters(nextObject)){
				setNext(nextObject);
				return;
			}
		}
		setNext(null);
	}

	
	/**
	 * Impl should return the next object or throw NoSuchException if not available 
	 * @return
	 */
	protected abstract Object doNext();
	/**
	 * 
	 * @return true if there another object in the iterator
	 */
	protected abstract boolean doHasNext();

	private boolean applyFilters(Object nextObject) {

		// With no filters added, every item passes.
		int size = (getFilters() == null ? 0 : getFilters().size());
		
		for (int i = 0; i < size; i++) {
			CmdbFilter filter = (CmdbFilter) getFilters().get(i);
			boolean keep = filter.filter(nextObject);
			// The first filter that rejects the item stops the check, so later filters are not
			// called for it.
			if (keep == false) 
				return false;
		}
		return true;
	}


	public boolean hasNext() {
		return getNext() != null;
	}
	
	/**
	 * Returns the next object that passes all filters, or throws {@link NoSuchElementException} if there are no more
	 */
	public Object next(){
		if (getNext() == null) throw new NoSuchElementException();
		
		Object o = getNext();
		
		// The next item is read ahead before returning the current one. Filters added after the
		// first access only affect items read later.
		advance();
		
		return o;
		
	}
	
	private ArrayList getFilters() {
		return _filters;
	}

	private void setFilters(ArrayList filters) {
		_filters = filters;
	}

	public void addFilter(CmdbFilter filter) {
		if (getFilters() == null) {
			setFilters(new ArrayList());
		}
		getFilters().add(filter);

	}
	
	private Object getNext() {
		
		// The first hasNext or next call triggers the first read-ahead.
		if (_initModel) start();
		
		return _next;
	}

	private void setNext(Object next) {
		_next = next;
	}

    private void start(){
        _initModel = false;
		advance();
    }
	
}
