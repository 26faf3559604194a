package dortanor.common.system.types.mapsymbols;

import com.mercury.topaz.cmdb.shared.model.digest.impl.AbstractCMDBDigest;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.ObjectStreamException;

/**
 * AbstractCMDBDigest implementation class
 */
class ObjectSymbolIDimpl extends AbstractCMDBDigest implements CmdbObjectID {
	/**
	 * Constructor with string that has the object id digest
	 */
	public ObjectSymbolIDimpl(String digestRawData) {
		super(digestRawData);
	}

	/**
	 * Returns this instance as-is when deserialized.
	 */
	protected Object doReadResolve() throws ObjectStreamException {
		return this;
	}
}
