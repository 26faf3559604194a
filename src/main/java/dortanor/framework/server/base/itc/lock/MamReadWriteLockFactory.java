package dortanor.framework.server.base.itc.lock;

import dortanor.framework.server.base.itc.lock.impl.MamReadWriteLockImpl;
import dortanor.framework.server.base.itc.lock.impl.ReadWriteLockForMultipleReadersAndWrites;
import dortanor.framework.server.base.itc.lock.impl.ReadWriteLockForSingleReaderWriterImpl;

/**
 * Creates the read/write locks that tasks put on their customer data; the kind of lock decides
 * how many operations of one customer may run together.
 */
public class MamReadWriteLockFactory {

	/**
	 * Only static factory methods are offered.
	 */
	private MamReadWriteLockFactory() {
	}

	/**
	 * Many readers at once, one writer alone.
	 */
	public static MamReadWriteLock createReadWriteLock() {
		// Every factory method returns a new lock. Operations exclude each other only when they
		// hold the same instance.
		return new MamReadWriteLockImpl();
	}

	/**
	 * One holder at a time, reader or writer.
	 */
	public static MamReadWriteLock createReadWriteLockForSingleReaderWriter() {
		return new ReadWriteLockForSingleReaderWriterImpl();
	}

	/**
	 * No exclusion at all, for tasks whose operations keep no state.
	 */
	public static MamReadWriteLock createReadWriteLockForMultipleReadersAndWrites() {
		return new ReadWriteLockForMultipleReadersAndWrites();
	}
}
