package dortanor.framework.server.base.itc.lock.impl;

import EDU.oswego.cs.dl.util.concurrent.Sync;

import dortanor.framework.server.base.itc.lock.MamLock;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

/**
 * Adapts a util.concurrent Sync to MamLock, turning the checked interrupt into a restored flag.
 */
class MamLockImpl implements MamLock {

	private static Log _logger = LogFactory.getEasyLog(MamLockImpl.class);
	
	public MamLockImpl(Sync sync) {
		setSync(sync);
	}
	
	public void lock() {
		try {
			getSync().acquire();
		} catch (InterruptedException ex) {
			// An interrupt is not thrown on; the flag is restored and lock() returns without
			// holding the lock.
			_logger.error("Couldn't acquire lock due to an exception (propagate the exception without throwing): ", ex);
			// Restoring the flag lets callers see the interrupt with Thread.interrupted().
			Thread.currentThread().interrupt();
		}
	}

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
