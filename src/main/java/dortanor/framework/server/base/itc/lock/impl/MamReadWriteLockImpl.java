/*
 * Builds one FIFO read/write lock and gives out its two sides as MamLock wrappers. Many readers
 * may hold the read side at once, while a writer holds the write side alone, and waiting threads
 * are served in the order they arrived.
 */
package dortanor.framework.server.base.itc.lock.impl;

import EDU.oswego.cs.dl.util.concurrent.FIFOReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;

import dortanor.framework.server.base.itc.lock.MamLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLock;

public class MamReadWriteLockImpl implements MamReadWriteLock {

	public MamReadWriteLockImpl() {
		setLock(new FIFOReadWriteLock());
		
		// Both wrappers are made once here over the same underlying lock, so readLock and
		// writeLock return the same objects on every call.
		setReadLock(new MamLockImpl(getLock().readLock()));
		setWriteLock(new MamLockImpl(getLock().writeLock()));
	}

	public MamLock readLock() {
		return getReadLock();
	}

	public MamLock writeLock() {
		return getWriteLock();
	}
	
	private ReadWriteLock getLock() {
		return _lock;
	}

	private void setLock(ReadWriteLock lock) {
		this._lock = lock;
	}

	private MamLock getReadLock() {
		return _readLock;
	}

	private void setReadLock(MamLock readLock) {
		this._readLock = readLock;
	}

	private MamLock getWriteLock() {
		return _writeLock;
	}

	private void setWriteLock(MamLock writeLock) {
		this._writeLock = writeLock;
	}

	private ReadWriteLock _lock;
	
	private MamLock _readLock;
	private MamLock _writeLock;
}
