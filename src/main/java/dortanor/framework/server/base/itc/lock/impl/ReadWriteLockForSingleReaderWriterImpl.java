/*
 * Supplies a MamReadWriteLock whose read and write sides are one lock, so at most one thread,
 * reader or writer, holds it at a time.
 */
package dortanor.framework.server.base.itc.lock.impl;

import EDU.oswego.cs.dl.util.concurrent.FIFOSemaphore;

import dortanor.framework.server.base.itc.lock.MamLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLock;

public class ReadWriteLockForSingleReaderWriterImpl implements MamReadWriteLock {

	public ReadWriteLockForSingleReaderWriterImpl() {
		// A single permit makes the FIFO semaphore a mutex granted in arrival order. It is not
		// reentrant, so a holder that calls lock again blocks.
		setLock(new MamLockImpl(new FIFOSemaphore(1)));
	}
	
	public MamLock readLock() {
		return _lock;
	}

	public MamLock writeLock() {
		return _lock;
	}
	
	public void setLock(MamLock lock) {
		this._lock = lock;
	}

	private MamLock _lock;
	
}
