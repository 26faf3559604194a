/*
 * Adapts a Sync from the oswego concurrent library to MamLock, so its interruptible acquire
 * becomes a lock call that does not return until the Sync is held.
 */
package dortanor.framework.server.base.itc.lock.impl;

import EDU.oswego.cs.dl.util.concurrent.Sync;

import dortanor.framework.server.base.itc.lock.MamLock;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

class MamLockImpl implements MamLock {

	private static Log _logger = LogFactory.getEasyLog(MamLockImpl.class);
	
	public MamLockImpl(Sync sync) {
		setSync(sync);
	}
	
	public void lock() {
		// Holds whether any interrupt arrived while waiting, so that waiting can go on.
		boolean interrupted = false;
		while (true) {
			try {
				getSync().acquire();
				break;
			} catch (InterruptedException ex) {
				// An interrupt is not thrown on; acquiring is retried and the flag is restored
				// once the lock is held.
				_logger.error("Interrupted while acquiring lock (retrying, the interrupt is restored afterwards): ", ex);
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Call this only once for each lock call that returned.
	 */
	public void unlock() {
		getSync().release();
	}
	
	private Sync getSync() {
		return _sync;
	}

	private void setSync(Sync sync) {
		this._sync = sync;
	}

	private Sync _sync;

}
