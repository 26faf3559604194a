/*
 * Pairs a read-side lock and a write-side lock behind one object.
 */
package dortanor.framework.server.base.itc.lock;

public interface MamReadWriteLock {

	public MamLock readLock();

	public MamLock writeLock();

}
