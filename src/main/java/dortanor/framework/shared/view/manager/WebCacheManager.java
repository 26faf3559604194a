package dortanor.framework.shared.view.manager;

import dortanor.common.system.exceptions.DortanorException;

import java.util.Date;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Cache of user trees for web clients, with time-based cleanup.
 */
public interface WebCacheManager
{
	/**
	 * The underlying cache this web layer builds on.
	 */
	public CacheManager getCacheManager();
	
	/**
	 * Looks up a user's tree by name. It declares DortanorException, so a failed lookup can be
	 * raised instead of returned.
	 */
	public DefaultMutableTreeNode getUserTree(java.lang.String name) throws DortanorException;
		
	/**
	 * Despite the "is" prefix, this returns a Hashtable, not a boolean, so callers must read its
	 * contents.
	 */
	public Hashtable isUserWantEventsForView(String viewName)throws DortanorException;
	
	/**
	 * Evicts entries that have not been accessed. It declares no exception.
	 */
	public void cleanUnAccessedCach();
	
	/**
	 * Marks the user trees as changed. Pair it with getLastTreeUpdateTime when clients need to
	 * detect stale trees.
	 */
	public void changeUserTree();
		
	/**
	 * Time of the last tree update, which clients can compare against to decide whether to
	 * refetch.
	 */
	public Date getLastTreeUpdateTime();
}
