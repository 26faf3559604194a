/*
 * Supplies a MamReadWriteLock whose read and write sides are one shared no-op lock, so lock and
 * unlock never block and never keep threads apart.
 */
package dortanor.framework.server.base.itc.lock.impl;

import dortanor.framework.server.base.itc.lock.MamLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLock;

public class ReadWriteLockForMultipleReadersAndWrites implements MamReadWriteLock {

	public ReadWriteLockForMultipleReadersAndWrites() {
		setLock(new EmptyLock());
	}
	
	public MamLock readLock() {
		return _lock;
	}

	public MamLock writeLock() {
		return _lock;
	}
	
	private void setLock(MamLock lock) {
		this._lock = lock;
	}

	private MamLock _lock;
	
	/**
	 * Holds no state, so an unlock with no lock before it does nothing.
	 */
	private static class EmptyLock implements MamLock {

		public void lock() {
		}

		public void unlock() {
		}
		
	}
}
