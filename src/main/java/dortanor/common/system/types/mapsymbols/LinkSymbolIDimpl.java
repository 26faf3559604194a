/*
 * Link id built from a digest string through AbstractCMDBDigest; its read-resolve hook hands back
 * the deserialized object itself.
 */
package dortanor.common.system.types.mapsymbols;

import com.mercury.topaz.cmdb.shared.model.digest.impl.AbstractCMDBDigest;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;

import java.io.ObjectStreamException;

/**
 * Link id implementation that resolves to itself on deserialization.
 */
class LinkSymbolIDimpl extends AbstractCMDBDigest implements CmdbLinkID {
    
    public LinkSymbolIDimpl(String digestRawData) {
        super(digestRawData);
    }

    /**
     * Returning this keeps each deserialized id as the instance that was read, with no
     * substitution.
     */
    protected Object doReadResolve() throws ObjectStreamException {
        return this;
    }
}
