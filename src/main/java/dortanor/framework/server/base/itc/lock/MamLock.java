/*
 * Minimal lock contract: lock blocks until the lock is held, and unlock releases it.
 */
package dortanor.framework.server.base.itc.lock;

public interface MamLock {

	public void lock();

	public void unlock();

}
