// Stand-in for the outside CMDB API: an id made of a digest string; ids are equal when their digests are.
package com.mercury.topaz.cmdb.shared.model.digest.impl;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class AbstractCMDBDigest implements Serializable {

	private final String _digest;

	protected AbstractCMDBDigest(String digestRawData) {
		_digest = digestRawData;
	}

	/** the object to stand for this one after deserialization */
	protected abstract Object doReadResolve() throws ObjectStreamException;

	protected Object readResolve() throws ObjectStreamException {
		return doReadResolve();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof AbstractCMDBDigest && kind(o) == kind(this) && ((AbstractCMDBDigest) o)._digest.equals(_digest);
	}

	/** object ids and link ids with the same digest stay apart */
	private static Class<?> kind(Object id) {
		for (Class<?> type = id.getClass(); type != null; type = type.getSuperclass()) {
			for (Class<?> face : type.getInterfaces()) {
				if (face.getName().startsWith("com.mercury.topaz.cmdb.shared.model.")) {
					return face;
				}
			}
		}
		return AbstractCMDBDigest.class;
	}

	public int hashCode() {
		return _digest.hashCode();
	}

	/** the digest; restoring an id from this string gives an equal id */
	public String toString() {
		return _digest;
	}
}
